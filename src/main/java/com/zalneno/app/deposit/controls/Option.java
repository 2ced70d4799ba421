/*
 * Holds a string key, a string value and a default flag. The two-argument constructor leaves the
 * flag false.
 */
package com.zalneno.app.deposit.controls;

public class Option {
	private String _key;
	private String _value;
	private boolean _isDefault;

	public Option(String key, String value,boolean isDefaultOption) {
		_key = key;
		_value = value;
		_isDefault = isDefaultOption;
	}
	public Option(String key, String value) {
		this(key,value,false);
	}

	@Override
	public Option clone() {
		// Builds a new Option with the same key, value and flag.
		return new Option(_key,_value,_isDefault);
	}

	public String getKey() {
		return _key;
	}

	public String getValue() {
		return _value;
	}

	/**
	 * 是否为默认选项
	 **/
	public boolean isDefault() {
		return _isDefault;
	}

	public void setDefault(boolean value) {
		_isDefault = value;
	}
}
