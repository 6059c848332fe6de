/*
 * Builds an emoji keyboard: one GridView per category in Emoji.data, paged by a ViewPager, with a
 * TabPageIndicator that shows one icon per page. Tapping a cell sends the emoji's string to the
 * Listener, then moves its code to the front of the recents category, Emoji.data[0]. Recents are
 * capped at 50, shown by adapter 0, and stored in the "emoji" shared preferences as one
 * comma-joined string. Emoji.data is shared static state, and recents updates replace its element
 * 0 in place. The controller also registers with EmojiLoadPublisher so that visible cells redraw
 * when emoji images change.
 */
package com.obroria.wiire.core.emoji;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.util.DisplayUtil;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class EmojiKeyboardViewController implements EmojiLoadPublisher.Observer {

    @Override
    public void emojisUpdated() {
        // invalidateViews rebinds the visible cells, so getView fetches each drawable again from
        // Emoji.
        for (GridView v : views) {
            if (v != null) {
                v.invalidateViews();
            }
        }
    }

    public interface Listener {

        public void onEmojiSelected(String symbol);

        public void onBackspace();

    }


    /**
     * Grids, adapters and pager positions share one index: position i shows Emoji.data[i].
     */
    private ArrayList<GridView> views = new ArrayList();
    private ArrayList<EmojiGridAdapter> adapters = new ArrayList<>();
    private Context context;
    private ViewPager pager;
    /**
     * getIconResId indexes this array by pager position, so it needs at least as many entries as
     * Emoji.data has categories.
     */
    private int[] icons = new int[]{R.drawable.w_emoji_recent_selector, R.drawable.w_emoji_smile_selector, R.drawable.w_emoji_flower_selector, R.drawable.w_emoji_bell_selector, R.drawable.w_emoji_car_selector, R.drawable.w_emoji_symbol_selector};

    private Listener listener;

    /**
     * Until a listener is set, taps still reorder recents, but nothing is reported, and backspace
     * does nothing and gives no haptic feedback.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * parentView must contain the backspace button, the view pager and the tab indicator, or the
     * lookups below return null and the calls on them fail.
     */
    public EmojiKeyboardViewController(View parentView) {

        context = parentView.getContext();

        // + Backspace
        parentView.findViewById(R.id.w_chat_emoji_keyboard_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    listener.onBackspace();
                }
            }
        });


        // + Emoji View
        for (int i = 0; i < Emoji.data.length; i++) {
            // grid view
            GridView gridView = new GridView(context);
            // A fixed 45dp column width with AUTO_FIT lets the column count follow the available
            // width.
            gridView.setColumnWidth(DisplayUtil.dpToPx(45, true));
            gridView.setNumColumns(GridView.AUTO_FIT);
            views.add(gridView);

            // The adapter keeps its own reference to the category array, so replacing
            // Emoji.data[0] later requires pointing adapter 0 at the new array.
            EmojiGridAdapter rAdapter = new EmojiGridAdapter(Emoji.data[i]);
            gridView.setAdapter(rAdapter);
            adapters.add(rAdapter);
        }

        // + ViewPager
        pager = (ViewPager) parentView.findViewById(R.id.w_chat_emoji_keyboard_viewpager);
        pager.setAdapter(new EmojiPagerAdapter());
        // + Indicator
        TabPageIndicator tp = (TabPageIndicator) parentView.findViewById(R.id.w_chat_emoji_keyboard_tabpageindicator);
        tp.setViewPager(pager);

        // + Init recents
        loadRecents();

        // loadRecents has already run at this point, so stored recents count here: the keyboard
        // opens on the first real category only when recents are still empty.
        if (Emoji.data[0] == null || Emoji.data[0].length == 0) {
            pager.setCurrentItem(1);
        }

        // Registration comes last, so an update callback always finds every grid already built.
        EmojiLoadPublisher.register(this);
    }

    /**
     * Moves the code to the front and keeps the order of the rest. For example, recents [A,B,C]
     * become [B,A,C] after tapping B, and [D,A,B,C] after tapping D.
     */
    private void addToRecents(long code) {
        // Taps made on the recents page itself leave the order alone, so the grid under the finger
        // does not reshuffle.
        if (pager.getCurrentItem() == 0)
            return;
        ArrayList<Long> newArray = new ArrayList<Long>();
        boolean found = false;
        for (long l : Emoji.data[0]) {
            if (code == l) {
                newArray.add(0, code);
                found = true;
            } else {
                newArray.add(l);
            }
        }
        if (!found) {
            newArray.add(0, code);
        }
        // When the list exceeds 50 entries, the tail is dropped: a new code added to a full list
        // pushes the oldest one off.
        Emoji.data[0] = new long[Math.min(newArray.size(), 50)];
        for (int i = 0; i < Emoji.data[0].length; i++) {
            Emoji.data[0][i] = newArray.get(i);
        }
        // Adapter 0 still holds the old array, so it is repointed before it is notified.
        adapters.get(0).data = Emoji.data[0];
        adapters.get(0).notifyDataSetChanged();
        saveRecents();
    }

    /**
     * Writes the codes as decimal longs joined by commas; commit writes synchronously.
     */
    private void saveRecents() {
        ArrayList<Long> longObjectArray = new ArrayList<Long>();
        for (long l : Emoji.data[0]) {
            longObjectArray.add(l);
        }
        context.getSharedPreferences("emoji", Context.MODE_PRIVATE).edit().putString("recents", TextUtils.join(",", longObjectArray)).commit();
    }

    /**
     * An empty or missing preference leaves Emoji.data[0] unchanged. Any entry that is not a
     * number makes Long.parseLong throw.
     */
    private void loadRecents() {
        String[] arr = null;
        String str = context.getSharedPreferences("emoji", Context.MODE_PRIVATE).getString("recents", "");
        if (str != null && str.length() > 0) {
            arr = str.split(",");
            Emoji.data[0] = new long[arr.length];
        }
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                Emoji.data[0][i] = Long.parseLong(arr[i]);
            }
            adapters.get(0).data = Emoji.data[0];
            adapters.get(0).notifyDataSetChanged();
        }
    }

    /**
     * Unpacks up to four 16-bit chars from the high word to the low word and skips zero words. For
     * example, 0x0000000000410042 yields the chars 0x41 then 0x42.
     */
    private String stringFromLong(long l) {
        String str = "";
        for (int i = 0; i < 4; i++) {
            // Shifts by (3 - i) * 16 bits: 48, 32, 16, then 0.
            long r = l >> (4 - 1 - i) * 16;
            int c = (int) (r & 0xFFFF);
            if (c != 0) {
                str += (char) c;
            }
        }
        return str;
    }

    private class EmojiGridAdapter extends BaseAdapter {

        private long[] data;

        public EmojiGridAdapter(long[] data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            // Nothing reads items here; the click handler takes the code from the view's tag.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return data[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView;

            // A recycled view keeps its click listener, which reads the tag; the tag is rebound
            // below on every call, so a tap always sees the code currently shown.
            if (convertView != null) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(context) {
                    @Override
                    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Height is set to the width, so each cell is square.
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec));
                    }
                };
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEmojiSelected(stringFromLong((Long) v.getTag()));
                        }
                        v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        // Recents are updated after the listener has received the string.
                        addToRecents((Long) v.getTag());
                    }
                });
                imageView.setBackgroundResource(R.drawable.w_emoji_list_selector);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            imageView.setImageDrawable(Emoji.getEmojiBigDrawable(data[position]));

            imageView.setTag(data[position]);

            return imageView;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Only non-null observers reach the base class.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }


    private class EmojiPagerAdapter extends PagerAdapter implements IconPagerAdapter {

        @Override
        public int getIconResId(int index) {
            return icons[index];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // The view stays in the list, so instantiateItem can add the same instance again
            // later.
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }

}
