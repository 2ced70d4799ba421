/*
 * Holds the codes 0 and 1 as static ints that are not final.
 */
package com.zalneno.app.deposit.db;

/// 字典的条目分为两种，收入/支出
public class DictType {
	public static int Income = 0;
	public static int Spend = 1;
}
