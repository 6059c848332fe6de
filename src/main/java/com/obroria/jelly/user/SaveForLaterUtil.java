/*
 * Toggles a user's saved-for-later state. It chooses save or undo from a static list of saved ids,
 * shows a progress toast and runs SaveForLaterTask. When the task finishes it shows the outcome,
 * and it updates the list and the button only on success.
 */
package com.obroria.jelly.user;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.obroria.jelly.R;

import java.util.ArrayList;

public class SaveForLaterUtil {

	public static final ArrayList<String> savedProfileIds = new ArrayList<String>();

	public static void saveOrUndo(final Activity activity,
			final String userId, final View saveForLaterButton) {
		// The direction is decided once here and captured by the listener, so later changes to the
		// list don't affect this call.
		final boolean undo = savedProfileIds.contains(userId);
		Toast.makeText(activity,
				undo ? R.string.saved_for_later_undoing
						: R.string.saving_for_later, Toast.LENGTH_SHORT).show();
		
		SaveForLaterTask.Listener listener = new SaveForLaterTask.Listener() {
			
			@Override
			public void saveForLaterDidFinish(String error) {
				int textID = 0;
				if (undo) {
					textID = error == null ? R.string.saved_for_later_undone
							: R.string.saved_for_later_undo_failed;
				} else {
					textID = error == null ? R.string.saved_for_later
							: R.string.saved_for_later_failed;
				}

				Toast.makeText(activity, textID, Toast.LENGTH_SHORT)
						.show();
				if (error == null) {
					if (undo) {
						savedProfileIds.remove(userId);
					} else if (!savedProfileIds.contains(userId)) {
						savedProfileIds.add(userId);
					}
					// Rotates the button to 180 degrees when saved and back to 0 when undone, over
					// 200 ms.
					saveForLaterButton.animate()
							.rotation(undo ? 0 : 180).setDuration(200);
				}
			}
		};
		
		new SaveForLaterTask(userId, undo, listener).execute();
	}
}
