/*
 * Collects four yes/no profile answers (children, drinking, pets, smoking) on one wizard page and
 * writes each tap straight onto the current user. Each yes and no button is passed to adaptButton
 * together with its partner in the same question. The tapped view arrives in didSelectButton,
 * which records the answer, marks that question as answered and calls checkState. Once all four
 * questions have an answer, checkState clears the missing yes/no flag, stores wizard step 6 and
 * calls delayedNext.
 */
package com.obroria.jelly.profile.edit.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.R;
import com.obroria.jelly.user.User;

public class WizardYesNoFragment extends WizardFragment {

	/**
	 * Each flag turns true on the first tap in its question and is never reset here, so checkState
	 * passes only after every question has been answered at least once, in any order.
	 */
	private boolean hasSelectedKids;
	private boolean hasSelectedDrink;
	private boolean hasSelectedPets;
	private boolean hasSelectedSmoke;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wizard_yes_no, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Every button is paired with its opposite in both directions, so each of the eight
		// buttons is adapted against its partner.
		adaptButton(view.findViewById(R.id.wizard_yesno_drink_no_btn),
				view.findViewById(R.id.wizard_yesno_drink_yes_btn));
		adaptButton(view.findViewById(R.id.wizard_yesno_drink_yes_btn),
				view.findViewById(R.id.wizard_yesno_drink_no_btn));
		adaptButton(view.findViewById(R.id.wizard_yesno_smoke_no_btn),
				view.findViewById(R.id.wizard_yesno_smoke_yes_btn));
		adaptButton(view.findViewById(R.id.wizard_yesno_smoke_yes_btn),
				view.findViewById(R.id.wizard_yesno_smoke_no_btn));
		adaptButton(view.findViewById(R.id.wizard_yesno_pets_no_btn),
				view.findViewById(R.id.wizard_yesno_pets_yes_btn));
		adaptButton(view.findViewById(R.id.wizard_yesno_pets_yes_btn),
				view.findViewById(R.id.wizard_yesno_pets_no_btn));
		adaptButton(view.findViewById(R.id.wizard_yesno_kids_no_btn),
				view.findViewById(R.id.wizard_yesno_kids_yes_btn));
		adaptButton(view.findViewById(R.id.wizard_yesno_kids_yes_btn),
				view.findViewById(R.id.wizard_yesno_kids_no_btn));
	}

	@Override
	protected void didSelectButton(View view) {
		if (view.getId() == R.id.wizard_yesno_kids_no_btn ||
				view.getId() == R.id.wizard_yesno_kids_yes_btn) {
			hasSelectedKids = true;
			// The answer is true only for the yes button, so tapping no stores false, and a later
			// tap on the other button overwrites the earlier answer.
			User.getCurrentUser().setHasChildren(view.getId() == R.id.wizard_yesno_kids_yes_btn);
			checkState();
		} else if (view.getId() == R.id.wizard_yesno_drink_no_btn ||
				view.getId() == R.id.wizard_yesno_drink_yes_btn) {
			hasSelectedDrink = true;
			User.getCurrentUser().setIsDrinker(view.getId() == R.id.wizard_yesno_drink_yes_btn);
			checkState();
		} else if (view.getId() == R.id.wizard_yesno_pets_no_btn ||
				view.getId() == R.id.wizard_yesno_pets_yes_btn) {
			hasSelectedPets = true;
			User.getCurrentUser().setHasPets(view.getId() == R.id.wizard_yesno_pets_yes_btn);
			checkState();
		} else if (view.getId() == R.id.wizard_yesno_smoke_no_btn ||
				view.getId() == R.id.wizard_yesno_smoke_yes_btn) {
			hasSelectedSmoke = true;
			User.getCurrentUser().setIsSmoker(view.getId() == R.id.wizard_yesno_smoke_yes_btn);
			checkState();
		}
		// Yes buttons slide by minus the translation dimension and no buttons by plus it; with a
		// 40 px dimension, a yes tap animates to translationX -40 over 300 ms. translationX is
		// absolute, so tapping the same button again does not move it further.
		int direction = 1;
		if (view.getId() == R.id.wizard_yesno_kids_yes_btn ||
				view.getId() == R.id.wizard_yesno_drink_yes_btn ||
				view.getId() == R.id.wizard_yesno_pets_yes_btn ||
				view.getId() == R.id.wizard_yesno_smoke_yes_btn) {
			direction = -1;
		}
		view.animate()
				.translationX(direction * getResources().getDimensionPixelSize(R.dimen.wizard_yes_no_translation))
				.setDuration(300);
	}

	private void checkState() {
		if (hasSelectedKids &&
				hasSelectedDrink &&
				hasSelectedPets &&
				hasSelectedSmoke) {
			User.getCurrentUser().setMissingYesNo(false);
			User.getCurrentUser().setWizardStep(6);
			delayedNext();
		}
	}

	@Override
	protected int getNumPage() {
		return 5;
	}

}
