/*
 * Binds one user onto a browse tile view, or hides the tile when the user is null. The tile stays
 * unclickable until the profile picture loads or fails. A tap plays a press animation and then
 * opens the user's profile. Name and age get shadowed text, and each corner icon layout is cleared
 * and rebuilt from the user's flags, so a view bound before shows only the current user's icons.
 * Options sets the picture size and picks what the upper-left corner shows.
 */
package com.obroria.jelly.browse;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserPictureAdapter;
import com.obroria.jelly.user.actions.GoToProfileItem;
import com.obroria.jelly.user.datenight.DateNightUtil;
import com.obroria.jelly.util.AgeUtil;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.NameUtil;
import com.obroria.jelly.util.ShadowUtil;
import com.obroria.jelly.util.typeface.TextViewDefaultTypefaceShadow;
import com.squareup.picasso.Callback;

public class BrowseItemViewAdapter {
	/**
	 * Used to open the profile on tap, to read display density and to load the short time strings.
	 */
	private Activity activity;

	/**
	 * height is used as both the width and the height of the loaded picture.
	 */
	public static class Options {
		public int height;
		public boolean showViewedByTimeInsteadOfIcons;
	}

	public BrowseItemViewAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A null view is ignored, but options must be non-null whenever the user is non-null because
	 * it is read without a check.
	 */
	public void adaptView(final View itemView, final User user, Options options) {
		if (itemView == null)
			return;

		if (user != null) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// scaleAndBack returns how long the press animation lasts, and posting the
					// navigation after that delay lets the animation finish first.
					long delay = ButtonAnimatorUtil.scaleAndBack(view, 0.9f);
					Jelly.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new GoToProfileItem(activity, user, true).doAction();
						}
					}, delay);
				}
			});
			itemView.setVisibility(View.VISIBLE);
			// setOnClickListener on Android makes a view clickable, so this call has to come after
			// it to keep taps off until the picture callback turns them back on.
			itemView.setClickable(false);

			View placeholder = itemView.findViewById(R.id.browse_item_placeholder);
			View overlayView = itemView.findViewById(R.id.browse_item_overlay);
			ViewGroup imageViewLayout = (ViewGroup) itemView.findViewById(R.id.browse_item_imageview);
			adaptImageView(user, itemView, placeholder, overlayView, imageViewLayout, options);

			TextView ageTextView = (TextView) itemView.findViewById(R.id.browse_item_age_textview);
			TextView nameTextView = (TextView) itemView.findViewById(R.id.browse_item_name_textview);
			adaptNameAndAge(user, ageTextView, nameTextView);

			LinearLayout upperRightIconLayout = (LinearLayout) itemView.findViewById(R.id.browse_item_upper_right_icons);
			adaptUpperRightIcons(user, upperRightIconLayout);

			LinearLayout upperLeftIconLayout = (LinearLayout) itemView.findViewById(R.id.browse_item_upper_left_icons);
			if (options.showViewedByTimeInsteadOfIcons) {
				adaptUpperLeftViewedByTime(user, upperLeftIconLayout);
			} else {
				adaptUpperLeftIcons(user, upperLeftIconLayout);
			}

			LinearLayout lowerRightIconLayout = (LinearLayout) itemView.findViewById(R.id.browse_item_lower_right_icons);
			adaptLowerRightIcons(user, lowerRightIconLayout);
		} else {
			// INVISIBLE rather than GONE keeps the empty tile's space in the layout.
			itemView.setVisibility(View.INVISIBLE);
			itemView.setClickable(false);
		}
	}

	/**
	 * Resets the placeholder and overlay to the loading state first, because a view bound before
	 * may still show the previous user's loaded state.
	 */
	private void adaptImageView(final User user, final View itemView,
								final View placeholder, final View overlayView,
								final ViewGroup imageViewLayout, Options options) {
		placeholder.setVisibility(View.VISIBLE);
		overlayView.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams tagParams = (RelativeLayout.LayoutParams) imageViewLayout.findViewById(R.id.image_view_w_tag_tag).getLayoutParams();
		// 72 * density / 2 gives 36dp in pixels, for example 72 px at density 2; the int cast
		// truncates fractions.
		tagParams.bottomMargin = (int) (72 * activity.getResources().getDisplayMetrics().density / 2);

		UserPictureAdapter userPictureAdapter = new UserPictureAdapter();
		// Only the first profile picture is used, so the user must have at least one or get(0)
		// throws.
		userPictureAdapter.adaptViewFace(imageViewLayout, user.getProfilePictures().get(0), new Callback() {
			@Override
			public void onSuccess() {
				// Success enables taps and swaps the placeholder for the overlay, while onError
				// only enables taps and leaves the placeholder showing.
				itemView.setClickable(true);
				placeholder.setVisibility(View.INVISIBLE);
				overlayView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError() {
				itemView.setClickable(true);
			}
		}, options.height, options.height).tagParams(tagParams).smallTag();
	}

	private void adaptNameAndAge(User user, TextView ageTextView, TextView nameTextView) {
		NameUtil.adaptTextViewsToNameAndAge(nameTextView, ageTextView, user.getFullName(), AgeUtil.getAge(user.getBirthDate()));

		ShadowUtil.applyShadow(nameTextView, 1f, 0.5f);
		ShadowUtil.applyShadow(ageTextView, 1f, 0.5f);
	}

	/**
	 * Adds the hotlist icon and then the certified icon, in that order, each only when its flag is
	 * set. Margins are dp times density and truncated, so 4.5dp at density 1.5 becomes 6 px.
	 */
	private void adaptLowerRightIcons(User user, LinearLayout lowerRightIconLayout) {
		lowerRightIconLayout.removeAllViews();

		float pixelDensity = lowerRightIconLayout.getResources().getDisplayMetrics().density;

		ImageView icon;
		LinearLayout.LayoutParams params;

		if (user.isHotList()) {
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = (int) (6 * pixelDensity);
			params.leftMargin = (int) (2 * pixelDensity);
			icon = new ImageView(lowerRightIconLayout.getContext());
			icon.setImageResource(R.drawable.hotlist_ico_browse);
			icon.setLayoutParams(params);
			lowerRightIconLayout.addView(icon);
		}

		if (user.isCertified()) {
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = (int) (4.5 * pixelDensity);
			params.leftMargin = (int) (2 * pixelDensity);
			icon = new ImageView(lowerRightIconLayout.getContext());
			icon.setImageResource(R.drawable.verified_ico);
			icon.setLayoutParams(params);
			lowerRightIconLayout.addView(icon);
		}
	}

	/**
	 * An empty time string leaves the layout empty, with neither the icon nor the text.
	 */
	private void adaptUpperLeftViewedByTime(User user, LinearLayout upperRightIconLayout) {
		upperRightIconLayout.removeAllViews();

		String viewedByTime = getViewedByTime(user);
		if (viewedByTime.isEmpty()) {
			return;
		}

		float pixelDensity = upperRightIconLayout.getResources().getDisplayMetrics().density;

		LinearLayout.LayoutParams params;

		ImageView icon;

		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (8 * pixelDensity);
		params.leftMargin = (int) (6 * pixelDensity);
		icon = new ImageView(upperRightIconLayout.getContext());
		icon.setImageResource(R.drawable.views_ico);
		icon.setLayoutParams(params);
		upperRightIconLayout.addView(icon);

		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The chained assignment sets both the top and left margins to 4dp.
		params.topMargin = params.leftMargin = (int) (4 * pixelDensity);
		TextViewDefaultTypefaceShadow textView = new TextViewDefaultTypefaceShadow(upperRightIconLayout.getContext());
		textView.setText(viewedByTime);
		textView.setLayoutParams(params);
		// The size is given in dp units, so it does not follow the user's font scale the way sp
		// would.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		textView.setTextColor(0xFFFFFFFF);
		ShadowUtil.applyShadow(textView, 1f, 1f);
		upperRightIconLayout.addView(textView);
	}

	/**
	 * Returns "" when no timestamp is set (0 or below) or when the timestamp is not in the past.
	 * Otherwise it picks the largest bucket, with integer division truncating: 90 minutes shows 1
	 * hour, and 3000 minutes becomes 50 hours, which shows 2 days.
	 */
	private String getViewedByTime(User user) {
		long duration = System.currentTimeMillis() - user.getViewedByTimestamp();
		if (user.getViewedByTimestamp() <= 0 || duration <= 0) {
			return "";
		}

		int minutes = (int) (duration / 1000 / 60);
		if (minutes < 60) {
			return activity.getString(R.string.minutes_short, minutes);
		}

		int hours = minutes / 60;
		if (hours < 24) {
			return activity.getString(R.string.hours_short, hours);
		}

		int days = hours / 24;
		return activity.getString(R.string.days_short, days);
	}

	private void adaptUpperLeftIcons(User user, LinearLayout upperLeftIconLayout) {
		upperLeftIconLayout.removeAllViews();

		float pixelDensity = upperLeftIconLayout.getResources().getDisplayMetrics().density;

		LinearLayout.LayoutParams params;
		ImageView icon;

		// getGender must be non-null here. Any value other than this literal counts as not male.
		final boolean isMale = user.getGender().equals("gender.male");

		if (user.isKing()) {
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = (int) (8 * pixelDensity);
			// The male icon gets a 12dp left margin and the other icon gets 10dp.
			params.leftMargin = (int) ((isMale ? 12 : 10) * pixelDensity);
			icon = new ImageView(upperLeftIconLayout.getContext());
			icon.setImageResource(isMale ? R.drawable.jellyking_ico : R.drawable.jellyqueen_ico);
			icon.setLayoutParams(params);
			upperLeftIconLayout.addView(icon);
		}

		// Both the global date-night check and the user's own flag must be true.
		if (DateNightUtil.isValidDateNight() && user.isDateNight()) {
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = (int) (8 * pixelDensity);
			params.leftMargin = (int) (10 * pixelDensity);
			icon = new ImageView(upperLeftIconLayout.getContext());
			icon.setImageResource(R.drawable.date_ico);
			icon.setLayoutParams(params);
			upperLeftIconLayout.addView(icon);
		}
	}

	private void adaptUpperRightIcons(User user, LinearLayout upperRightIconLayout) {
		upperRightIconLayout.removeAllViews();
		// Only presence "2" or "1" adds an icon, online_mosaic for "2" and idle_mosaic for "1";
		// any other value leaves the layout empty. getXmppPresence must be non-null.
		if (user.getXmppPresence().equals("2") || user.getXmppPresence().equals("1")) {
			LinearLayout.LayoutParams params;
			ImageView icon;
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			icon = new ImageView(upperRightIconLayout.getContext());
			icon.setImageResource(user.getXmppPresence().equals("2") ? R.drawable.online_mosaic : R.drawable.idle_mosaic);
			icon.setLayoutParams(params);
			upperRightIconLayout.addView(icon);
		}
	}
}
