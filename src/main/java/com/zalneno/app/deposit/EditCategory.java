/*
 * Edits income or spending categories on one page, used at two levels: with no parent id it lists
 * top-level categories, and with a parent id it lists that parent's subcategories. The top-level
 * page opens a second instance of itself for a row's subcategories and keeps each returned child
 * list in a map keyed by parent id, so those edits stay in memory until the top-level save. Saving
 * runs on a background worker that merges the child lists into the main list, resets the stored
 * defaults if they changed, writes each row by its pending state and reloads the cache. A
 * subcategory page never writes; it hands its list back through the result intent.
 */
package com.zalneno.app.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.DictType;
import com.zalneno.app.deposit.db.KeyValuePair;
import com.zalneno.app.deposit.entities.BaseData;
import com.zalneno.app.deposit.entities.BaseDataList;
import com.zalneno.app.deposit.util.ActivityUtil;
import com.zalneno.app.deposit.util.AppContext;
import com.zalneno.app.util.BackgroundWorker;
import com.zalneno.app.util.DoWorkHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * <br>功能简述:分类编辑页面
 */
public class EditCategory extends EditBase{
	private int _dictType;			//类型
	private String _parentId;		//父ID
	private String _orgParent;		//原始父ID
	private String _orgChild;		//原始子ID
	/**
	 * Rows handed in by the opening page; when set, initData filters them instead of reading the
	 * database, so a reopened subcategory page shows its unsaved edits.
	 */
	private List<BaseData> _currents;//当前引用的列表
	/**
	 * Each list is merged by id as subcategory pages return, so opening the same parent twice
	 * keeps one entry per subcategory.
	 */
	private Map<String,List<BaseData>> _childs;//尚未提交保存的子分类
	/**
	 * Drives the result code sent back: 0 asks the opener to restore its stored default child, 1
	 * reports a new default, 2 reports list changes only.
	 */
	private boolean _setDefault = false;//是否已经设置了默认的分类
	/**
	 * Read just before a subcategory page opens, so a discarded result (code 0) can put the stored
	 * default child back.
	 */
	protected String _orgDefaultChild;//初始P默认的子分类
	
	public void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate so they are in place when the base setup
		// runs.
		_dictType = this.getIntent().getExtras().getInt("DictType");
		_parentId = this.getIntent().getExtras().getString("ParentId");
		_orgParent = this.getIntent().getExtras().getString("OrgParent");
		_orgChild = this.getIntent().getExtras().getString("OrgChild");
		String parentName = this.getIntent().getExtras().getString("ParentName");
		BaseDataList bdl = (BaseDataList)this.getIntent().getExtras().getSerializable("Childs");
		if(bdl != null)
			_currents = bdl.getBaseDataList();
		// A subcategory page hides the children button, and executeOtherFunction also checks for a
		// null parent id, so nesting stops at two levels.
		if(_parentId != null)
			_hideViews = new int[]{R.id.btnChildren};
		super.onCreate(savedInstanceState);
		if(_parentId == null)
			_txtTitle.setText(_dictType == DictType.Income ? "「收入」类别管理" : "「支出」类别管理");
		else
			_txtTitle.setText("「" + parentName + "」子分类管理");
		_btnFunction.setOnClickListener(OnButtonClicked);
	}
	
	private boolean _isShowingPicker = false;
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(!_isSaving){
        		// Result 0 tells the top-level page to restore the default child it saved before
        		// opening this page.
        		if(_setDefault)
        			this.setResult(0);
        		ActivityUtil.backToPrev(this);
        	}
        }
		else
			return super.onKeyDown(keyCode, event);
        // Back is always consumed. While saving it does nothing, so the page stays open until the
        // save ends. Other keys get the system's handling.
        return true;
    }
	
	private View.OnClickListener OnButtonClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
		    	case R.id.btnFunction:
		    		if(!_isSaving){
		    			if(_btnFunction.IsClickedLeft()){		//保存全部的修改
		    				_isSaving = true;
		    				// Example: a subcategory page where a default was chosen returns 1
		    				// with the whole list as the Childs extra; with no default chosen it
		    				// returns 2.
		    				if(_parentId == null){			//保存至数据库
			    				BackgroundWorker bg = new BackgroundWorker(SaveData, SaveDataCompleted);
			    				bg.runWorkerAsync(EditCategory.this,"正在保存数据");
		    				}
		    				else{							//未改到子分类上直接返回
		    					BaseDataList bdl = new BaseDataList();
		    					bdl.setBaseDataList(_dataList);
		    					intent = new Intent();
			    				intent.putExtra("Childs",bdl);
		    					EditCategory.this.setResult(_setDefault ? 1 : 2,intent); 
		    					ActivityUtil.backToPrev(EditCategory.this);
		    				}
		    			}
		    			else{						//抛弃所有的修改
		    				if(_setDefault)
		    					EditCategory.this.setResult(0); 
		    				ActivityUtil.backToPrev(EditCategory.this);
		    			}
		    		}
			        break;
		        default:{ break;}
			}
		}
	};
	
    @Override  
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {  
    	// Cleared first so another subcategory page can be opened whatever the result.
    	_isShowingPicker = false;
        switch(requestCode) {
            case 123:
            	switch(resultCode) {
            		case 0:					//子分类中放弃修改,还原默认子分类
            			if(_dictType == DictType.Income)
            				AppContext.setDefaultIncomeCategory(this, _orgDefaultChild);
            			else
            				AppContext.setDefaultSpendCategory(this, _orgDefaultChild);
            			// Returns before reading data, since a discard carries no child list.
            			return;
            		case 1:
	            		// The subcategory page set a default, so the current row and its button
	            		// become the default and the previous default row is unmarked.
	            		if(_btnDefault != null)
	    					_btnDefault.setBackgroundImage(R.drawable.defu);
	    				if(_defaultBaseData != null)
	    					_defaultBaseData.setDefault(false);
	    				_currentBaseData.setDefault(true);
	    				_btnDefault = _btnCurParent;
	    				_btnCurParent.setBackgroundImage(R.drawable.def);
	    				_setDefault = true;
	    				break;
            		case 2:{break;}
            		// Any other result code changes nothing and skips the merge.
            		default:{ return; }
            	}
            	BaseDataList bdl = (BaseDataList)data.getExtras().getSerializable("Childs");
	    		if(bdl != null && bdl.getBaseDataList().size() > 0){
		    		// The parent id is taken from the first row, so all returned rows are filed
		    		// under one parent; an empty list stores nothing.
		    		String pid = bdl.getBaseDataList().get(0).getParentId();
		    		if(_childs == null)
		    			_childs = new Hashtable<String,List<BaseData>>();
		    		if(!_childs.containsKey(pid))
		    			_childs.put(pid,new ArrayList<BaseData>());
		    		// A returned row replaces a stored row with the same id, moving it to the end,
		    		// or is appended. Example: stored [a,b], returned [b,c] gives [a,b,c] holding
		    		// the returned b.
		    		for(int i = 0;i<bdl.getBaseDataList().size();i++){
			    		BaseData bd = bdl.getBaseDataList().get(i);
			    		boolean find = false;
			    		for(int j = 0;j<_childs.get(pid).size();j++){
				    		if(bd.getId().equals(_childs.get(pid).get(j).getId())){
				    			_childs.get(pid).remove(j);
				    			_childs.get(pid).add(bd);
				    			find = true;
				    			break;
				    		}
			    		}
			    		if(!find)
			    			_childs.get(pid).add(bd);
		    		}
	    		}
	    	break;
            default:break;
        } 
    }
    
	protected void executeOtherFunction(int viewId,BaseData bd) {
		Intent intEditCategory;
		// Only the top-level page opens subcategories, and only while none is already open, so a
		// double tap cannot start two.
		if(viewId == R.id.btnChildren && _parentId == null && !_isShowingPicker){
			_orgDefaultChild = _dictType == DictType.Income ? AppContext.getDefaultIncomeCategory(this) : AppContext.getDefaultSpendCategory(this);
			intEditCategory = new Intent(this,EditCategory.class);
			intEditCategory.putExtra("DictType",_dictType);
			intEditCategory.putExtra("ParentName",bd.getName());
			intEditCategory.putExtra("ParentId",bd.getId());
			// The stored list for this parent lets the subcategory page show unsaved edits; a
			// parent with no entry yet passes a null list.
			if(_childs != null){
				BaseDataList bdl = new BaseDataList();
				bdl.setBaseDataList(_childs.get(bd.getId()));
				intEditCategory.putExtra("Childs", bdl);
			}
			_isShowingPicker = true;
			ActivityUtil.showActivityForResult(this, intEditCategory, 123,true);
		}
	}
	
	@Override
	protected void initData() {
		_dataList = new ArrayList<BaseData>();
		// Only rows whose parent id equals this page's parent id are kept, and the database is not
		// read.
		if(_currents != null){
			for(int i = 0;i<_currents.size();i++){
				BaseData bd = _currents.get(i);
    			if(bd.getParentId().equals(_parentId))
    				_dataList.add(bd);
    		}
			return;
		}
		List<KeyValuePair> orgData;
		if(_parentId == null)
			orgData = Business.getSPNSysDict(_dictType);
		else
			orgData = Business.getSPNSysDict(_dictType,_parentId);
    	for(int i = 0;i<orgData.size();i++){
    		KeyValuePair kvp = orgData.get(i);
    		BaseData bd = new BaseData();
    		bd.setId(kvp.getKey());
    		bd.setName(kvp.getValue());
    		// Sort order starts at 1 from the dictionary's order.
    		bd.setSid(i + 1);
    		// Top-level rows compare with the stored default parent, subcategory rows with the
    		// stored default child.
    		if(_parentId == null)
    			bd.setDefault(kvp.getKey().equals(_dictType == DictType.Income ? 
    				AppContext.getDefaultIncomeCategoryParent(this) : AppContext.getDefaultSpendCategoryParent(this)));
    		else{
    			bd.setParentId(_parentId);
    			bd.setDefault(kvp.getKey().equals(_dictType == DictType.Income ? 
    	    			AppContext.getDefaultIncomeCategory(this) : AppContext.getDefaultSpendCategory(this)));
    		}
    		// State 0 means unchanged; the save loop acts only on 1, 2 and 3.
    		bd.setState(0);
    		_dataList.add(bd);
    	}
	}

	@Override
	protected void setNewBaseData(BaseData bd) {
		// New rows on a subcategory page get the parent id, so the insert files them under it and
		// delete treats them as children.
		if(_parentId != null)
			bd.setParentId(_parentId);
	}

	private DoWorkHandler SaveData = new DoWorkHandler(){
		public void onDoing(){
			boolean isChanged = false;
			// Child lists are appended so one loop writes top-level and subcategory rows together.
			if(_childs != null){
				for(int i = 0;i<_childs.size();i++)
					_dataList.addAll(_childs.get(_childs.keySet().toArray()[i]));
			}
			
			//重置默认收入或者支出类别
			String newParent = _dictType == DictType.Income ? AppContext.getDefaultIncomeCategoryParent(EditCategory.this) : AppContext.getDefaultSpendCategoryParent(EditCategory.this);
			String newChild = _dictType == DictType.Income ? AppContext.getDefaultIncomeCategory(EditCategory.this) : AppContext.getDefaultSpendCategory(EditCategory.this);
			// The stored defaults are compared with the values passed in when the page opened, and
			// the dictionary is reset only when one differs.
			if(!_orgParent.equals(newParent) || !_orgChild.equals(newChild))
				Business.resetDictDef(EditCategory.this,_dictType,newParent,newChild);
			for(int i = 0;i<_dataList.size();i++){
				BaseData bd = _dataList.get(i);
				// 1 inserts, 2 updates name and order, 3 deletes; any other state is skipped.
				switch(bd.getState()){
					case 1:isChanged = true;newDict(bd.getId(),bd.getParentId(),bd.getSid(),bd.getName());break;
					case 2:isChanged = true;save(bd.getName(), bd.getSid(), bd.getId());break;
					case 3:isChanged = true;delete(bd.getId(),bd.getParentId());break;
				}
			}
			
			// isChanged marks that a write was attempted, whatever its return value, and only then
			// is the cache reloaded.
			if(isChanged)
				Business.initCacheData(EditCategory.this);
		}
	};
	
	private Handler SaveDataCompleted = new Handler(){
		@Override
		public void handleMessage(Message m){
			// what 1 closes with result 1; what 2 keeps the page open and, if a default was set,
			// sets result 0.
			_isSaving = false;
			switch(m.what){
				case 1:
					EditCategory.this.setResult(1); 
					ActivityUtil.backToPrev(EditCategory.this);
					break;
				case 2:
					if(_setDefault)
						EditCategory.this.setResult(0); 
					break;
	        	default:break;
			}
		}
	};
	
	private boolean newDict(String id,String parentId,int sid,String name){
		return Business.newDict(this,id,parentId,_dictType,sid,name);
	}
	
	private boolean save(String name,int sid,String id){
		return Business.updateDict(this, name, sid, id);
	}
	
	/**
	 * A row without a parent id is a top-level category, so its children and budget go with it.
	 */
	private boolean delete(String id,String parentId){
		return Business.deleteDict(this,parentId == null,_dictType,id);
	}

	@Override
	protected boolean setDefault(String id) {
		// If Business refuses on a top-level page and unsaved subcategories exist for this id, the
		// first one whose parent id matches becomes the default child and both stored defaults are
		// written directly; with no match it returns false.
		_setDefault = Business.setDefaultCategory(this, _dictType, _parentId,id);
		if(_parentId == null && _childs != null && _childs.containsKey(id) && !_setDefault){
			String child = null;
			for(int i = 0;i<_childs.get(id).size();i++){
				BaseData bd = _childs.get(id).get(i);
				if(bd.getParentId() != null && bd.getParentId().equals(id)){
					child = bd.getId();
					_setDefault = true;
					break;
				}
			}
			if(_setDefault){
				if(_dictType == DictType.Income){
					AppContext.setDefaultIncomeCategoryParent(this,id);
					AppContext.setDefaultIncomeCategory(this,child);
				}
				else{
					AppContext.setDefaultSpendCategoryParent(this,id);
					AppContext.setDefaultSpendCategory(this,child);
				}
			}
		}
		return _setDefault;
	}
}
