/*
 * Wraps an image gallery pager adapter into a fixed two-page pager. Page 0 and the page indicator
 * icons come from the wrapped adapter, and page 1 is an inflated upsell page built here. The
 * upsell page's button plays a scale animation, then opens a subscription dialog. Removing any
 * page just detaches its view from the container.
 */
package com.obroria.jelly.profile.view;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsPresenter;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsPresenterActivity;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.pageindicator.IconPagerAdapter;

public class NonPremiumPagerAdapter extends PagerAdapter implements IconPagerAdapter {

	/**
	 * Supplies page 0 and the indicator icons; every other position is built in this class.
	 */
	private PagerAdapter pagerAdapter;

	private PanelSwitchingActivity activity;

	public NonPremiumPagerAdapter(PanelSwitchingActivity activity,
			ImageGalleryPagerAdapter pagerAdapter) {
		this.activity = activity;
		this.pagerAdapter = pagerAdapter;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Page 1 returns its inflated view as the key object, so identity comparison matches it;
		// page 0 matches only if the wrapped adapter also uses its view as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (position == 0) {
			return pagerAdapter.instantiateItem(container, position);
		}

		// The page is inflated without attaching and then added by hand, because a PagerAdapter
		// must put its page into the container itself.
		View view = LayoutInflater.from(container.getContext()).inflate(
				R.layout.view_profile_main_nonpremium, container, false);
		container.addView(view);
		TextView textView = (TextView) view.findViewById(R.id.view_profile_main_nonpremium_message);
		// The message is formatted with the configured minimum picture count, which falls back to
		// 3 when the config JSON lacks the key.
		textView.setText(activity.getActivity().getString(
				R.string.view_profile_main_nonpremium_text,
				Jelly.config().getJSON().optInt("min_pictures_for_full_profile", 3)));

		final View goPremiumButton = view
				.findViewById(R.id.view_profile_main_nonpremium_go_premium);
		goPremiumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// Only an activity that presents subscriptions reacts; with any other
						// activity the posted runnable does nothing.
						if (activity instanceof TelcelSubsPresenterActivity) {
							TelcelSubsPresenterActivity telcelSubsPresenterActivity = (TelcelSubsPresenterActivity) activity;

							// The full-profile source id is preferred; an empty or missing value
							// falls back to the store source id, which has its own hard-coded
							// default.
							String sourceId = Jelly.storeManager().getProductsJSON()
									.optString("source_id_full_profile", "");
							if (sourceId.isEmpty()) {
								sourceId = Jelly.storeManager().getProductsJSON()
										.optString("source_id_store", "11324");
							}

							telcelSubsPresenterActivity.getSubsPresenter().showSubscriptionDialog(
									new TelcelSubsPresenter.Options().withSourceId(sourceId));
						}
					}
				};
				// The value returned by the scale animation helper is the post delay in
				// milliseconds, so the dialog opens only once that delay has passed.
				Jelly.handler.postDelayed(runnable, ButtonAnimatorUtil.scaleAndBack(goPremiumButton, 1.1f));
			}
		});

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// Fixed at two pages whatever the wrapped adapter's own count is.
		return 2;
	}

	@Override
	public int getIconResId(int index) {
		return ((IconPagerAdapter) pagerAdapter).getIconResId(index);
	}
}
