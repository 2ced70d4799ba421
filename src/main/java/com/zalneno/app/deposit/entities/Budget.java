/*
 * Holds one budget entry: an id, an integer sid, a category with its display name, an amount and a
 * creation time. The sid and amount can be set from numbers or from text parsed through
 * BaseEntity, where null or "" gives 0. The creation time is set only from text and can be read as
 * a display string.
 */
package com.zalneno.app.deposit.entities;

import java.util.Date;

public class Budget extends BaseEntity {
	
	private String _budgetId;
	private int _sid;
	private String _category;
	private String _categoryName;
	private double _money;
	private Date _createdTime;

	public String getBudgetId(){
		return _budgetId;
	}
	public void  setBudgetId(String newValue){
		_budgetId = newValue;
	}
	
	public int getSid(){
		return _sid;
	}
	public void  setSid(int newValue){
		_sid = newValue;
	}	
	public void  setSid(String newValue){
		_sid = super.getInt(newValue);
	}
	
	public String getCategory(){
		return _category;
	}
	public void  setCategory(String newValue){
		_category = newValue;
	}
	
	public String getCategoryName(){
		return _categoryName;
	}
	public void  setCategoryName(String newValue){
		_categoryName = newValue;
	}
	
	public double getMoney(){
		return _money;
	}
	public void  setMoney(double newValue){
		_money = newValue;
	}
	public void  setMoney(String newValue){
		_money = super.getDouble(newValue);
	}
	
	public Date getCreatedTime(){
		return _createdTime;
	}
	public String getFineCreatedTime(){
		return super.getFineDate(_createdTime);
	}
	/**
	 * Unparsable text stores the fallback date from getDate.
	 */
	public void  setCreatedTime(String newValue){
		_createdTime = super.getDate(newValue);
	}
}
