/*
 * Third glance how-to page. It sets the fade timings it hands to its base class, collapses the
 * direct-message button when direct messages are not allowed, and on OK replaces the whole back
 * stack with the next screen. The next screen is either the fourth how-to page or the glance
 * pager. When it is the glance pager, an unlock flag is passed that combines the stored premium
 * purchase with how recently the app was first installed.
 */
package com.obroria.jelly.howto.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.glance.GlancePagerFragment;
import com.obroria.jelly.premium.DirectMessageHelper;

import java.util.Calendar;

public class HowToGlancePager3Fragment extends HowToFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The millisecond timings are written to inherited fields before the view is inflated, so
		// they are already in place when super.onViewCreated runs.
		delay1 = 1000;
		delay2 = 1000;
		delay3 = 1000;
		okDelay = 2000;
		fadeIn1 = 1100;
		fadeIn2 = 800;
		fadeIn3 = 500;
		return inflater.inflate(R.layout.howto_glance3, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		if(DirectMessageHelper.isDirectMessageAllowed == false)
		{
			View sandglass = view.findViewById(R.id.glance_directmessage_button);
			// Zero width hides the button horizontally but keeps it in the layout. The change
			// needs no relayout because the view has not been measured yet.
			sandglass.getLayoutParams().width = 0;
		}
	}

	@Override
	protected boolean showActionBarOnDestroy()
	{
		// The action bar comes back only when this is the last how-to page; when direct messages
		// lead on to page four, it stays hidden.
		return !DirectMessageHelper.isDirectMessageAllowed;
	}

	@Override
	protected void okButtonAction()
	{
		// With any other host activity the OK button does nothing.
		if(getActivity() instanceof ContentSwitcherActivity)
		{
			ContentFragmentSwitcher switcher = ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher();

			// The back stack is cleared first, so back from the next screen cannot return to the
			// how-to pages.
			switcher.contentFragmentSwitcherClearBackStack();
			long daysUnlock = Jelly.remoteConfig().getLong("days_unlock");
			SharedPreferences preferences = getActivity().getSharedPreferences("purchase", Context.MODE_PRIVATE);
			boolean premium = preferences.getBoolean("premium", false);
			Calendar dateCheck = Calendar.getInstance();
			dateCheck.setTimeInMillis(System.currentTimeMillis());
			// dateCheck is now minus days_unlock days. Calendar is lenient, so day-of-month 3
			// minus 7 gives -4, which rolls back into the previous month.
			dateCheck.set(Calendar.DATE, dateCheck.get(Calendar.DATE) - (int) daysUnlock);

			long installation;
			try
			{
				PackageInfo packageInfo = getActivity().getPackageManager()
				                                       .getPackageInfo(getActivity().getPackageName(), 0);
				installation = packageInfo.firstInstallTime;
			}
			catch(PackageManager.NameNotFoundException e)
			{
				// If the package cannot be found, the install time falls back to now, which is
				// later than dateCheck, so unlock then depends only on premium.
				installation = Calendar.getInstance().getTimeInMillis();
			}

			// Unlock holds only for a premium purchase on an install newer than days_unlock days.
			boolean unlock = premium && installation > dateCheck.getTimeInMillis();

			Fragment fragment = DirectMessageHelper.isDirectMessageAllowed ? new HowToGlancePager4Fragment() : GlancePagerFragment.newInstance(true, unlock);

			switcher.contentFragmentSwitcherShowFragment(fragment, false, "glance-pager-menu");
		}
	}
}
