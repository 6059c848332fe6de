/*
 * Process-wide static hub that holds one instance of each manager and cache, routes activity
 * lifecycle events to them, and passes this app's remote config values into the Hurly library.
 * onCreate and onCreateFromService both run onCreateCommon, whose guarded steps create the
 * session, start GCM registration and request the config download only once, even when both an
 * activity and a service start the process. Firebase Remote Config gets its defaults during setup
 * and is fetched on each post-resume; a successful fetch activates the new values and refreshes
 * store products. Most accessors return a fixed instance, while creditsManager is built on demand
 * from currentContext.
 */
package com.obroria.jelly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obroria.gcm.GcmRegistrer;
import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.post.ShareUtil;
import com.obroria.hurly.core.tag.CategoryTagsProvider;
import com.obroria.hurly.core.tag.TagsProvider;
import com.obroria.hurly.core.util.request.RequestSender;
import com.obroria.jelly.ads.AdsManager;
import com.obroria.jelly.analytics.AnalyticsTracker;
import com.obroria.jelly.chat.pager.pending.PendingsPublisher;
import com.obroria.jelly.credits.CreditsManager;
import com.obroria.jelly.forum.activity.ForumNotificationsPublisher;
import com.obroria.jelly.howto.HowToManager;
import com.obroria.jelly.premium.NonPremiumDirectMessageManager;
import com.obroria.jelly.premium.PlayerRoster;
import com.obroria.jelly.searchoptions.SearchOptions;
import com.obroria.jelly.session.Session;
import com.obroria.jelly.session.SessionCleaner;
import com.obroria.jelly.store.StoreManager;
import com.obroria.jelly.user.ChatUsersCache;
import com.obroria.jelly.user.RecentlyModifiedMatchStatuses;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.location.LocationKeeper;
import com.obroria.util.remoteupdaters.RemoteJSONUpdater;
import com.obroria.util.remoteupdaters.RemoteJSONVersionsMananager;
import com.obroria.wiire.core.Wiire;

public class Jelly {

    /**
     * Last context given to onCreate. Services set it only while it is still null. creditsManager
     * and onDestroy read it later.
     */
    public static Context currentContext;
    /**
     * Bound to the calling thread's looper by onCreate, or to the main looper by
     * onCreateFromService when no handler exists yet.
     */
    public static Handler handler;

    public static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * The three logging methods have empty bodies, so their calls do nothing in any build.
     */
    public static void v(String message) {
    }

    public static void d(String message) {
    }

    public static void e(String message) {
    }

    /**
     * Remote JSON config that onCreate reads the Hurly URLs from; onCreateCommon starts its
     * download only while hasUpdated is false.
     */
    private static final RemoteJSONUpdater config = new RemoteJSONUpdater();
    private static final JellyDictionary dictionary = new JellyDictionary();
    private static final SearchOptions searchOptions = new SearchOptions();
    private static final LocationKeeper locationKeeper = new LocationKeeper();
    private static final StoreManager storeManager = new StoreManager();
    private static final ChatUsersCache chatUsersCache = new ChatUsersCache();
    private static final AdsManager adsManager = new AdsManager();
    private static final RecentlyModifiedMatchStatuses recentlyModifiedMatchStatuses = new RecentlyModifiedMatchStatuses();
    private static final PendingsPublisher pendingsPublisher = new PendingsPublisher();
    private static final ForumNotificationsPublisher forumNotificationsPublisher = new ForumNotificationsPublisher();
    private static final AnalyticsTracker analyticsTracker = new AnalyticsTracker();
    private static final PlayerRoster playerRoster = new PlayerRoster();
    private static final HowToManager howToManager = new HowToManager();
    private static final NonPremiumDirectMessageManager nonPremiumDirectMessageManager = new NonPremiumDirectMessageManager();

    private static final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * onPostResume sets this to 0, and it stays 0, whenever the stored remote config settings
     * report developer mode.
     */
    private static long cacheExpiration = 3600; //1 hour in seconds.

    /**
     * Created by the first onCreateCommon and reused for the rest of the process; null before
     * that.
     */
    private static Session session;
    private static GcmRegistrer gcmRegistrer;

    public static void onCreate(Context context, Bundle savedInstanceState) {
        currentContext = context;

        // Cleared so the next creditsManager() call rebuilds it with this newer context.
        creditsManager = null;
        handler = new Handler();

        onCreateCommon(context);

        dictionary.onCreate(context);

        searchOptions.onCreate(context);

        storeManager.onCreate(context, savedInstanceState);

        // Only an Activity can supply the Application here, and the cast requires it to be a
        // JellyApplication.
        if (context instanceof Activity)
            analyticsTracker.setApplication((JellyApplication) ((Activity) context).getApplication());

        // The user is restored only when none is set and a saved Bundle exists; the key matches
        // the one written in onSaveInstanceState.
        if (User.getCurrentUser() == null && savedInstanceState != null)
            User.setCurrentUser((User) savedInstanceState.getParcelable("current_user"), context);

        // These lines copy config values as they stand now, so later config changes reach Hurly
        // only on the next onCreate. The base URL has no fallback, unlike the three values below.
        RequestSender.productionServletBaseUrl = config.getJSON().optString("hurly_servlets_base_url");
        ShareUtil.baseUrl = config.getJSON().optString("hurly_share_url", "http://share.example/blahblah/thread.php?id=");
        // Hurly's vote click listeners report to this tracker through Hurly.analyticsTracker.
        Hurly.analyticsTracker = analyticsTracker;
        CategoryTagsProvider.sourceUrl = config.getJSON().optString("hurly_category_tags_url", "https://files.example/h_category_tags.json");
        TagsProvider.sourceUrl = config.getJSON().optString("hurly_tags_url", "https://files.example/h_tags.json");
    }

    /**
     * currentContext is set only when it is still null. The handler uses the main
     * looper because the caller's thread may have none.
     */
    public static void onCreateFromService(Context context) {
        if (currentContext == null)
            currentContext = context;

        if (handler == null)
            handler = new Handler(Looper.getMainLooper());

        onCreateCommon(context);
    }

    /**
     * Runs on every activity onCreate and every service start. The session, GCM and config steps
     * each check their own guard. The Firebase settings and defaults, the versions update, the
     * three onCreate calls and sound loading repeat on every run.
     */
    public static void onCreateCommon(Context context) {

        if (session == null) {
            session = new Session(context, new SessionCleaner());
        }

        // Wiire receives the profile id as its username only when the session is open.
        if (session().isOpen()) Wiire.username = session().getProfileID();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // The defaults in R.xml.default_config apply until a fetched config is activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.default_config);

        if (gcmRegistrer == null) {
            gcmRegistrer = new GcmRegistrer(context);
            // The registration attempt happens only once, when the registrer is first created.
            gcmRegistrer.tryRegistration(null);
        }

        RemoteJSONVersionsMananager.getInstance().update(context, context.getString(R.string.remote_json_versions_url));
        if (!config.hasUpdated())
            config.update(context, context.getString(R.string.config_url), context.getSharedPreferences("config", Context.MODE_PRIVATE));
        chatUsersCache.onCreate(context);
        howToManager.onCreate(context);
        playerRoster.onCreate(context);

        loadSFX();

    }

    public static void onLogin(Context context) {
        locationKeeper.onCreate(context);
    }

    public static void onResume(Context context) {
        storeManager.onResume(context);
    }

    public static void onPostResume(Context context) {
        // This reads the settings stored in remote config. onCreateCommon turns developer mode
        // off, so normally the one-hour cache is kept.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        updateRemoteConfig(cacheExpiration);
    }

    public static void updateRemoteConfig(long cacheExpiration) {
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("Firebase_remote_config", "Fetch Succeeded");

                        // Activation makes the fetched values visible to getters, and the products
                        // are refreshed afterwards so they are built from those values.
                        mFirebaseRemoteConfig.activateFetched();
                        storeManager.refreshProducts();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("Firebase_remote_config", "Fetch failed");
                        // A failed fetch is only logged; the values already active, or the
                        // defaults, stay in use.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Loads four sound effects into Wiire's manager. An exception stops loading the remaining
     * sounds and is only printed.
     */
    private static void loadSFX() {
        try {
            Wiire.sfxManager.loadSFX(R.raw.like);

            Wiire.sfxManager.loadSFX(R.raw.no_like);

            Wiire.sfxManager.loadSFX(R.raw.purchase);

            Wiire.sfxManager.loadSFX(R.raw.send_gift);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void onDestroy() {
        // Uses currentContext, which holds the context of the latest onCreate or of the first
        // service start.
        storeManager.onDestroy(currentContext);
        chatUsersCache.onDestroy();
    }

    public static void onSaveInstanceState(Bundle outState) {
        if (User.getCurrentUser() != null)
            outState.putParcelable("current_user", User.getCurrentUser());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        storeManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void clearSearchOptions(Context context) {
        searchOptions.clear(context);
    }

    public static RemoteJSONUpdater config() {
        return config;
    }

    public static FirebaseRemoteConfig remoteConfig() {
        return mFirebaseRemoteConfig;
    }

    public static JellyDictionary dictionary() {
        return dictionary;
    }

    public static SearchOptions searchOptions() {
        return searchOptions;
    }

    private static CreditsManager creditsManager;

    /**
     * Built on first call from currentContext. Because onCreate clears it, the manager follows the
     * newest activity context.
     */
    public static CreditsManager creditsManager() {
        if (creditsManager == null)
            creditsManager = new CreditsManager(currentContext);

        return creditsManager;
    }

    public static Session session() {
        return session;
    }

    public static LocationKeeper locationKeeper() {
        return locationKeeper;
    }

    public static ChatUsersCache chatUsersCache() {
        return chatUsersCache;
    }

    public static StoreManager storeManager() {
        return storeManager;
    }

    public static AdsManager adsManager() {
        return adsManager;
    }

    public static RecentlyModifiedMatchStatuses recentlyModifiedMatchStatuses() {
        return recentlyModifiedMatchStatuses;
    }

    public static PendingsPublisher pendingsPublisher() {
        return pendingsPublisher;
    }

    public static ForumNotificationsPublisher forumNotificationsPublisher() {
        return forumNotificationsPublisher;
    }

    public static AnalyticsTracker analyticsTracker() {
        return analyticsTracker;
    }

    public static GcmRegistrer gcmRegistrer() {
        return gcmRegistrer;
    }

    public static HowToManager howToManager() {
        return howToManager;
    }

    public static PlayerRoster playerRoster() {
        return playerRoster;
    }

    public static NonPremiumDirectMessageManager nonPremiumDirectMessageManager() {
        return nonPremiumDirectMessageManager;
    }

    /**
     * Returns the is_full_premium boolean resource; any exception during the lookup, such as a
     * missing resource, gives false.
     */
    public static Boolean isFullLimited(Context context){
        Boolean fullPremium = false;
        try {
            fullPremium = context.getResources().getBoolean(R.bool.is_full_premium);
        } catch (Exception e){

        }
        return fullPremium;
    }

}
