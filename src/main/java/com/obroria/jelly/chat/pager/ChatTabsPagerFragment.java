/*
 * Hosts the three chat tabs, friends, chats and pendings at indexes 0, 1 and 2, in a ViewPager
 * kept in step with a TabBarController. It also acts as the ItemsHolder for those tabs, keeping
 * one Parcelable array per tab index, which is written to the saved state under prefixed keys and
 * read back from it. Opening the pendings tab can trigger a subscription landing dialog;
 * shouldShowPendingsLanding decides this once per fragment instance. The action bar is reset to no
 * back button with a background when the view is created, on start and when the fragment returns
 * from the back stack.
 */
package com.obroria.jelly.chat.pager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obroria.ads.AdType;
import com.obroria.jelly.BaseJellyActivityInterface;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.LastChatItemsStatePublisher;
import com.obroria.jelly.chat.pager.chats.ChatsTabItem;
import com.obroria.jelly.chat.pager.friends.FriendsTabItem;
import com.obroria.jelly.chat.pager.pending.PendingTabItem;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.glance.GlancePagerFragment;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsPresenter;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsPresenterActivity;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.util.fragments.FragmentsContainerFragment;

import java.util.Set;

public class ChatTabsPagerFragment extends FragmentsContainerFragment
        implements ItemsHolder, PendingsLandingDecider, ContentFragmentSwitcher.menuIdFragment, ContentFragmentSwitcher.backOnResume {

    /**
     * Saved-state keys are this prefix plus the tab index, such as "held_up_parcelables_2".
     */
    private static final String HELD_UP_PARCELABLES_PREFIX = "held_up_parcelables_";

    private ViewPager pager;
    private TabBarController tabBarController;
    /**
     * Items held per tab index. A tab with nothing held reads null.
     */
    private SparseArray<Parcelable[]> heldUpParcelables = new SparseArray<>();
    /**
     * Null until shouldShowPendingsLanding first computes it.
     */
    private Boolean shouldShowPendingsLanding = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider) getActivity()).getActionBarController().setState(ActionBarController.State.Full);
        }
        // This cast is not guarded by the instanceof check, so any other activity ends up in the
        // catch, which only logs.
        try {
            ((ActionBarControllerProvider) getActivity()).getActionBarController().setElevation(0);
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (savedInstanceState != null) {
            // Held items are restored before the pager and its tabs are built.
            loadHeldUpItems(savedInstanceState);
        }

        final TabItem chats = new ChatsTabItem((LastChatItemsStatePublisher) getActivity());
        final TabItem pendings = new PendingTabItem();
        final TabItem[] tabItems = {
                new FriendsTabItem(),
                chats,
                pendings
        };

        // The chats tab is shown first unless the arguments ask for pendings.
        Boolean goToPendings = false;

        Bundle bundle = getArguments();

        if (bundle != null) {
            goToPendings = bundle.getBoolean("go_to_pendings", false);
        }

        pager = (ViewPager) view.findViewById(R.id.chat_tabs_pager);
        pager.setAdapter(new ChatTabsPagerAdapter(getChildFragmentManager(), tabItems));
        // A limit of 2 keeps all three tabs alive whichever page is shown.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Null until the tab bar controller is built below.
                if (tabBarController != null)
                    tabBarController.selectItem(position);

                // Index 2 is the pendings tab.
                if (position == 2 && shouldShowPendingsLanding())
                    showLandingDialog();
            }
        });

        tabBarController = new TabBarController((LinearLayout) view.findViewById(R.id.chat_tabs_tabbar),
                tabItems, savedInstanceState, new TabBarController.Listener() {
            @Override
            public void tabBarControllerSelectedItem(int index) {
                // Tab bar taps move the pager, while page changes update the tab bar through the
                // listener above.
                pager.setCurrentItem(index);
            }
        }, goToPendings ? 2 : 1);

        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider) getActivity()).getActionBarController().showBackButton(false);
            ((ActionBarControllerProvider) getActivity()).getActionBarController().setBackground(true);
        }
    }

    public void setCurrentPage(int index) {
        if (pager != null) {
            pager.setCurrentItem(index, true);
        }
    }

    private void showLandingDialog() {
        // Nothing is shown unless the host activity can present Telcel subscriptions.
        if (getActivity() instanceof TelcelSubsPresenterActivity) {
            TelcelSubsPresenter.Options options = new TelcelSubsPresenter.Options();
            options.dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal of the subscription dialog leads to the follow-up prompt.
                    showLandingDismissedDialog();
                }
            };
            // The pendings-specific source ID is used first; if it is empty, the store's source ID
            // is used instead.
            String source_id = Jelly.storeManager().getProductsJSON().optString("source_id_pending", "");
            if (source_id.isEmpty()) {
                source_id = Jelly.storeManager().getProductsJSON().optString("source_id_store", "11324");
            }
            options.withSourceId(source_id);

            ((TelcelSubsPresenterActivity) getActivity()).getSubsPresenter().showSubscriptionDialog(options);
        }
    }

    private void showLandingDismissedDialog() {
        // The dismissal can come after the activity has stopped, so the prompt is shown only while
        // the activity reports itself running.
        if (getActivity() instanceof BaseJellyActivityInterface && ((BaseJellyActivityInterface) getActivity()).isRunning()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.telcel_pendings_explore_dialog)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getActivity() instanceof ContentSwitcherActivity) {
                                ContentFragmentSwitcher contentFragmentSwitcher = ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher();
                                // The back stack is cleared first so that the glance pager
                                // replaces the chat tabs instead of stacking on top of them.
                                contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
                                contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new GlancePagerFragment(), false, "glance-pager-menu");
                            }
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Banner ads loaded by the chat list adapters are unloaded together with the view.
        Jelly.adsManager().unloadAds(AdType.BANNER);
    }

    private void loadHeldUpItems(Bundle savedInstanceState) {
        Set<String> keys = savedInstanceState.keySet();
        for (String key : keys) {
            // A key must be longer than the prefix and start with it. "held_up_parcelables_2"
            // yields tab 2, and a non-numeric suffix is logged and skipped.
            if (key.length() > HELD_UP_PARCELABLES_PREFIX.length() && key.substring(0, HELD_UP_PARCELABLES_PREFIX.length()).equals(HELD_UP_PARCELABLES_PREFIX)) {
                String tabIndexString = key.substring(HELD_UP_PARCELABLES_PREFIX.length(), key.length());
                try {
                    int tabIndex = Integer.parseInt(tabIndexString);
                    heldUpParcelables.put(tabIndex, savedInstanceState.getParcelableArray(key));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabBarController != null)
            tabBarController.onSaveInstanceState(outState);

        boolean API_24_OR_LATER = false;
        // From API 24 an oversized saved-state Bundle fails with TransactionTooLargeException,
        // which the size cap below guards against.
        if(Build.VERSION.SDK_INT >= 24) {
            API_24_OR_LATER = true;
        }

        for (int i = 0; i < heldUpParcelables.size(); i++) {
            // A skipped tab has no array after restore, so getParcelables returns null for it.
            int tabIndex = heldUpParcelables.keyAt(i);
            // On API 24 and later, arrays with more than 300 items are not saved in the state
            if(heldUpParcelables.get(tabIndex).length > 300 && API_24_OR_LATER)
                continue;
            else
                outState.putParcelableArray(HELD_UP_PARCELABLES_PREFIX + tabIndex, heldUpParcelables.get(tabIndex));
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public Parcelable[] getParcelables(int tabIndex) {
        // Returns null when nothing has been held or restored for that tab.
        return heldUpParcelables.get(tabIndex);
    }

    @Override
    public void holdItems(Parcelable[] items, int tabIndex) {
        // Replaces any earlier array for the tab.
        heldUpParcelables.put(tabIndex, items);
    }

    @Override
    public boolean shouldShowPendingsLanding() {
        if (shouldShowPendingsLanding == null) {
            // Subscribers never see the landing, and a config flag can turn it off for everyone.
            if (Jelly.storeManager().isSubscribed()) {
                shouldShowPendingsLanding = false;
            } else if (Jelly.config().getJSON().optBoolean("block_landing_on_pendings", false)) {
                shouldShowPendingsLanding = false;
            } else {
                SharedPreferences installPreferences = getActivity().getSharedPreferences("install", Context.MODE_PRIVATE);
                long installedAt = installPreferences.getLong("time", 0);
                // Counts whole days since the stored install time. With the default threshold of
                // 3, an install 4 days ago gives true and one 2 days ago gives false. With no
                // stored time, installedAt is 0 and the day count is very large, so the landing
                // shows.
                long days = (System.currentTimeMillis() - installedAt) / 1000 / 60 / 60 / 24;
                shouldShowPendingsLanding = days >= Jelly.config().getJSON().optInt("block_landing_on_pendings_first_n_days", 3);
            }
        }
        // The cached answer holds for the life of this fragment instance, so a later subscription
        // does not change it until the fragment is recreated.
        return shouldShowPendingsLanding;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBar();
    }

    private void setActionBar() {
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider) getActivity()).getActionBarController().showBackButton(false);
            ((ActionBarControllerProvider) getActivity()).getActionBarController().setBackground(true);
        }
    }

    @Override
    public void onFragmentResume() {
        // Reapplies the action bar state when this fragment comes back from the back stack, since
        // a fragment shown in the meantime may have changed it.
        setActionBar();
    }

    @Override
    public String getMenuId() {
        return "chats-menu";
    }
}
