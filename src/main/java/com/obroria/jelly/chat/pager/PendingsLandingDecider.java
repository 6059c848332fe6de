/*
 * Declares a single boolean query, shouldShowPendingsLanding, for implementers to answer.
 */
package com.obroria.jelly.chat.pager;

public interface PendingsLandingDecider {
	public boolean shouldShowPendingsLanding();
}
