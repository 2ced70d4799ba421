/*
 * Income and spend codes 0 and 1, as non-final static ints.
 */
package com.zalneno.app.deposit.db;

public class InSp {
	public static int Income = 0;
	public static int Spend = 1;
}
