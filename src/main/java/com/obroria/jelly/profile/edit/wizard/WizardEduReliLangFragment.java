/*
 * Page 7: dropdown rows for education, religion and languages. Each row is driven by an edit item
 * bound to the current user, and this fragment listens to all three items. Every update from any
 * item rechecks the user, and once all three fields are filled the page sets wizard step 8 and
 * advances after the base class delay.
 */
package com.obroria.jelly.profile.edit.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obroria.jelly.R;
import com.obroria.jelly.profile.edit.items.EditEducation;
import com.obroria.jelly.profile.edit.items.EditLanguage;
import com.obroria.jelly.profile.edit.items.EditProfileItem;
import com.obroria.jelly.profile.edit.items.EditReligion;
import com.obroria.jelly.user.User;

public class WizardEduReliLangFragment extends WizardFragment implements EditProfileItem.Listener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wizard_triple_dropdown, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final View educationDropdown = view.findViewById(R.id.wizard_triple_dropdown_1);
		final View religionDropdown = view.findViewById(R.id.wizard_triple_dropdown_2);
		final View languageDropdown = view.findViewById(R.id.wizard_triple_dropdown_3);
		
		EditEducation editEducation = new EditEducation(getActivity());
		EditReligion editReligion = new EditReligion(getActivity());
		EditLanguage editLanguage = new EditLanguage(getActivity());
		
		// All three items report to this fragment, so a change in any row runs the completeness
		// check in editProfileItemDidUpdate.
		editEducation.setListener(this);
		editReligion.setListener(this);
		editLanguage.setListener(this);
		
		editEducation.setUser(User.getCurrentUser());
		editReligion.setUser(User.getCurrentUser());
		editLanguage.setUser(User.getCurrentUser());
		
		editEducation.adaptView(educationDropdown);
		editReligion.adaptView(religionDropdown);
		editLanguage.adaptView(languageDropdown);
		
		ImageView eduImage = (ImageView) educationDropdown.findViewById(R.id.wizard_dropdown_icon);
		ImageView reliImage = (ImageView) religionDropdown.findViewById(R.id.wizard_dropdown_icon);
		ImageView langImage = (ImageView) languageDropdown.findViewById(R.id.wizard_dropdown_icon);
		
		eduImage.setImageResource(R.drawable.wiz_education);
		reliImage.setImageResource(R.drawable.wiz_religion);
		langImage.setImageResource(R.drawable.wiz_lang);
		
	}
	
	@Override
	public void editProfileItemDidUpdate(EditProfileItem cell) {
		// The page needs education and religion as non-empty strings and at least one language.
		// For example, with education and religion chosen but an empty language list it stays put,
		// and adding one language then triggers the advance. This check expects a current user
		// with non-null values.
		if (
				!User.getCurrentUser().getEducation().isEmpty() &&
				!User.getCurrentUser().getReligion().isEmpty() &&
				User.getCurrentUser().getLanguages().size() > 0
				) {
			// The step is set before the advance is posted, so it is already in place when next()
			// runs 500 ms later.
			User.getCurrentUser().setWizardStep(8);
			delayedNext();
		}
	}
	
	@Override
	protected int getNumPage() {
		// Shown as "7 / 8" on the top bar.
		return 7;
	}
	
}
