/*
 * Implements a multi-choice profile field. adaptView keeps the list returned by userArrayList() as
 * selectedStrings and shows it as one comma-joined line. Tapping opens a dialog of localized
 * options with the current picks checked. Each row tap toggles that raw key in selectedStrings,
 * and the adapter check mark, and redraws the text. There is no save hook, so changes act on the
 * kept list in place. The listener is told only once, when the dialog is dismissed, not on each
 * toggle.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.util.dialog.CheckedOptionsArrayAdapter;
import com.obroria.jelly.util.dialog.OptionsDialogUtil;

import java.util.ArrayList;

public abstract class EditProfileItemDropdownMultiple extends EditProfileItem
{
	protected            Activity activity;
	protected            TextView textView;
	protected ArrayList<String> selectedStrings;

	protected EditProfileItemDropdownMultiple(Activity activity)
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

		this.selectedStrings = userArrayList();
		adjustTextViewWithSelection();
	}

	protected void adjustTextViewWithSelection()
	{
		String totalString = "";
		// Example: keys a and b with labels A and B build "A, B, ", and the trailing ", " is cut
		// to give "A, B". An empty selection stays "", and the length check skips the substring.
		for (final String str : this.selectedStrings) totalString += Jelly.dictionary().getString(str) + ", ";
		if (totalString.length() > 2) totalString = totalString.substring(0, totalString.length() - 2);
		// The joined text is passed once more through the dictionary lookup before display.
		this.textView.setText(Jelly.dictionary().getString(totalString));
	}



	private void showDialog()
	{
		final CheckedOptionsArrayAdapter arrayAdapter = new CheckedOptionsArrayAdapter(this.activity,
		                                                                               R.layout.edit_profile_dialog_list_item);
		// Rows follow getOptions() order, and the existing picks are marked by their localized
		// label.
		for (final String option : getOptions()) arrayAdapter.add(Jelly.dictionary().getString(option));
		for (final String option : this.selectedStrings) arrayAdapter.selectedString(Jelly.dictionary().getString(option));

		OptionsDialogUtil.showDialogMultiple(activity, R.string.done, arrayAdapter, new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int clickedInd, long l)
			{
				// getOptions() is called again here, so the index lines up only if it returns the
				// same order each time.
				final String unlocalizedString = getOptions()[clickedInd];
				final String localizedString = arrayAdapter.getItem(clickedInd);
				// The toggle is decided by membership of the raw key. A second tap on a row undoes
				// the first.
				if (EditProfileItemDropdownMultiple.this.selectedStrings.contains(unlocalizedString))
				{
					arrayAdapter.deselectedString(localizedString);
					EditProfileItemDropdownMultiple.this.selectedStrings.remove(unlocalizedString);
				}
				else
				{
					arrayAdapter.selectedString(localizedString);
					EditProfileItemDropdownMultiple.this.selectedStrings.add(unlocalizedString);
				}
				// Updates the text after each tap while the dialog stays open.
				adjustTextViewWithSelection();
			}
		}, new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialogInterface)
			{
				if (listener != null) listener.editProfileItemDidUpdate(EditProfileItemDropdownMultiple.this);
			}
		});
	}


	protected abstract String[]                  getOptions();
	protected abstract ArrayList<String> userArrayList();

	@Override public int layoutID() { return R.layout.edit_profile_text_dropdown; }
}
