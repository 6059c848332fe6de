/*
 * Implements a single-choice profile field shown as a text view that opens an options dialog when
 * tapped. adaptView must run first: it binds textView, seeds selectedString from defaultString()
 * and shows that value looked up through Jelly.dictionary(). Tapping builds a dialog from
 * getOptions() with the current choice checked. Picking a row stores its raw option, saves it
 * through updateToUser(), refreshes the text and notifies the listener. Subclasses supply the
 * options, the starting value and how the choice is written to the user.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.util.dialog.CheckedOptionsArrayAdapter;
import com.obroria.jelly.util.dialog.OptionsDialogUtil;

public abstract class EditProfileItemDropdown extends EditProfileItem
{
	protected            Activity activity;
	protected            TextView textView;
	protected            String   selectedString;

	protected EditProfileItemDropdown(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void adaptView(View view)
	{
		this.textView = (TextView) view.findViewById(R.id.edit_profile_dropdown_textview);
		textView.setLongClickable(false);
		this.textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showDialog();
			}
		});

		// Holds the raw option key rather than the displayed text, so it can be compared with
		// getOptions() entries and saved as is.
		this.selectedString = defaultString();
		adjustTextViewWithSelection();
	}


	protected void adjustTextViewWithSelection()
	{
		this.textView.setText(Jelly.dictionary().getString(this.selectedString));
	}



	private void showDialog()
	{
		final CheckedOptionsArrayAdapter arrayAdapter = new CheckedOptionsArrayAdapter(this.activity,
		                                                                               R.layout.edit_profile_dialog_list_item);
		// Kept in a final local so the click handler can map a row index back to its raw key. Rows
		// are added in this same order, so index i is options[i] in both places.
		final String[] options = getOptions();
		for (final String option : options)
		{
			final String localizedOption = Jelly.dictionary().getString(option);
			// The match is done on raw keys but the adapter holds localized labels, so the
			// localized label is what gets marked. If selectedString is null, no row is checked.
			if (option.equals(this.selectedString)) arrayAdapter.selectedString(localizedOption);
			arrayAdapter.add(localizedOption);
		}

		OptionsDialogUtil.showDialog(this.activity, R.string.cancel, arrayAdapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int clickedInd)
			{
				selectedString = options[clickedInd];
				// Clearing first leaves only the new row checked.
				arrayAdapter.clearSelectedStrings();
				arrayAdapter.selectedString(arrayAdapter.getItem(clickedInd));
				// The user is updated before the text and the listener, so the listener sees the
				// saved value.
				updateToUser();
				adjustTextViewWithSelection();
				if (listener != null) listener.editProfileItemDidUpdate(EditProfileItemDropdown.this);
			}
		});
	}



	protected abstract String[]       getOptions();
	protected abstract String         defaultString();
	protected abstract void           updateToUser();

	@Override public int layoutID() { return R.layout.edit_profile_text_dropdown; }
}
