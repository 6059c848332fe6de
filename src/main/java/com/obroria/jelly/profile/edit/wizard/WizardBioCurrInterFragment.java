/*
 * Builds the wizard's last page, numbered 8 on the top counter: three dropdown rows for bio,
 * current and interests, each filled by an edit item bound to the current user, plus a go button
 * that saves the profile. A tap on go plays a bounce and then, after the delay the animation
 * returns, runs goButtonAction. That method sets wizard step 9, shows a loading panel when the
 * activity offers one and runs a profile update task. On success it uploads search options when
 * none exist online and reruns the user status check; on failure it shows the exception message in
 * an alert panel.
 */
package com.obroria.jelly.profile.edit.wizard;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.profile.edit.items.EditBio;
import com.obroria.jelly.profile.edit.items.EditCurrent;
import com.obroria.jelly.profile.edit.items.EditInterests;
import com.obroria.jelly.searchoptions.SearchOptionsUpdateToServerTask;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserProfileUpdateTask;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.fragments.AlertFragment;

public class WizardBioCurrInterFragment extends WizardFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// This is the larger triple-dropdown layout; the other triple-dropdown pages inflate
		// wizard_triple_dropdown.
		return inflater.inflate(R.layout.wizard_triple_dropdown_big, container, false); //different size
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Resize mode makes the window shrink when the soft keyboard opens, so the page content is
		// resized rather than covered while the bio field is typed into.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// All three rows carry the same child ids, so each child lookup below goes through its own
		// row view; a lookup on the page root would find only one of them.
		final View bioDropdown = view.findViewById(R.id.wizard_triple_dropdown_1);
		final View currentDropdown = view.findViewById(R.id.wizard_triple_dropdown_2);
		final View interestsDropdown = view.findViewById(R.id.wizard_triple_dropdown_3);
		TextView bioTitle = (TextView) bioDropdown.findViewById(R.id.wizard_title);
		TextView currentTitle = (TextView) currentDropdown.findViewById(R.id.wizard_title);
		TextView interestsTitle = (TextView) interestsDropdown.findViewById(R.id.wizard_title);
		EditText bioEdittext = (EditText) bioDropdown.findViewById(R.id.edit_profile_dropdown_textview);
		EditText currentEdittext = (EditText) currentDropdown.findViewById(R.id.edit_profile_dropdown_textview);
		EditText interestsEdittext = (EditText) interestsDropdown.findViewById(R.id.edit_profile_dropdown_textview);
		
		bioTitle.setText(R.string.bio);
		currentTitle.setText(R.string.current);
		interestsTitle.setText(R.string.interests);
		
		// Each row's field starts with the same id, and these calls give every field its own id;
		// they run before adaptView below.
		bioEdittext.setId(R.id.edit_profile_bio_edittext);
		currentEdittext.setId(R.id.edit_profile_current_textview);
		interestsEdittext.setId(R.id.edit_profile_interests_textview);
		
		bioEdittext.setHint(R.string.about_me_i);
		currentEdittext.setHint(R.string.current_placeholder);
		interestsEdittext.setHint(R.string.interests_placeholder);
		
		bioEdittext.setBackgroundColor(Color.TRANSPARENT);
		
		// Only the bio field is meant for typing here; these two cannot take focus, so tapping
		// them does not bring up the keyboard.
		currentEdittext.setFocusable(false);
		interestsEdittext.setFocusable(false);
		
		final EditBio bio = new EditBio();
		final EditCurrent current = new EditCurrent(getActivity());
		final EditInterests interests = new EditInterests(getActivity());
		
		// Each item gets its user before adaptView is called on it, which is the same order used
		// on every dropdown page of the wizard.
		bio.setUser(User.getCurrentUser());
		current.setUser(User.getCurrentUser());
		interests.setUser(User.getCurrentUser());
		
		bio.adaptView(bioDropdown);
		current.adaptView(currentDropdown);
		interests.adaptView(interestsDropdown);
		
		ImageView bioImage = (ImageView) bioDropdown.findViewById(R.id.wizard_dropdown_icon);
		ImageView currentImage = (ImageView) currentDropdown.findViewById(R.id.wizard_dropdown_icon);
		ImageView interestsImage = (ImageView) interestsDropdown.findViewById(R.id.wizard_dropdown_icon);
		
		bioImage.setImageResource(R.drawable.wiz_about);
		currentImage.setImageResource(R.drawable.wiz_currents);
		interestsImage.setImageResource(R.drawable.wiz_likes);
		
		// GO button
		
		final View goButton = view.findViewById(R.id.wizard_go_button);
		
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value scaleAndBack returns is used as the delay, so the save starts only
				// after the bounce has had that long to play.
				Jelly.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						goButtonAction();
					}
				}, ButtonAnimatorUtil.scaleAndBack(goButton, 1.1f));
			}
		});
	}
	
	/**
	 * The activity is read once and kept in a final local, so the task callback below uses that
	 * same reference instead of calling getActivity again.
	 */
	private void goButtonAction() {
		final Activity activity = getActivity();
		final User currentUser = User.getCurrentUser();
		
		// The step is set before the update task is built, so the user object handed to that task
		// already carries step 9.
		currentUser.setWizardStep(9);
		
		if (activity instanceof LoadingTogglerActivity) {
			((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentShow(R.string.updating_profile_loading_message);
		}
		
		new UserProfileUpdateTask(activity, currentUser, new UserProfileUpdateTask.Listener() {
			@Override
			public void userProfileUpdateTaskFinished(Exception exception) {
				
				// The loading panel is hidden on both outcomes, before the result is checked.
				if (activity instanceof LoadingTogglerActivity) {
					((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
				}
				
				if (exception == null) {
					// Local search options are loaded and uploaded only when none exist online;
					// the upload gets a null listener, so nothing here waits for its result.
					if(!Jelly.searchOptions().hasSearchOptionsOnline()) {
						Jelly.searchOptions().loadLocal(activity);
						new SearchOptionsUpdateToServerTask(Jelly.searchOptions(), null).execute();
					}
					// This is the same status check that the base class next() runs. It decides
					// where the flow goes after a successful save.
					new UserStatusCheck(activity).doUserStatusCheck(false);
				} else {
					// The alert appears only if the activity can switch panels; otherwise the only
					// visible result of the failure is the hidden loading panel.
					if (activity instanceof PanelSwitchingActivity) {
						AlertFragment alertFragment = new AlertFragment();
						Bundle args = new Bundle();
						// The alert reads a title resource id and a plain body string under these
						// two keys.
						args.putInt("title_id", R.string.exception);
						args.putString("body", exception.getMessage());
						alertFragment.setArguments(args);
						((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(alertFragment);
					}
				}
			}
		}).execute();
	}
	
	@Override
	protected int getNumPage() {
		// Shown as "8 / 8" on the top bar and logged as "view8".
		return 8;
	}
	
}
