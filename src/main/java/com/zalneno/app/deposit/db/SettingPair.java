package com.zalneno.app.deposit.db;

/**
 * Key-value pair that also carries a description; toString still gives the value.
 */
public class SettingPair extends KeyValuePair {
	private String _des;
	public SettingPair(String key, String value, String des) {
		super(key, value);
		_des = des;
	}
	public String getDescription() {
		return _des;
	}
}
