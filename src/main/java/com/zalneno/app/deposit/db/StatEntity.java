package com.zalneno.app.deposit.db;

/**
 * Statistics row for one category: id, name, amount and percent, set by the constructor and only
 * read through getters.
 */
public class StatEntity {
	public StatEntity(String categoryId, String categoryName, double money, double percent) {
		_categoryId = categoryId;
		_categoryName = categoryName;
		_money = money;
		_percent = percent;
	}
	private String _categoryId;
	private String _categoryName;
	private double _money;
	private double _percent;
	
	public String getCategoryId() {
		return _categoryId;
	}
	public String getCategoryName() {
		return _categoryName;
	}
	public double getMoney() {
		return _money;
	}
	public double getPercent() {
		return _percent;
	}
}
