/*
 * Holds one dictionary entry: an id, a parent id, an integer type, a default flag, an integer key
 * and a text value. The type, flag and key are filled from text through BaseEntity, and the key
 * also accepts an int directly.
 */
package com.zalneno.app.deposit.entities;

public class Dict extends BaseEntity {

	private String _dictId;
	private String _parentId;
	private int _dictType;
	private boolean _def;
	private int _dictKey;
	private String _dictValue;
	
	public String getDictId(){
		return _dictId;
	}
	public void  setDictId(String newValue){
		_dictId = newValue;
	}
	
	public String getParentId(){
		return _parentId;
	}
	public void  setParentId(String newValue){
		_parentId = newValue;
	}
	
	public int getDictType(){
		return _dictType;
	}
	public void  setDictType(String newValue){
		_dictType = super.getInt(newValue);
	}
	
	public boolean getDef(){
		return _def;
	}
	/**
	 * Only "1" sets the flag; any other text, including "true", clears it.
	 */
	public void  setDef(String newValue){
		_def = super.getBoolean(newValue);
	}
	
	public int getDictKey(){
		return _dictKey;
	}
	public void  setDictKey(int newValue){
		_dictKey = newValue;
	}	
	public void  setDictKey(String newValue){
		_dictKey = super.getInt(newValue);
	}
	
	public String getDictValue(){
		return _dictValue;
	}
	public void  setDictValue(String newValue){
		_dictValue = newValue;
	}	
}
