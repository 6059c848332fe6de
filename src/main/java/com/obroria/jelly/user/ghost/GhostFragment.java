/*
 * Shows a panel that slides down from the top with a check box for turning ghost mode on or off.
 * The box starts from GhostStatus. A click passes the flipped value to GhostHelper, hides the
 * panel and then flips the box. BlurPanelFragment's hooks doShow, doShowBounce and doHide move the
 * panel container and return each animation's length in milliseconds. doShow hides the support
 * action bar and doHide shows it again.
 */
package com.obroria.jelly.user.ghost;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckedTextView;

import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelKnob;
import com.obroria.jelly.util.blur.BlurPanelFragment;

public class GhostFragment extends BlurPanelFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ghost, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		knob.setSide(PanelKnob.Side.Top);
		// Starts the panel moved up by its full height so it stays off screen until doShow
		// animates it back to 0.
		view.findViewById(R.id.panel_container).setTranslationY(-getActivity().getResources().getDimensionPixelSize(R.dimen.ghost_panel_height));
		final CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.ghost_checkedtextview);
		checkedTextView.setChecked(GhostStatus.getInstance().isGhost());
		checkedTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The negated checked state is read before the box is toggled, so the helper and
				// the box get the same new value. The box flips at once, before any product check
				// or server reply in GhostHelper.
				setGhostMode(!checkedTextView.isChecked());
				checkedTextView.setChecked(!checkedTextView.isChecked());
			}
		});
	}

	private void setGhostMode(boolean ghost) {
		GhostHelper.setGhostMode(getActivity(), ghost);
		hide();
	}

	@Override
	protected int doHide() {
		((AppCompatActivity) getActivity()).getSupportActionBar().show();
		if (getView() != null) {
			View panel = getView().findViewById(R.id.panel_container);
			// Slides up by the panel's measured height. The returned 300 matches the duration so
			// the caller can wait for it. When the view is gone, nothing animates and 0 is
			// returned.
			panel.animate().translationY(-panel.getHeight()).setDuration(300);
			return 300;
		}
		return 0;
	}

	@Override
	protected int doShowBounce() {
		if (getView() != null) {
			// Moves the panel to a positive offset just below its resting position and decelerates
			// into it.
			getView().findViewById(R.id.panel_container).animate()
				.translationY(getResources().getDimensionPixelSize(R.dimen.panel_overlay_bounce))
				.setInterpolator(new DecelerateInterpolator()).setDuration(200);
			return 200;
		}
		return 0;
	}

	@Override
	protected int doShow() {
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		getView().findViewById(R.id.panel_container).animate()
			.translationY(0)
			.setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200);
		return 200;
	}
}
