/*
 * Hosts the app's main screen. It builds the toolbar, the search view and the side drawer, holds
 * four user fetchers, and chooses the content fragment once the login check calls userLoggedIn or
 * userLoggedOut. Launch extras and deep links are read in onCreate into pending onLoginGoTo flags
 * and menuSelected. Later intents are stored by onNewIntent and replayed from onResume, and
 * showFirstLoggedInFragment consumes and clears those targets. onStart may run a carrier
 * subscription check before doOnStart starts the update and user status checks. The activity also
 * records install and retention data, schedules reminder alarms on stop, and passes last-chat
 * updates to weakly held observers.
 */
package com.obroria.jelly;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.firebase.FirebaseApp;
import com.obroria.buildupdatechecker.BuildUpdateChecker;
import com.obroria.campaigntracking.CampaignTrackingSender;
import com.obroria.campaigntracking.EventsTracker;
import com.obroria.jelly.browse.BrowseFragment;
import com.obroria.jelly.browse.BrowseUsersFetcher;
import com.obroria.jelly.browse.HotlistUsersFetcher;
import com.obroria.jelly.browse.ViewsUsersFetcher;
import com.obroria.jelly.chat.LastChatItemsStateObserver;
import com.obroria.jelly.chat.LastChatItemsStatePublisher;
import com.obroria.jelly.chat.pager.ChatTabsPagerFragment;
import com.obroria.jelly.chat.pager.pending.PendingsFetcher;
import com.obroria.jelly.chat.pagerInterface;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.email.EmailListFragment;
import com.obroria.jelly.email.EmailThreadFragment;
import com.obroria.jelly.forum.ForumThread;
import com.obroria.jelly.forum.ForumThreadFragment;
import com.obroria.jelly.glance.GlancePagerFragment;
import com.obroria.jelly.glance.GlanceUsersFetcher;
import com.obroria.jelly.menu.MenuDrawer;
import com.obroria.jelly.panel.PanelFragment;
import com.obroria.jelly.premium.GetJellySocialFragment;
import com.obroria.jelly.premium.GoPremiumFragment;
import com.obroria.jelly.premium.JellyPlusAlarmReceiver;
import com.obroria.jelly.profile.edit.EditProfileFragment;
import com.obroria.jelly.purchase.FirstScreenPurchaseFragment;
import com.obroria.jelly.purchase.WebViewPurchaseFragment;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.searchoptions.SearchOptions;
import com.obroria.jelly.searchoptions.SearchOptionsChangedListener;
import com.obroria.jelly.searchoptions.SearchOptionsUpdateToServerTask;
import com.obroria.jelly.searchoptions.SearchResultFragment;
import com.obroria.jelly.searchoptions.items.LocationChooseSourceFragment;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.item.SubscriptionStoreItem;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelPaymentMethod;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsDialogHelper;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.user.UsersFetcher;
import com.obroria.jelly.user.UsersFetcherFilter;
import com.obroria.jelly.user.UsersFetcherProvider;
import com.obroria.jelly.user.actions.GoToProfileItem;
import com.obroria.jelly.user.facebook.FacebookFriendsHolder;
import com.obroria.jelly.user.facebook.FacebookUtil;
import com.obroria.jelly.user.google.GooglePlusUtil;
import com.obroria.jelly.user.login.UserLoginListener;
import com.obroria.jelly.welcome.WelcomeFragment;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.service.ActionType;
import com.obroria.wiire.core.util.OnBackPressedManager;
import com.rohitarya.picasso.facedetection.transformation.core.PicassoFaceDetector;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements many callback interfaces so that fragments and helpers can call the activity
 * directly. Most of these methods store a listener, or forward to the drawer, the search item or
 * the fragment switchers.
 */
public class MainJellyActivity extends BaseJellyActivity implements ActionBarControllerProvider,
        UserLoginListener, SearchOptionsChangedListener, UsersFetcherProvider, FacebookFriendsHolder,
        UsersFetcherFilter, LastChatItemsStatePublisher, StoreItem.Observer,
        LocationChooseSourceFragment.OnLocationSelectedListener,
        EmailListFragment.OnFragmentInteractionListener, MenuDrawer.MenuDrawerActivity, pagerInterface,
        ContentFragmentSwitcher.backStackListenerActivity {

    /**
     * Built in onCreate. It stays non-null only when building succeeded and isOperational returned
     * false, and onDestroy releases whatever is left.
     */
    private FaceDetector detector;
    private MenuDrawer menu;
    private MenuDrawer.OnDrawerToggleListener drawerListener;
    /**
     * Menu id of a drawer entry to open on the next onResume. It is filled from deep links,
     * notification payloads and MENU_DRAWER_ACTIVITY results, and onResume resets it to empty once
     * used. onBackStackChanged also falls back to it.
     */
    private String menuSelected = "";

    /**
     * Set by userLoggedIn and cleared by userLoggedOut. openForIntent and the root case of
     * onBackPressed act only while it is true.
     */
    protected boolean isUserChecked;
    /**
     * One-shot navigation targets set by checkExtras and newIntent. showFirstLoggedInFragment
     * reads them after login and resets each one it uses.
     */
    private boolean onLoginGoToChats;
    private boolean onLoginGoToPendings;
    private User onLoginGoToUser;
    private ForumThread onLoginGoToForumThread;
    private boolean onLoginGoToEmail;
    private boolean onLoginGoToPremium;
    /**
     * Limits the pendings count fetch to once per activity instance, however often
     * showFirstLoggedInFragment runs.
     */
    private boolean hasFetchedPendings;
    private boolean hasFetchedForumNotifications;
    private DrawerLayout mDrawerLayout;
    /**
     * False after a launch that opens a profile. Back at the root of the stack then leaves the
     * activity instead of returning to the first logged-in screen.
     */
    private boolean shouldBackReturnToFirstScreen = true;

    /**
     * Glance, browse, views and hotlist fetchers. They are looked up by key, and cleaned or saved
     * as a group.
     */
    private UsersFetcher[] usersFetchers;
    private String[] facebookFriends;

    SearchView searchView;
    /**
     * Set in onResume and cleared in onPause, so it is non-null only while this activity is in the
     * foreground.
     */
    public static MainJellyActivity currentActiveInstance;
    /**
     * First install time from the package manager, or the current time if the package lookup
     * fails. It is compared against now minus days_unlock to decide whether purchase screens are
     * shown.
     */
    private long installationDate;
    public static final String INSTALL_PREFERENCES = "install";
    public static final String VERSION_REPORTED = "versionReported";
    /**
     * Static, so it outlives this instance. When onResume sees it true, it resets the flag and
     * shows the social fragment.
     */
    private static boolean recentlyAttemptedForcedSubscription;
    public static boolean recentlySelectedPaymentMethod;
    /**
     * Weak references let registered observers be collected without unregistering. Cleared entries
     * are pruned in addObserver and updatedLastChatItems.
     */
    private ArrayList<WeakReference<LastChatItemsStateObserver>> lastChatItemObservers = new ArrayList<WeakReference<LastChatItemsStateObserver>>();
    private ActionBarController actionBarController;
    private boolean wasOpenedFromDeepLink = false;
    /**
     * Set in onCreate on a launch where the install time already exists and versionReported was
     * still unset. showFirstLoggedInFragment sends the package version and clears the flag.
     */
    private boolean onLoginReportVersion = false;
    /**
     * Set by checkIncomingUriForSubscriptions when the incoming URI carries Telcel query params
     * and the store is not subscribed. onStart then runs a non-enforcing subscription check and
     * clears it.
     */
    private boolean isConfirmingTelcelSubscription;
    /**
     * Latest intent from onNewIntent. onResume passes it to openForIntent 500 ms later and then
     * clears it.
     */
    private Intent onResumeIntent = null;

    public static final String GO_TO_EMAIL = "go_to_email";
    /**
     * Request code for the menu drawer activity. Its result carries the chosen menu id under
     * ACTIVITY_MENU_RESULT.
     */
    public static final int MENU_DRAWER_ACTIVITY=1232;
    public static final String ACTIVITY_MENU_RESULT="menu-result";
    @Override
    protected int contentLayout() {
        return R.layout.activity_main;
    }
    /**
     * When true, collapsing the search view while a SearchResultFragment exists also runs back
     * navigation. hideSeach can set it false for one collapse; the collapse handler then resets it
     * to true.
     */
    Boolean closeOnBack=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Tracking is turned off because only single images are checked. If isOperational is
            // true, the detector is released at once and the field cleared. An exception while
            // building also ends with a null field, after releasing any partly built detector.
            detector = new FaceDetector.Builder(this).setTrackingEnabled(false).build();

            if (detector.isOperational()) {
                detector.release();
                detector = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (detector != null) detector.release();
            detector = null;
        }


        // The action bar and drawer are set up before the intent is read, because deep links later
        // select drawer entries through menu.
        setupActionBar();
        setupMenu();

        // Each fetcher gets this activity as provider and filter, plus the saved bundle. From that
        // bundle it can restore what saveAllUsersFetchers wrote.
        usersFetchers = new UsersFetcher[]{
                new GlanceUsersFetcher(this, this, savedInstanceState),
                new BrowseUsersFetcher(this, this, savedInstanceState),
                new ViewsUsersFetcher(this, this, savedInstanceState),
                new HotlistUsersFetcher(this, this, savedInstanceState)
        };
        // Restores the friend IDs written by onSaveInstanceState. shouldAddUser filters users
        // against them.
        if (savedInstanceState != null && savedInstanceState.containsKey("facebook_friends")) {
            facebookFriends = savedInstanceState.getStringArray("facebook_friends");
        }


        // Extras are read before the intent's action and data. A profile or forum target from the
        // extras and a menu id from the URI can therefore both be pending at the same time.
        wasOpenedFromDeepLink = false;
        if (getIntent() != null) {
            checkExtras(getIntent().getExtras());
            newIntent(getIntent());
        }



        // On Lollipop and later, the translucent status flag is dropped so the window draws its
        // own status bar background in the dark primary color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Stored campaign data is sent twice: once through the campaign sender and once to the
        // analytics tracker.
        final CampaignTrackingSender sender = new CampaignTrackingSender(this);

        sender.trySendStoredCampaignDataIfNeeded();
        sender.trySendStoredCampaignDataAnalytic(Jelly.analyticsTracker());

        // The install preferences keep the first-seen time under "time". A stored 0, the default,
        // marks the first run.
        SharedPreferences prefs = getSharedPreferences(INSTALL_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs.getLong("time",0) == 0) {
            long appInstalledTime = System.currentTimeMillis();
            if (Jelly.session().isOpen()) {
                // When a session is already open on the first run, the recorded time is moved back
                // 14 days. That is 14*24*60*60*1000 = 1,209,600,000 ms, which still fits in an int
                // before it is subtracted from the long.
                appInstalledTime -= (14 /* days */) * 24 /* hours */ * 60 /* minutes */ * 60 /* seconds */ * 1000 /* milliseconds */;
            }
            prefs.edit().putLong("time", appInstalledTime).apply();
        } else {
            // versionReported is written here, before the report is sent after login. The report
            // is therefore attempted at most once per preference store.
            if (!prefs.getBoolean(VERSION_REPORTED, false)) {
                prefs.edit().putBoolean(VERSION_REPORTED, true).apply();
                onLoginReportVersion = true;
            }

            // Whole days since the stored time, rounded down by integer division. For example, 3.5
            // days is 302,400,000 ms, which gives 3.
            int days = (int)(((System.currentTimeMillis() - prefs.getLong("time", 0)) / 1000 /* seconds */ / 60 /* minutes */ / 60 /* hours */ / 24 /* days */));
            // A retention event is sent only when the day count passes the last reported value, so
            // each day number is reported once. With 2 stored and 3 now, it sends "3" and stores
            // 3.
            if (days > prefs.getInt("last_reported_retention", 0)) {
                prefs.edit().putInt("last_reported_retention", days).apply();
                EventsTracker tracker = new EventsTracker(this);
                tracker.trackEvent("retention", "" + days);
            }
        }

        // The install referrer is used to get utm_content (campaign data)

        final InstallReferrerClient mReferrerClient = InstallReferrerClient.newBuilder(this).build();
        // The listener runs asynchronously once the referrer service answers; onCreate does not
        // wait for it.
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Responses other than OK are ignored and nothing is stored.
                if (responseCode == InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails response = mReferrerClient.getInstallReferrer();
                        String referrerString = response.getInstallReferrer();
                        // The referrer arrives URL-encoded and is decoded before the utm_content
                        // lookup.
                        referrerString = URLDecoder.decode(referrerString, "UTF-8");

                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("purchase", Context.MODE_PRIVATE).edit();

                        String globalmzid = "";
                        if (referrerString.contains("utm_content")) {
                            // Offset 12 is the length of "utm_content=", so the value starts right
                            // after the equals sign. It is then cut at the next ampersand. For
                            // "utm_source=a&utm_content=xyz&utm_medium=b" this yields "xyz".
                            globalmzid = referrerString.substring(referrerString.indexOf("utm_content=") + 12);
                            if (globalmzid.contains("&")) {
                                globalmzid = globalmzid.substring(0, globalmzid.indexOf("&"));
                            }
                            // The same value is stored as both globalmzid and webViewCampaignID,
                            // with the whole decoded referrer in params_store. Nothing is written
                            // when utm_content is absent.
                            editor.putString("globalmzid", globalmzid);
                            editor.putString("params_store", referrerString);
                            editor.putString("webViewCampaignID", globalmzid);
                            editor.commit();
                        }
                        // Any exception while reading, decoding or ending the connection is
                        // swallowed by the empty catch below.
                        mReferrerClient.endConnection();
                    } catch (Exception e) { /* Expected */ }
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });

        try {
            // firstInstallTime stays the same across app updates, so it marks the original
            // install.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            installationDate = pInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            installationDate = Calendar.getInstance().getTimeInMillis();
        }
        // The ads manager is set up once here. Every lifecycle method of this activity then
        // forwards to it.
        Jelly.adsManager().setup(this);
        Jelly.adsManager().onCreate(this);
    }




    @Override
    protected void onDestroy() {

        // Releases the detector kept from onCreate, and the shared Picasso face detector, before
        // the activity is torn down.
        Jelly.adsManager().onDestroy();

        if (detector!=null) {
            detector.release();
            detector=null;
        }
        PicassoFaceDetector.releaseDetector();
        Log.d("facetector","RELEASE");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the newest intent is kept; an earlier one not yet applied is overwritten.
        if (intent != null) {
            // handled in onResume
            onResumeIntent = intent;
        }

    }


    /**
     * Set by the current fragment through setSearchListener. Submit, change and collapse events
     * are forwarded to it only while it is non-null.
     */
    ActionBarController.ActionBarSearchListener searchListener;
    /**
     * Hidden menu item holding searchView as its collapsible action view. openSearch, showSearch
     * and showSearchView expand it, and hideSeach collapses it.
     */
    MenuItem smenu;

    private void setupActionBar() {
        // Replaces the toolbar content with the custom actionbar layout. The parent toolbar's
        // padding and content insets are set to zero so the custom view starts at the edge.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.app_bar_layout);

        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar, null);
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setBackgroundDrawable(null);
        // The custom view only has the Toolbar as its parent after setCustomView has attached it,
        // so this lookup must follow that call.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setPadding(0,0,0,0);
        parent.setContentInsetsAbsolute(0,0);
        // The controller wraps the custom view and the app bar. Fragments reach it through
        // getActionBarController.
        actionBarController = new ActionBarController(this, getSupportActionBar().getCustomView(), appbar);
        actionBarController.setChatButtonListener(
                new ActionBarController.ChatButtonListener() {
                    @Override
                    public void didClickOnChats() {
                        // The chats button selects the chats entry in the drawer. The check covers
                        // a tap before setupMenu has created menu.
                        if (null != menu) {
                            menu.findAndSelect("chats-menu");
                        }
                    }
                }
        );


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The search view is built in code with the action bar's themed context. It is then
        // attached to a hidden item that the search methods expand and collapse.
        searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Search by name");

        searchView.setId(R.id.action_search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (searchListener != null)
                { searchListener.onSubmit(query);
                }
                // Focus is cleared after a submit, and returning true marks the submit as handled.
                searchView.clearFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (searchListener != null) { searchListener.onChange(newText);
                }
                // Returning false lets the SearchView also apply its default handling for text
                // changes.
                return false;
            }
        });
        searchView.setPadding(0,0,0,0);
        smenu=menu.add("smenu").setVisible(false).setActionView(searchView);
        // With SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW the item can expand and collapse, which fires
        // the listener below.
        smenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        MenuItemCompat.setOnActionExpandListener(smenu, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // Every fragment the manager holds is scanned, not only the visible one, for a
                // SearchResultFragment.
                List<Fragment> frag=getSupportFragmentManager().getFragments();
                Boolean haveSearch=false;
                for (Object fragment:frag)
                {
                    if (fragment instanceof SearchResultFragment)
                    {
                            haveSearch=true;

                    }
                }
                // The collapse also navigates back, removing the search results, unless
                // hideSeach(false) suppressed it for this collapse. The flag is reset to true
                // afterwards either way.
                if (haveSearch && closeOnBack) {
                    MainJellyActivity.this.onBackPressed();
                }
                closeOnBack=true;
                // Collapsing clears the bar background, as in setupActionBar, while expanding
                // paints it jelly_green. onDismiss(true) then tells the current listener the
                // search closed.
                getSupportActionBar().setBackgroundDrawable(null);
                if (searchListener != null) searchListener.onDismiss(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.jelly_green)));
                return true;
            }
        });

        // search_plate and search_src_text are the support SearchView's own ids. Each lookup is
        // null-checked and skipped when the view is absent.
        View searchPlate = searchView.findViewById(R.id.search_plate);
        if (searchPlate!=null) {
            searchPlate.setBackgroundResource(R.drawable.edittext_green_background);
            TextView searchText = (TextView) searchPlate.findViewById(R.id.search_src_text);
            if (searchText !=null) {
                // -1 is the ARGB int 0xFFFFFFFF, opaque white.
                searchText.setTextColor(-1);
            }

        }
        // The search item is added before the superclass call, so any items the superclass adds
        // come after it.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setSearchButton(Boolean inSearch)
    {
        inSearch.booleanValue();
    }
    @Override
    public void removeSearchListener()
    {
        searchListener=null;

    }
    @Override
    public void setSearchListener(ActionBarController.ActionBarSearchListener listen)
    {
        searchListener=listen;
    }
    /**
     * Status bar color to restore when the drawer closes. setStatusColor sets it, and the first
     * drawer slide captures it from the window while it is still 0.
     */
    private int lastStatusColor=0;
    @Override
    public void setStatusColor(int newColor)
    {
        lastStatusColor=newColor;
    }

    private void setupMenu(){
        // The drawer wraps the expandable list, the header view and the banner view from the
        // layout.
        menu=new MenuDrawer(
                this,
                (ExpandableListView) findViewById(R.id.left_drawer),
                findViewById(R.id.menu_header),
                findViewById(R.id.banner_menu)
        );
        mDrawerLayout =
                (DrawerLayout)findViewById(R.id.drawer_layout);
        // Any click on a drawer item closes every open drawer.
        menu.setOnItemClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mDrawerLayout!=null) mDrawerLayout.closeDrawers();
            }
        });
        if (mDrawerLayout!=null) {
            mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                    try {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            Window window = MainJellyActivity.this.getWindow();
                            // A 0 means no color was recorded yet, so the window's current color
                            // is saved before the translucent drawer color is applied. Later calls
                            // to setStatusColor overwrite the saved value.
                            if (lastStatusColor==0)
                            {
                                lastStatusColor=window.getStatusBarColor();
                            }
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(MainJellyActivity.this.getResources().getColor(R.color.colorPrimaryDarkTrans));
                        }
                    }catch (Exception ex){}
                }


                @Override
                public void onDrawerOpened(View drawerView) {
                    // Opening the drawer refreshes the banner and reports true to the drawer
                    // listener. Closing reports false and puts back lastStatusColor.
                    if (menu != null) menu.updateBanner();
                    if (drawerListener != null) drawerListener.onToggle(true);
                }


                @Override
                public void onDrawerClosed(View drawerView) {
                    if (drawerListener != null) drawerListener.onToggle(false);
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            Window window = MainJellyActivity.this.getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(lastStatusColor);
                        }
                    }catch (Exception ex){}
                }


                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });
        // The drawer stays locked closed until showFirstLoggedInFragment unlocks it. userLoggedOut
        // locks it again.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            //Disables menu on first launch
        }
    }
    /**
     * Checks for the extra params to determine what {@link Fragment} to start up.
     *
     * @param extras Bundle received from the Intent that called the Activity.
     */
    private void checkExtras(Bundle extras) {
        // A null bundle leaves every pending target as it was.
        if (extras != null) {
            Parcelable parcelable = extras.getParcelable("go_to_profile");
            // A User under go_to_profile wins over every other extra. It also turns off the
            // return-to-first-screen behaviour of back.
            if (parcelable != null && parcelable instanceof User) {
                shouldBackReturnToFirstScreen = false;
                onLoginGoToUser = (User) parcelable;
            } else {
                shouldBackReturnToFirstScreen = true;
                // Any other launch turns back's return-to-first-screen behaviour on again before
                // looking for a forum thread.
                parcelable = extras.getParcelable("go_to_forum_thread");
                if (parcelable instanceof ForumThread) {
                    onLoginGoToForumThread = (ForumThread) parcelable;
                } else {
                    // A notification payload under "message" is JSON. A non-empty url opens an
                    // external VIEW intent in a new task and returns, so none of the go_to flags
                    // below are read.
                    String message = extras.getString("message", "");
                    if (!message.isEmpty()) {
                        try {
                            JSONObject json = new JSONObject(message);
                            String url = json.optString("url", "");
                            if (!url.isEmpty()) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                return;
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged, and processing goes on to the boolean
                            // flags.
                            e.printStackTrace();
                        }
                    }
                    // Missing flags default to false. A later bundle without them therefore clears
                    // earlier pending chat, pendings, email and premium targets.
                    onLoginGoToChats = extras.getBoolean("go_to_chats", false);
                    onLoginGoToPendings = extras.getBoolean("go_to_pendings", false);
                    onLoginGoToEmail = extras.getBoolean(GO_TO_EMAIL, false);
                    onLoginGoToPremium = extras.getBoolean("go_to_premium_fragment", false);
                }
            }
        }
    }


    /**
     * Called by onCreate when the app has been launched
     * with a new intent which calling activity has no request a result from
     *
     * @param intent New intent used to open the activity.
     */
    protected void newIntent(Intent intent) {
        // Handles two kinds of launch: VIEW intents whose URI path is read segment by segment, and
        // MAIN intents whose "message" extra holds JSON with a url.
        String action = intent.getAction();
        // deep link in web
        if (Intent.ACTION_VIEW.equals(action) &&  intent.getData() != null) {

            String url = intent.getData().getPath();
            String id=url.substring(url.lastIndexOf("/")+1);
            String messageID=intent.getData().getQueryParameter("message_id");
            // A path starting with "/" splits with an empty first element, so index 1 is the first
            // path segment. "/menu/chats-menu" gives ["", "menu", "chats-menu"] and sets
            // menuSelected to "chats-menu".
            String[]urlselected=url.split("/");
            // An explore link counts as a deep link only with more than five elements, for example
            // "/explore/a/b/c/d", which splits into six.
            if (urlselected.length>5 && urlselected[1].equalsIgnoreCase("explore")) {
                wasOpenedFromDeepLink = true;
            }
            // A path starting with "get" sets the email target for showFirstLoggedInFragment.
            if (urlselected.length>1 && urlselected[1].equalsIgnoreCase("get"))
            {
                onLoginGoToEmail=true;
            }
            if (urlselected.length>2&& urlselected[1].equalsIgnoreCase("menu")){
                wasOpenedFromDeepLink=true;
                menuSelected=urlselected[2];
            }
            // A purchase link sets premium in the purchase preferences only when an msisdn was
            // stored earlier; otherwise nothing changes.
            if (urlselected != null && urlselected.length>1 && urlselected[1].equals("purchase")) {
                SharedPreferences prefs = getSharedPreferences("purchase", Context.MODE_PRIVATE);
                String msisdn = prefs.getString("msisdn", null);
                if (msisdn != null && !msisdn.isEmpty()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("premium", true);
                    editor.commit();
                }
            }
        }
        if (Intent.ACTION_MAIN.equals(action) && intent.getExtras()!=null) {
            // The default "{}" parses to an object with no url, so a missing message changes
            // nothing.
            String message= intent.getExtras().getString("message", "{}");
            try {
                JSONObject jsonObject=new JSONObject(message);
                // isNull is true both when "url" is absent and when it holds JSON null.
                if (!jsonObject.isNull("url")) {

                    String url = jsonObject.optString("url", "");



                    // Here url is a full address, not a path. Splitting on "/" gives the scheme
                    // with its colon, an empty string and the host before the path parts. Index 3
                    // is therefore the first path segment and index 4 the menu id.
                    String urlselected[] = url.split("/");

                    if (urlselected.length > 4 && urlselected[3].equalsIgnoreCase("menu")) {
                        wasOpenedFromDeepLink = true;
                        menuSelected = urlselected[4];
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Wiire, the current user, the fetchers' data and the Facebook friend IDs are saved.
        // onCreate reads the friend IDs back, and the fetchers get the bundle in their
        // constructors.
        Wiire.onSaveInstanceState(outState);

        if (User.getCurrentUser() != null) {
            outState.putParcelable("user", User.getCurrentUser());
        }
        saveAllUsersFetchers(outState);
        if (facebookFriends != null) {
            outState.putStringArray("facebook_friends", facebookFriends);
        }
    }

    @Override
    protected void onStart() {
        // Firebase is initialized before super.onStart. If getInstance throws
        // IllegalStateException, initializeApp is called once more.
        try {
            FirebaseApp.initializeApp(this);
            FirebaseApp app = FirebaseApp.getInstance();
        } catch(IllegalStateException e) {
            FirebaseApp.initializeApp(this);
        }
        super.onStart();


        // Carriers and forced subscriptions without an open session need the subscription checked first.
        if (TelcelSubsDialogHelper.isCarrier(this) || (Jelly.config().getJSON().optBoolean("force_subscription", false) && !Jelly.session().isOpen())) {
            // Runs for carrier users, and when the config forces a subscription while no session
            // is open. With true, a user who is not subscribed is sent to the premium panel
            // instead of starting normally.
            checkSubscriptionAndDoOnStart(true);
        } else {
            if (isConfirmingTelcelSubscription) {
                // A URI check that found pending Telcel params runs one non-enforcing check. The
                // flag is then cleared, so later starts go straight to doOnStart.
                checkSubscriptionAndDoOnStart(false);
                isConfirmingTelcelSubscription = false;
            } else {
                doOnStart();
            }
        }
        Jelly.adsManager().onStart();
    }

    private void doOnStart() {
        // Start-up continues only while the activity is running. The two build thresholds come
        // from config and default to 0. The rest of start-up runs from the dismiss listener, after
        // the update checker's dialog handling ends.
        if (this.isRunning()) {
            BuildUpdateChecker.checkForUpdate(this,
                    Jelly.config().getJSON().optInt("build_update_dialog_max_build_num", 0),
                    Jelly.config().getJSON().optInt("build_update_dialog_max_build_num_forced", 0),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (MainJellyActivity.this.isRunning()) {
                                // With no current user, a full status check runs with true. With a
                                // user, a check with false runs only when no content fragment is
                                // shown yet, so a screen that is already populated is left alone.
                                if (User.getCurrentUser() == null) {
                                    new UserStatusCheck(MainJellyActivity.this).doUserStatusCheck(true);
                                }
                                else {
                                    Fragment currentFragment = MainJellyActivity.this.getSupportFragmentManager().findFragmentById(R.id.content_container);
                                    if (currentFragment==null) {
                                        new UserStatusCheck(MainJellyActivity.this).doUserStatusCheck(false);
                                    }
                                }
                            }
                        }
                    });
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        String appToBeUsed = "purchase";
        if ("purchase".equals(appToBeUsed) || "profile".equals(appToBeUsed)) {
            long daysUnlock = Jelly.remoteConfig().getLong("days_unlock");
            SharedPreferences prefs = getSharedPreferences("purchase", Context.MODE_PRIVATE);
            // Reminder alarms are scheduled only for users not marked premium in the purchase
            // preferences, each time the activity stops.
            boolean isPremium = prefs.getBoolean("premium", false);
            if(!isPremium) {
                int requestCode = 1;
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                // Every alarm uses a fixed request code and the same receiver. On the next stop
                // each PendingIntent matches the earlier one, so FLAG_UPDATE_CURRENT refreshes its
                // extras and AlarmManager.set replaces the old alarm instead of adding another.
                PendingIntent broadcast = PendingIntent.getBroadcast(
                        this,
                        requestCode,
                        new Intent(this, JellyPlusAlarmReceiver.class).putExtra("title", getString(R.string.purchase_title_50off)).putExtra("message", getString(R.string.purchase_15min_50off)),
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
                // First reminder 15 minutes from now, 15*60*1000 = 900,000 ms, with request code
                // 1. The second follows at 60 minutes with code 2.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (15 * 60 * 1000), broadcast);

                broadcast = PendingIntent.getBroadcast(
                        this,
                        ++requestCode,
                        new Intent(this, JellyPlusAlarmReceiver.class).putExtra("title", getString(R.string.purchase_title_50off)).putExtra("message", getString(R.string.purchase_remember_50off)),
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (60 * 60 * 1000), broadcast);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // For each of days_unlock - 1 following days, twelve alarms fire two hours apart
                // starting at hour 9. Calendar is lenient, so hours set past 23 roll into the next
                // day. With days_unlock 3 this uses request codes 3 to 26, and a value of 1 or
                // less skips the loop.
                for (int y = 0; y < daysUnlock - 1; ++y) {
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 9);
                    calendar.set(Calendar.MINUTE, 0);
                    for (int x = 0; x < 12; ++x) {
                        broadcast = PendingIntent.getBroadcast(
                                this,
                                ++requestCode,
                                new Intent(this, JellyPlusAlarmReceiver.class).putExtra("title", getString(R.string.purchase_title_50off)).putExtra("message", getString(R.string.purchase_remember_50off)),
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
                        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 2);
                    }
                }

                // The last alarm carries the free-offer text. It is set one more day ahead at hour
                // 9 and takes the next request code, 27 in the example above.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                broadcast = PendingIntent.getBroadcast(
                        this,
                        ++requestCode,
                        new Intent(this, JellyPlusAlarmReceiver.class).putExtra("title", getString(R.string.purchase_title_free)).putExtra("message", getString(R.string.purchase_desc_free)),
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
            }
        }
        Jelly.adsManager().onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A content fragment that reports a menu id names the screen for analytics, and fills
        // menuSelected when nothing else is pending.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        String idMenu="";

        if (currentFragment != null && currentFragment instanceof ContentFragmentSwitcher.menuIdFragment)
        {
            idMenu= ((ContentFragmentSwitcher.menuIdFragment)currentFragment).getMenuId();
        }

        //Get tracker.
        Tracker tracker = ((JellyApplication) getActivity().getApplication()).getTracker();

        // Set screen name.
        if (idMenu!=null && !idMenu.isEmpty()) {
            tracker.setScreenName( idMenu+" onResume");
            if(menuSelected == "")menuSelected = idMenu;
        } else {
            tracker.setScreenName("MainJellyActivity onResume");
        }

        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().build());
        Jelly.adsManager().onResume();
        // From here until onPause, other code can reach this instance through
        // currentActiveInstance.
        currentActiveInstance = this;
        if (recentlyAttemptedForcedSubscription) {
            recentlyAttemptedForcedSubscription = false;
            showJellySocialDialog();
        }
        // The stored intent is applied 500 ms after resume on the main looper, then cleared.
        // openForIntent ignores it until the login check has finished.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onResumeIntent != null) {
                    openForIntent(onResumeIntent);
                    onResumeIntent = null;
                }
            }
        }, 500);

        // A pending menu id is clicked and highlighted in the drawer, then cleared so it runs only
        // once.
        if (menuSelected!=""){
            menu.findAndClick(this,menuSelected);
            menu.findAndSelect(menuSelected);
            menuSelected="";
        }
    }
    @Override
    public void onBackStackChanged(String name) {

        // Keeps the drawer highlight in step with the back stack. The new top fragment's menu id
        // is selected; if it reports none, the pending menuSelected is used; if that is also
        // empty, nothing is selected.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        String idMenu="";
        String backupIdMenu="";
        backupIdMenu=menuSelected;
        if (currentFragment != null && currentFragment instanceof ContentFragmentSwitcher.menuIdFragment)
        {
            idMenu= ((ContentFragmentSwitcher.menuIdFragment)currentFragment).getMenuId();
        }
        // Fragments that implement backOnResume are told they are showing again after a pop or
        // push.
        if (currentFragment != null && currentFragment instanceof ContentFragmentSwitcher.backOnResume) {
            ((ContentFragmentSwitcher.backOnResume) currentFragment).onFragmentResume();
        }

        if (idMenu!=null && !idMenu.isEmpty()) {
            backupIdMenu=idMenu;
        }
        if (backupIdMenu!="") {
            menu.findAndSelect(backupIdMenu);
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        Jelly.adsManager().onPause();
        // Cleared so that no code reaches this activity through the static field while it is
        // paused.
        currentActiveInstance = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook results are forwarded whenever a callback is registered, whatever the request
        // code.
        if(FacebookUtil.CALLBACK != null) {
            FacebookUtil.CALLBACK.onActivityResult(requestCode, resultCode, data);
        }
        // The menu id returned by the drawer activity is stored here and applied by onResume,
        // which runs after this callback.
        if (requestCode == MENU_DRAWER_ACTIVITY) if (resultCode == RESULT_OK) {
            menuSelected=data.getStringExtra(ACTIVITY_MENU_RESULT);
        }
    }

    @Override
    public void onBackPressed() {
        // Closing an open drawer does not end the handling; the same press still goes through the
        // steps below.
        if (null != mDrawerLayout) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        }
        // Checked in order: first an open panel is hidden, then any handler registered with
        // OnBackPressedManager may claim the press, and only then the fragment back stack is used.
        if (getPanelFragmentSwitcher().hideCurrentPanelFragment()) {
            // Do absolutely nothing, the fragment got hidden by the fragment switcher.
        } else if (OnBackPressedManager.getInstance().onBackPressed()) {
            // Do absolutely nothing, somebody somewhere got our BACK and took responsibility of its actions.
        } else {
            Log.d("BackSTack","getBackStackEntryCount = "+getSupportFragmentManager().getBackStackEntryCount());
            // With entries on the back stack, the top one is popped and the activity stays.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().beginTransaction().commit();
                Log.d("BackSTack","BACK 4 getBackStackEntryCount > 0");
            }
            else {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_container);

                // At the root, a logged-in user on any screen except the glance pager is sent to
                // the first logged-in screen instead of leaving the app.
                if (!(currentFragment instanceof GlancePagerFragment) && isUserChecked && shouldBackReturnToFirstScreen) {
                    boolean isPurchaseEnabled = "purchase".equals("profile");
                    if (isPurchaseEnabled) {
                        if ((currentFragment instanceof FirstScreenPurchaseFragment) || (currentFragment instanceof WebViewPurchaseFragment)) {
                            super.onBackPressed();
                        } else {
                            showFirstLoggedInFragment();
                        }
                    } else {
                        showFirstLoggedInFragment();
                    }
                    Log.d("BackSTack","showFirstLoggedInFragment");
                } else {
                    // Otherwise the default back handling runs, which leaves the activity. That
                    // happens on the glance pager, before the login check, or after a profile
                    // launch.
                    super.onBackPressed();
                    Log.d("BackSTack","onBackPressed NOT !(currentFragment instanceof GlancePagerFragment = "+(currentFragment instanceof GlancePagerFragment)+") && isUserChecked = "+isUserChecked+" && shouldBackReturnToFirstScreen = "+shouldBackReturnToFirstScreen);
                }
            }
        }
    }

    /**
     * Called when the user is logged and to show the appropriate {@link Fragment} after
     *  the user credentials were validated.
     */
    private void  showFirstLoggedInFragment() {
        // Runs after login and for new intents. It refreshes drawer state, then shows one target
        // in priority order: chats or pendings, email, a profile, a forum thread, else the default
        // screen. Each target it consumes is cleared.
        boolean isPurchaseEnabled = "purchase".equals("profile");
        if (isPurchaseEnabled) {
            User user = User.getCurrentUser();
            if (null != user) {
                SharedPreferences prefs = getSharedPreferences("purchase", Context.MODE_PRIVATE);
                user.setIsPremium(prefs.getBoolean("premium", false));
            }
        }

        // The drawer is unlocked and its header and banner refreshed before any content is shown.
        googleApiConnected();
        // as soon as the user is connected, the drawer gets unlocked
        if (null != mDrawerLayout)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        {
            // Update menu code
            if (menu != null)
            {
                menu.updateHeader();
                menu.updateBanner();
            }

        }


        if (onLoginGoToChats || onLoginGoToPendings) {
            // The back stack is cleared, so back from the chats screen reaches the root handling
            // in onBackPressed.
            getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();
            ChatTabsPagerFragment fragment = new ChatTabsPagerFragment();
            Bundle bundle = new Bundle();
            // The pendings flag only selects the tab inside the chats pager through its arguments.
            if (onLoginGoToPendings) {
                bundle.putBoolean("go_to_pendings", true);
            }
            fragment.setArguments(bundle);
            getContentFragmentSwitcher()
                    .contentFragmentSwitcherShowFragment(fragment, false,  "chats-menu" );

            onLoginGoToChats = false;
            onLoginGoToPendings = false;
        } else if (onLoginGoToEmail){
            getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(
                    new EmailListFragment(), false, "email-menu"
            );
            onLoginGoToEmail = false;
        } else if (onLoginGoToUser != null) {
            // Opens the profile through the same action the user menu uses, then drops the target.
            new GoToProfileItem(this, onLoginGoToUser).doAction();
            onLoginGoToUser = null;
        } else if (onLoginGoToForumThread != null) {
            ForumThreadFragment fragment = new ForumThreadFragment();

            Bundle bundle = new Bundle();
            bundle.putParcelable("thread", onLoginGoToForumThread);
            fragment.setArguments(bundle);

            // The thread travels as a Parcelable argument under "thread". An empty menu id leaves
            // the drawer highlight unchanged.
            getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(fragment, false, "");
            onLoginGoToForumThread = null;
        } else {


                // The default screen sets the status bar to jelly_green on Lollipop and later.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Window window = this.getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.jelly_green));
                }
                // When either glance how-to is shown, the content is not replaced here.
                if (!Jelly.howToManager().checkShowGlanceHowTo(this)  && !Jelly.howToManager().checkShowGlanceDirectMessageHowTo(this)) {
                    getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();

                    long daysUnlock = Jelly.remoteConfig().getLong("days_unlock");
                    SharedPreferences prefs = getSharedPreferences("purchase", Context.MODE_PRIVATE);
                    boolean isPremium = prefs.getBoolean("premium", false);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // Now minus days_unlock days. An installation date after it means the app was
                    // installed less than days_unlock days ago; for example, installed 2 days ago
                    // with days_unlock 3.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - (int) daysUnlock);

                    if (isPurchaseEnabled && !isPremium && (installationDate > calendar.getTimeInMillis())) {
                        getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new FirstScreenPurchaseFragment(), false, "");
                    } else {
                        getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new GlancePagerFragment(), false, "glance-pager-menu");
                    }
                }
        }
        // The pendings count is fetched once per instance and published through the pendings
        // publisher.
        if (!hasFetchedPendings) {
            hasFetchedPendings = true;
            PendingsFetcher fetcher = new PendingsFetcher(new PendingsFetcher.Listener() {
                @Override
                public void getPendingDidFinish(ChatUser[] pendings, String error) {
                    // On error the published count is left as it was.
                    if (null == error) {
                        Jelly.pendingsPublisher().setPendingUsers(pendings.length);
                    }
                }
            });
            fetcher.fetchPendings();
        }

        // The premium panel opens on top of whatever content was chosen above, with a flag in its
        // arguments.
        if (onLoginGoToPremium) {
            onLoginGoToPremium = false;
            GoPremiumFragment fragment = new GoPremiumFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("go_to_premium_fragment", true);
            fragment.setArguments(bundle);
            getPanelFragmentSwitcher().switchPanelToFragment(fragment);
        }

        // In here we report the app version if the user has opened the app since the last app update
        if (onLoginReportVersion) {
            onLoginReportVersion = false;
            // The version report runs on a background thread. The JSON holds the package name and
            // versionName, or "missing" when the lookup fails, and any failure while sending is
            // ignored.
            new AsyncTask<Void, Void, Void>() {
                String jellyProfileId;
                @Override
                protected Void doInBackground(Void... params) {
                    String packageName = getPackageName();
                    String packageVersion;
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        packageVersion = pInfo.versionName;
                        int build = pInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        packageVersion = "missing";
                        e.printStackTrace();
                    }
                    try {
                        RequestSender sender = new RequestSender();
                        JSONObject json = new JSONObject();
                        json.put("packageName", packageName);
                        json.put("packageVersion", packageVersion);
                        sender.put("installation", json);
                    } catch (Exception e) {

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                }
            }.execute();
        }
    }

    public void openForIntent(Intent newIntent) {
        // Before the login check has finished this does nothing, and onResume drops the intent
        // anyway.
        if (isUserChecked) {
            checkExtras(newIntent.getExtras());
            showFirstLoggedInFragment();
        }
    }

    @Override
    public ActionBarController getActionBarController() {
        return actionBarController;
    }


    @Override
    public void userLoggedIn() {
        // The flag is set before showing content, so back handling and later intents see a
        // logged-in state.
        isUserChecked = true;
        showFirstLoggedInFragment();
    }

    @Override
    public void userLoggedOut() {
        // Returns to the logged-out state: closes the session, clears the back stack, shows a
        // start screen, empties every fetcher, clears the user and locks the drawer.
        isUserChecked = false;

        GooglePlusUtil.disableAutoSignIn();

        Jelly.session().close();

        getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();


        long daysUnlock = Jelly.remoteConfig().getLong("days_unlock");
        SharedPreferences prefs = getSharedPreferences("purchase", Context.MODE_PRIVATE);
        boolean isPremium = prefs.getBoolean("premium", false);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - (int) daysUnlock);
        boolean isPurchaseEnabled = "purchase".equals("purchase") ;
        // A non-premium user whose install is newer than days_unlock days sees the purchase web
        // view; everyone else sees the welcome screen. With days_unlock 3, an install made
        // yesterday gets the web view.
        if (isPurchaseEnabled && !isPremium && installationDate > calendar.getTimeInMillis()){
            getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new WebViewPurchaseFragment(), false, "");
        } else {
            getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new WelcomeFragment(), false, "");
        }

        // false means every fetcher is cleaned, not only those subject to search options.
        cleanAllUsersFetchers(false);
        User.clearCurrentUser();
        if (mDrawerLayout!=null) mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void searchOptionsChanged(boolean mustUpdateToServer) {
        // The refresh is wrapped in a Runnable so it can run either right away or after the server
        // update.
        Runnable doSearch = new Runnable() {
            @Override
            public void run() {
                // Only fetchers subject to search options are emptied; the others keep their
                // users.
                cleanAllUsersFetchers(true);
                if (isRunning()) {
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
                    if (null != currentFragment) {
                        // When the shown browse fragment depends on search options, a fresh
                        // instance of the same class is built through its public no-argument
                        // constructor. If that fails, the exception is swallowed and the current
                        // fragment stays.
                        if (currentFragment instanceof BrowseFragment && ((BrowseFragment) currentFragment).getUsersFetcher().isSubjectToSearchOptions()) {
                            try {
                                Constructor<?> constructor = currentFragment.getClass().getConstructor();
                                Fragment fragment = (Fragment) constructor.newInstance();
                                getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();
                                getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(fragment, false, "");
                            }catch(Exception e){ }
                        } else {
                            // Any other current fragment is replaced by the default screen with a
                            // cleared back stack, following the same install-age rule as
                            // showFirstLoggedInFragment.
                            getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();

                            long daysUnlock = Jelly.remoteConfig().getLong("days_unlock");
                            SharedPreferences prefs = getSharedPreferences("purchase", Context.MODE_PRIVATE);
                            boolean isPremium = prefs.getBoolean("premium", false);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - (int) daysUnlock);
                            boolean isPurchaseEnabled = "purchase".equals("profile") ;
                            if (isPurchaseEnabled && !isPremium && installationDate > calendar.getTimeInMillis()){
                                getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new WebViewPurchaseFragment(), false, "");
                            } else {
                                getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new GlancePagerFragment(), false, "glance-pager-menu");
                            }
                        }
                    }
                }
            }
        };
        // With a server update, the refresh runs only after the update succeeds; on failure
        // nothing is redrawn.
        if (mustUpdateToServer) {
            new SearchOptionsUpdateToServerTask(Jelly.searchOptions(), new SearchOptionsUpdateToServerTask.Listener() {
                @Override
                public void searchOptionsUpdateDone(boolean success) {
                    if (success) {
                        Jelly.handler.post(doSearch);
                    }
                }
            }).execute();
        } else {
            Jelly.handler.post(doSearch);
        }
    }

    @Override
    public void searchedByName(String searchedName)
    {
        // Shows a new SearchResultFragment under the search_by_name tag.
        SearchResultFragment fragment= new SearchResultFragment();
        getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(fragment,true,"search_by_name");
    }
    @Override
    public void openSearch(String openSeach)
    {
        // Expands the search item and fills in the query without submitting it. Focus and the soft
        // keyboard are then cleared, so the text shows without the keyboard open.
        if (smenu!=null) {
            smenu.expandActionView();
            if (searchView != null) {
                searchView.setQuery(openSeach, false);
                if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
                searchView.clearFocus();
                SearchOptions.hideSoftKeyboard(this);
                smenu.getActionView().clearFocus();
            }
        }
    }
    @Override
    public void showSearchView()
    {
        if (smenu!=null) {
            // Expands the search item and shows a fresh SearchResultFragment; nothing happens
            // before onCreateOptionsMenu has created the item.
            smenu.expandActionView();

            SearchResultFragment fragment = new SearchResultFragment();
        getContentFragmentSwitcher().contentFragmentSwitcherShowFragment( fragment, true, "");
        }
    }
    @Override
    public void hideSeach(Boolean closeLaterBack)
    {
        // Stores whether the following collapse should also navigate back, then collapses the
        // search item.
        closeOnBack=closeLaterBack;
        if (smenu!=null) smenu.collapseActionView();

    }
    @Override
    public void showSearch()
    {
        if (smenu!=null) smenu.expandActionView();
    }
    @Override
    public UsersFetcher getUsersFetcherWithKey(String key) {
        // Returns the first fetcher whose key matches, or null when none does.
        for (UsersFetcher fetcher: usersFetchers) {
            if (fetcher.getKey().equals(key)) {
                return fetcher;
            }
        }
        return null;
    }

    private void cleanAllUsersFetchers(boolean onlySubjectToSearchOptions) {
        for (UsersFetcher fetcher: usersFetchers) {
            // With true, only fetchers subject to search options are cleaned; with false, all of
            // them are.
            if (!onlySubjectToSearchOptions || fetcher.isSubjectToSearchOptions()) {
                fetcher.clean();
            }
        }
    }

    private void saveAllUsersFetchers(Bundle b) {
        // Each fetcher writes its own entries into the shared bundle.
        for (UsersFetcher fetcher: usersFetchers) {
            fetcher.onSaveInstanceState(b);
        }
    }

    @Override
    public void setFacebookFriendIDs(String[] facebookFriends) {
        this.facebookFriends = facebookFriends;
    }

    @Override
    public String[] getFacebookFriendIDs() {
        return facebookFriends;
    }

    @Override
    public boolean shouldAddUser(User user) {
        // A user is excluded only when the current user or that user blocks Facebook friends and
        // the user's Facebook ID is in the friend list. With no friend list, everyone is kept. A
        // current user must exist.
        return !((User.getCurrentUser().getBlockFacebookFriends() || user.getBlockFacebookFriends())
                && null != facebookFriends && Arrays.asList(facebookFriends).contains(user.getFacebookID()));
    }

    @Override
    public void addObserver(LastChatItemsStateObserver observer) {
        Boolean shouldAdd = false;
        ArrayList<WeakReference<LastChatItemsStateObserver>> observersToRemove =
                new ArrayList<WeakReference<LastChatItemsStateObserver>>();
        // Cleared references are collected and removed after the loop, so the list is never
        // changed while it is being iterated. An observer already present by identity is not added
        // twice.
        for (WeakReference<LastChatItemsStateObserver> o: lastChatItemObservers) {
            if (o == null || o.get() == null) {
                observersToRemove.add(o);
            } else if (o.get() == observer){
                shouldAdd = true;
            }
        }
        if (observersToRemove.size() > 0) {
            lastChatItemObservers.removeAll(observersToRemove);
        }
        if (!shouldAdd) {
            lastChatItemObservers.add(new WeakReference<LastChatItemsStateObserver>(observer));
        }
        // The observer is notified at once, even if it was already registered, so it starts from
        // the current state.
        observer.lastChatItemsUpdated();
    }

    @Override
    protected void onReceiveMessage(int type, Bundle data){
        Jelly.v("[MainJellyActivity] Received wiire message " + type);
        // Only UPDATE_LAST_CHAT_MESSAGES messages are handled; every other type is logged and
        // ignored.
        if (type == ActionType.UPDATE_LAST_CHAT_MESSAGES) {
            updatedLastChatItems();
        }
    }

    public void updatedLastChatItems() {
        // The pending count from the shared data source is cast to int for the chat badge.
        int numPendings = (int) Wiire.lastChatMessagesDataSource.getNumPending();
        actionBarController.setPendingChats(numPendings);
        // Walks the list backwards, so removing a cleared entry by index does not skip the next
        // one.
        for (int x = lastChatItemObservers.size() - 1; x >= 0; --x) {
            LastChatItemsStateObserver o = lastChatItemObservers.get(x).get();
            if (o == null) {
                lastChatItemObservers.remove(x);
            } else {
                o.lastChatItemsUpdated();
            }
        }
    }

    @Override
    public void serviceAttached() {
        super.serviceAttached();

        // The last chat messages are requested once the Wiire service is attached.
        retrieveLastChatMessages();
    }

    public String getLandingSourceId() {
        // Uses source_id_plus from the products JSON when it is non-empty; otherwise
        // source_id_store, with a built-in default.
        final String sourceIdPlus = Jelly.storeManager().getProductsJSON().optString("source_id_plus", "");
        return (sourceIdPlus.isEmpty()) ? Jelly.storeManager().getProductsJSON().optString("source_id_store", "11324") : sourceIdPlus;
    }

    private void checkSubscriptionAndDoOnStart(final boolean enforceSubscription) {
        // When a subscription dialog is already showing, nothing is checked and start-up is not
        // continued here.
        if (getSubsPresenter().isShowingSubscriptionDialog()) {
            // No worries, a dialog is already present.
        } else {
            SubscriptionStoreItem subscriptionStoreItem = null;
            TelcelPaymentMethod telcelPaymentMethod = null;
            // If several Telcel methods or subscription items are listed, the last one of each
            // wins.
            for (PaymentMethod paymentMethod: Jelly.storeManager().getPaymentMethods()) {
                if (paymentMethod instanceof TelcelPaymentMethod) {
                    telcelPaymentMethod = (TelcelPaymentMethod) paymentMethod;
                }
            }
            for (StoreItem item : Jelly.storeManager().getPlayerSubscriptionItems()) {
                if (item instanceof SubscriptionStoreItem) {
                    subscriptionStoreItem = (SubscriptionStoreItem) item;
                }
            }
            if (subscriptionStoreItem != null) {
                final boolean wasSubscribed = subscriptionStoreItem.isSubscriptionPurchased();
                final SubscriptionStoreItem finalSubscriptionStoreItem = subscriptionStoreItem;
                Jelly.v("[MainJellyActivity] checking subscription, was subscribed? " + wasSubscribed +
                        " telcel? " + telcelPaymentMethod +
                        " carrier details fetcher " + CarrierPaymentMethod.getCarrierDetailsFetcher().getCarrier());
                // An existing subscription continues start-up at once. When enforcing, the
                // activity also observes the item, so storeItemUpdated can react if its state
                // changes.
                if (wasSubscribed) {
                    if (enforceSubscription) {
                        subscriptionStoreItem.addObserver(this);
                    }
                    doOnStart();
                } else if (telcelPaymentMethod != null) {
                    // A loading screen covers the asynchronous Telcel status check. It is hidden
                    // either by showGoPremiumFragment or in the else branch.
                    getLoadingFragmentToggler().loadingFragmentShow(R.string.finding_friends);
                    telcelPaymentMethod.checkSubscriptionStatus(subscriptionStoreItem.getSKU(), new PaymentMethod.SubscriptionStatusListener() {
                        @Override
                        public void subscriptionVerificationDone(String sku, PaymentMethod.ItemSubscriptionStatus itemSubscriptionStatus) {
                            Jelly.v("[MainJellyActivity] subscription verification finished with status " + itemSubscriptionStatus);
                            // When enforcing, any status other than SUBSCRIBED leads to the
                            // premium panel. When not enforcing, start-up continues whatever the
                            // status.
                            if (itemSubscriptionStatus != PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED &&
                                    enforceSubscription) {
                                showGoPremiumFragment();
                            } else {
                                getLoadingFragmentToggler().loadingFragmentHide();
                                if (itemSubscriptionStatus == PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED) {
                                    EventsTracker eventsTracker = new EventsTracker(MainJellyActivity.this);
                                    eventsTracker.trackEvent("subscription");
                                    // A newly confirmed subscription is tracked and awarded once.
                                    // Start-up waits one second, presumably so the award can be
                                    // seen first.
                                    if (!getAwardPresenter().hasPresentedAward(MainJellyActivity.this, finalSubscriptionStoreItem)) {
                                        getAwardPresenter().presentAward(finalSubscriptionStoreItem);
                                    }
                                    Jelly.handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            doOnStart();
                                        }
                                    }, 1000);
                                } else {
                                    doOnStart();
                                }
                            }
                        }
                    });
                } else {
                    // TODO: Check user preferences to see if user is on our recommended carrier.
                    getLoadingFragmentToggler().loadingFragmentShow(R.string.finding_friends);
                    // Without a Telcel method, the premium panel is shown after one second, but
                    // only if the activity is still running.
                    Jelly.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MainJellyActivity.this.isRunning()) {
                                showGoPremiumFragment();
                            }
                        }
                    }, 1000);
                }
            } else {
                // With no subscription item in the store, start-up continues without any check.
                doOnStart();
            }
        }
    }

    @Override
    public void storeItemUpdated(StoreItem storeItem) {
        // Reached only as an observer registered in checkSubscriptionAndDoOnStart. A purchased
        // subscription continues start-up; otherwise the premium panel opens.
        if (storeItem instanceof SubscriptionStoreItem) {
            SubscriptionStoreItem subscriptionStoreItem = (SubscriptionStoreItem) storeItem;
            Jelly.v("[MainJellyActivity] store item updated" + subscriptionStoreItem.isSubscriptionPurchased());
            if (subscriptionStoreItem.isSubscriptionPurchased()) {
                doOnStart();
            } else {
                showGoPremiumFragment();
            }
        }
    }

    public void showJellySocialDialog() {
        // Shows the social fragment as content without a menu id.
        getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new GetJellySocialFragment(), false, "");
    }

    private void showGoPremiumFragment() {
        // Hides the loading screen and the action bar, then opens the premium panel.
        getLoadingFragmentToggler().loadingFragmentHide();
        actionBarController.setState(ActionBarController.State.Hidden);
        getPanelFragmentSwitcher().switchPanelToFragment(new GoPremiumFragment());
    }

    @Override
    protected void checkIncomingUriForSubscriptions() {
        super.checkIncomingUriForSubscriptions();
        // The Telcel query params from the launch URI decide isConfirmingTelcelSubscription. Any
        // other URI clears it, and onStart reads the flag.
        if (TelcelSubsDialogHelper.checkIntentQueryParams(this,
                getIntent().getData())) {
            if (!Jelly.storeManager().isSubscribed()) {
                recentlyAttemptedForcedSubscription = false;
                isConfirmingTelcelSubscription = true;

                // A loading screen is shown while onStart runs the confirming check.
                getLoadingFragmentToggler().loadingFragmentShow(R.string.confirming_subscription);
            } else {
                isConfirmingTelcelSubscription = false;
            }
        } else {
            isConfirmingTelcelSubscription = false;
        }
    }

    @Override
    public void didHidePanel(PanelFragment panelFragment) {
        super.didHidePanel(panelFragment);
        // Closing the premium panel without having chosen a payment method finishes the activity
        // for a carrier user who is not subscribed.
        if (panelFragment instanceof GoPremiumFragment) {
            if (!recentlySelectedPaymentMethod) {
                if (TelcelSubsDialogHelper.isCarrier(this) && !Jelly.storeManager().isSubscribed()) {
                    if (TelcelSubsDialogHelper.isCarrier(this)) {
                        this.finish();
                    } else {
                        showJellySocialDialog();
                    }
                }
            }
        }
    }

    @Override
    public void onLocationSelected(float latitude, float longitude) {
        // Must be called only while an EditProfileFragment is the content; with any other fragment
        // the cast throws ClassCastException.
        EditProfileFragment currentFragment = (EditProfileFragment) getSupportFragmentManager().findFragmentById(R.id.content_container);
        if (null != currentFragment) {
            currentFragment.setLocation(latitude, longitude);
        }
    }

    @Override
    public void onFragmentInteraction(int idx, ChatUser user) {
        // The thread index and the chat user go into the arguments. The fragment is shown under
        // the email menu id.
        Fragment fragment = new EmailThreadFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("thread", idx);
        bundle.putParcelable("jelly-user", user);
        fragment.setArguments(bundle);

        getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(fragment,true,"email-menu");
    }

    @Override
    public Boolean toggleDrawer()
    {
        // Returns the drawer's new state: true after opening, false after closing or when there is
        // no drawer.
        if (null == mDrawerLayout)
            return false;

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)){
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return false;
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
    }

    @Override
    public void setDrawerListener(MenuDrawer.OnDrawerToggleListener listener){
        // Stored and then called with true or false when the drawer opens or closes.
        drawerListener = listener;
    }

    @Override
    public void onPremiumUpgrade() {
        // The drawer's list data is rebuilt after a premium upgrade.
        if (menu != null) menu.updateListData();
    }

    @Override
    public void changePage(int pos) {
        // Sends the page index to each visible ChatTabsPagerFragment; null entries and hidden
        // fragments are skipped.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if(fragmentList!=null){
            for (Fragment fragment :fragmentList){
                if (fragment != null) {
                    if (fragment.isVisible())
                        if (fragment instanceof ChatTabsPagerFragment)
                            ((ChatTabsPagerFragment) fragment).setCurrentPage(pos);
                }
            }
        }
    }
}
