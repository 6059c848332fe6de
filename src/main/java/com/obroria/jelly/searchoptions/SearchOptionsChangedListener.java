/*
 * Callbacks that search screens use to tell the hosting activity about search changes and
 * visibility.
 */
package com.obroria.jelly.searchoptions;

public interface SearchOptionsChangedListener {
	void searchOptionsChanged(boolean mustUpdateToServer);
	void setSearchButton(Boolean inSearch);
	void showSearch();	
	void hideSeach(Boolean closeLaterBack);
	void searchedByName(String name);
	void openSearch(String name);
}
