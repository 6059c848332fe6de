/*
 * A signup fragment that wires two login routes: the Facebook button copies the block-friends
 * checkbox state into itself, plays a scale animation and, after the delay that animation returns,
 * opens the session with the button as callback, while the Google sign-in button starts
 * GooglePlusUtil.signIn. It also fills a subtitle from four resource strings, each with its own
 * typeface span.
 */
package com.obroria.jelly.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.user.facebook.FacebookUtil;
import com.obroria.jelly.user.google.GooglePlusUtil;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.typeface.CustomTypefaceSpan;
import com.obroria.jelly.util.typeface.JellyTypeface;
import com.obroria.jelly.util.views.CheckBoxView;

public class FacebookSignupFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.facebook_signup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Text message
        WelcomeFragment.setupFacebookMessageToTexts(getActivity(), (TextView) view.findViewById(R.id.facebook_signup_detail_textview_2));

        // Set up login button
        final FacebookLoginButton facebookLoginButton = (FacebookLoginButton)view.findViewById(R.id.facebook_signup_login);
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Facebook button tapped
                Jelly.analyticsTracker().trackEvent("signup", "facebook", "big", -1, null);
                Jelly.analyticsTracker().trackEvent("signup", "signup_start", "facebook", -1, null);

                // The checkbox is read at tap time through getView, so its current state goes to
                // the button.
                CheckBoxView blockFriendsCheckbox = (CheckBoxView)getView().findViewById(R.id.facebook_signup_block_friends_checkbox);
                facebookLoginButton.setBlockFacebookFriends(blockFriendsCheckbox.isChecked());
                // The return value of scaleAndBack is the delay, so the session opens only after
                // the bounce, and getActivity is read at that later moment.
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FacebookUtil.openSession(getActivity(), facebookLoginButton);
                    }
                }, ButtonAnimatorUtil.scaleAndBack(facebookLoginButton,1.1f));

            }
        });


        // Set up google plus login button
        SignInButton signInButton = (SignInButton) view.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GooglePlusUtil.signIn(getActivity());
            }
        });
        // The button's scopes are taken from GooglePlusUtil's sign-in options.
        signInButton.setScopes(GooglePlusUtil.getSignInOptions().getScopeArray());

        setupSubtitleTextView();
    }

    /**
     * Sets the text of the first direct TextView child of the sign-in button, in capitals, and
     * stops there; if no direct child is a TextView nothing changes.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {

        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                tv.setAllCaps(true);
                return;
            }
        }
    }

    private void setupSubtitleTextView() {
        // Does nothing while the fragment has no view.
        if (getView() != null) {

            // Typefaces
            CustomTypefaceSpan regularTypefaceSpan = JellyTypeface.getAppTypefaceSpan(getActivity(), JellyTypeface.Style.HelveticaLT);
            CustomTypefaceSpan boldObliqueTypefaceSpan = JellyTypeface.getAppTypefaceSpan(getActivity(), JellyTypeface.Style.HelveticaLTBoldObl);
            CustomTypefaceSpan boldTypefaceSpan = JellyTypeface.getAppTypefaceSpan(getActivity(), JellyTypeface.Style.HelveticaLT);

            // Generate Spannable
            TextView textView = (TextView) getView().findViewById(R.id.facebook_signup_subtitle_textview_2);

            String text1 = getActivity().getString(R.string.welcome_login_with_facebook_subtitle_2_1);
            // Each later part starts with a space so the joined text reads as words, and that
            // space falls inside the part's own span.
            String text2 = " "+getActivity().getString(R.string.welcome_login_with_facebook_subtitle_2_2);
            String text3 = " "+getActivity().getString(R.string.welcome_login_with_facebook_subtitle_2_3);
            String text4 = " "+getActivity().getString(R.string.welcome_login_with_facebook_subtitle_2_4);

            Spannable spannable = new SpannableString(text1+text2+text3+text4);
            // currentIndex is the end of the part just added, so each span runs from that end
            // minus the part's length to the end; parts of 5, 6, 4 and 7 characters give spans 0
            // to 5, 5 to 11, 11 to 15 and 15 to 22.
            int currentIndex = text1.length();
            spannable.setSpan(regularTypefaceSpan, currentIndex - text1.length(), currentIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentIndex += text2.length();
            spannable.setSpan(boldObliqueTypefaceSpan, currentIndex - text2.length(), currentIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentIndex += text3.length();
            // regularTypefaceSpan is already attached to the first part and setting the same span
            // object again would move it, so CharacterStyle.wrap supplies a separate span with the
            // same styling.
            spannable.setSpan(CharacterStyle.wrap(regularTypefaceSpan), currentIndex - text3.length(), currentIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentIndex += text4.length();
            spannable.setSpan(CharacterStyle.wrap(boldTypefaceSpan), currentIndex - text4.length(), currentIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Apply Spannable
            textView.setText(spannable);
        }
    }
}
