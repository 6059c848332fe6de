package com.obroria.jelly.searchoptions;

/**
 * Implemented by the hosting activity. Callers check instanceof before using it.
 */
public interface SearchOptionsChangedListener {
	void searchOptionsChanged(boolean mustUpdateToServer);
	void setSearchButton(Boolean i);
	void showSearch();	
	void hideSeach(Boolean i);
	void searchedByName(String name);
	void openSearch(String name);
}
