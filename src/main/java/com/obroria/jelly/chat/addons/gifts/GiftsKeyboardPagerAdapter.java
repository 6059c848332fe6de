package com.obroria.jelly.chat.addons.gifts;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.R;
import com.obroria.wiire.core.util.DisplayUtil;

/**
 * Adapter for gift pager. This provides pages to the pager consisting of a
 * number of gift buttons.
 */
public class GiftsKeyboardPagerAdapter extends PagerAdapter {

	private Activity activity;
	private GiftsKeyboardPageAdapter pageAdapter;

	/**
	 * Creates adapter with activity to allow creation of page gifts views.
	 */
	public GiftsKeyboardPagerAdapter(Activity activity, GiftsKeyboardPageAdapter.Listener listener) {
		this.activity = activity;

		// The page adapter keeps the column count from this moment, while getCount recomputes it
		// each call. Both must agree for page indexes to line up.
		pageAdapter = new GiftsKeyboardPageAdapter(getNumColumns(), listener);
	}

	@Override
	public int getCount() {
		int itemsPerPage = getNumColumns()*2;

		int numberOfGifts = GiftsProvider.giftsForPager.length;
		int numberOfPages;
		// Rounds up so a partial last page still counts: 56 gifts at 8 per page gives 7 pages, 57
		// gives 8.
		if( numberOfGifts % itemsPerPage == 0 ) {
			numberOfPages = numberOfGifts / itemsPerPage;
		} else {
			numberOfPages = (numberOfGifts / itemsPerPage) + 1;
		}

		return numberOfPages;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The page view itself is the key object. isViewFromObject and destroyItem rely on that.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View gifsPageView = LayoutInflater.from(activity).inflate(
				R.layout.w_chat_addon_keyboard_gifts_page,
				container,
				false);
		container.addView(gifsPageView);
		pageAdapter.adaptViewForPage(gifsPageView, position);

		return gifsPageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	/**
	 * @return Number of columns that currently fit in the screen.
	 */
	private int getNumColumns() {
		int cellSizeDP = 80; // 80 DP for a view size

		int windowWidth = DisplayUtil.getWindowSize().x;
		float widthDP = DisplayUtil.pxToDp(windowWidth);

		// Truncates to whole cells: a 360 dp wide window fits 4 columns of 80 dp.
		return (int) (widthDP / cellSizeDP);
	}

}
