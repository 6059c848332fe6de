/*
 * Page 2 of the wizard. An EditBirthday item bound to the current user fills the view and reports
 * the picked date to a listener. That listener works out the age and either shows an age-too-low
 * alert panel or moves on after the base class delay.
 */
package com.obroria.jelly.profile.edit.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.profile.edit.items.EditBirthday;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.AgeUtil;
import com.obroria.jelly.util.fragments.AlertFragment;

public class WizardBirthdateFragment extends WizardFragment {
	
	/**
	 * Built in onViewCreated with this fragment passed in, and kept for the life of the view.
	 */
	EditBirthday editBirthday;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wizard_birthdate, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		editBirthday = new EditBirthday(this);
		editBirthday.setUser(User.getCurrentUser());
		
		editBirthday.adaptView(view);
		
		editBirthday.setListener(new EditBirthday.Listener() {
			@Override
			public void birthdayUpdated(int year, int month, int day) {

				final User user = User.getCurrentUser();
				
				final Activity activity = getActivity();
				
				// The listener can fire when getActivity returns null; in that case it does
				// nothing, with no alert and no advance.
				if(activity == null) {
					return;
				}
				
				final int age;
				// When there is a current user, the age comes from that user's stored birth date,
				// not from the year, month and day passed in. The picked values are used only when
				// there is no current user.
				if(user != null) {
					age = AgeUtil.getAge(user.getBirthDate());
				} else {
					age = AgeUtil.getAge(year, month, day);
				}

				// The limit is a resource integer. For example, with min_age at 18, an age of 17
				// shows the alert and an age of 18 moves on.
				final int minAge = activity.getResources().getInteger(R.integer.min_age);

				if(age < minAge) {
					// If the activity cannot switch panels, an underage date gives neither an
					// alert nor an advance.
					if(activity instanceof PanelSwitchingActivity) {
						AlertFragment alertFragment = new AlertFragment();
						Bundle args = new Bundle();
						args.putInt("title_id", R.string.exception_age_too_low_title);
						args.putString("body", activity.getString(R.string.exception_age_too_low_body));
						alertFragment.setArguments(args);
						((PanelSwitchingActivity)activity).getPanelFragmentSwitcher().switchPanelToFragment(alertFragment);
					}
				} else {
					delayedNext();
				}
			}
		});
		
	}
	
	@Override
	protected int getNumPage() {
		return 2;
	}
	
}
