/*
 * Slide-down panel listing purchasable store items. onViewCreated places the panel above the
 * screen by the content height, fills the list with the filtered items, logs one impression per
 * item with its 1-based position and registers itself as an observer of each item. An update on
 * any item hides the panel when it is the current panel of a PanelSwitchingActivity. doShow and
 * doHide animate the panel's vertical translation, toggle the action bar and return the animation
 * length in milliseconds.
 */
package com.obroria.jelly.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelKnob;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.premium.DirectMessageHelper;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.item.SubscriptionStoreItem;
import com.obroria.jelly.supersonic.SupersonicStoreItem;
import com.obroria.jelly.util.blur.BlurPanelFragment;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends BlurPanelFragment implements StoreItem.Observer {
    public static final String PAGE_NAME = "getmorejelly";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Jelly.analyticsTracker().trackPageView(PAGE_NAME);

        View content = getActivity().findViewById(android.R.id.content);
        View panelContainer = view.findViewById(R.id.panel_container);

        // Starts the panel fully above the visible content so doShow can slide it down to 0.
        panelContainer.setTranslationY(-content.getMeasuredHeight());

        // The inherited knob goes on the top edge, matching a panel that drops from above.
        knob.setSide(PanelKnob.Side.Top);

        List<StoreItem> storeItems = getValidStoreItems();

        ListView listview = (ListView) view.findViewById(R.id.store_listview);
        // The host activity must be an AwardPresentingActivity, or this cast throws
        // ClassCastException.
        listview.setAdapter(new StoreListAdapter((AwardPresentingActivity) getActivity(), storeItems));


        // Impression positions are 1-based and follow the list order.
        int position = 1;
        for (StoreItem storeItem : storeItems) {
            Jelly.analyticsTracker().trackImpresion(PAGE_NAME, Jelly.analyticsTracker().createProduct(storeItem.getSKU(), storeItem.getName(), storeItem.getProductList(), null, null, position, 0.0, ""));
            storeItem.addObserver(this);
            position++;
        }

    }

    /**
     * Subscription items are kept only when DirectMessageHelper.isDirectMessageAllowed is set; a
     * SupersonicStoreItem is appended last for users who are not subscribed.
     */
    private List<StoreItem> getValidStoreItems() {
        List<StoreItem> storeItems = new ArrayList<>();

        for (StoreItem storeItem: Jelly.storeManager().getStoreItems()){
            if (!(storeItem instanceof SubscriptionStoreItem) || DirectMessageHelper.isDirectMessageAllowed) {
                storeItems.add(storeItem);
            }
        }

        if (!Jelly.storeManager().isSubscribed()) {
            storeItems.add(new SupersonicStoreItem(getActivity()));
        }

        return storeItems;
    }

    @Override
    protected int doHide() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        // Without a view there is nothing to animate, so 0 is returned as the duration.
        if (getView() != null) {
            View panel = getView().findViewById(R.id.panel_container);
            panel.animate().translationY(-panel.getHeight()).setDuration(300);
            return 300;
        } else {
            return 0;
        }
    }

    @Override
    protected int doShow() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        // Unlike doHide, this assumes the view exists; getView() is null before onCreateView.
        View panel = getView().findViewById(R.id.panel_container);
        panel.animate().translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300);
        return 300;
    }

    @Override
    protected int doShowBounce() {
        // No bounce animation, so its duration is 0.
        return 0;
    }

    @Override
    public void storeItemUpdated(StoreItem item) {
        // Hides only when this fragment is the current panel, so updates while another panel is
        // open change nothing.
        if (getActivity() instanceof PanelSwitchingActivity && ((PanelSwitchingActivity) getActivity()).getPanelFragmentSwitcher().getCurrentPanel() == this) {
            ((PanelSwitchingActivity) getActivity()).getPanelFragmentSwitcher().hideCurrentPanelFragment();
        }
    }
}
