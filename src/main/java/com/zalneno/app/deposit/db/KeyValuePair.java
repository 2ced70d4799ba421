/*
 * String pair whose value can change; toString returns the value, so anything printing the pair
 * shows the value rather than the key.
 */
package com.zalneno.app.deposit.db;

public class KeyValuePair {
	private String _key;
	private String _value;
	public KeyValuePair(String key, String value) {
		_key = key;
		_value = value;
	}
	@Override
	public String toString() {
		return _value;
	}
	public String getKey() {
		return _key;
	}
	public String getValue() {
		return _value;
	}
	public void setValue(String value) {
		_value = value;
	}
}
