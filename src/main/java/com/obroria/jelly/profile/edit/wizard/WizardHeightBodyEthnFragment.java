/*
 * Page 6: dropdown rows for height, body type and ethnicity, each driven by an edit item bound to
 * the current user, with this fragment listening to all three. After any update it checks the
 * user, and when all three values are set it advances and sets wizard step 7.
 */
package com.obroria.jelly.profile.edit.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obroria.jelly.R;
import com.obroria.jelly.profile.edit.items.EditBodyType;
import com.obroria.jelly.profile.edit.items.EditEthnicity;
import com.obroria.jelly.profile.edit.items.EditHeight;
import com.obroria.jelly.profile.edit.items.EditProfileItem;
import com.obroria.jelly.user.User;

public class WizardHeightBodyEthnFragment extends WizardFragment implements EditProfileItem.Listener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wizard_triple_dropdown, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final View heightDropdown = view.findViewById(R.id.wizard_triple_dropdown_1);
		final View bodyTypeDropdown = view.findViewById(R.id.wizard_triple_dropdown_2);
		final View ethnicityDropdown = view.findViewById(R.id.wizard_triple_dropdown_3);
		
		EditHeight editHeight = new EditHeight(getActivity());
		EditBodyType editBodyType = new EditBodyType(getActivity());
		EditEthnicity editEthnicity = new EditEthnicity(getActivity());
		
		editHeight.setListener(this);
		editBodyType.setListener(this);
		editEthnicity.setListener(this);
		
		editHeight.setUser(User.getCurrentUser());
		editBodyType.setUser(User.getCurrentUser());
		editEthnicity.setUser(User.getCurrentUser());
		
		editHeight.adaptView(heightDropdown);
		editBodyType.adaptView(bodyTypeDropdown);
		editEthnicity.adaptView(ethnicityDropdown);
		
		ImageView heightImage = (ImageView) heightDropdown.findViewById(R.id.wizard_dropdown_icon);
		ImageView bodyImage = (ImageView) bodyTypeDropdown.findViewById(R.id.wizard_dropdown_icon);
		ImageView ethnImage = (ImageView) ethnicityDropdown.findViewById(R.id.wizard_dropdown_icon);
		
		// The height and body type rows both use the wiz_body icon.
		heightImage.setImageResource(R.drawable.wiz_body);
		bodyImage.setImageResource(R.drawable.wiz_body);
		ethnImage.setImageResource(R.drawable.wiz_race);
		
	}
	
	@Override
	public void editProfileItemDidUpdate(EditProfileItem cell) {
		// A null user stops the check first. A height of 0 counts as unset, so with ethnicity and
		// body type chosen but height 0 the page stays.
		if (User.getCurrentUser() != null &&
				!User.getCurrentUser().getEthnicity().isEmpty() &&
				!User.getCurrentUser().getBodyType().isEmpty() &&
						User.getCurrentUser().getHeight() > 0) {
			// delayedNext only posts the advance, so the step set on the next line is already in
			// place when next() runs after 500 ms.
			delayedNext();
			User.getCurrentUser().setWizardStep(7);
		}
	}
	
	@Override
	protected int getNumPage() {
		return 6;
	}
}
