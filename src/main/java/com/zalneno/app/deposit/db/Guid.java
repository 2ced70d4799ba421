package com.zalneno.app.deposit.db;

import java.util.UUID;

/**
 * A new unique id, upper-case 8-4-4-4-12 hex.
 */
public class Guid {
	private String _value = UUID.randomUUID().toString().toUpperCase();

	@Override
	public String toString() {
		return _value;
	}
}
