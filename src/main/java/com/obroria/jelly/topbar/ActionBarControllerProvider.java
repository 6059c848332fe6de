/*
 * Exposes a screen's ActionBarController plus hooks to set, clear and show its search.
 */
package com.obroria.jelly.topbar;

public interface ActionBarControllerProvider {

	ActionBarController getActionBarController();
	void setSearchListener(ActionBarController.ActionBarSearchListener listener);
	void removeSearchListener();
	void showSearchView();
}
