/*
 * Base for every how-to page. It hides the action bar, fades in up to three arrow and text pairs
 * and an OK button on timers, and runs the subclass's okButtonAction after the OK press animation.
 * Subclasses change the protected timing fields in onCreateView, which runs before onViewCreated
 * reads them. The fragment registers as a back-press listener while its view exists and reports
 * true only while it is resumed.
 */
package com.obroria.jelly.howto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.wiire.core.util.OnBackPressedListener;
import com.obroria.wiire.core.util.OnBackPressedManager;

public abstract class HowToFragment extends Fragment implements OnBackPressedListener {
	/**
	 * Times in milliseconds. Delays are read when a task is posted, but fade durations are read
	 * when the task runs.
	 */
	protected int delay1 = 1000;
	protected int delay2 = 1000;
	protected int delay3 = 1000;
	protected int fadeIn1 = 500;
	protected int fadeIn2 = 800;
	protected int fadeIn3 = 1100;
	protected int okDelay = 3000;
	/**
	 * True only between onResume and onPause.
	 */
	private boolean isActive;
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		final View textLayout1 = view.findViewById(R.id.howto_text1_layout);
		final View textLayout2 = view.findViewById(R.id.howto_text2_layout);
		final View textLayout3 = view.findViewById(R.id.howto_text3_layout);
		final View textArrow1 = view.findViewById(R.id.howto_text1_arrow);
		final View textArrow2 = view.findViewById(R.id.howto_text2_arrow);
		final View textArrow3 = view.findViewById(R.id.howto_text3_arrow);
		final View okButton = view.findViewById(R.id.howto_ok_button);
		// Each pair is optional and is animated only when both views exist in the layout.
		if (textArrow1 != null && textLayout1 != null) {
			textArrow1.setAlpha(0F);
			textLayout1.setAlpha(0F);
			Jelly.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					textArrow1.animate().alpha(1F).setDuration(fadeIn1);
					textLayout1.animate().alpha(1F).setDuration(fadeIn1);
				}
			}, delay1);
		}
		if (textArrow2 != null && textLayout2 != null) {
			textArrow2.setAlpha(0F);
			textLayout2.setAlpha(0F);
			Jelly.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					textArrow2.animate().alpha(1F).setDuration(fadeIn2);
					textLayout2.animate().alpha(1F).setDuration(fadeIn2);
				}
			}, delay2);
		}
		if (textArrow3 != null && textLayout3 != null) {
			textArrow3.setAlpha(0F);
			textLayout3.setAlpha(0F);
			Jelly.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					textArrow3.animate().alpha(1F).setDuration(fadeIn3);
					textLayout3.animate().alpha(1F).setDuration(fadeIn3);
				}
			}, delay3);
		}
		if (okButton != null) {
			okButton.setAlpha(0F);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The return value of scaleAndBack is the delay in milliseconds, so the action
					// runs after the press animation.
					Jelly.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							okButtonAction();
						}
					}, ButtonAnimatorUtil.scaleAndBack(okButton, 1.1F));
				}
			});
			// Fades in over 300 ms after delayForOkButtonAppearance(), 3000 ms by default.
			Jelly.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					okButton.animate().alpha(1F).setDuration(300);
				}
			}, delayForOkButtonAppearance());
		}
		// Paired with removal in onDestroyView, so listeners don't build up across view
		// recreations.
		OnBackPressedManager.getInstance().addListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isActive = false;
	}

	/**
	 * Subclasses return false to keep the bar hidden when the next page follows.
	 */
	protected boolean showActionBarOnDestroy() {
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		OnBackPressedManager.getInstance().removeListener(this);
		if (showActionBarOnDestroy()) {
			((AppCompatActivity) getActivity()).getSupportActionBar().show();
		}
	}

	/**
	 * Hook for subclasses; returns okDelay by default.
	 */
	protected int delayForOkButtonAppearance() {
		return okDelay;
	}

	protected abstract void okButtonAction();

	@Override
	public boolean onBackPressed() {
		return isActive;
	}
}
