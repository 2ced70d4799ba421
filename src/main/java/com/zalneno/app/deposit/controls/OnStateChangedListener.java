/*
 * Receives integer drag states; the slider sends 1 and 0.
 */
package com.zalneno.app.deposit.controls;

public interface OnStateChangedListener {
	void OnStateChanged(int state);
}
