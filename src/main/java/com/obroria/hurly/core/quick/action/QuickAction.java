/*
 * Builds a popup of ActionItems and shows it at an anchor view. The constructor inflates the
 * horizontal or vertical root and wraps it in a focusable PopupWindow. addActionItem appends rows
 * to the "tracks" container; each row reports its position and action id to the listener and then
 * dismisses the window. show measures the content at that moment and places it inside the screen,
 * above or below the anchor. It then points the matching arrow at the anchor's centre and picks
 * the animation for that side.
 */
package com.obroria.hurly.core.quick.action;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obroria.hurly.core.R;

/**
 * A popup of action items shown next to an anchor view, above it when there is more room there,
 * with an arrow pointing at the anchor.
 */
public class QuickAction {

    /**
     * Picks both the root and the item layouts; any value other than HORIZONTAL gives the vertical
     * ones.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Values for setAnimStyle; animationStyle gives any other value the centre animations.
     */
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_REFLECT = 4;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private Context context;
    private int orientation;
    private int animStyle = ANIM_REFLECT;
    private PopupWindow window;
    private View rootView;
    private ViewGroup tracks;
    private int itemCount;
    private OnActionItemClickListener listener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        rootView = LayoutInflater.from(context).inflate(orientation == HORIZONTAL ? R.layout.h_action_popup_horizontal : R.layout.h_action_popup_vertical, null);
        tracks = (ViewGroup) rootView.findViewById(R.id.tracks);
        // The last argument makes the window focusable. The transparent background together with
        // setOutsideTouchable lets a touch outside the popup dismiss it.
        window = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void addActionItem(final ActionItem action) {
        View item = LayoutInflater.from(context).inflate(orientation == HORIZONTAL ? R.layout.h_action_item_horizontal : R.layout.h_action_item_vertical, tracks, false);
        ((TextView) item.findViewById(R.id.tv_title)).setText(action.getTitle());
        // Captured when the item is added, so it is the item's index among items only, separators
        // not counted: the third item added reports 2.
        final int pos = itemCount;
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                window.dismiss();
            }
        });
        // Horizontal popups get a separator before every item except the first.
        if (orientation == HORIZONTAL && itemCount > 0) {
            tracks.addView(LayoutInflater.from(context).inflate(R.layout.h_action_horiz_separator, tracks, false));
        }
        tracks.addView(item);
        itemCount++;
    }

    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // Measuring without limits makes rootWidth and rootHeight the content's natural size.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int rootWidth = rootView.getMeasuredWidth();
        int rootHeight = rootView.getMeasuredHeight();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Centres the popup on the anchor, then clamps it inside the screen. Example: anchor
        // centre 100 and popup width 300 on a 1080-wide screen give 100 - 150 = -50, clamped to 0.
        int x = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, screenWidth - rootWidth));
        // Takes the side with more room. Example: an anchor from 1500 to 1600 on a 1920-high
        // screen has 1500 above and 320 below, so the popup goes on top.
        boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
        // On top, the popup's bottom meets the anchor's top, clamped to 0 when the popup is taller
        // than the room above; below, it starts at the anchor's bottom.
        int y = onTop ? Math.max(0, anchorRect.top - rootHeight) : anchorRect.bottom;

        // The arrow's x is the anchor centre measured from the popup's left edge: 100 - 0 = 100 in
        // the example above.
        showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, anchorRect.centerX() - x);
        window.setAnimationStyle(animationStyle(onTop));
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    private void showArrow(int whichArrow, int requestedX) {
        View showArrow = rootView.findViewById(whichArrow);
        View hideArrow = rootView.findViewById(whichArrow == R.id.arrow_up ? R.id.arrow_down : R.id.arrow_up);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
        // Centres the arrow on requestedX without passing the left edge: an arrow 20 wide at 100
        // gets a margin of 90.
        param.leftMargin = Math.max(0, requestedX - showArrow.getMeasuredWidth() / 2);
        showArrow.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the hidden arrow still takes its space in the layout.
        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Pop-up styles when the popup sits above the anchor, pop-down styles when it sits below.
     */
    private int animationStyle(boolean onTop) {
        switch (animStyle) {
            case ANIM_GROW_FROM_LEFT:
                return onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
            case ANIM_GROW_FROM_RIGHT:
                return onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
            case ANIM_REFLECT:
                return onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect;
            default:
                return onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
        }
    }
}
