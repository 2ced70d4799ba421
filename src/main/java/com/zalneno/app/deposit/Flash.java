/*
 * Shows a splash screen with a spinning loading control, then opens MainAct. onCreate rejects any
 * screen other than 480×800 or 480×854, then either asks for the account password through
 * NumKeyboard with request 123 or goes straight to initData. onActivityResult calls initData only
 * when the returned input matches the stored password. initData either jumps to MainAct or runs
 * Init in a BackgroundWorker; Init prepares the dictionary database, fonts and cache, then posts a
 * fade of the loading control whose end opens MainAct and closes the splash.
 */
package com.zalneno.app.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

import com.zalneno.app.deposit.base.BaseActivity;
import com.zalneno.app.deposit.controls.LoadingControl;
import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.SQLHelper;
import com.zalneno.app.deposit.util.ActivityUtil;
import com.zalneno.app.deposit.util.AppContext;
import com.zalneno.app.deposit.util.ExceptionHandler;
import com.zalneno.app.util.BackgroundWorker;
import com.zalneno.app.util.DoWorkHandler;
import com.zalneno.app.util.SQLiteUtil;
import com.zalneno.app.util.ScreenHelper;

import java.io.IOException;

public class Flash extends BaseActivity {
	
	private String _pwd;
	private LoadingControl _loading;
	private boolean _isSupportDensity = true;
	/**
	 * Created with the activity on the main thread, so Runnables that Init posts to it run where
	 * views may be touched.
	 */
	private Handler _handler = new Handler();
	/**
	 * Work handed to BackgroundWorker; on its success path it ends by posting the fade, and only
	 * that fade leads on to MainAct.
	 */
	private DoWorkHandler Init = new DoWorkHandler() {
		
		@Override
		public void onDoing() {
			try {
				//检查数据库
				if(!SQLiteUtil.existsDictDb()){
					SQLiteUtil.initLocalDb(Flash.this);
				}else{
					// Each of the three ids is counted and inserted only when its count is 0, so
					// running this on every start adds each row at most once.
					String sqlScript = "SELECT COUNT(DictId) FROM Sys_Dict WHERE DictId = ?";
					//检查数据字典是否有新加的值
					int eCount = Integer.parseInt(SQLHelper.getFieldValue(Flash.this, sqlScript, new String[]{"kzjdzs"}));
					if(eCount == 0){
						//检查酒店住宿数据
						SQLHelper.executeSQL(Flash.this, "INSERT INTO Sys_Dict VALUES ('kzjdzs','kzylxx',1,0,'6','酒店住宿');");
					}
					eCount = Integer.parseInt(SQLHelper.getFieldValue(Flash.this, sqlScript, new String[]{"kzlcjp"}));
					if(eCount == 0){
						//检查列车机票
						SQLHelper.executeSQL(Flash.this, "INSERT INTO Sys_Dict VALUES ('kzlcjp','kzmrjb',1,0,'8','列车机票');");
					}
					eCount = Integer.parseInt(SQLHelper.getFieldValue(Flash.this, sqlScript, new String[]{"kzclby"}));
					if(eCount == 0){
						//检查车辆保养
						SQLHelper.executeSQL(Flash.this, "INSERT INTO Sys_Dict VALUES ('kzclby','kzmrjb',1,0,'9','车辆保养');");
					}
				}
				//设置全局字体
				AppContext.setNumberTypeface(Flash.this,"fonts/number.ttf");
				AppContext.setLetterTypeface(Flash.this,"fonts/letter.ttf");
				//初始化缓存数据
				Business.initCacheData(Flash.this);
				// Holds the splash an extra half second after the work before the fade begins.
				Thread.sleep(500);
				//跨线程更新UI
				_handler.post(new Runnable() {
					
					@Override
					public void run() {
						//启动动画
						ActivityUtil.startAlphaAnimation(Flash.this, _loading,
								1.0f, 0.0f, 1500, AnimListener);
					}
				});
			} catch (IOException e) {
				// Handed to InitCompleted as a failed init.
				throw new RuntimeException(e);
			} catch (InterruptedException e) {
			}
		}
	};
	/**
	 * Fires when the 1.5-second fade of the loading control ends; finishing here means Back from
	 * MainAct does not return to the splash.
	 */
	private Animation.AnimationListener AnimListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			ActivityUtil.showActivity(Flash.this, new Intent(Flash.this, MainAct.class));
			Flash.this.finish();
		}
	};
	/**
	 * Result handler given to BackgroundWorker; messages other than 2 are ignored, leaving success
	 * to the fade posted by Init.
	 */
	private Handler InitCompleted = new Handler(){
		@Override
		public void handleMessage(Message m) {
			// 2: the init failed, so the fade never starts; the splash says so and closes.
			switch(m.what){
			case 2:
				ActivityUtil.toastMessage(Flash.this, "数据初始化失败");
				finish();
				break;
			}
		}
	};
	 
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExceptionHandler.getInstance().init(this);
		ActivityUtil.setScreen(this,false,false);
		
		setContentView(R.layout.flash);
		_loading = (LoadingControl) findViewById(R.id.loading);
		_loading.startRotate(true);
		//判断屏幕是否符合分辨率
		int screenHeight = ScreenHelper.getScreenHeightPixel(this);
		// Only 480-pixel-wide screens of height 800 or 854 pass, e.g. 480×800 gives true, while
		// 720×1280 gives false and the splash closes after a toast.
		_isSupportDensity = (ScreenHelper.getScreenWidthPixel(this) == 480 && 
							(screenHeight == 800 || screenHeight == 854));
		if(!_isSupportDensity){
			ActivityUtil.toastMessage(this, "抱歉,暂不支持该分辨率("+String.valueOf(ScreenHelper.getScreenWidthPixel(this))+"*"+String.valueOf(ScreenHelper.getScreenHeightPixel(this))+")");
			finish();
		}else{
			//需要输入密码
			_pwd = AppContext.getAccountPwd(this);
			// An empty stored password skips the prompt. Otherwise NumKeyboard runs in text
			// password mode and compares against _pwd itself, closing after three wrong tries;
			// request code 123 routes its answer to onActivityResult.
			if(!_pwd.equals("")){
				Intent intent = new Intent(this, NumKeyboard.class);
				intent.putExtra("Number", "请输入当前账簿密码");
				intent.putExtra("IsPassword", true);
				intent.putExtra("IsCharInput", true);
				intent.putExtra("NeedConfirm", false);
				intent.putExtra("IsComparing", true);
				intent.putExtra("ComparingStr", _pwd);
				intent.putExtra("ComparingText", "密码错误,请重新输入");
				startActivityForResult(intent, 123);
			}else{
				//初始化数据
				initData();
			}
		}
	}
    
    private void initData(){
    	// When the splash is turned off, the init work is skipped entirely and MainAct opens at
    	// once.
    	if(!AppContext.showFlash(this)){
    		ActivityUtil.showActivity(this,new Intent(this,MainAct.class));
			finish();
    	}else{
			//开启后台工作线程
			new BackgroundWorker(Init,InitCompleted).runWorkerAsync(this, null);		
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch(requestCode){
    	// Result 1 carries InputNumber from NumKeyboard's OK; any other code, including the one
    	// left when the keyboard closes through its cancel key or Back, closes the splash.
    	case 123:
    		switch(resultCode){
    		case 1:
    			String inputValue = data.getExtras().getString("InputNumber");
    			// An empty answer, which NumKeyboard sends when the value equals its prompt text,
    			// closes the splash instead of being compared.
    			if(inputValue.equals("")){
    				finish();
    				return;
    			}
    			// Checked again here even though NumKeyboard already compared it; only a match
    			// starts initData.
    			if(inputValue.equals(_pwd)){
    				initData();
    			}else{
    				finish();
    			}
    			break;
    		default:
    			finish();
    			break;
    		}
    		break;
    	}
    }
}
