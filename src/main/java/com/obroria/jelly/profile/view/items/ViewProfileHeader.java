/*
 * Fills a profile header with the name and age text and a row of icons built in code. The icon row
 * is cleared and rebuilt on each bind. It starts with an email entry whose look and tap behaviour
 * depend on whether the profile is the viewer's own, followed by the date-night and hot-list
 * markers and, on one's own profile, an edit button. Email access to other profiles goes through
 * ProductConsumer on the "email" product. A subscriber opens the email screen directly; anyone
 * else gets in only while consumes remain and is otherwise sent to the store.
 */
package com.obroria.jelly.profile.view.items;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.email.EmailActivity;
import com.obroria.jelly.email.EmailListFragment;
import com.obroria.jelly.profile.edit.EditProfileFragment;
import com.obroria.jelly.store.ProductConsumer;
import com.obroria.jelly.store.ProductConsumer.ProductConsumerListener;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.jelly.user.datenight.DateNightUtil;
import com.obroria.jelly.util.AgeUtil;
import com.obroria.jelly.util.NameUtil;
import com.obroria.jelly.util.ShadowUtil;
import com.obroria.jelly.util.typeface.TextViewDefaultTypeface;

import java.util.Date;

public class ViewProfileHeader extends ViewProfileItem {
	private Activity activity;

	public ViewProfileHeader(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int layoutID() {
		return R.layout.view_profile_header;
	}

	@Override
	public void adaptView(View layout) {
		adaptIcons(layout);

		TextView nameTextView = (TextView) layout.findViewById(R.id.view_profile_header_age_textview);
		TextView ageTextView = (TextView) layout.findViewById(R.id.view_profile_header_name_textview);
		// The age is computed by AgeUtil from the birth date, then passed to NameUtil with the
		// full name and both text views.
		NameUtil.adaptTextViewsToNameAndAge(ageTextView, nameTextView, user.getFullName(), AgeUtil.getAge(user.getBirthDate()));

		ShadowUtil.applyShadow(ageTextView, 1.0f, 0.5f);
		ShadowUtil.applyShadow(nameTextView, 1.0f, 0.5f);
	}

	private void adaptIcons(View layout) {
		LinearLayout iconsLayout = (LinearLayout) layout.findViewById(R.id.view_profile_header_icons_layout);
		// Clearing first keeps repeated binds of the same layout from stacking duplicate icons.
		iconsLayout.removeAllViews();

		View emailIcon;
		// Another user's profile gets the email image with a remaining-count badge; one's own
		// profile gets an INBOX text label instead.
		if (!isCurrentUser()) {
			emailIcon = addIconCount(iconsLayout, R.drawable.email_icono_big);
		} else {
			emailIcon = addText(iconsLayout, "INBOX");

		}

		emailIcon.setBackgroundResource(R.drawable.button_background_selector);
		// This is 8 dp in pixels, so a density of 2.0 gives 16 px on each side; background and
		// padding go on whichever view the helper returned.
		int padding = (int) (8 * this.activity.getResources().getDisplayMetrics().density);
		emailIcon.setPadding(padding, padding, padding, padding);
		emailIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentUser()) {
					// Subscribers skip the consume check and go straight to the email screen, with
					// the profile's user attached under jelly_user.
					if (Jelly.storeManager().isSubscribed()) {
						Intent intent = new Intent(activity, EmailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						intent.putExtra("jelly_user", user);
						activity.startActivity(intent);
					} else {
						ProductConsumerListener productConsumerListener = new ProductConsumerListener() {
							@Override
							public void OnProductConsume(String productIdentifier, int remainingConsumes, Boolean unlimited,
									Date startDate) {
								// Any positive remaining count opens email; zero or less opens the
								// store on products_email. The unlimited flag and start date are
								// not consulted.
								if (remainingConsumes > 0) {
									Intent intent = new Intent(activity, EmailActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

									intent.putExtra("jelly_user", user);
									activity.startActivity(intent);
								} else {
									SmallStoreActivity.startNew(activity, "products_email");
								}
							}

							@Override
							public void OnConsumeException(Exception exception) {
								// A failed consume is only logged, so the tap has no visible
								// result; String.valueOf turns a null message into the text
								// "null".
								Log.e("Product consumer host",String.valueOf(exception.getMessage()));
							}
						};
						ProductConsumer productConsumer = new ProductConsumer("email",false,productConsumerListener);
						productConsumer.execute();
					}
				} else {
					// On one's own profile the tap opens the email list inside the content
					// switcher; from any other activity type it does nothing.
					if (activity instanceof ContentSwitcherActivity) {
						EmailListFragment emailListFragment = new EmailListFragment();
						((ContentSwitcherActivity) activity).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(emailListFragment, true,
								"email-menu");
					}
				}
			}
		});

		// The date icon needs both a currently valid date night and the user's own date-night
		// flag.
		if (DateNightUtil.isValidDateNight() && user.isDateNight())
			addIcon(iconsLayout, R.drawable.date_ico);
		if (user.isHotList())
			addIcon(iconsLayout, R.drawable.hotlist_ico);

		if (isCurrentUser()) {
			// The edit button is added last, so it sits at the end of the row.
			View editProfileIcon = addIcon(iconsLayout, R.drawable.editprofile_ico);

			editProfileIcon.setBackgroundResource(R.drawable.button_background_selector);
			padding = (int) (8 * this.activity.getResources().getDisplayMetrics().density);
			editProfileIcon.setPadding(padding, padding, padding, padding);
			editProfileIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activity instanceof ContentSwitcherActivity) {
						EditProfileFragment editProfileFragment = new EditProfileFragment();
						Bundle bundle = new Bundle();
						// The edit fragment receives go_back_after_success as an argument. Like
						// the email list, it is shown only when the host is a
						// ContentSwitcherActivity.
						bundle.putBoolean("go_back_after_success", true);

						editProfileFragment.setArguments(bundle);
						((ContentSwitcherActivity) activity).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(editProfileFragment, true,
								"profile-menu");
					}
				}
			});
		}
	}

	/**
	 * Appends a wrap-content image with an 8 dp left margin and returns it, so the caller can
	 * attach a background and a click handler.
	 */
	private View addIcon(LinearLayout iconsLayout, int drawableID) {
		ImageView headerIcon = new ImageView(iconsLayout.getContext());
		headerIcon.setImageResource(drawableID);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) (8 * iconsLayout.getContext().getResources().getDisplayMetrics().density);
		headerIcon.setLayoutParams(layoutParams);
		iconsLayout.addView(headerIcon);
		return headerIcon;
	}

    /**
     * Builds a relative layout holding the icon image and a blue badge with white 10 dp text. The
     * badge starts at 0 and takes the remaining count once ProductConsumer reports back for the
     * email product. The relative layout is what joins the row, but the image inside it is
     * returned, so the caller's background, padding and click handler land on the image.
     */
    private View addIconCount(LinearLayout iconsLayout, int drawableID) {
        RelativeLayout relativeHeaderIcon = new RelativeLayout(iconsLayout.getContext());

        ImageView headerIcon = new ImageView(iconsLayout.getContext());
        headerIcon.setImageResource(drawableID);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 14 dp width and bottom alignment are given to the count text, not the image.
        layoutParams.width = (int) (14 * iconsLayout.getContext().getResources().getDisplayMetrics().density);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        relativeHeaderIcon.addView(headerIcon);
        final TextViewDefaultTypeface tvMiTitle = new TextViewDefaultTypeface(iconsLayout.getContext());
        String text = String.valueOf("0");
        tvMiTitle.setText(text);
        tvMiTitle.setTextColor(Color.WHITE);
        tvMiTitle.setBackgroundResource(R.drawable.bblue_rounded_rect);
        tvMiTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tvMiTitle.setGravity(Gravity.CENTER);
        tvMiTitle.setLayoutParams(layoutParams);
        relativeHeaderIcon.addView(tvMiTitle);

        final ProductConsumerListener productConsumerListener = new ProductConsumerListener() {
            @Override
            public void OnProductConsume(String productIdentifier, int remainingConsumes, Boolean unlimited,
                                         Date startDate) {
                tvMiTitle.setText(String.valueOf(remainingConsumes));
            }

            @Override
            public void OnConsumeException(Exception exception) {
                Log.e("Product consumer host",String.valueOf(exception.getMessage()));
            }
        };

        ProductConsumer productConsumer = new ProductConsumer("email",false,productConsumerListener);
        productConsumer.execute();
        iconsLayout.addView(relativeHeaderIcon);

        return headerIcon;
    }


    /**
     * Appends a jelly-blue text label with the same 8 dp left margin that image icons get, and
     * returns it for the caller to style and wire.
     */
    private View addText(LinearLayout iconsLayout, String title) {
        TextView headerIcon = new TextView(iconsLayout.getContext());
        headerIcon.setText(title);
        headerIcon.setTextColor(iconsLayout.getContext().getResources().getColor(R.color.jelly_blue));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) (8 * iconsLayout.getContext().getResources().getDisplayMetrics().density);
        headerIcon.setLayoutParams(layoutParams);
        iconsLayout.addView(headerIcon);
        return headerIcon;
    }
}
