/*
 * Shows the account verification screen. It has a styled subtitle and reward line, a button that
 * records and uploads a video, and a dismiss button that runs a user status check. It owns an
 * AccountVerificationHelper, forwards activity results to it, and on resume lets it upload any
 * recorded video. A successful upload also triggers the status check, and a failure shows a toast.
 */
package com.obroria.jelly.user.verification;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.typeface.CustomTypefaceSpan;
import com.obroria.jelly.util.typeface.JellyTypeface;

public class VerifyAccountFragment extends Fragment {

    /**
     * Created at the end of onViewCreated; onResume and onActivityResult both use it, so they rely
     * on the view having been created first.
     */
    AccountVerificationHelper accountVerificationHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.verify_account,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only activities that provide an action bar controller get their top bar switched; others
        // are left as they are.
        if(getActivity() instanceof ActionBarControllerProvider) {
            ActionBarController actionBarController = ((ActionBarControllerProvider) getActivity()).getActionBarController();
            actionBarController.setState(ActionBarController.State.BackgroundAndLogoOnly);
        }

        // Both text views get their text and styling set in code here, replacing whatever text
        // they held.
        adjustSubtitle((TextView)view.findViewById(R.id.verify_account_subtitle));
        adjustRewardText((TextView)view.findViewById(R.id.verify_account_reward_textview));

        view.findViewById(R.id.verify_account_take_video_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        // The tap is tracked at once, while the recording request waits for the
                        // button effect.
                        Jelly.analyticsTracker().trackEvent("signup", "sendvideo", null, -1L, null);
                        // postDelayed waits the number of milliseconds that scaleAndBack returns
                        // for the 1.1x scale effect, so the camera request follows that effect.
                        Jelly.handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // getActivity() is read when the runnable runs, not at the
                                        // moment of the tap.
                                        accountVerificationHelper.requestVideo(
                                                getActivity(),
                                                VerifyAccountFragment.this
                                        );
                                    }
                                },
                                ButtonAnimatorUtil.scaleAndBack(
                                        view,
                                        1.1f
                                )
                        );
                    }
                }
        );

        view.findViewById(R.id.verify_account_dismiss_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Uses the same delay pattern as the video button; dismissing hands
                        // control to the user status check with false passed in.
                        Jelly.handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        new UserStatusCheck(getActivity()).doUserStatusCheck(false);
                                    }
                                },
                                ButtonAnimatorUtil.scaleAndBack(
                                        view,
                                        1.1f
                                )
                        );
                    }
                }
        );

        accountVerificationHelper = new AccountVerificationHelper();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Acts only when a video came back from the camera; otherwise resuming does nothing here.
        if(accountVerificationHelper.willAtemptToUploadVideo()) {
            accountVerificationHelper.onResume(
                    getActivity(),
                    new AccountVerificationHelper.Listener() {
                        @Override
                        public void accountVerificationRequestMade(boolean success) {
                            // A successful upload leads to the same status check as the dismiss
                            // button.
                            if(success) {
                                new UserStatusCheck(getActivity()).doUserStatusCheck(false);
                            }
                            else {
                                ConnectionErrorUtil.showToast(getActivity(),"VerifyAccountFragment: onResume :: accountVerificationHelper :: success = false ");
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result is forwarded; the helper itself ignores request codes other than its own.
        accountVerificationHelper.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds the subtitle from three string resources, each part after the first prefixed with a
     * space, styled as normal, bold blue, then normal.
     */
    private void adjustSubtitle(TextView subtitle) {
        CustomTypefaceSpan normalTypefaceSpan = JellyTypeface.getAppTypefaceSpan(
                getActivity(),
                JellyTypeface.Style.HelveticaLT
        );
        CustomTypefaceSpan boldTypefaceSpan = JellyTypeface.getAppTypefaceSpan(
                getActivity(),
                JellyTypeface.Style.HelveticaLTBold
        );

        String
            earn = getActivity().getString(R.string.verify_account_subtitle_1),
            hold = " "+getActivity().getString(R.string.verify_account_subtitle_2),
            credits = " "+getActivity().getString(R.string.verify_account_subtitle_3);


        Spannable spannable = new SpannableString(earn + hold + credits);
        // from is the start of the current part and to is its length, so each span covers from up
        // to from + to. For parts of lengths 4, 5 and 8 the ranges are 0 to 4, 4 to 9 and 9 to 17.
        int from = 0, to = earn.length();
        spannable.setSpan(
                normalTypefaceSpan,
                0 + from,
                from + to,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // The leading space added to hold falls inside the bold blue range.
        from += to; to = hold.length();
        spannable.setSpan(
                boldTypefaceSpan,
                0 + from,
                from + to,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // The colour covers exactly the same range as the bold span.
        spannable.setSpan(
                new ForegroundColorSpan(getActivity().getResources().getColor(R.color.jelly_blue)),
                0 + from,
                from + to,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        from += to; to = credits.length();
        // a span object can only be attached once, so the last part gets its own
        spannable.setSpan(
                CharacterStyle.wrap(normalTypefaceSpan),
                0 + from,
                from + to,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        subtitle.setText(spannable);
    }

    /**
     * Builds the reward line the same way: normal text, then the reward amount in bold at 1.2x
     * size, then normal text.
     */
    private void adjustRewardText(TextView rewardText) {
        CustomTypefaceSpan normalTypefaceSpan = JellyTypeface.getAppTypefaceSpan(
                getActivity(),
                JellyTypeface.Style.HelveticaLT
        );
        CustomTypefaceSpan boldTypefaceSpan = JellyTypeface.getAppTypefaceSpan(
                getActivity(),
                JellyTypeface.Style.HelveticaLTBold
        );

        // The reward integer becomes text with a leading space, so a reward of 50 gives " 50" with
        // length 3.
        String
                earn = getActivity().getString(R.string.verify_account_earn),
                amount = " "+getActivity().getResources().getInteger(R.integer.verify_account_reward),
                credits = " "+getActivity().getString(R.string.verify_account_credits);


        Spannable spannable = new SpannableString(earn + amount + credits);
        int from = 0, to = earn.length();
        spannable.setSpan(
                normalTypefaceSpan,
                0 + from,
                from + to,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        from += to; to = amount.length();
        spannable.setSpan(
                boldTypefaceSpan,
                0 + from,
                from + to,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // The size span shares the amount's range, so only the number and its leading space are
        // enlarged.
        spannable.setSpan(
                new RelativeSizeSpan(1.2f),
                0 + from,
                from + to,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        from += to; to = credits.length();
        // a span object can only be attached once, so the last part gets its own
        spannable.setSpan(
                CharacterStyle.wrap(normalTypefaceSpan),
                0 + from,
                from + to ,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        rewardText.setText(spannable);
    }
}
