/*
 * Edits the user's religion as a single-choice dropdown. It offers the dictionary array
 * "religion", starts from the user's current religion, saves the chosen raw key back to the user
 * and uses a smaller layout.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class EditReligion extends EditProfileItemDropdown
{
	public EditReligion(Activity activity)
	{
		super(activity);
	}

	@Override
	public void adaptView(View view)
	{
		// The parent binds the dropdown first, then this sets the field's label.
		super.adaptView(view);
		((TextView) view.findViewById(R.id.edit_profile_label)).setText(R.string.religion);
	}

	@Override protected String[] getOptions()       { return Jelly.dictionary().getArray("religion"); }
	@Override protected String   defaultString()    { return user.getReligion(); }
	@Override public    int      layoutID()         { return R.layout.edit_profile_text_dropdown_small; }
	@Override protected void     updateToUser()
	{
		user.setReligion(this.selectedString);
	}
}
