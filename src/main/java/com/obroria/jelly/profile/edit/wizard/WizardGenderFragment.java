/*
 * Page 1: male and female buttons, each hiding the other once picked. The pick is stored as the
 * current user's gender, and the wizard then moves on.
 */
package com.obroria.jelly.profile.edit.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.R;
import com.obroria.jelly.user.User;

public class WizardGenderFragment extends WizardFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wizard_gender, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final View maleButton = view.findViewById(R.id.wizard_gender_male_button);
		final View femaleButton = view.findViewById(R.id.wizard_gender_female_button);
		
		adaptButton(maleButton, femaleButton);
		adaptButton(femaleButton, maleButton);
	}
	
	@Override
	protected void didSelectButton(View v) {
		super.didSelectButton(v);
		if (User.getCurrentUser() != null) {
			User.getCurrentUser().setGender(v.getId() == R.id.wizard_gender_male_button ? "gender.male" : "gender.female");
		}
	}
	
	@Override
	protected int getNumPage() {
		return 1;
	}
	
}
