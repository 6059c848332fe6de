/*
 * Menu action that reports a Chattable, letting the user pick a reason from the dictionary's
 * reportCodes object and optionally confirm. Reporting then denies friendship, deletes the local
 * chat, sends the report in the background and records a modified match status. Set options with
 * the with* setters before calling doAction or report; DeleteFriendItem calls report directly. The
 * task's result only drives toasts and a success counter, and the listener fires as soon as the
 * task starts.
 */
package com.obroria.jelly.user.chatactions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.obroria.jelly.BaseJellyActivityInterface;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.ChatActivity;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.ReportTask;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.dialog.CheckedOptionsArrayAdapter;
import com.obroria.jelly.util.dialog.OptionsDialogUtil;
import com.obroria.jelly.util.fragments.AlertFragment;
import com.obroria.wiire.core.service.BaseActivity;

import java.util.Iterator;

import org.json.JSONObject;

public class ReportItem extends ChattableActionItem {
	
	private boolean withWarningDialog = true;
	private boolean withSuccessToast = false;
	private Listener listener;

	/**
	 * Static and refilled by every constructor, so all instances share the table loaded last.
	 * Index i of both arrays describes the same reason.
	 */
	private static int[] reportCodes;
	private static String[] reportStrings;
	
	public ReportItem(Activity activity, Chattable user) {
		super(activity, user);
		loadReportCodesAndStrings();
	}
	
	public ReportItem withWarningDialog(boolean yn) {
		withWarningDialog = yn;
		return this;
	}
	
	public ReportItem withSuccessToast(boolean yn) {
		withSuccessToast = yn;
		return this;
	}
	
	public ReportItem withListener(Listener listener) {
		this.listener = listener;
		return this;
	}
	
	/**
	 * Each key of reportCodes must be an integer string, which is parsed as the code, and its
	 * value becomes the label. The shared counter keeps each code and label at the same index, in
	 * the JSONObject's key order.
	 */
	private void loadReportCodesAndStrings() {
		
		JSONObject codesJSON = Jelly.dictionary().getJSON().optJSONObject("reportCodes");
		
		Iterator<String> codesIter = codesJSON.keys();
		reportCodes = new int[codesJSON.length()];
		reportStrings = new String[reportCodes.length];
		
		int counter = 0;
		while(codesIter.hasNext()) {
			String key = codesIter.next();
			reportCodes[counter] = Integer.parseInt(key);
			reportStrings[counter] = codesJSON.optString(key);
			counter++;
		}
	}

	@Override
	public String getName() {
		return activity.getString(R.string.report);
	}

	@Override
	public void doAction() {

		showDialog();
	}
	
	
	private void showDialog() {
		
		// The dialog's row index, which, maps back into reportCodes because rows are added in
		// array order. For example, choosing the third label sends reportCodes[2].
		CheckedOptionsArrayAdapter adapter = new CheckedOptionsArrayAdapter(activity, R.layout.edit_profile_dialog_list_item);
		for(String str : reportStrings) {
			adapter.add(str);
		}

		OptionsDialogUtil.showDialog(activity, R.string.cancel, adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				
				// Send report after selection
				if(withWarningDialog) {
					reportWithWarningDialog(reportCodes[which]);
				}
				else {
					report(reportCodes[which]);
				}
			}
		});
	}
	
	
	/**
	 * Confirms with the delete-friend texts and reports only when the accept button is chosen.
	 */
	public void reportWithWarningDialog(final int reportCode) {
		
		presentAlertDialog(R.string.delete_friend, R.string.delete_friend_body, new AlertFragment.Listener() {
			
			@Override
			public void didSelectButton(int action) {
				
				// 1 is the accept button
				if(action == 1) {
					report(reportCode);
				}
			}
		});
	}
	
	/**
	 * The local effects happen at once without waiting for the server: friendship denial on
	 * BaseActivity hosts, chat deletion, and the match status entry recorded with value 2.
	 */
	public void report(int reportCode) {
		
		if(activity instanceof BaseActivity) {
			((BaseActivity) activity).denyFriendship(user.getId());
		}
		new DeleteChatItem(activity, user).doActionWithoutPrompt();
		
		new ReportTask(user.getId(), reportCode, new ReportTask.Listener() {
			
			@Override
			public void reportTaskDone(boolean success) {

				// The task finishes later, so toasts are shown only if the host still reports
				// itself as running, checked through either type. On success the counter is
				// incremented even when the host has stopped running.
				boolean activityIsStillAlive = (activity instanceof BaseJellyActivityInterface) && ((BaseJellyActivityInterface) activity).isRunning();
				activityIsStillAlive = activityIsStillAlive  || ((activity instanceof ChatActivity) && ((ChatActivity) activity).isRunning());

				if(activityIsStillAlive) {

					if(!success) {

						ConnectionErrorUtil.showToast(activity, "ReportItem: report :: success == false");
					}
					else if(withSuccessToast) {

						Toast.makeText(activity, R.string.report_sent, Toast.LENGTH_SHORT).show();
					}
				}

				if(success) {
					incrementReportsForTracking(activity);
				}

			}
		}).execute();
		
		Jelly.recentlyModifiedMatchStatuses().addRecentlyModifiedUserMatchStatus(user.getId(), 2);
		
		// Called right after the task is started, before its outcome is known.
		if(listener != null) {
			listener.reportDone();
		}
	}

	/**
	 * Counts successful reports in the report_item preferences and copies the total to analytics.
	 * For example, a stored 4 becomes 5 and is sent as "5". A null activity is ignored.
	 */
	public static void incrementReportsForTracking(Activity activity) {
		if(activity == null) {
			return;
		}

		SharedPreferences prefs = activity.getSharedPreferences("report_item", Context.MODE_PRIVATE);
		int reportsCount = prefs.getInt("reports_count", 0) + 1;
		prefs.edit().putInt("reports_count", reportsCount).apply();
		Jelly.analyticsTracker().setUserProperty("reports_sent", String.valueOf(reportsCount));
	}
	
	public static interface Listener {
		void reportDone();
	}

	@Override
	public int getIcon() {
		return 0;
	}
}
