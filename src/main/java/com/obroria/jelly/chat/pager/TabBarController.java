/*
 * Builds a row of tab views in a LinearLayout, inflating one view per TabItem in array order, and
 * tracks the selected index. A click on a tab, or a direct call to selectItem, marks that view
 * selected and unmarks the previous one. It also logs a page view and tells the listener. The
 * selection survives recreation through the "selected_item" bundle key.
 */
package com.obroria.jelly.chat.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class TabBarController {

	private LinearLayout container;
	private TabItem[] tabItems;
	private Listener listener;
	/**
	 * -1 means nothing is selected, so the first selectItem call always takes effect, even for
	 * index 0.
	 */
	private int selectedItem = -1;
	private View[] tabViews;

	public TabBarController(LinearLayout container, TabItem[] tabItems, Bundle savedInstance, Listener listener, int defaultIndex) {
		this.container = container;
		this.tabItems = tabItems;
		this.listener = listener;
		// Tabs must exist before the first selection, because selectItem indexes tabViews.
		setupTabs();
		if(savedInstance != null) {
			// Falls back to defaultIndex when the bundle lacks the key.
			this.selectItem(savedInstance.getInt("selected_item", defaultIndex));
		} else {
			this.selectItem(defaultIndex);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("selected_item", selectedItem);
	}

	private void setupTabs() {
		tabViews = new View[tabItems.length];
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		for(int i=0; i<tabItems.length; i++) {
			TabItem item = tabItems[i];

			View itemView = inflater.inflate(item.getLayout(), container, false);
			ImageView icon = (ImageView) itemView.findViewById(R.id.chat_tab_item_icon);
			icon.setImageResource(item.getIcon());
			TextView title = (TextView) itemView.findViewById(R.id.chat_tab_item_title);
			title.setText(item.getName());
			final int finalI = i;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(finalI);
				}
			});
			// Runs after the icon and title are set, so a subclass can override them;
			// ChatsTabItem, for example, replaces the icon and title colour here.
			item.decorateView(itemView);
			this.tabViews[i] = itemView;
			container.addView(itemView);
		}
	}

	public void selectItem(int i) {
		// Selecting the already selected index does nothing: no tracking and no listener call.
		if(i != selectedItem) {
			// tabItems[i] is read before any range check, so i must be a valid index.
			Jelly.analyticsTracker().trackPageView(tabItems[i].getAnalyticsName());
			if(selectedItem >= 0 && selectedItem < tabViews.length) {
				tabViews[selectedItem].setSelected(false);
			}
			selectedItem = i;
			if(selectedItem >= 0 && selectedItem < tabViews.length)
				tabViews[selectedItem].setSelected(true);
			listener.tabBarControllerSelectedItem(selectedItem);
		}
	}

	public interface Listener {
		void tabBarControllerSelectedItem(int i);
	}
}
