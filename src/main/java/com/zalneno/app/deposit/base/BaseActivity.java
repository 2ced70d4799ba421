/*
 * Base for screens that open picker activities for a TextBox and copy the chosen value back into
 * it. Each show method stores the target box, sets the busy flag and starts a picker with its own
 * request code (1 number, 2 date, 3 time, 4 category, 5 account). onActivityResult matches that
 * code, writes the returned extras into the stored box when the result code is 1, and clears the
 * flag in every case. Only one box is remembered, so the flag holds off a second picker until the
 * first returns.
 */
package com.zalneno.app.deposit.base;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalneno.app.deposit.AccountPicker;
import com.zalneno.app.deposit.CategoryPicker;
import com.zalneno.app.deposit.DatePicker;
import com.zalneno.app.deposit.NumKeyboard;
import com.zalneno.app.deposit.TimePicker;
import com.zalneno.app.deposit.controls.TextBox;
import com.zalneno.app.deposit.util.ActivityUtil;

public class BaseActivity extends ActivityGroup{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setIME(BaseActivity.this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to ActivityUtil.backToPrev instead of the default handling; since true is
		// returned for every key, each event is reported as consumed, even those passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityUtil.backToPrev(this);
        }
		else{
			super.onKeyDown(keyCode, event);
		}
        return true;
    }
	private TextBox _currentText;
	/**
	 * True from the moment a picker is started until its result arrives, so _currentText cannot be
	 * replaced while a picker is open.
	 */
	private boolean _isShowingPicker = false;
	
	public boolean isShowingPicker(){
		return _isShowingPicker;
	}
	
	protected void showNumKeyboard(TextBox txt){
		if(!_isShowingPicker){
			_currentText = txt;
			Intent intent = new Intent(this, NumKeyboard.class);
			intent.putExtra("Number", txt.getText());
			_isShowingPicker = true;
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is the only one that writes back; any other result code just falls through
		// to clearing the flag below.
		switch (requestCode) {
		case 1:
			switch(resultCode){
			case 1:
				_currentText.setText(data.getExtras().getString("InputNumber"));
	    		break;
			}
			break;
		case 2:
			switch(resultCode){
			case 1:
				_currentText.setText(data.getExtras().getString("InputDate"));
	    		break;
			}
			break;
		case 3:
			switch(resultCode){
			case 1:
				_currentText.setText(data.getExtras().getString("InputTime"));
	    		break;
			}
			break;
		case 4:
			switch(resultCode){
			case 1:
				// Category results fill three tags and the text: tag1 parent id, tag3 parent name,
				// tag2 category id, text category name.
				_currentText.setTag1(data.getExtras().getString("InputCategoryParent"));
				_currentText.setTag3(data.getExtras().getString("InputCategoryParentName"));
				_currentText.setTag2(data.getExtras().getString("InputCategory"));
				_currentText.setText(data.getExtras().getString("InputCategoryName"));
	    		break;
			}
			break;
		case 5:
			switch(resultCode){
			case 1:
				_currentText.setTag1(data.getExtras().getString("InputAccount"));
				_currentText.setText(data.getExtras().getString("InputAccountName"));
	    		break;
			}
		default:
			break;
		}
		_isShowingPicker = false;
	}
	
	protected void showDatePicker(TextBox txt){
		if(!_isShowingPicker){
			_currentText = txt;
			String time = txt.getText();
			Intent intent = new Intent(this, DatePicker.class);
			// The text must be three hyphen-separated integers (year, month, day); anything else
			// makes split or parseInt throw before the flag is set.
			intent.putExtra("Year", Integer.parseInt(time.split("\\-")[0]));
			intent.putExtra("Month", Integer.parseInt(time.split("\\-")[1]));
			intent.putExtra("Day", Integer.parseInt(time.split("\\-")[2]));
			_isShowingPicker = true;
			startActivityForResult(intent, 2);
		}
	}
	
	protected void showTimePicker(TextBox txt){
		if(!_isShowingPicker){
			_currentText = txt;
			String time = txt.getText();
			Intent intent = new Intent(this, TimePicker.class);
			// Text such as "9:30" gives Hour 9 and Minute 30; without a colon the second index is
			// out of range.
			intent.putExtra("Hour", Integer.parseInt(time.split("\\:")[0]));
			intent.putExtra("Minute", Integer.parseInt(time.split("\\:")[1]));
			_isShowingPicker = true;
			startActivityForResult(intent, 3);
		}
	}
	
	protected void showCategoryPicker(TextBox txt, int dictType){
		if(!_isShowingPicker){
			_currentText = txt;
			Intent intent = new Intent(this, CategoryPicker.class);
			intent.putExtra("CategoryParent", txt.getTag1());
			intent.putExtra("Category", txt.getTag2());
			intent.putExtra("DictType", dictType);
			_isShowingPicker = true;
			startActivityForResult(intent, 4);
		}
	}
	
	protected void showAccountPicker(TextBox txt){
		if(!_isShowingPicker){
			_currentText = txt;
			Intent intent = new Intent(this, AccountPicker.class);
			intent.putExtra("AccountId", txt.getTag1());
			_isShowingPicker = true;
			startActivityForResult(intent, 5);
		}
	}
}
