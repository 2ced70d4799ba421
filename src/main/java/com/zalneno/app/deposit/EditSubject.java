/*
 * Edits the list of subjects on one page built on EditBase: rows load from the personal subject
 * list, edits are kept as per-row states in memory, and the save button writes them on a
 * background worker. After the row writes, the stored default subject is written to the database
 * and the cache is reloaded if any row was written; the completion handler then closes the page or
 * keeps it open by message code.
 */
package com.zalneno.app.deposit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.KeyValuePair;
import com.zalneno.app.deposit.entities.BaseData;
import com.zalneno.app.deposit.util.ActivityUtil;
import com.zalneno.app.deposit.util.AppContext;
import com.zalneno.app.util.BackgroundWorker;
import com.zalneno.app.util.DoWorkHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>功能简述:账套编辑页面
 */
public class EditSubject extends EditBase{
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base setup hides the children button; subjects have no
		// sub-level.
		_hideViews = new int[]{R.id.btnChildren};
		super.onCreate(savedInstanceState);
		
		_btnFunction.setOnClickListener(OnButtonClicked);
		_txtTitle.setText("账套设置");
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(!_isSaving){
        		// RESULT_CANCELED on back or discard tells the caller nothing was saved.
        		setResult(RESULT_CANCELED);
        		ActivityUtil.backToPrev(this);
        	}
        }
		else
			return super.onKeyDown(keyCode, event);
        // Back is always consumed. While saving it is ignored, so the page cannot close mid-save.
        // Other keys get the system's handling.
        return true;
    }
	
	private View.OnClickListener OnButtonClicked = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
		    	case R.id.btnFunction:
		    		if(!_isSaving){
		    			if(_btnFunction.IsClickedLeft()){		//保存全部的修改
		    				_isSaving = true;
				    		BackgroundWorker bg = new BackgroundWorker(SaveData, SaveDataCompleted);
		    				bg.runWorkerAsync(EditSubject.this,"正在保存数据");
		    			}
		    			else{						//抛弃所有的修改
		    				setResult(RESULT_CANCELED);
		    				ActivityUtil.backToPrev(EditSubject.this);
		    			}
		    		}
			        break;
		        default:{ break;}
			}
		}
	};
	
	@Override
	protected void initData() {
		_dataList = new ArrayList<BaseData>();
		// Sort order is the 1-based list position, and the default flag compares each key with the
		// stored default subject.
		List<KeyValuePair> orgData = Business.getPersonalSubjects(null);
    	for(int i = 0;i<orgData.size();i++){
    		KeyValuePair kvp = orgData.get(i);
    		BaseData bd = new BaseData();
    		bd.setId(kvp.getKey());
    		bd.setName(kvp.getValue());
    		bd.setSid(i + 1);
    		bd.setDefault(kvp.getKey().equals(AppContext.getDefaultSubject(this)));
    		bd.setState(0);
    		_dataList.add(bd);
    	}
	}

	private DoWorkHandler SaveData = new DoWorkHandler(){
		public void onDoing(){
			boolean isChanged = false;
			// 1 inserts, 2 updates name and order, 3 deletes; state 0 rows are skipped.
			for(int i = 0;i<_dataList.size();i++){
				BaseData bd = _dataList.get(i);
				switch(bd.getState()){
					case 1:isChanged = true;newSubject(bd.getId(),bd.getSid(),bd.getName());break;
					case 2:isChanged = true;save(bd.getName(), bd.getSid(), bd.getId());break;
					case 3:isChanged = true;delete(bd.getId());break;
				}
			}
			// Runs even when no row changed, so a default picked through setDefault reaches the
			// database on every save.
			Business.resetDefSubject(EditSubject.this,AppContext.getDefaultSubject(EditSubject.this));
			if(isChanged)
				Business.initCacheData(EditSubject.this);
		}
	};
	
	private Handler SaveDataCompleted = new Handler(){
		@Override
		public void handleMessage(Message m){
			_isSaving = false;
			// what 1 closes with result 1. what 2 stays open with RESULT_CANCELED.
			switch(m.what){
				case 1:
					EditSubject.this.setResult(1); 
					ActivityUtil.backToPrev(EditSubject.this);
					break;
				case 2:
					EditSubject.this.setResult(RESULT_CANCELED); 
					break;
	        	default:break;
			}
		}
	};
	
	private boolean newSubject(String id,int sid,String name){
		return Business.newSubject(this,id,sid,name);
	}
	
	private boolean save(String name,int sid,String id){
		return Business.updateSubject(this, name, sid, id);
	}
	
	private boolean delete(String id){
		return Business.deleteSubject(this,id);
	}
	
	@Override
	protected boolean setDefault(String id) {
		// Only the stored setting changes here; the database catches up when SaveData runs.
		return AppContext.setDefaultSubject(this, id);
	}
}
