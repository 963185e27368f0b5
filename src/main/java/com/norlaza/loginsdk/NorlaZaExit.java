/*
 * Callbacks for the two answers in the exit confirmation dialog.
 */
package com.norlaza.loginsdk;

public interface NorlaZaExit {

	void onsuccessful();

	void oncancel();
}
