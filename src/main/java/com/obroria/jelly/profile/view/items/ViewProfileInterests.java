/*
 * Renders a profile's interests as one comma-separated line through Html.fromHtml, with entries
 * coloured by getFormattedString.
 */
package com.obroria.jelly.profile.view.items;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.user.User;

public class ViewProfileInterests extends ViewProfileItem {
	@Override
	public int layoutID() {
		return R.layout.view_profile_interests;
	}

	@Override
	public void adaptView(View layout) {
		String interestsString = "";
		for (int index = 0; index < user.getInterests().size(); index++) {
			interestsString += getFormattedString(user.getInterests().get(index));

			// No separator follows the last entry, and an empty list leaves an empty string.
			if (index < user.getInterests().size() - 1)
				interestsString += ", ";
		}
		interestsString = interestsString.trim();

		TextView interestsTextView = (TextView) layout.findViewById(R.id.view_profile_interests_textview);
		interestsTextView.setText(Html.fromHtml(interestsString));
	}

	private String getFormattedString(String interest) {
		// On another user's profile, an interest is wrapped in a coloured font tag when the viewer
		// shares it or when no current user is available. One's own interests are never coloured.
		if (!isCurrentUser() && (User.getCurrentUser() == null || User.getCurrentUser().getInterests().contains(interest)))
			return "<font color='#00AEEF'>" + Jelly.dictionary().getString(interest) + "</font>";

		return Jelly.dictionary().getString(interest);
	}
}
