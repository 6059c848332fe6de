package com.obroria.jelly.user.ghost;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obroria.jelly.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows the on or off icon for the shared GhostStatus and redraws on every change.
 */
public class GhostImageView extends ImageView implements Observer {

	public GhostImageView(Context context) {
		super(context);
		GhostStatus.getInstance().addObserver(this);
		// Sets the initial icon, since no notification arrives until the state next changes.
		update(null, null);
	}

	public GhostImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GhostStatus.getInstance().addObserver(this);
		update(null, null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again after a detach; Observable ignores a duplicate registration.
		GhostStatus.getInstance().addObserver(this);
		update(null, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the singleton from holding and updating this view. Registration happens in the
		// constructors and again on each attach.
		GhostStatus.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		setImageResource(GhostStatus.getInstance().isGhost() ? iconOn : iconOff);
	}

	private int iconOn = R.drawable.menu_ghost_on;
	private int iconOff = R.drawable.menu_ghost_off;

	/**
	 * New icons take effect on the next update() call, not immediately.
	 */
	public void setIconOn(int iconOn) {
		this.iconOn = iconOn;
	}

	public void setIconOff(int iconOff) {
		this.iconOff = iconOff;
	}
}
