/*
 * Holds a generic data item (id, parent id, integer sid, name, default flag) along with a state
 * code that tracks changes. Each setter touches the state only when its value actually differs.
 * delete() picks the deleted code by whether the item was still new.
 */
package com.zalneno.app.deposit.entities;

import java.io.Serializable;

public class BaseData implements Serializable {
	
	private String _id;
	private String _parentId;
	private int _sid;
	private String _name;
	private boolean _default;

	public int _state = 1; // 1:new, 2:modified, 0 or 3:deleted
	
	@Override
	public BaseData clone(){
		BaseData bd = new BaseData();
		bd.setId(_id);
		bd.setParentId(_parentId);
		bd.setSid(_sid);
		bd.setDefault(_default);
		bd.setName(_name);
		
		// Copied last because the fresh copy starts at state 1, so the setters above leave it
		// alone; setting it first would let them turn a copied non-new state into 2.
		bd.setState(_state);
		
		return bd;
	}

	/**
	 * A never-saved item (1) goes to 0; any other state, including 2, goes to 3.
	 */
	public void delete(){
		if (_state == 1){
			_state = 0;
		} else {
			_state = 3;
		}
	}
	
	public void setId(String id){
		// A null current value counts as a change, so even setting null again marks a non-new item
		// as 2.
		if (_id == null || !_id.equals(id)){
			_id = id;
			if (_state != 1){
				_state = 2;
			}
		}
	}
	public String getId(){
		return _id;
	}
	
	public void setParentId(String id){

		if (_parentId == null || !_parentId.equals(id)){
			_parentId = id;
			if (_state != 1){
				_state = 2;
			}
		}
	}
	public String getParentId(){
		return _parentId;
	}

	public void setSid(int sid){
		if (_sid != sid){
			_sid = sid;
			if (_state != 1){
				_state = 2;
			}
		}
	}
	public int getSid(){
		return _sid;
	}
	
	public void setName(String name){
		if (_name == null || !_name.equals(name)){
			_name = name;
			if (_state != 1){
				_state = 2;
			}
		}
	}
	public String getName(){
		return _name;
	}

	public void setState(int state){
		_state = state;
	}
	public int getState(){
		return _state;
	}
	
	public boolean isDefault(){
		return _default;
	}

	public void setDefault(boolean value){
		if (_default != value){
			_default = value;
			if (_state != 1){
				_state = 2;
			}
		}
	}
}
