/*
 * Holds a personal account: an id, an integer sid, a name, a currency id, an exchange rate,
 * enabled and default flags, and a creation time. Apart from the id, name and currency id, each
 * field is set only from text through the BaseEntity parsers. Flags are true only for "1", and
 * missing numbers become 0.
 */
package com.zalneno.app.deposit.entities;

import java.util.Date;

public class PersonalAccount extends BaseEntity {
	
	private String _accountId;
	private int _sid;
	private String _name;
	private String _currencyId;
	private double _exRate;
	private boolean _enabled;
	private boolean _def;
	private Date _createdTime;

	public String getAccountId(){
		return _accountId;
	}
	public void  setAccountId(String newValue){
		_accountId = newValue;
	}
	
	public boolean getEnabled(){
		return _enabled;
	}
	public void  setEnabled(String newValue){
		_enabled = super.getBoolean(newValue);
	}
	
	public boolean getDef(){
		return _def;
	}
	public void  setDef(String newValue){
		_def = super.getBoolean(newValue);
	}

	public int getSid(){
		return _sid;
	}
	public void  setSid(String newValue){
		_sid = super.getInt(newValue);
	}
	
	public String getName(){
		return _name;
	}
	public void  setName(String newValue){
		_name = newValue;
	}

	public String getCurrencyId(){
		return _currencyId;
	}
	public void  setCurrencyId(String newValue){
		_currencyId = newValue;
	}
	
	public double getExRate(){
		return _exRate;
	}
	/**
	 * Text such as "6.5" is parsed with Double.parseDouble; null or "" gives 0.0.
	 */
	public void  setExRate(String newValue){
		_exRate = super.getDouble(newValue);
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
