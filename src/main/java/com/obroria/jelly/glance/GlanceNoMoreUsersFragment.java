/*
 * Fills the shared error layout with the glance no-more-users title and details; the pager uses it
 * as its last page when no further users will come.
 */
package com.obroria.jelly.glance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.jelly.R;

public class GlanceNoMoreUsersFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.something_is_wrong, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		TextView titleTextView = (TextView)view.findViewById(R.id.something_is_wrong_title_textview);
		TextView detailTextView = (TextView)view.findViewById(R.id.something_is_wrong_details_textview);
		TextView actionButton = (TextView)view.findViewById(R.id.something_is_wrong_action_button);
		titleTextView.setText(R.string.glance_no_more_users_title);
		detailTextView.setText(R.string.glance_no_more_users_details);
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
		actionButton.setVisibility(View.INVISIBLE);
	}
}
