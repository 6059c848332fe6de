/*
 * Fills one page of the gift keyboard. Each page is a grid of numColumns columns and two rows, and
 * each cell shows the pager gift at its overall index with its small icon and credit cost. Tapping
 * a filled cell animates it and reports the gift id to the shared Listener. Cells past the end of
 * giftsForPager are blanked and disabled.
 */
package com.obroria.jelly.chat.addons.gifts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.util.anim.ButtonAnimator;
import com.obroria.jelly.util.touch.ClickDetector;
import com.obroria.wiire.core.Wiire;

public class GiftsKeyboardPageAdapter {

	private int numColumns;
	private Listener listener;

	public GiftsKeyboardPageAdapter(int numColumns, Listener listener) {
		this.numColumns = numColumns;
		this.listener = listener;
	}

	public void adaptViewForPage(View view, int pageNumber) {
		GridView gridView = (GridView) view.findViewById(R.id.w_chat_addon_keyboard_gifts_gridview);
		gridView.setNumColumns(numColumns);
		gridView.setAdapter(new GiftsGridAdapter(pageNumber));
	}


	public interface Listener {
		public void didSelectGift(int giftId);
	}


	private class GiftsGridAdapter extends BaseAdapter {

		int page;

		public GiftsGridAdapter(int page) {
			this.page = page;
		}

		@Override
		public int getCount() {
			// There are always two rows, so 4 columns give 8 cells per page, the same itemsPerPage
			// that GiftsKeyboardPagerAdapter uses to count pages.
			return numColumns * 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View gridCellView = convertView;

			if( gridCellView == null ) {
				gridCellView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.w_chat_addon_keyboard_gift,
						parent,
						false);
                // The height is set only when a cell is first inflated, so that two rows fill the
                // keyboard height.
                gridCellView.getLayoutParams().height = Wiire.keyboardStatus().getKeyboardHeight()/2;
			}

			Gift[] gifts = GiftsProvider.giftsForPager;

			ImageView giftImageView = (ImageView) gridCellView.findViewById(
					R.id.w_chat_addon_keyboard_gift_iconview);
			TextView costTextView = (TextView) gridCellView.findViewById(
					R.id.w_chat_addon_keyboard_gift_textview);

			// This skips the cells of earlier pages. With 4 columns, page 6 position 7 gives 6*8+7
			// = 55, the last of the 56 pager gifts.
			int index = (page * numColumns * 2) + position;
			if( index < gifts.length ) {
				final Gift gift = gifts[index];
				giftImageView.setImageResource(gift.iconID);
				String costString = parent.getContext().getResources().getString(
						R.string.w_gift_credits_cost,
						gift.cost);
				costTextView.setText(costString);
				gridCellView.setClickable(true);
				gridCellView.setEnabled(true);

				new ButtonAnimator(gridCellView, new ClickDetector(gridCellView.getContext(), new ClickDetector.Listener() {
					@Override
					public void onClick() {
						listener.didSelectGift(gift.id);
					}
				})).scaleOnTouchDownAndBackEnsuringFullAnimation(0.9f, 100);
			} else {
				// Every field is reset here because convertView may still hold a gift from an
				// earlier position. For example, with 5 columns the last page shows indexes 50 to
				// 59, so positions 6 to 9 end up here.
				giftImageView.setImageDrawable(null);
				costTextView.setText("");
				gridCellView.setClickable(false);
				gridCellView.setEnabled(false);
			}

			return gridCellView;
		}

	}

}
