/*
 * Base class for every wizard page. When a page's view is created it hides the action bar if the
 * activity provides one, inserts a top bar reading "page / 8", wires an optional skip button and
 * logs a view event for the page. Subclasses supply getNumPage and move forward through
 * delayedNext or next, which rerun the user status check instead of naming a following page.
 * adaptButton turns a set of views into a single choice whose pick reaches didSelectButton.
 */
package com.obroria.jelly.profile.edit.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.touch.ClickDetector;

public abstract class WizardFragment extends Fragment {

    /**
     * This is the denominator on the top bar. For example, a page returning 3 shows "3 / 8".
     */
    private static final int NUM_PAGES = 8;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hide actionbar
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider) getActivity()).getActionBarController().setState(ActionBarController.State.Hidden);
        }

        // This must come after super.onViewCreated, because setupTopDisplay works on getView(),
        // which expects the root view to be a ViewGroup.
        setupTopDisplay();

        // The action string joins "view" and the page number, and the label is the same number as
        // text. For example, page 3 logs "view3" with the label "3".
        Jelly.analyticsTracker().trackEvent("wizard", "view" + getNumPage(), "" + getNumPage(), -1L, null);

    }

    /**
     * This posts next() on the shared handler with a 500 ms delay. Overrides of didSelectButton
     * that call super first still record the choice before next() runs.
     */
    protected void delayedNext() {
        Jelly.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                next();
            }
        }, 500);
    }

    protected void next() {
        new UserStatusCheck(getActivity()).doUserStatusCheck(false);
    }

    /**
     * The button is made clickable and scales on touch down. On click it bounces, each view in
     * otherButtons shrinks to scale 0 and stops taking clicks, and then didSelectButton gets the
     * chosen view. Pages call this once per button and pass the rest as the others, so the first
     * pick hides the alternatives.
     */
    protected void adaptButton(final View button, final View... otherButtons) {
        button.setClickable(true);
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(button, 1.1f, new ClickDetector(getActivity(), new ClickDetector.Listener() {
            @Override
            public void onClick() {
                ButtonAnimatorUtil.scaleAndBack(button, 1.1f);
                // The loop variable shadows the button parameter, so inside the loop it names each
                // of the other buttons.
                for (View button : otherButtons) {
                    ButtonAnimatorUtil.scaleTo(button, 0);
                    button.setClickable(false);
                }
                didSelectButton(button);
            }
        }));
    }

    /**
     * By default any choice just advances after the delay; subclasses override this to store the
     * choice and call super.
     */
    protected void didSelectButton(View v) {
        delayedNext();
    }

    protected void setupTopDisplay() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The parent is passed only for layout parameters, and attaching is off. The inflated bar
        // is then added at index 0 so it sits above the page content. Its first child must be the
        // counter TextView.
        ViewGroup wizard_top = (ViewGroup) inflater.inflate(R.layout.wizard_top, (ViewGroup) getView(), false);
        TextView textView = (TextView) wizard_top.getChildAt(0);
        textView.setText("" + getNumPage() + " / " + NUM_PAGES);
        ((ViewGroup) getView()).addView(wizard_top, 0);

        // Not every layout has a skip button. When one is present, tapping it sets step 8 and
        // calls next() at once, with no delay.
        final View btnSkip = ((ViewGroup) getView()).findViewById(R.id.btn_wiz_skip);
        if (btnSkip != null) {
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User.getCurrentUser().setWizardStep(8);
                    next();
                }
            });
        }
    }

    protected abstract int getNumPage();
}
