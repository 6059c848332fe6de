/*
 * Fills the interested-in and looking-for text of a profile. On other users' profiles that show
 * present or recent activity, it also binds a nested ViewProfileActivityDistance to the distance
 * section.
 */
package com.obroria.jelly.profile.view.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class ViewProfileInterestedInLookingFor extends ViewProfileItem {
	@Override
	public int layoutID() {
		return R.layout.view_profile_interestedin_lookingfor;
	}

	@Override
	public void adaptView(View layout) {
		// Without a context the two text lines are left untouched, but the distance section is
		// still handled.
		if (layout.getContext() != null) {
			TextView interestedInTextView = (TextView) layout.findViewById(R.id.view_profile_interestedin_lookingfor_textview);
			TextView lookingForTextView = (TextView) layout.findViewById(R.id.view_profile_lookingfor_textview);

			interestedInTextView.setText(interestedInString(layout.getContext()));
			lookingForTextView.setText(Jelly.dictionary().getString(user.getLookingFor()));
		}

		View distanceLayout = layout.findViewById(R.id.view_profile_activity_distance);
		// Shown when the presence is "1" or "2", or when the last-active time is less than
		// 31,536,000,000 ms (365 days) before now. INVISIBLE keeps the section's space when the
		// rule fails.
		if (!isCurrentUser() &&
				(user.getXmppPresence().equals("1") || user.getXmppPresence().equals("2") ||
				System.currentTimeMillis() - user.getLastActive() < 1000l * 60 * 60 * 24 * 365)) {
			distanceLayout.setVisibility(View.VISIBLE);

			ViewProfileActivityDistance activityDistance = new ViewProfileActivityDistance();
			activityDistance.setUser(user);
			activityDistance.setIsCurrentUser(false);
			activityDistance.adaptView(distanceLayout);
		} else {
			distanceLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * One entry equal to gender.male gives men, and any other single entry gives women. Two
	 * entries always give men and women in that order. An empty or longer list gives an empty
	 * string.
	 */
	private String interestedInString(Context context) {
		String[] parts = new String[2];
		parts[0] = context.getString(R.string.men);
		parts[1] = context.getString(R.string.women);

		if (user.getInterestedIn().size() == 1) {
			if (user.getInterestedIn().get(0).equals("gender.male"))
				return parts[0];
			else
				return parts[1];
		} else if (user.getInterestedIn().size() == 2) {
			return parts[0] + " " + context.getString(R.string.and) + " " + parts[1];
		} else {
			return "";
		}
	}
}
