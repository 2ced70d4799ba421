/*
 * Full-screen keypad that edits either an amount or a short text and returns it to the caller with
 * result code 1 in the InputNumber extra. onCreate reads the caller's flags and starting text from
 * the intent, loadViews wires every key to OnButtonClicked, and that listener builds the next
 * value from _factValue and the pressed key, then shows it plain or masked. The display button
 * doubles as backspace: a tap deletes one character, and holding it repeats the delete through a
 * Timer and _handler. OK can also compare against a given string, allowing three tries, or require
 * the value to be typed twice.
 */
package com.zalneno.app.deposit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.util.ActivityUtil;
import com.zalneno.app.deposit.util.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 数字键盘
 */
public class NumKeyboard extends Activity {
	
	private ImageButtonEx _btnNumber,_btnOne,_btnTwo,_btnThree,_btnFour,_btnFive,_btnSix,_btnSeven,_btnEight,_btnNine,_btnZero,
	_btnDecimal,_btnOk;
	
	/**
	 * Set once from the intent extras in onCreate and read by every key press.
	 */
	private boolean _isCharInput = false,_isPwd = false,_needConfirm = false,_isComparing = false;
	
	/**
	 * 登陆判断的密码串
	 */
	private String _passwordString,_secondInput,_factValue,_orgText,_currentText,_confirmText,_comparingStr,_comparingText;

	/**
	 * Counts wrong OK presses in comparing mode; the third one closes the keyboard without a
	 * result.
	 */
	private int _errorCount = 0;
	
	/**
	 * 是否为输入字符触发的第一次点击
	 */
	private boolean _isFirstClick = true,_isYeasPhone = true,_isSeasonsPhone = true;
	
	/**
	 * Created on each press of the display button and cancelled on release, cancel or destroy.
	 */
	private Timer _timer;
	
	private View.OnTouchListener OnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 按下
				_timer = new Timer(true);
				// After 200 ms, then every 50 ms while held, asks _handler to delete one
				// character; the TimerTask runs off the main thread, so the delete goes through
				// the handler instead of happening here.
				_timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						_handler.sendMessage(msg);
					}
				}, 200, 50);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// 抬起
				_timer.cancel();
			}
			// Returning false leaves the event to the button, so a short tap still reaches
			// OnButtonClicked and deletes one character there.
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		// A display button still held when the page closes stops deleting.
		if (_timer != null)
			_timer.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the main thread, where backspaceNumber may change the display.
	 */
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				backspaceNumber();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.numkeyboard);
		String number = getIntent().getExtras().getString("Number");
		_isYeasPhone = AppContext.getIMEI(this).equals("000000000000001");
		_isSeasonsPhone = AppContext.getIMEI(this).equals("000000000000002");
		_isCharInput = getIntent().getExtras().getBoolean("IsCharInput");
		_isPwd = getIntent().getExtras().getBoolean("IsPassword");
		_needConfirm = getIntent().getExtras().getBoolean("NeedConfirm");
		_confirmText = getIntent().getExtras().getString("ConfirmText");
		_isComparing = getIntent().getExtras().getBoolean("IsComparing");
		_comparingStr = getIntent().getExtras().getString("ComparingStr");
		_comparingText = getIntent().getExtras().getString("ComparingText");
		
		// When the IMEI matches, the masked display uses these strings' characters in place of
		// '*'; otherwise _passwordString stays null and '*' is used.
		if(_isYeasPhone)
			_passwordString = "MaskOne1";
		else if(_isSeasonsPhone)
			_passwordString = "MaskTwo2";
		
		loadViews();
		
		if(!_isCharInput){
			// Amounts with a zero fraction are shown without it, e.g. "12.0" becomes "12".
			if(number.contains(".") && Double.parseDouble(number.split("\\.")[1]) == 0)
				number = number.replace(".0", "");
			_factValue = number;
			_btnNumber.setText(_factValue);
		}else{
			// In text mode Number is a prompt, not a value: it is shown, _factValue starts empty,
			// and the prompt is kept so an untouched display can be detected.
			_factValue = "";
			_currentText = _orgText = number;
			_btnNumber.setText(number);
		}
	}
	
	/**
	 * Gives the ten digit keys a random order of the digits 0–9, each used once; a draw already in
	 * aryAdd is redrawn until an unused digit comes up.
	 */
	private void resetKeyNumber(){
		List<Integer> aryAdd = new ArrayList<Integer>();
		Random rd = new Random();
		for(int i=0;i<=9;i++){
			int newN = rd.nextInt(10);
			while(aryAdd.contains(newN)){ 	newN = rd.nextInt(10); }
			ImageButtonEx btn = null;
			switch (i) {
			case 0:	btn = _btnOne;break;
			case 1:	btn = _btnTwo;break;
			case 2:	btn = _btnThree;break;
			case 3:	btn = _btnFour;break;
			case 4:	btn = _btnFive;break;
			case 5:	btn = _btnSix;break;
			case 6:	btn = _btnSeven;break;
			case 7:	btn = _btnEight;break;
			case 8:	btn = _btnNine;break;
			case 9:	btn = _btnZero;break;
			}
			btn.setText(String.valueOf(newN));
			aryAdd.add(newN);
		}
	}
	
	private void loadViews(){
		_btnNumber = (ImageButtonEx) findViewById(R.id.btnNumber);
		_btnOne = (ImageButtonEx) findViewById(R.id.btnOne);
		_btnTwo = (ImageButtonEx) findViewById(R.id.btnTwo);
		_btnThree = (ImageButtonEx) findViewById(R.id.btnThree);
		_btnFour = (ImageButtonEx) findViewById(R.id.btnFour);
		_btnFive = (ImageButtonEx) findViewById(R.id.btnFive);
		_btnSix = (ImageButtonEx) findViewById(R.id.btnSix);
		_btnSeven = (ImageButtonEx) findViewById(R.id.btnSeven);
		_btnEight = (ImageButtonEx) findViewById(R.id.btnEight);
		_btnNine = (ImageButtonEx) findViewById(R.id.btnNine);
		_btnZero = (ImageButtonEx) findViewById(R.id.btnZero);
		_btnDecimal = (ImageButtonEx) findViewById(R.id.btnDecimal);
		_btnOk = (ImageButtonEx) findViewById(R.id.btnOK);
		
		//密码模式下需要随机键盘数字
		if(_isPwd && AppContext.getPwdMode(this)){
			resetKeyNumber();
		}
		
		// Text mode turns the decimal key into a cancel key, which OnButtonClicked handles.
		_btnNumber.setTextSize(_isCharInput ? "16dp" : "20dp");
		if(_isCharInput){
			_btnDecimal.setTextSize("18dp");
			_btnDecimal.setText("取消");
		}
		_btnNumber.setOnClickListener(OnButtonClicked);
		_btnOne.setOnClickListener(OnButtonClicked);
		_btnTwo.setOnClickListener(OnButtonClicked);
		_btnThree.setOnClickListener(OnButtonClicked);
		_btnFour.setOnClickListener(OnButtonClicked);
		_btnFive.setOnClickListener(OnButtonClicked);
		_btnSix.setOnClickListener(OnButtonClicked);
		_btnSeven.setOnClickListener(OnButtonClicked);
		_btnEight.setOnClickListener(OnButtonClicked);
		_btnNine.setOnClickListener(OnButtonClicked);
		_btnZero.setOnClickListener(OnButtonClicked);
		_btnDecimal.setOnClickListener(OnButtonClicked);
		_btnOk.setOnClickListener(OnButtonClicked);

		// The display button also gets OnTouch, which gives it repeating delete while held.
		_btnNumber.setOtherTouchListener(OnTouch);
	}
	
	private View.OnClickListener OnButtonClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String no = _factValue;

			//第一次点击时判断是字符输入还是金额输入(字符输入直接为空,金额输入为"0")
			if(_isFirstClick && v.getId() != R.id.btnOK){
				no = !_isCharInput ? "0" : "";
				_isFirstClick = false;
			}
			String newNo = no;

			switch(v.getId()){
			case R.id.btnNumber:
				backspaceNumber();
				return;
			case R.id.btnOne:
			case R.id.btnTwo:	
			case R.id.btnThree:	
			case R.id.btnFour:	
			case R.id.btnFive:	
			case R.id.btnSix:	
			case R.id.btnSeven:	
			case R.id.btnEight:	
			case R.id.btnNine:
				// Amounts keep one decimal place: with "3.5", a further digit is ignored.
				if (no.contains(".")) {
					String[] datas = no.split("\\.");
					if (datas.length == 2 && datas[1].length() >= 1 && !_isCharInput)
						return;
				}
				if(!no.equals("")){
					// In an amount a bare zero is replaced: "0" then 5 gives "5", but "0." then 5
					// gives "0.5". Text keeps every digit typed.
					if (Double.parseDouble(no) == 0.0 && !no.contains(".") && !_isCharInput) {
						newNo = ((ImageButtonEx)v).getText();
					} else {
						newNo = no + ((ImageButtonEx)v).getText();
					}
				}else{
					newNo = ((ImageButtonEx)v).getText();
				}
				break;
			case R.id.btnDecimal:
				// In text mode this is the cancel key: it closes without setResult, so the caller
				// gets a cancelled result.
				if(_isCharInput){
					finish();
					return;
				}
				// A second point is ignored; "0" gives "0." and "12" gives "12.".
				if(!no.contains("."))	newNo = no + ".";
				break;
			case R.id.btnZero:	
				if(no.contains(".")){
					String[] datas = no.split("\\.");
					if(datas.length == 2 && datas[1].length() >= 1 && !_isCharInput)
						return;
				}
				if(!no.equals("")){
					// A bare zero amount stays "0" instead of becoming "00".
					if (Double.parseDouble(no) == 0.0 && !no.contains(".") && !_isCharInput) {
						newNo = no;
					} else {
						newNo = no + ((ImageButtonEx)v).getText();
					}
				}else{
					newNo = ((ImageButtonEx)v).getText();
				}
				break;
			case R.id.btnOK:
				// OK is ignored while only a prompt is shown.
				if(_isPwd && _btnNumber.getText().equals(_currentText) || 
					_isCharInput && no.equals(_currentText))
					return;
				// A mismatch shows the error prompt and the next key starts over; the input is not
				// returned.
				if(_isComparing && !no.equals(_comparingStr)){
					_errorCount ++;
					if(_errorCount >= 3){
						finish();
						return;
					}
					_btnNumber.setText(_currentText = _comparingText);
					_isFirstClick = true;
					return;
				}
				//判断二次确认
				if(_needConfirm){
					//第一次输入
					if(_secondInput == null){
						// The first OK in confirm mode stores the value and asks for it again with
						// _confirmText; a later OK must equal it, or both entries are dropped and
						// the original prompt returns.
						_secondInput = no;
						_factValue = "";
						_btnNumber.setText(_currentText = _confirmText);
						_isFirstClick = true;
						return;
					}else if(!no.equals(_secondInput)){
						//判断两次输入是否一致
						ActivityUtil.toastMessage(NumKeyboard.this, "两次输入不匹配,请重新输入");
						_btnNumber.setText(_currentText = _orgText);
						_secondInput = null;
						_isFirstClick = true;
						return;
					}
				}
				Intent intent = new Intent();
				if(_isCharInput){
					// Text equal to the starting prompt returns as empty; amounts go through
					// Double, so "5" returns as "5.0".
					no = no.equals(_orgText) ? "" : no;
				}else{
					no = String.valueOf(Double.parseDouble(no));
				}
				intent.putExtra("InputNumber", no);
				setResult(1,intent);
				finish();
				break;
			}
			// Amounts reaching 9999999 are clamped to 9999999, and text reaching 9 characters is
			// refused, so text holds at most 8 characters and stays within the 8-character mask
			// strings.
			if((!_isCharInput && Double.parseDouble(newNo) >= 9999999.0) ||
					(_isCharInput && newNo.length() >= 9)){	//超出上限
				if(!_isCharInput){
					_factValue = "9999999";
					_btnNumber.setText("9999999");
				}
				return;
			}
			if(_isPwd){
				//设置密码模式
				String pwd = "";
				// One mask character per typed character keeps the display as long as _factValue,
				// which backspaceNumber relies on when it trims both by the same amount.
				for(int i=0;i<newNo.length();i++){
					pwd += _passwordString != null ? 
							_passwordString.charAt(i) : "*";
				}
				_btnNumber.setText(pwd);
			}else{
				_btnNumber.setText(newNo);
			}
			_factValue = newNo;
		}
	};
	
	/**
	 * At one character, or while a prompt is shown, this clears to "0" for amounts or restores the
	 * prompt for text, with nothing typed. A restored prompt makes the next key start fresh.
	 */
	private void backspaceNumber(){
		String no = _factValue;
		if(no.length() <= 1 || _btnNumber.getText().equals(_currentText)){
			_factValue = "";
			_btnNumber.setText(!_isCharInput ? "0" : _currentText);
			_isFirstClick = _btnNumber.getText().equals(_currentText);
		}else{
			_factValue = no.substring(0,no.length() - 1);
			// The display is cut to the new value's length, which also drops the last mask
			// character when masked.
			_btnNumber.setText(_btnNumber.getText().substring(0,no.length() - 1));
		}
		// Keeps the amount value at the "0" shown, so OK after clearing returns 0.0 instead of
		// parsing an empty string, which would throw.
		_factValue = _factValue.equals("") && !_isCharInput ? "0" : _factValue;
	}
}
