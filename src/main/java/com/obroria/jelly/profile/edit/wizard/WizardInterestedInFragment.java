/*
 * Page 3: buttons for men, women and both, each hiding the other two once picked. The pick
 * rewrites the current user's interested-in collection, and the wizard then moves on.
 */
package com.obroria.jelly.profile.edit.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.R;
import com.obroria.jelly.user.User;

public class WizardInterestedInFragment extends WizardFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wizard_interestedin, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final View menButton = view.findViewById(R.id.wizard_interestedin_men_button);
		final View womenButton = view.findViewById(R.id.wizard_interestedin_women_button);
		final View bothButton = view.findViewById(R.id.wizard_interestedin_both_button);
		
		adaptButton(menButton, womenButton, bothButton);
		adaptButton(womenButton, menButton, bothButton);
		adaptButton(bothButton, menButton, womenButton);
		
	}
	
	@Override
	protected void didSelectButton(View v) {
		super.didSelectButton(v);
		
		User user = User.getCurrentUser();
		
		// The collection is cleared first, so each pick replaces the earlier contents instead of
		// adding to them. For example, "both" leaves male and female, while "men" leaves only
		// male. This expects a current user to exist.
		user.getInterestedIn().clear();
		
		// The both button matches this condition and the next one, so it adds both values.
		if (v.getId() == R.id.wizard_interestedin_men_button || v.getId() == R.id.wizard_interestedin_both_button)
			user.getInterestedIn().add("gender.male");
		if (v.getId() == R.id.wizard_interestedin_women_button || v.getId() == R.id.wizard_interestedin_both_button)
			user.getInterestedIn().add("gender.female");
		
	}
	
	@Override
	protected int getNumPage() {
		return 3;
	}
	
}
