/*
 * Edits whether the user smokes through the shared yes/no checkbox pair, labelled as smoking.
 */
package com.obroria.jelly.profile.edit.items;

import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.R;

public class EditSmoking extends EditProfileItemYesNo 
{
	@Override
	public void adaptView(View view)
	{
		super.adaptView(view);
		((TextView) view.findViewById(R.id.edit_profile_label)).setText(R.string.smoking);
	}

	@Override protected boolean shouldBeYes() { return user.isSmoker(); }
	@Override public    int     layoutID()    { return R.layout.edit_profile_yes_no; }
	@Override protected void    updateToUser()
	{
		// Saving only the yes box is enough, because the pair is kept opposite.
		user.setIsSmoker(this.yesCheckbox.isChecked());
	}
}
