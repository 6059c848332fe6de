/*
 * Lazily created single shared holder of the ghost flag. It notifies its Observers on every set.
 */
package com.obroria.jelly.user.ghost;

import java.util.Observable;

public class GhostStatus extends Observable{

	private static GhostStatus instance;

	public static GhostStatus getInstance() {
		if (instance == null)
			instance = new GhostStatus();
		return instance;
	}

	private boolean isGhost;

	public boolean isGhost() {
		return isGhost;
	}

	public void setGhost(boolean isGhost) {
		this.isGhost = isGhost;
		// Without setChanged, notifyObservers does nothing. Observers are told even when the value
		// is unchanged.
		setChanged();
		notifyObservers();
	}
}
