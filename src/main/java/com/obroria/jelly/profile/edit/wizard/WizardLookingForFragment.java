/*
 * Page 4: four buttons for friends, dating, chat buddy and serious relationship, each hiding the
 * other three once picked. The pick becomes a "lookingfor." string stored on the current user, and
 * the wizard then moves on.
 */
package com.obroria.jelly.profile.edit.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.R;
import com.obroria.jelly.user.User;

public class WizardLookingForFragment extends WizardFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wizard_lookingfor, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final View friendsimage = view.findViewById(R.id.wizard_lookingfor_friends_button);
		final View dateimage = view.findViewById(R.id.wizard_lookingfor_date_button);
		final View buddyimage = view.findViewById(R.id.wizard_lookingfor_chatbuddy_button);
		final View relationimage = view.findViewById(R.id.wizard_lookingfor_formalrelation_button);

		adaptButton(friendsimage, dateimage, buddyimage, relationimage);
		adaptButton(dateimage, friendsimage, buddyimage, relationimage);
		adaptButton(buddyimage, dateimage, friendsimage, relationimage);
		adaptButton(relationimage, dateimage, buddyimage, friendsimage);
		
	}
	
	@Override
	protected void didSelectButton(View v) {
		super.didSelectButton(v);
		// The value is the prefix plus a suffix chosen by the button id. For example, the date
		// button gives "lookingfor.dating".
		String status = "lookingfor.";
		switch (v.getId()) {
			case R.id.wizard_lookingfor_date_button:
				status += "dating";
				break;
			case R.id.wizard_lookingfor_chatbuddy_button:
				status += "chatbuddy";
				break;
			case R.id.wizard_lookingfor_formalrelation_button:
				status += "serious";
				break;
			// Every id not listed above, which among these four buttons is only the friends
			// button, gives "lookingfor.friendship".
			default:
				status += "friendship";
				break;
		}
		// The string is always built, but it is stored only when there is a current user.
		if (User.getCurrentUser() != null) {
			User.getCurrentUser().setLookingFor(status);
		}
		
	}
	
	@Override
	protected int getNumPage() {
		// Shown as "4 / 8" on the top bar.
		return 4;
	}
}
