/*
 * Builds and runs the side menu. It fills an ExpandableListView with menu items, a profile header
 * and a store banner, and routes each click to the item or screen concerned. A group with rows
 * expands on click, while a group without rows acts directly. With finish-after-select on, the
 * profile and banner finish the host activity with a result id instead of opening their screen;
 * findAndClick later turns such ids back into actions. An optional listener runs alongside clicks,
 * and the activity and list view are held weakly.
 */
package com.obroria.jelly.menu;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.hurly.HurlyMenuItem;
import com.obroria.jelly.menu.items.AppInviteMenuItem;
import com.obroria.jelly.menu.items.BrowseMenuItem;
import com.obroria.jelly.menu.items.ChatsMenuItem;
import com.obroria.jelly.menu.items.EmailMenuItem;
import com.obroria.jelly.menu.items.ForumMenuItem;
import com.obroria.jelly.menu.items.GamesMenuItem;
import com.obroria.jelly.menu.items.GlancePagerMenuItem;
import com.obroria.jelly.menu.items.HotListMenuItem;
import com.obroria.jelly.menu.items.PlayerMenuItem;
import com.obroria.jelly.menu.items.ProfileMenuItem;
import com.obroria.jelly.menu.items.SettingsMenuItem;
import com.obroria.jelly.menu.items.ViewsMenuItem;
import com.obroria.jelly.menu.subitems.BubbleSubMenuItem;
import com.obroria.jelly.menu.subitems.CreditsSubMenuItem;
import com.obroria.jelly.menu.subitems.DirectMessagesSubMenuItem;
import com.obroria.jelly.menu.subitems.GhostSubMenuItem;
import com.obroria.jelly.menu.subitems.JumboSubMenuItem;
import com.obroria.jelly.menu.subitems.PlayerSubMenuItem;
import com.obroria.jelly.store.ShowcaseProduct;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.jelly.user.User;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MenuDrawer {

    public interface MenuDrawerActivity {
        Boolean toggleDrawer();
        void setDrawerListener(OnDrawerToggleListener listener);
        void onPremiumUpgrade();

        void setStatusColor(int color);
    }

    public interface OnDrawerToggleListener {
        void onToggle(Boolean isOpen);
    }

    /**
     * Result ids used by the header and banner in finish-after-select mode; findAndClick accepts
     * them back.
     */
    public static final String profileOption = "profile-option";
    public static final String bannerOption = "banner-option";

    /**
     * When true, profile and banner clicks finish the activity with a result, and each item is
     * told the mode through endOnClick before it acts.
     */
    private boolean endOnSelect = false;
    /**
     * Optional extra listener, called with the clicked view. There is only one at a time, and
     * setOnItemClickListener replaces it.
     */
    View.OnClickListener onClick;

    /**
     * Held weakly, so get() may return null once the activity or view has been collected.
     */
    private WeakReference<Activity> activity;
    private WeakReference<ExpandableListView> expListView;
    ExpandableMenuAdapter listAdapter;
    List<MenuListViewItem> listDataHeader;
    HashMap<MenuListViewItem, List<MenuListViewItem>> listDataChild;
    private View header;
    private View profileData;
    private View banner;
    private List<ShowcaseProduct> products = null;
    /**
     * Store page the banner opens; it keeps this default until a showcase product is picked.
     */
    private String bannerPage = "products_video_call";

    public MenuDrawer(final Activity activity, final ExpandableListView expListView, View header, View banner){
        // Defaults to acting on a selection rather than finishing the activity.
        this(activity, expListView, header, banner, false);
    }

    public MenuDrawer(final Activity activity, final ExpandableListView expListView, View header, View banner, boolean finishAfterSelect){
        endOnSelect = finishAfterSelect;
        this.activity = new WeakReference<>(activity);
        this.expListView = new WeakReference<>(expListView);
        // preparing list data
        prepareListData();

        // The lists must exist before the adapter is built, since the adapter keeps these same
        // collections.
        listAdapter = new ExpandableMenuAdapter(activity, listDataHeader, listDataChild);

        // setting list adapter
        this.expListView.get().setAdapter(listAdapter);
        // Removes the default arrow; the adapter draws its own expand icon.
        this.expListView.get().setGroupIndicator(null);
        // Listview Group click listener
        this.expListView.get().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // The selection moves by index for every group, with or without rows.
                listAdapter.setSelectedGroup(groupPosition);

                // Groups without children act on click instead of expanding
                if(listDataChild.get(listDataHeader.get(groupPosition)) == null ||
                        listDataChild.get(listDataHeader.get(groupPosition)).size() <= 0) {
                    // The extra listener runs before the item acts. The activity passed here is
                    // the constructor's parameter, which shadows the weak field inside this class
                    // body.
                    if(onClick != null) onClick.onClick(v);
                    listDataHeader.get(groupPosition).endOnClick(endOnSelect);
                    listDataHeader.get(groupPosition).verifyAndClick(activity);
                    // Returning false in both branches leaves the default handling to the list,
                    // which expands or collapses a group that has rows.
                    return false;
                } else {
                    return false;
                }
            }
        });

        // Listview on child click listener
        this.expListView.get().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                if(onClick != null) onClick.onClick(v);
                // Looks the row up in the same map the adapter reads, so positions match what was
                // drawn.
                listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).endOnClick(endOnSelect);
                // Let the item handle its own click, so that the menu names are not hard coded here
                listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).verifyAndClick(activity);
                // Returning false keeps the list's default child click handling.
                return false;
            }
        });

        // Assigned before the banner and header are prepared, since both read these fields.
        if(header != null) this.header = header;
        if(banner != null) this.banner = banner;

        prepareBanner();

        updateHeader();
    }

    private void prepareBanner() {
        // Subscribers never see the banner; otherwise it is set up only while the activity is
        // still reachable.
        if(Jelly.storeManager().isSubscribed() && banner != null) banner.setVisibility(View.GONE);
        else if(banner != null && this.activity.get() != null) {
            banner.setVisibility(View.VISIBLE);
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClick != null) onClick.onClick(v);
                    // Here activity is the weak field, so get() may yield null if the activity has
                    // been collected.
                    if(endOnSelect) {
                        MenuListViewItem.finishActivityWithResult(activity.get(), bannerOption);
                    } else {
                        SmallStoreActivity.startNew(activity.get(), bannerPage);
                    }
                }
            });
            TextView name = (TextView) banner.findViewById(R.id.banner_name);
            TextView text = (TextView) banner.findViewById(R.id.banner_text);
            ImageView image = (ImageView) banner.findViewById(R.id.banner_icon);

            // Products are fetched once and cached; later calls only pick again from the cached
            // list.
            if(products == null)
                products = Jelly.storeManager().getShowcaseStoreItems(activity.get(), false, "");
            if(products.size() > 0){
                Random rand = new Random();

                // Picks a random product each time: with three products, nextInt gives 0, 1 or 2.
                // An empty list leaves the banner text and page as they were.
                int position = rand.nextInt(products.size());
                name.setText(products.get(position).getName());
                text.setText( products.get(position).getText());
                image.setImageResource(products.get(position).getImage());

                // The picked product's page is what both the banner click and findAndClick open.
                bannerPage = products.get(position).getProducts();
            }
        }
    }

    public void updateHeader() {
        // Without a header view there is nothing to fill, and the counters below are not refreshed
        // either.
        if(header == null) return;

        TextView name = (TextView) header.findViewById(R.id.name);
        TextView email = (TextView) header.findViewById(R.id.email);
        final ImageView imageView = (ImageView) header.findViewById(R.id.circleView);
        profileData = header.findViewById(R.id.menu_header);

        if(User.getCurrentUser() != null) {
            name.setText(User.getCurrentUser().getFullName());
            email.setText(User.getCurrentUser().getEmail());

            // Download the image to display it on the button
            if(User.getCurrentUser().getProfileImageURL() != null && !User.getCurrentUser().getProfileImageURL().isEmpty()) {
                // Picasso fits and crops the image to the view. Both callbacks are empty, so a
                // failed load leaves the view as it was; with no URL the image view is left
                // untouched.
                Picasso.with(imageView.getContext()).load(User.getCurrentUser().getProfileImageURL()).fit().centerCrop()
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }
        } else {
            // Clears the text left from a previous user.
            name.setText("");
            email.setText("");
        }

        // Set on each call, replacing the previous listener.
        profileData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In finish mode the extra listener is not called; otherwise it runs after the
                // profile opens.
                if(endOnSelect){
                    MenuListViewItem.finishActivityWithResult(activity.get(), profileOption);
                } else {
                    ProfileMenuItem.showProfile(activity.get());
                    if (onClick != null) onClick.onClick(v);
                }
            }
        });

        // Refresh all the counters
        for (List<MenuListViewItem> subItems : listDataChild.values()) {
            // Only PlayerSubMenuItem rows flagged to update on show recompute their totals.
            for (MenuListViewItem item : subItems) {
                if (item instanceof PlayerSubMenuItem) {
                    PlayerSubMenuItem subItem = ((PlayerSubMenuItem) item);
                    if(subItem.getUpdateOnShow()) subItem.updateTotal();
                }
            }
        }
    }

    public void updateBanner() {
        // Reapplies the subscription visibility and picks a new random product.
        prepareBanner();
    }

    public void updateListData(){
        // Builds fresh item objects and hands them to the adapter. The selected index carries
        // over, so it may point at a different group if the group count changed.
        prepareListData();
        listAdapter.updateList(listDataHeader, listDataChild);
    }

    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Decides whether the invite item is added.
        Boolean fullLimit = Jelly.isFullLimited(activity.get());

        // The order of the adds is the on-screen order. With hotlist off and no limit there are 11
        // groups and the player group sits at index 6; turning hotlist on adds a group and shifts
        // it to 7.
        listDataHeader.add(new GlancePagerMenuItem());
        listDataHeader.add(new BrowseMenuItem());
        // Added only when the config JSON has hotlist set to true; a missing key counts as false.
        if(Jelly.config().getJSON().optBoolean("hotlist")) listDataHeader.add(new HotListMenuItem());
        listDataHeader.add(new ChatsMenuItem());
        listDataHeader.add(new ViewsMenuItem());
        listDataHeader.add(new EmailMenuItem());
        listDataHeader.add(new HurlyMenuItem());
        // Kept in a variable because it is also the key of its row list in the child map below. It
        // is the only group given rows: five sub items, all of which the adapter handles as
        // PlayerSubMenuItem.
        PlayerMenuItem player = new PlayerMenuItem();
        listDataHeader.add(player);
        listDataHeader.add(new ForumMenuItem());
        listDataHeader.add(new GamesMenuItem());
        if(!fullLimit) {
            listDataHeader.add(new AppInviteMenuItem());
        }
        listDataHeader.add(new SettingsMenuItem());

        // Only the store group has children, its product rows; every other group has 0 children
        // and its clicks take the action path.
        listDataChild.put(player, new ArrayList<MenuListViewItem>(Arrays.asList(new CreditsSubMenuItem(),
                new DirectMessagesSubMenuItem(), new GhostSubMenuItem(activity.get()), new JumboSubMenuItem(), new BubbleSubMenuItem())));
    }

    public void findAndClick(Activity context, String menuId){
        // menuId must be non-null, and matching ignores case. The banner id and "store-menu" both
        // open the store page last picked for the banner.
        if(menuId.equalsIgnoreCase(profileOption)){
            ProfileMenuItem.showProfile(context);
        } else if(menuId.equalsIgnoreCase(bannerOption)){
            SmallStoreActivity.startNew(context, bannerPage);
        } else if(menuId.equalsIgnoreCase("store-menu")){
            SmallStoreActivity.startNew(context, bannerPage);
        } else {
            // Only top-level items are searched. The first match gets onClick directly, skipping
            // verifyAndClick and the extra listener; an unknown id does nothing.
            for (MenuListViewItem menuListViewItem : listDataHeader) {
                if (menuListViewItem.getMenuId().equalsIgnoreCase(menuId)) {
                    menuListViewItem.onClick(context);
                    break;
                }
            }
        }
    }

    public void findAndSelect(String menuId){
        MenuListViewItem item = null;
        // Takes the first header with a matching id, ignoring case; rows are not searched.
        for (MenuListViewItem menuListViewItem : listDataHeader) {
            if (menuListViewItem.getMenuId().equalsIgnoreCase(menuId)) {
                item = menuListViewItem;
                break;
            }
        }
        if(item != null) {
            // The item overload redraws the list; an unmatched id leaves the selection alone.
            listAdapter.setSelectedGroup(item);
        }
    }

    public void setOnItemClickListener(View.OnClickListener click) {
        onClick = click;
    }
}
