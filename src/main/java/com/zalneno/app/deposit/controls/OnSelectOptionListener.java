/*
 * Receives the option group a selection was made in.
 */
package com.zalneno.app.deposit.controls;

public interface OnSelectOptionListener {
	void onSelectOption(OptionEntity optionEntity);
}
