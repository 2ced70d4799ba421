/*
 * Holds a personal subject: an id, an integer sid, a name, a default flag and a creation time. The
 * sid, flag and time are parsed from text through BaseEntity.
 */
package com.zalneno.app.deposit.entities;

import java.util.Date;

public class PersonalSubject extends BaseEntity {
	
	private String _subjectId;
	private int _sid;
	private String _name;
	/**
	 * This is a boxed Boolean rather than a boolean; setDef always stores a non-null value, and
	 * getDef maps the unset value to false.
	 */
	private Boolean _def;
	private Date _createdTime;

	public String getSubjectId(){
		return _subjectId;
	}
	public void  setSubjectId(String newValue){
		_subjectId = newValue;
	}
	
	public boolean getDef(){
		// _def stays null until setDef is called
		return _def != null && _def;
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
