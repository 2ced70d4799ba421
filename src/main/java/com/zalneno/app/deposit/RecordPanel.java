/*
 * Records one spend or income entry inside the MainAct host, either as a new record or as an edit
 * of a given AccountRecord. newRecord or editRecord sets the mode and fills the form. A click on
 * Save copies the form into the snapshot fields in appendAccountList. The SaveData work step then
 * writes through Business, and SaveDataCompleted tells the parent what to do next. The _saving
 * flag spans the whole save, so clicks are ignored until the completion handler clears it.
 */
package com.zalneno.app.deposit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.zalneno.app.deposit.base.BaseActivity;
import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.controls.Tab;
import com.zalneno.app.deposit.controls.TextBox;
import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.DictType;
import com.zalneno.app.deposit.db.InSp;
import com.zalneno.app.deposit.entities.AccountRecord;
import com.zalneno.app.deposit.util.ActivityUtil;
import com.zalneno.app.deposit.util.AppContext;
import com.zalneno.app.deposit.util.AppUtil;
import com.zalneno.app.util.BackgroundWorker;
import com.zalneno.app.util.DoWorkHandler;

import java.text.SimpleDateFormat;

public class RecordPanel extends BaseActivity {
	
	/**
	 * Host activity, obtained by casting getParent in onCreate, so this panel must run inside
	 * MainAct; it takes the back key, the save animation, closing and updated records.
	 */
	private MainAct					 _parent;
	
	private Tab 					_btnSpend, _btnIncome, _btnEdit;
	private TextBox 				_txtMoney, _txtDate, _txtTime, _txtAccount, _txtSpendCategory, _txtIncomeCategory;
	private ImageButtonEx 			_btnSave, _btnSaveContinue, _btnCancelEdit;

	/**
	 * _currentSpendInput decides which category box is read and which InSp value is saved; _edit
	 * picks the add or edit path in SaveData; _saving is set when a save starts and cleared only
	 * by SaveDataCompleted.
	 */
	private boolean 				_currentSpendInput = true, _edit = false, _saving = false;
	/**
	 * Snapshot of the form taken by appendAccountList just before the worker starts; SaveData
	 * reads only these fields, never the controls.
	 */
	private String 					_secondsText, _happenedTime, _accountId, _accountName, _category, _categoryName;
	private String					_parentCategory, _parentCategoryName;
	private String					_matter;
	private int						_insp;
	private double 					_money;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recordpanel);
        loadViews();
        
        _parent = (MainAct)getParent();
    }	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to MainAct and consumed; other keys get the system's handling.
		if(keyCode == (KeyEvent.KEYCODE_BACK)){
			_parent.onKeyDown(keyCode, event);
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * Puts the panel in add mode: both spend and income tabs enabled with spend focused, the edit
	 * tab disabled, Save and continue shown and Cancel edit hidden.
	 */
	public void newRecord(){
		_newDataCount = 0;
		_edit = false;
		_currentSpendInput = true;
		_btnSaveContinue.setVisibility(View.VISIBLE);
		_btnCancelEdit.setVisibility(View.GONE);
		_btnSpend.setEnabled(true);
		_btnIncome.setEnabled(true);
		_btnEdit.setEnabled(false);
		_btnSpend.setFocused(true);
		_btnIncome.setFocused(false);
		_btnEdit.setFocused(false);
		resetControlsData();
	}
	
	/**
	 * Resets the form before loading the record, so the category box of the other kind keeps its
	 * defaults; the spend and income tabs are disabled, so the kind stays that of the record.
	 */
	public void editRecord(AccountRecord record){
		_newDataCount = 0;
		_edit = true;
		_editRecord = record;
		_btnSpend.setEnabled(false);
		_btnIncome.setEnabled(false);
		_btnEdit.setEnabled(true);
		_btnSpend.setFocused(false);
		_btnIncome.setFocused(false);
		_btnEdit.setFocused(true);
		_btnSaveContinue.setVisibility(View.GONE);
		_btnCancelEdit.setVisibility(View.VISIBLE);
		resetControlsData();
		loadEditRecord();
	}
	
	/**
	 * Counts successful adds since the last newRecord or editRecord; edits never increase it.
	 */
	private int _newDataCount = 0;
	public int getNewDataCount(){
		return _newDataCount;
	}
	
	private void loadViews(){
		_btnSpend = (Tab)findViewById(R.id.btnSpend);
		_btnIncome = (Tab)findViewById(R.id.btnIncome);
		_btnEdit = (Tab)findViewById(R.id.btnEdit);
		_txtMoney = (TextBox)findViewById(R.id.btnMoney);
		_txtDate = (TextBox)findViewById(R.id.btnDate);
		_txtTime = (TextBox)findViewById(R.id.btnTime);
		_txtAccount = (TextBox)findViewById(R.id.btnAccount);
		_txtSpendCategory = (TextBox)findViewById(R.id.btnSpendCategory);
		_txtIncomeCategory = (TextBox)findViewById(R.id.btnIncomeCategory);
		_btnSave = (ImageButtonEx)findViewById(R.id.btnSave);
		_btnSaveContinue = (ImageButtonEx)findViewById(R.id.btnSaveContinue);
		_btnCancelEdit = (ImageButtonEx)findViewById(R.id.btnCancelEdit);
		
		_txtMoney.setOnClickListener(OnButtonClicked);
		_txtIncomeCategory.setOnClickListener(OnButtonClicked);
		_txtSpendCategory.setOnClickListener(OnButtonClicked);
		_txtDate.setOnClickListener(OnButtonClicked);
		_txtTime.setOnClickListener(OnButtonClicked);
		_txtAccount.setOnClickListener(OnButtonClicked);
		_btnSpend.setOnClickListener(OnButtonClicked);
		_btnIncome.setOnClickListener(OnButtonClicked);
		_btnEdit.setOnClickListener(OnButtonClicked);
		_btnSave.setOnClickListener(OnButtonClicked);
		_btnSaveContinue.setOnClickListener(OnButtonClicked);
		_btnCancelEdit.setOnClickListener(OnButtonClicked);
	}
	
	private AccountRecord	_editRecord;
	
	/**
	 * Refills the form for the current mode; in edit mode this needs _editRecord to have been set
	 * by editRecord.
	 */
	public void initData(){
		if(_edit){
			loadEditRecord();
		}
		else{
			resetControlsData();
		}
	}
	
	private void loadEditRecord()
	{
		// current mode: spend or income
		_currentSpendInput = (_editRecord.getInSp() == InSp.Spend);
		_txtSpendCategory.setVisibility(_currentSpendInput ? View.VISIBLE : View.GONE);
		_txtIncomeCategory.setVisibility(_currentSpendInput ? View.GONE : View.VISIBLE);
		_txtMoney.setText(String.valueOf(_editRecord.getMoney()));
		
		_txtDate.setText((new SimpleDateFormat("yyyy-MM-dd")).format(_editRecord.getHappenedTime()));
		_txtTime.setText((new SimpleDateFormat("HH:mm")).format(_editRecord.getHappenedTime()));
		// Seconds are kept apart because the time box shows only HH:mm; saving appends them so the
		// stored time keeps the record's seconds.
		_secondsText = (new SimpleDateFormat(":ss")).format(_editRecord.getHappenedTime());

		if(_currentSpendInput){
			_txtSpendCategory.setTag1(_editRecord.getCategoryParent());// category parent code -> tag1
			_txtSpendCategory.setTag2(_editRecord.getCategory());// category code -> tag2
			_txtSpendCategory.setTag3(_editRecord.getCategoryParentName());// category parent name -> tag3
			_txtSpendCategory.setText(_editRecord.getCategoryName());
		}
		else{
			_txtIncomeCategory.setTag1(_editRecord.getCategoryParent());// category parent code -> tag1
			_txtIncomeCategory.setTag2(_editRecord.getCategory());// category code -> tag2
			_txtIncomeCategory.setTag3(_editRecord.getCategoryParentName());// category parent name -> tag3
			_txtIncomeCategory.setText(_editRecord.getCategoryName());
		}
		
		_txtAccount.setTag1(_editRecord.getAccountId());// account code -> tag1
		_txtAccount.setText(_editRecord.getAccountName());// account name -> text
	}
	
	/**
	 * Always returns to spend mode and fills every box from AppContext defaults, with display
	 * names looked up through Business from the default codes.
	 */
	private void resetControlsData(){
		_currentSpendInput = true;
		_txtSpendCategory.setVisibility(_currentSpendInput ? View.VISIBLE : View.GONE);
		_txtIncomeCategory.setVisibility(_currentSpendInput ? View.GONE : View.VISIBLE);
		_txtMoney.setText("0.0");
		_txtDate.setText(AppContext.getSystemDate("yyyy-MM-dd"));
		_txtTime.setText(AppContext.getSystemDate("HH:mm"));
		// Seconds of the reset moment, later appended to the saved time.
		_secondsText = AppContext.getSystemDate(":ss");

		_txtSpendCategory.setTag1(AppContext.getDefaultSpendCategoryParent(this));// category parent code -> tag1
		_txtSpendCategory.setTag2(AppContext.getDefaultSpendCategory(this));// category code -> tag2
		_txtSpendCategory.setTag3(Business.getSpendCategoryName(this, AppContext.getDefaultSpendCategoryParent(this)));// category parent name -> tag3
		_txtSpendCategory.setText(Business.getSpendCategoryName(this, AppContext.getDefaultSpendCategory(this)));
		
		_txtIncomeCategory.setTag1(AppContext.getDefaultIncomeCategoryParent(this));// category parent code -> tag1
		_txtIncomeCategory.setTag2(AppContext.getDefaultIncomeCategory(this));// category code -> tag2
		_txtIncomeCategory.setTag3(Business.getIncomeCategoryName(this, AppContext.getDefaultIncomeCategoryParent(this)));// category parent name -> tag3
		_txtIncomeCategory.setText(Business.getIncomeCategoryName(this, AppContext.getDefaultIncomeCategory(this)));
		
		_txtAccount.setTag1(AppContext.getDefaultAccount(this));// account code -> tag1
		_txtAccount.setText(Business.getAccountName(this, AppContext.getDefaultAccount(this)));// account name -> text
	}
		
	// saving data
	private boolean _saveSuccess;
	/**
	 * What the completion handler does after a successful save: 0 closes the list, 1 resets the
	 * form for another entry, 2 passes the edited record to the parent.
	 */
	private int		_saveToDo = 0;
	/**
	 * Work step of the save; it adds a record when _edit is false, otherwise it updates
	 * _editRecord and writes it by its record id.
	 */
	private DoWorkHandler SaveData = new DoWorkHandler(){
		@Override
		public void onDoing() {			
			if(!_edit)// add
			{
				_saveSuccess = Business.appendAccountList(RecordPanel.this, 
						_accountId, _accountName, 
						_parentCategory, _parentCategoryName, 
						_category, _categoryName, 
						_matter, _insp, _money, _happenedTime);
				
				if(_saveSuccess)
					_newDataCount ++;
			}
			else{// edit
				// The in-memory record is updated before the write, so case 2 of the handler hands
				// the parent the new values.
				_editRecord.setAccountId(_accountId);
				_editRecord.setCategoryParent(_parentCategory);
				_editRecord.setCategoryParentName(_parentCategoryName);
				_editRecord.setCategory(_category);
				_editRecord.setCategoryName(_categoryName);
				_editRecord.setMatter(_matter);
				_editRecord.setInSp(_insp);
				_editRecord.setMoney(_money);
				_editRecord.setHappenedTime(_happenedTime);
				_editRecord.setAccountName(_accountName);
				_saveSuccess = Business.editAccountList(RecordPanel.this, 
						_editRecord.getRecordId(), 
						_accountId, _accountName, 
						_parentCategory, _parentCategoryName, 
						_category, _categoryName, 
						_matter, _insp, _money, _happenedTime);
			}
		}
	};
	
	/**
	 * Called when the worker finishes. It always stops the animation, then acts on _saveToDo only
	 * for message 1 with a successful save; a failed save only frees the panel for another try.
	 */
	private Handler SaveDataCompleted = new Handler(){
		public void handleMessage(Message msg) {
			_parent.startLeafLoopAnim(false);
			switch(msg.what){
				case 1:
					if(_saveSuccess){
						switch(_saveToDo){
							case 0: _parent.closeAccountList();_saving = false;break;
							// Reset sets spend mode, so the spend tab is refocused to match it.
							case 1: resetControlsData();_btnSpend.setFocused(true);_btnIncome.setFocused(false);_saving = false;break;
							case 2: _parent.updateRecord(_editRecord);_saving = false;break;
							default:_saving = false;break;
						}
					}
					else
						_saving = false;
					break;
				default:
					_saving = false;
					break;
			}		
		}
	};
	
	/**
	 * Ignores every click while the parent is animating, while the panel is not open, or while a
	 * save is running.
	 */
	private View.OnClickListener OnButtonClicked=new View.OnClickListener(){
		public void onClick(View v) {
			if(_parent.isStartingAnim()){
				return;
			}
			
			if(!_parent.isOpenRecordPanel()){
				return;
			}
			
			if(_saving){
				return;
			}
			
			switch(v.getId())
			{
			case R.id.btnSpend:
			case R.id.btnIncome:
			// The edit tab only moves focus; the spend or income mode stays as loaded from the
			// record.
			case R.id.btnEdit:
				if(v.getId() == R.id.btnSpend){
					_currentSpendInput = true;
					_txtSpendCategory.setVisibility(View.VISIBLE);
					_txtIncomeCategory.setVisibility(View.GONE);
				}
				else if(v.getId() == R.id.btnIncome){
					_currentSpendInput = false;
					_txtSpendCategory.setVisibility(View.GONE);
					_txtIncomeCategory.setVisibility(View.VISIBLE);
				}
				_btnSpend.setFocused(v.getId() == R.id.btnSpend);
				_btnIncome.setFocused(v.getId() == R.id.btnIncome);
				_btnEdit.setFocused(v.getId() == R.id.btnEdit);
				break;
			case R.id.btnMoney:
				showNumKeyboard(_txtMoney); break;
			case R.id.btnDate:
				showDatePicker(_txtDate); break;
			case R.id.btnTime:
				showTimePicker(_txtTime); break;
			case R.id.btnAccount:
				showAccountPicker(_txtAccount); break;
			case R.id.btnSpendCategory:
				showCategoryPicker(_txtSpendCategory, DictType.Spend); break;
			case R.id.btnIncomeCategory:
				showCategoryPicker(_txtIncomeCategory, DictType.Income); break;
			case R.id.btnSave:
			case R.id.btnSaveContinue:
				// Example: Save in edit mode gives 2, Save in add mode gives 0, Save and continue
				// gives 1; the latter is shown only in add mode.
				_saveToDo = (v.getId() == R.id.btnSaveContinue ? 1 : (_edit ? 2 : 0));
				appendAccountList();
				break;
			case R.id.btnCancelEdit:
				_parent.closeAccountList();
				break;
			}
		}
	};
	
	/**
	 * Validates the amount, snapshots the form, starts the background save and the parent's
	 * animation, then blocks further saves.
	 */
	private void appendAccountList(){
		if(_saving){
			return;
		}

		// After a reset the amount is "0.0", so saving without entering an amount shows the toast
		// and stops.
		if(Double.parseDouble(_txtMoney.getText()) <= 0){
			ActivityUtil.toastShortMessage(this, "请输入" + (_currentSpendInput ? "支出" : "收入" )+ "金额");
			return;
		}
		_accountId = _txtAccount.getTag1();
		_accountName = _txtAccount.getText();
		// Category codes and names come from whichever box matches the current mode, using the tag
		// layout set on load and reset.
		_parentCategory = (_currentSpendInput ? _txtSpendCategory : _txtIncomeCategory).getTag1();
		_parentCategoryName = (_currentSpendInput ? _txtSpendCategory : _txtIncomeCategory).getTag3();
		_category = (_currentSpendInput ? _txtSpendCategory : _txtIncomeCategory).getTag2();
		_categoryName = (_currentSpendInput ? _txtSpendCategory : _txtIncomeCategory).getText();
		_matter = "";
		_insp = (_currentSpendInput ? InSp.Spend : InSp.Income);
		_money = AppUtil.getDouble(Double.parseDouble(_txtMoney.getText()), 2);
		// Example: time box 08:30 and seconds text :15 give the date text, a space and 08:30:15.
		_happenedTime = _txtDate.getText() + " " + _txtTime.getText() + _secondsText;
		(new BackgroundWorker(SaveData, SaveDataCompleted)).runWorkerAsync(this, null);
		_parent.startLeafLoopAnim(true);
		// Cleared on every path of SaveDataCompleted, whether the save succeeds or fails.
		_saving = true;
	}
}
