/*
 * Receives a new value plus caller-supplied sender, key and fixed value.
 */
package com.zalneno.app.deposit.controls;

public interface OnValueChangedListener {
	void onValueChanged(Object sender,String changeKey,double fixed,double value);
}
