/*
 * Binds the profile's two store buttons. A tap plays a short scale animation on the tapped button,
 * then opens the small store with the "player" key once the animation time has passed. The
 * get-more-jelly button is always wired. The premium button is wired only while the user has no
 * subscription and direct messages are allowed; otherwise it is taken out of the layout.
 */
package com.obroria.jelly.profile.view.items;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.premium.DirectMessageHelper;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.jelly.util.ButtonAnimatorUtil;

public class ViewProfileGetMore extends ViewProfileItem {
    private Activity activity;

    public ViewProfileGetMore(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int layoutID() {
        return R.layout.view_profile_get_more;
    }

    @Override
    public void adaptView(View layout) {

        final View getMoreJellyButton = layout.findViewById(R.id.view_profile_get_more_jelly_button);
        getMoreJellyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // scaleAndBack returns how long its animation runs, and the store launch is posted
                // with that delay so the animation finishes before the new screen covers it.
                long delay = ButtonAnimatorUtil.scaleAndBack(getMoreJellyButton, 1.1f);
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SmallStoreActivity.startNew(activity, "player");
                    }
                }, delay);
            }
        });

        final View goPremiumButton = layout.findViewById(R.id.view_profile_go_premium_jelly_button);
        // The premium button is optional in the layout, so a missing view is skipped instead of
        // dereferenced.
        if (goPremiumButton != null) {
            if (!Jelly.storeManager().isSubscribed() && DirectMessageHelper.isDirectMessageAllowed) {
                goPremiumButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        long delay = ButtonAnimatorUtil.scaleAndBack(goPremiumButton, 1.1f);
                        Jelly.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SmallStoreActivity.startNew(activity, "player");
                            }
                        }, delay);
                    }
                });
            } else {
                // Removing the view from its linear layout frees its space rather than leaving an
                // empty gap.
                LinearLayout buttonsLayout = (LinearLayout) layout.findViewById(R.id.view_profile_get_more_buttons);
                buttonsLayout.removeView(goPremiumButton);
            }
        }
    }

}
