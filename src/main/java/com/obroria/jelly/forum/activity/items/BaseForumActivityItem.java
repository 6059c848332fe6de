/*
 * Supplies the shared display, parceling and tap behaviour for forum activity entries, so each
 * subclass only builds its styled text in getSpannable. A list binds an entry by calling
 * adaptView. That call records the row's context, creates on first use three spans shared by every
 * entry, and then asks the subclass for its text, so getSpannable relies on that context and those
 * spans being set first. Parceling stores just the thread. A tap opens that thread in a new
 * ForumThreadFragment when the context is a ContentSwitcherActivity.
 */
package com.obroria.jelly.forum.activity.items;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.forum.ForumThread;
import com.obroria.jelly.forum.ForumThreadFragment;
import com.obroria.jelly.forum.activity.ForumActivityItem;
import com.obroria.jelly.util.typeface.CustomTypefaceSpan;
import com.obroria.jelly.util.typeface.JellyTypeface;

/**
 * A completed implementation of ForumActivityItem that handles the showing of the
 * corresponding UI elements.
 */
public abstract class BaseForumActivityItem implements ForumActivityItem {

    protected ForumThread thread;

    /**
     * Static, so each span is created once on the first bind and reused by every entry afterwards.
     */
    protected static CustomTypefaceSpan boldSpan;
    protected static ForegroundColorSpan blueSpan;
    /**
     * A second span of the same colour exists because one span object can cover only one range of
     * a given Spannable, and NotificationItem colours two ranges at once.
     */
    protected static ForegroundColorSpan blueSpan2;

    protected Context context;

    public ForumThread getThread() {
        return thread;
    }

    public void setThread(ForumThread thread) {
        this.thread = thread;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Reads only the thread; subclasses that add fields override this, call it first, and then
     * read their own fields in the order writeToParcel wrote them.
     */
    protected void readFromParcel(Parcel in) {
        thread = in.readParcelable(ForumThread.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(thread, flags);
    }

    public abstract Spannable getSpannable();

    @Override
    public int layoutID() {
        return R.layout.forum_activity_history_item;
    }

    @Override
    public void adaptView(View layout, LayoutOptions options) {
        // The context must be stored before getSpannable runs below, since subclasses fetch their
        // strings from it.
        context = layout.getContext();

        if (blueSpan == null)
            blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.jelly_blue));
        if (blueSpan2 == null)
            blueSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.jelly_blue));
        if (boldSpan == null)
            boldSpan = JellyTypeface.getAppTypefaceSpan(context, JellyTypeface.Style.HelveticaLTBold);

        TextView tv = (TextView) layout.findViewById(R.id.forum_activity_history_item_textview);
        tv.setText(getSpannable());
        tv.setOnClickListener(this);
        // Integer.MAX_VALUE in contentPadding means no override, so the layout's own top and
        // bottom padding are kept; left and right always come from the options.
        tv.setPadding(
                options.contentLeftMargin,
                options.contentPadding != Integer.MAX_VALUE ? options.contentPadding : tv.getPaddingTop(),
                options.contentRightMargin,
                options.contentPadding != Integer.MAX_VALUE ? options.contentPadding : tv.getPaddingBottom());

        // A zero or negative text size leaves the layout's size unchanged.
        if(options.textSize > 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, options.textSize);
        }

        // The divider's left margin is set to the content's left margin so the line starts where
        // the text starts.
        View divider = layout.findViewById(R.id.forum_activity_history_item_divider);
        divider.setVisibility(options.withDivider ? View.VISIBLE : View.GONE);
        ((ViewGroup.MarginLayoutParams)divider.getLayoutParams()).leftMargin = options.contentLeftMargin;
    }

    @Override
    public void onClick(View view) {
        // In any other kind of context the tap does nothing.
        if(context instanceof ContentSwitcherActivity) {
            ForumThreadFragment targetFragment = new ForumThreadFragment();
            Bundle args = new Bundle();
            // The thread is handed to the fragment under the "thread" key.
            args.putParcelable("thread", thread);
            targetFragment.setArguments(args);
            ((ContentSwitcherActivity) context).
                    getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(targetFragment, true, "");
        }

    }
}
