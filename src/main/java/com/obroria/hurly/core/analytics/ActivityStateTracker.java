/*
 * Hook that BaseActivity calls on each start and stop.
 */
package com.obroria.hurly.core.analytics;

import android.app.Activity;

public interface ActivityStateTracker {

	public abstract void onStart(Activity activity);

	public abstract void onStop(Activity activity);

}
