/*
 * Wraps a list of BaseData items so it can be passed as one serializable object; the list is
 * stored and returned as given.
 */
package com.zalneno.app.deposit.entities;

import java.io.Serializable;
import java.util.List;

public class BaseDataList implements Serializable {

	private List<BaseData> _baseData;

	public void setBaseDataList(List<BaseData> bds){
		_baseData = bds;
	}
	
	public List<BaseData> getBaseDataList(){
		return _baseData;
	}
}
