/*
 * Account settings screen built on EditBase. It loads the personal accounts into _dataList, and on
 * save a BackgroundWorker applies each row's pending add, update or delete through Business before
 * the completion handler closes the screen. _isSaving is set when the worker starts and cleared by
 * the handler, and it blocks both the function button and Back in between.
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

public class EditAccount extends EditBase {

	/**
	 * 编辑界面操作按钮被点击后执行的操作
	 */
	private View.OnClickListener OnButtonClicked = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btnFunction:
				if (!_isSaving) {
					// The left part of the split button saves; the other part discards edits and
					// goes back with RESULT_CANCELED.
					if (_btnFunction.IsClickedLeft()) {
						_isSaving = true;
						BackgroundWorker worker = new BackgroundWorker(
								SaveData, SaveDataCompleted);
						worker.runWorkerAsync(EditAccount.this, "正在保存数据");
					} else {
						EditAccount.this.setResult(RESULT_CANCELED);
						ActivityUtil.backToPrev(EditAccount.this);
					}
				}
				break;
			}
		}
	};

	/**
	 * 后台工作线程保存数据时执行的操作
	 */
	private DoWorkHandler SaveData = new DoWorkHandler() {
		@Override
		public void onDoing() {
			boolean changed = false;
			for (int i = 0; i < _dataList.size(); i++) {
				BaseData bd = _dataList.get(i);
				// 1：新增，2：修改，3：删除
				switch (bd.getState()) {
				// State 0, which initData gives to every row it loads, matches no case, so
				// untouched rows cause no writes.
				case 1:
					changed = true;
					newAccount(bd.getId(), bd.getSid(), bd.getName());
					break;
				case 2:
					changed = true;
					save(bd.getName(), bd.getSid(), bd.getId());
					break;
				case 3:
					changed = true;
					delete(bd.getId());
					break;
				}
			}
			// The default account is reset even when nothing changed, but the cache is rebuilt
			// only when at least one row was written.
			Business.resetDefAccount(EditAccount.this,
					AppContext.getDefaultAccount(EditAccount.this));
			if (changed)
				Business.initCacheData(EditAccount.this);
		}
	};

	/**
	 * 保存数据完成时所被执行的操作
	 */
	private Handler SaveDataCompleted = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			_isSaving = false;
			// 1：成功，2：失败
			switch (msg.what) {
			case 1:
				EditAccount.this.setResult(1);
				ActivityUtil.backToPrev(EditAccount.this);
				break;
			// What 2 leaves the screen open with RESULT_CANCELED as the pending result. _isSaving
			// is already cleared, so the button works again.
			case 2:
				EditAccount.this.setResult(RESULT_CANCELED);
				break;
			}
		}
	};

	/**
	 * 初始化界面元素
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate() so the base setup runs with it in place; _btnFunction
		// and _txtTitle are used only after the base call.
		_hideViews = new int[] { R.id.btnChildren };

		super.onCreate(savedInstanceState);

		_btnFunction.setOnClickListener(OnButtonClicked);
		_txtTitle.setText("账户设置");
	}

	/**
	 * 处理硬件按键的返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; while saving it is ignored rather than leaving mid-save. Other
		// keys get the system's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!_isSaving) {
				this.setResult(RESULT_CANCELED);
				ActivityUtil.backToPrev(EditAccount.this);
			}
		} else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	/**
	 * 加载列表数据
	 */
	@Override
	protected void initData() {
		_dataList = new ArrayList<BaseData>();

		List<KeyValuePair> source = Business.getSPNPersonalAccounts();

		for (int i = 0; i < source.size(); i++) {
			KeyValuePair kvp = source.get(i);
			BaseData bd = new BaseData();
			bd.setId(kvp.getKey());
			bd.setName(kvp.getValue());
			// The sort id is the one-based position in the returned list, so the first account
			// gets 1.
			bd.setSid(i + 1);
			bd.setDefault(kvp.getKey().equals(
					AppContext.getDefaultAccount(EditAccount.this)));
			bd.setState(0);
			_dataList.add(bd);
		}
	}

	/**
	 * 新增数据时保存操作
	 * 
	 * @param name
	 */
	private boolean newAccount(String id, int sid, String name) {
		return Business.newAccount(EditAccount.this, id, sid, name);
	}

	/**
	 * The argument order differs from newAccount: name comes first and id last, as
	 * Business.updateAccount takes them.
	 */
	private boolean save(String name, int sid, String id) {
		return Business.updateAccount(EditAccount.this, name, sid, id);
	}

	private boolean delete(String id) {
		return Business.deleteAccount(EditAccount.this, id);
	}

	@Override
	protected boolean setDefault(String id) {
		return AppContext.setDefaultAccount(this, id);
	}

}
