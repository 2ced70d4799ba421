/*
 * Holds one account record as a bean: ids for the record, subject and account, a parent and child
 * category each with a display name, a text matter, an integer flag, an amount and two timestamps.
 * Numeric and time fields also accept text, which the BaseEntity helpers turn into values. Both
 * timestamps can be read back as short display strings.
 */
package com.zalneno.app.deposit.entities;

import java.util.Date;

public class AccountRecord extends BaseEntity {
	
	private String _recordId;
	private String _subjectId;
	private String _accountId;
	private String _accountName;
	private String _categoryParent;
	private String _categoryParentName;
	private String _category;
	private String _categoryName;
	private String _matter;
	private int _insp;
	private double _money;
	private Date _happenedTime;
	private Date _createdTime;
	
	public String getRecordId(){
		return _recordId;
	}
	public void  setRecordId(String newValue){
		_recordId = newValue;
	}
	
	public String getSubjectId(){
		return _subjectId;
	}
	public void  setSubjectId(String newValue){
		_subjectId = newValue;
	}
	
	public String getAccountId(){
		return _accountId;
	}
	public void  setAccountId(String newValue){
		_accountId = newValue;
	}
	
	public String getAccountName(){
		return _accountName;
	}
	public void  setAccountName(String newValue){
		_accountName = newValue;
	}

	public String getCategoryParent(){
		return _categoryParent;
	}
	public void  setCategoryParent(String newValue){
		_categoryParent = newValue;
	}		

	public String getCategoryParentName(){
		return _categoryParentName;
	}
	public void  setCategoryParentName(String newValue){
		_categoryParentName = newValue;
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
	
	public String getMatter(){
		return _matter;
	}
	public void  setMatter(String newValue){
		_matter = newValue;
	}	
	
	public int getInSp(){
		return _insp;
	}
	public void  setInSp(int newValue){
		_insp = newValue;
	}	
	/**
	 * Null or "" leaves 0. Other text must parse as an integer or Integer.parseInt throws, so "1"
	 * gives 1.
	 */
	public void  setInSp(String newValue){
		_insp = super.getInt(newValue);
	}
	
	public double getMoney(){
		return _money;
	}
	public void  setMoney(double newValue){
		_money = newValue;
	}
	/**
	 * Same rules as setInSp(String) but parsed as a double, so "12.5" gives 12.5 and "" gives 0.
	 */
	public void  setMoney(String newValue){
		_money = super.getDouble(newValue);
	}
	
	
	public Date getHappenedTime(){
		return _happenedTime;
	}
	/**
	 * Formatted against the current clock, so the same record can render differently on different
	 * days; the time must be set first.
	 */
	public String getFineHappenedTime(){
		return super.getFineDate(_happenedTime);
	}
	/**
	 * This field takes only text. Text not in yyyy-MM-dd HH:mm:ss form stores the fallback date
	 * from getDate instead of failing.
	 */
	public void  setHappenedTime(String newValue){
		_happenedTime = super.getDate(newValue);
	}
	
	public Date getCreatedTime(){
		return _createdTime;
	}
	public String getFineCreatedTime(){
		return super.getFineDate(_createdTime);
	}
	public void  setCreatedTime(String newValue){
		_createdTime = super.getDate(newValue);
	}
}
