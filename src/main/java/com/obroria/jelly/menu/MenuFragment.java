/*
 * Builds the app's side menu as a left-edge sliding panel that lists MenuListViewItem rows.
 * onViewCreated parks the panel off screen, fills the item array, binds it through
 * MenuListViewAdapter and routes each row tap to that item's onClick. The doShow, doShowBounce and
 * doHide hooks slide the panel in and out. The item array is static, so every instance of the
 * fragment shares the list built the first time. Forum notification changes arrive through update
 * and make the adapter rebind every row.
 */
package com.obroria.jelly.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.hurly.HurlyMenuItem;
import com.obroria.jelly.menu.items.AppInviteMenuItem;
import com.obroria.jelly.menu.items.BrowseMenuItem;
import com.obroria.jelly.menu.items.ChatsMenuItem;
import com.obroria.jelly.menu.items.GlancePagerMenuItem;
import com.obroria.jelly.menu.items.HotListMenuItem;
import com.obroria.jelly.menu.items.PlayerMenuItem;
import com.obroria.jelly.menu.items.ProfileMenuItem;
import com.obroria.jelly.menu.items.SearchOptionsMenuItem;
import com.obroria.jelly.menu.items.SettingsMenuItem;
import com.obroria.jelly.menu.items.StoreMenuItem;
import com.obroria.jelly.menu.items.ViewsMenuItem;
import com.obroria.jelly.panel.PanelKnob;
import com.obroria.jelly.util.blur.BlurPanelFragment;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment que maneja el menu.
 */
public class MenuFragment extends BlurPanelFragment implements Observer {
	
	/**
	 * Static, so it outlives the fragment: later instances reuse it, and setupItems fills it only
	 * while it is null.
	 */
	private static MenuListViewItem[] items;
	private BaseAdapter menuListViewAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Starts hidden: the panel is shifted left by the menu width, so doShow can bring it back
		// to 0.
		view.findViewById(R.id.panel_container).setTranslationX(0 - getActivity().getResources().getDimensionPixelSize(R.dimen.menu_width));

		// Must run before the adapter is built, because the adapter reads the items in its
		// constructor.
		setupItems();
		
		ListView menuListView = (ListView) view.findViewById(R.id.menu_listview);
		menuListViewAdapter = new MenuListViewAdapter(getActivity(), items);
		menuListView.setAdapter(menuListViewAdapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Calls onClick directly rather than verifyAndClick, so an item's endOnClick
				// setting has no effect here.
				items[position].onClick(getActivity());
			}
		});
		
		knob.setSide(PanelKnob.Side.Left);
		// From here on, each publisher notification reaches update and rebinds the rows.
		Jelly.forumNotificationsPublisher().addObserver(this);
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void setupItems() {

		// Read on every call, but used only when the array is first built.
		Boolean isFull = Jelly.isFullLimited(getActivity());
		if(items == null){
			ArrayList<MenuListViewItem> itemsArray = new ArrayList<MenuListViewItem>();
			itemsArray.add(new ProfileMenuItem());
			itemsArray.add(new GlancePagerMenuItem());
			itemsArray.add(new BrowseMenuItem());
			// The base list has nine items; the hot list adds one, and the two entries below add
			// two when the app is not full-limited. For example, no hot list and not limited gives
			// 11 items.
			if (Jelly.config().getJSON().optBoolean("hotlist"))
				itemsArray.add(new HotListMenuItem());
			itemsArray.add(new ChatsMenuItem());
			itemsArray.add(new ViewsMenuItem());
			itemsArray.add(new HurlyMenuItem());
			itemsArray.add(new SearchOptionsMenuItem());
			itemsArray.add(new PlayerMenuItem());
			if(!isFull){
				itemsArray.add(new StoreMenuItem());
				itemsArray.add(new AppInviteMenuItem());
			}
			itemsArray.add(new SettingsMenuItem());
			
			items = itemsArray.toArray(new MenuListViewItem[itemsArray.size()]);
		}
	}
	
	@Override
	protected int doHide() {
		// Stays 0 when there is no view, so nothing has to wait for an animation.
		int duration = 0;
		if(getView() != null){
			View panel_container = getView().findViewById(R.id.panel_container);
			// Slides by the panel's own current width, not by the menu_width dimension used at
			// creation.
			panel_container.animate().translationX(0-panel_container.getWidth()).setDuration(300);
			duration = 300;
		}
		return duration;
	}

	@Override
	protected int doShowBounce() {
		// Overshoots to the bounce offset; the returned 300 ms matches the animation length.
		getView().findViewById(R.id.panel_container).animate().translationX(getResources().getDimensionPixelSize(R.dimen.panel_overlay_bounce))
			.setInterpolator(new DecelerateInterpolator())
			.setDuration(300);
		return 300;
	}

	@Override
	protected int doShow() {
		// Settles back at 0, where the panel is fully shown.
		getView().findViewById(R.id.panel_container).animate().translationX(0)
			.setInterpolator(new AccelerateDecelerateInterpolator())
			.setDuration(200);
		return 200;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Rebuilds the adapter's view-type map and redraws every row with the current state.
		menuListViewAdapter.notifyDataSetChanged();
	}
}
