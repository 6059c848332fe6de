/*
 * Shows a store award in the activity's award container and hides it again on a timer or on a tap.
 * presentAward inflates the award layout with its image and name and fades it in over 300 ms. It
 * then schedules hideRunnable on Jelly.handler 2300 ms later. hideRunnable fades the container out
 * and, after the fade, makes it non-clickable. When the last item shown was a GoPremiumStoreItem,
 * it also switches a ContentSwitcherActivity to the glance pager. hasPresentedAward keeps a
 * per-SKU flag in the "awards" SharedPreferences file.
 */
package com.obroria.jelly.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.glance.GlancePagerFragment;
import com.obroria.jelly.premium.GoPremiumStoreItem;
import com.obroria.jelly.store.item.StoreItem;
import com.nineoldandroids.animation.ObjectAnimator;

public class AwardPresenter {

    /**
     * Name of the SharedPreferences file that holds one boolean per SKU; hasPresentedAward reads
     * and writes it in MODE_PRIVATE (0).
     */
    public static final String AWARDS = "awards";
    /**
     * Set by presentAward(StoreItem) for premium items and read by hideRunnable when the award
     * hides.
     */
    private boolean gotoGlanceAfter = false;

    protected AwardPresentingActivity awardPresentingActivity;

    public AwardPresenter(final AwardPresentingActivity activity) {
        this.awardPresentingActivity = activity;
    }

    /**
     * Looked up again on every call, so it follows whatever layout the activity currently shows.
     */
    private ViewGroup container() {
        return (ViewGroup) awardPresentingActivity.getActivity().findViewById(R.id.award_container);
    }

    /**
     * Every hide path runs this on Jelly.handler, so removeCallbacks in the click listener can
     * cancel a pending run.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator anim = ObjectAnimator.ofFloat(container(), "alpha", 0f);
            anim.setDuration(300);
            anim.start();

            // Waits the same 300 ms as the fade, so the container keeps consuming taps until it is
            // fully transparent.
            Jelly.handler.postDelayed(cancelClick, 300);

            if (gotoGlanceAfter) {
                // The fade has already started, so a plain activity still hides the award and only
                // skips the navigation.
                if (!(awardPresentingActivity instanceof ContentSwitcherActivity)) {
                    return;
                }

                GlancePagerFragment fragment = new GlancePagerFragment();
                ((ContentSwitcherActivity)awardPresentingActivity).getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();
                ((ContentSwitcherActivity)awardPresentingActivity).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(fragment, false, "glance-pager-menu");
            }
        }
    };

    /**
     * Runs after the fade-out so that taps reach the views under the now-invisible container.
     */
    private Runnable cancelClick = new Runnable() {
        @Override
        public void run() {
            container().setClickable(false);
        }
    };

    /**
     * The analytics event and the premium flag happen even when the activity is not running and
     * nothing is shown. The flag is set after the overlay call but before any hide, because hides
     * only run later from handler posts.
     */
    public void presentAward(StoreItem item) {
        presentAward(item.getAward(), item.getAwardName());
        Jelly.analyticsTracker().trackEvent("transaction", "award", item.getSKU(), 0, null);
        if (item instanceof GoPremiumStoreItem) {
            gotoGlanceAfter = true;
        }
    }

    public void presentAward(int awardResource, String awardName) {
        // A stopped activity shows nothing and schedules no hide.
        if (awardPresentingActivity.isRunning() == false) {
            return;
        }

        ViewGroup parent = container();
        LayoutInflater inflater = LayoutInflater.from(awardPresentingActivity.getActivity());
        View view = inflater.inflate(R.layout.award, parent, false);
        ImageView imageview = (ImageView) view.findViewById(R.id.award_imageview);
        imageview.setImageResource(awardResource);

        TextView tv = (TextView) view.findViewById(R.id.award_textview);
        tv.setText(awardName);
        // Old children are removed so only the latest award is visible.
        parent.removeAllViews();
        parent.addView(view);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling both pending runnables first stops the 2300 ms timer from starting a
                // second fade after this tap.
                Jelly.handler.removeCallbacks(hideRunnable);
                Jelly.handler.removeCallbacks(cancelClick);
                Jelly.handler.post(hideRunnable);
            }
        });
        // While clickable, the container consumes taps so they do not reach views beneath the
        // award.
        parent.setClickable(true);
        ObjectAnimator anim = ObjectAnimator.ofFloat(parent, "alpha", 0f, 1f);
        anim.setDuration(300);
        anim.start();

        // 2300 ms is the 300 ms fade-in plus about 2000 ms fully visible.
        Jelly.handler.postDelayed(hideRunnable, 2300);
    }

    /**
     * Returns the stored flag for the SKU and marks it as set. The first call for a SKU returns
     * false and every later call returns true, because apply() updates the in-memory preferences
     * at once.
     */
    public Boolean hasPresentedAward(Context context, StoreItem item) {
        SharedPreferences prefs = context.getSharedPreferences(AwardPresenter.AWARDS, 0);
        Boolean hasAwarded = prefs.getBoolean(item.getSKU(), false);
        if (!hasAwarded) {
            context.getSharedPreferences(AwardPresenter.AWARDS, 0).edit().putBoolean(item.getSKU(), true).apply();
        }
        return hasAwarded;
    }
}
