/*
 * Keeps a yes/no pair of CheckBoxViews in opposite states for a boolean profile value. adaptView
 * sets both boxes from shouldBeYes() before attaching listeners. Any later change to either box
 * flips the other one if needed and then saves through updateToUser().
 */
package com.obroria.jelly.profile.edit.items;

import android.view.View;

import com.obroria.jelly.R;
import com.obroria.jelly.util.views.CheckBoxView;

public abstract class EditProfileItemYesNo extends EditProfileItem implements CheckBoxView.Listener
{
	protected              CheckBoxView yesCheckbox;
	protected              CheckBoxView noCheckbox;

	@Override
	public void adaptView(View view)
	{
		this.yesCheckbox = (CheckBoxView) view.findViewById(R.id.edit_profile_yes_checkbox);
		this.noCheckbox  = (CheckBoxView) view.findViewById(R.id.edit_profile_no_checkbox);
		final boolean shouldBeYes = shouldBeYes();
		// Example: if shouldBeYes is true, yes is toggled only when unchecked, and no is toggled
		// only when checked.
		if (this.yesCheckbox.isChecked() != shouldBeYes) this.yesCheckbox.toggleChecked();
		if (this.noCheckbox.isChecked() == shouldBeYes) this.noCheckbox.toggleChecked();
		// Listeners are attached only after the starting state is set.
		this.yesCheckbox.setListener(this);
		this.noCheckbox.setListener(this);
	}

	protected abstract boolean shouldBeYes();

	protected abstract void updateToUser();

	// Listener for both checkboxes; keeps them mutually exclusive

	@Override
	public void checkBoxViewChangedChecked(CheckBoxView checkBoxView)
	{
		final CheckBoxView otherCheckbox = (checkBoxView == this.yesCheckbox) ? this.noCheckbox : this.yesCheckbox;
		// When both boxes end up in the same state, the other one is flipped. Unchecking yes
		// therefore checks no, so the pair never rests both on or both off.
		if (checkBoxView.isChecked() == otherCheckbox.isChecked()) otherCheckbox.toggleChecked();
		// Saves on every change.
		updateToUser();
	}
}
