/*
 * Shows the app's preferences as an expandable list of five groups and reacts to taps on its rows.
 * bindSettings builds parallel lists of group titles and SettingPair rows, and OnChildClicked
 * dispatches on the group and child positions of those rows, so both must keep the same order.
 * Toggle rows flip a stored flag and repaint the tapped row at once. Editor rows open another
 * activity and finish in onActivityResult. Backup, restore and dictionary reset run through
 * BackgroundWorker and report to a Handler. The tapped row's pair and views are kept in fields so
 * these later callbacks can repaint it, and _needToRefresh becomes the result code (1 or 0)
 * returned when the screen is left.
 */
package com.zalneno.app.deposit;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.app.deposit.base.BaseActivity;
import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.DictType;
import com.zalneno.app.deposit.db.SQLHelper;
import com.zalneno.app.deposit.db.SettingPair;
import com.zalneno.app.deposit.util.ActivityUtil;
import com.zalneno.app.deposit.util.AppContext;
import com.zalneno.app.util.BackgroundWorker;
import com.zalneno.app.util.DoWorkHandler;
import com.zalneno.app.util.MessageBox;
import com.zalneno.app.util.SQLiteUtil;

import java.util.ArrayList;
import java.util.List;

public class Settings extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// Views must be looked up first, because bindSettings sets the adapter on _lstSettings.
		loadViews();
		bindSettings();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Result 1 means a restore, a dictionary reset or a subject switch happened during
			// this visit; otherwise 0. The back button handler sends the same code.
			setResult(_needToRefresh ? 1 : 0);
			ActivityUtil.backToPrev(Settings.this);
		} else {
			return super.onKeyDown(keyCode, event);
		}

		// Back is consumed; other keys get the system's handling.
		return true;
	}

	private ExpandableListView _lstSettings;
	private ImageButtonEx _btnBack;
	/**
	 * Created on the first bind and kept; later binds only hand it new lists.
	 */
	private SettingsAdapter _settingsAdapter;

	private void loadViews() {
		_lstSettings = (ExpandableListView) findViewById(R.id.lstSettings);

		_btnBack = (ImageButtonEx) findViewById(R.id.btnBack);
		_btnBack.setOnClickListener(OnButtonClicked);
		_lstSettings.setOnChildClickListener(OnChildClicked);
	}

	/**
	 * Set by RestoreDB, InitDict and an accepted subject switch, and never cleared, so once true
	 * the result stays 1 for the rest of this activity.
	 */
	private boolean _needToRefresh = false;

	private View.OnClickListener OnButtonClicked = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				setResult(_needToRefresh ? 1 : 0);
				ActivityUtil.backToPrev(Settings.this);
				break;
			}
		}
	};

	/**
	 * Index i of settings holds the rows of categorys[i]. Values are read fresh from AppContext
	 * and Business on each call. These positions are what onChildClick switches on: group 0
	 * toggles, group 1 category editors, group 2 book settings, group 3 backup tasks, and group 4
	 * info rows, which have no tap action.
	 */
	private void bindSettings() {
		List<String> categorys = new ArrayList<String>();
		List<List<SettingPair>> settings = new ArrayList<List<SettingPair>>();

		categorys.add("程序相关");

		List<SettingPair> setting = new ArrayList<SettingPair>();

		setting.add(new SettingPair("启动闪屏", AppContext.showFlash(Settings.this) ? "已启用"
				: "已禁用", "启动程序时呈现闪屏界面"));
		setting.add(new SettingPair("过渡动画", AppContext.showAnim(this) ? "已启用"
				: "已禁用", "切换界面时呈现动画特效"));
		setting.add(new SettingPair("记账提醒", AppContext.remind(this) ? "已启用"
				: "已禁用", "超过1天没有记账时发出提示"));

		settings.add(setting);

		categorys.add("记账设置");

		setting = new ArrayList<SettingPair>();
		setting.add(new SettingPair("账户分类", Business.getAccountName(this,
				AppContext.getDefaultAccount(this)), "编辑账户类别/设置默认账户"));
		setting.add(new SettingPair("支出分类", Business.getSpendCategoryName(this,
				AppContext.getDefaultSpendCategory(this)), "编辑支出类别/设置默认支出"));
		setting.add(new SettingPair("收入分类", Business.getIncomeCategoryName(this,
				AppContext.getDefaultIncomeCategory(this)), "编辑收入类别/设置默认收入"));

		settings.add(setting);

		categorys.add("账簿设置");

		setting = new ArrayList<SettingPair>();
		setting.add(new SettingPair("账套切换", Business.getSubjectName(this,
				AppContext.getDefaultSubject(this)), "编辑账套/切换记账账套"));
		// Protection counts as on whenever a non-empty password is stored; there is no separate
		// flag for it.
		setting.add(new SettingPair("密码保护",
				!AppContext.getAccountPwd(this).equals("") ? "已启用" : "已禁用",
				"进入程序需进行身份验证"));
		setting.add(new SettingPair("键盘乱序",
				AppContext.getPwdMode(this) ? "已启用" : "已禁用", "键入密码时随机调整数字次序"));

		settings.add(setting);

		categorys.add("数据备份还原");

		setting = new ArrayList<SettingPair>();
		// These rows carry no state, so their value text is empty.
		setting.add(new SettingPair("数据备份", "", "将账簿数据备份到SD卡"));
		setting.add(new SettingPair("数据还原", "", "从SD卡还原账簿数据"));
		setting.add(new SettingPair("数据初始化", "", "初始化收支分类数据"));

		settings.add(setting);

		categorys.add("其它");

		setting = new ArrayList<SettingPair>();
		setting.add(new SettingPair("使用帮助", "", "请参阅主屏小部件「记账助手」"));
		setting.add(new SettingPair("微博地址", "", "http://weibo.com/sampleapps"));
		setting.add(new SettingPair("Home Page", "", "http://www.sampleapps.example"));
		// If the package version cannot be read, the version row is left out and this group has
		// three rows.
		try {
			setting.add(new SettingPair("版本信息", "", "Ver:"
					+ AppContext.getVersionName(this) + "　Auth:Sample"));
		} catch (PackageManager.NameNotFoundException e) {
		}

		settings.add(setting);

		// The first call creates the adapter and expands every group; a later call passes the new
		// lists to the existing adapter instead.
		if (_settingsAdapter == null) {
			_settingsAdapter = new SettingsAdapter(this, categorys, settings);
			_lstSettings.setAdapter(_settingsAdapter);

			for (int i = 0; i < _settingsAdapter.getGroupCount(); i++)
				_lstSettings.expandGroup(i);
		} else {
			_settingsAdapter.resetParentAndChildren(categorys, settings);
		}
	}

	/**
	 * Captured on each tap and used afterwards by onActivityResult and BackupDBCompleted to
	 * repaint that row; they always refer to the most recently tapped row.
	 */
	private SettingPair _currentSP;
	private TextView _txtValue;
	private ImageView _imgChecked;
	/**
	 * Stops a second editor from opening before the first returns; onActivityResult clears it on
	 * entry.
	 */
	private boolean _isShowingPicker = false;

	// defaults before opening an editor, restored when the editor is cancelled
	private String _orgDefaultAccount;
	private String _orgDefaultParent;
	private String _orgDefaultChild;
	private String _orgDefaultSubject;

	private ExpandableListView.OnChildClickListener OnChildClicked = new ExpandableListView.OnChildClickListener() {

		@SuppressWarnings("deprecation")
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// Taps are ignored while a backup, restore or reset is running; each completion
			// handler clears _isRunningSth.
			if (_isRunningSth)
				return false;

			_txtValue = (TextView) v.findViewById(R.id.txtValue);
			_imgChecked = (ImageView) v.findViewById(R.id.imgChecked);
			_currentSP = (SettingPair) _settingsAdapter.getChild(groupPosition,
					childPosition);

			Intent intAccount;
			Intent intEditCategory;
			Intent intSubject;

			switch (groupPosition) {
			case 0:
				// 程序相关
				switch (childPosition) {
				case 0:
					// 启动闪屏
					if (!AppContext.getAccountPwd(Settings.this).equals("")) {
						ActivityUtil
								.toastMessage(Settings.this, "您已设置账簿密码,无法禁用闪屏界面");
						_currentSP.setValue("已启用");
						_txtValue.setText("已启用");
						_txtValue.setTextColor(Color.rgb(48, 97, 0));
						_imgChecked.setImageResource(R.drawable.tick);

						break;
					}

					boolean active = AppContext.showFlash(Settings.this);

					// Inverts the flag. Every toggle below follows the same pattern: store the new
					// value, then repaint the row green (48,97,0) with a tick when on, or grey
					// (148,148,148) with a cross when off.
					active = active ? false : true;

					AppContext.setShowFlash(Settings.this, active);

					_currentSP.setValue(active ? "已启用" : "已禁用");
					_txtValue.setText(active ? "已启用" : "已禁用");
					_txtValue.setTextColor(active ? Color.rgb(48, 97, 0)
							: Color.rgb(148, 148, 148));
					_imgChecked.setImageResource(active ? R.drawable.tick
							: R.drawable.cross);
					break;
				case 1:
					active = AppContext.showAnim(Settings.this);
					active = active ? false : true;

					AppContext.setShowAnim(Settings.this, active);

					_currentSP.setValue(active ? "已启用" : "已禁用");
					_txtValue.setText(active ? "已启用" : "已禁用");
					_txtValue.setTextColor(active ? Color.rgb(48, 97, 0)
							: Color.rgb(148, 148, 148));
					_imgChecked.setImageResource(active ? R.drawable.tick
							: R.drawable.cross);
					break;
				case 2:
					active = AppContext.remind(Settings.this);
					active = active ? false : true;

					AppContext.setRemind(Settings.this, active);

					_currentSP.setValue(active ? "已启用" : "已禁用");
					_txtValue.setText(active ? "已启用" : "已禁用");
					_txtValue.setTextColor(active ? Color.rgb(48, 97, 0)
							: Color.rgb(148, 148, 148));
					_imgChecked.setImageResource(active ? R.drawable.tick
							: R.drawable.cross);
					break;
				}
				break;
			case 1:
				// 记账设置
				switch (childPosition) {
				case 0:
					// 账户分类
					if (!_isShowingPicker) {
						intAccount = new Intent(Settings.this,
								EditAccount.class);
						_isShowingPicker = true;
						// Saves the current default so that a cancelled edit (result 0 for request
						// 12) can put it back.
						_orgDefaultAccount = AppContext
								.getDefaultAccount(Settings.this);
						ActivityUtil.showActivityForResult(Settings.this,
								intAccount, 12, true);
					}
					break;
				case 1:
				case 2:
					if (!_isShowingPicker) {
						intEditCategory = new Intent(Settings.this,
								EditCategory.class);
						// Child 1 edits spend categories under request 13 and child 2 edits income
						// categories under 14. Both the parent and child defaults are saved and
						// also passed to the editor.
						intEditCategory.putExtra("DictType",
								childPosition == 1 ? DictType.Spend
										: DictType.Income);
						_isShowingPicker = true;
						_orgDefaultParent = childPosition == 1 ? AppContext
								.getDefaultSpendCategoryParent(Settings.this)
								: AppContext
										.getDefaultIncomeCategoryParent(Settings.this);
						_orgDefaultChild = childPosition == 1 ? AppContext
								.getDefaultSpendCategory(Settings.this)
								: AppContext
										.getDefaultIncomeCategory(Settings.this);
						intEditCategory.putExtra("OrgParent", _orgDefaultParent);
						intEditCategory.putExtra("OrgChild", _orgDefaultChild);

						ActivityUtil.showActivityForResult(Settings.this,
								intEditCategory, childPosition == 1 ? 13 : 14,
								true);
					}
					break;
				}
				break;
			case 2:
				// 账簿设置
				switch (childPosition) {
				case 0:
					// 账套切换
					if (!_isShowingPicker) {
						intSubject = new Intent(Settings.this,
								EditSubject.class);
						_isShowingPicker = true;
						// Restored if request 15 returns result 0.
						_orgDefaultSubject = AppContext
								.getDefaultSubject(Settings.this);
						ActivityUtil.showActivityForResult(Settings.this,
								intSubject, 15, true);
					}
					break;
				case 1:
					// 密码保护
					if (!_isShowingPicker) {
						// With an empty stored password, this tap sets one and the keyboard asks
						// for it twice. Otherwise the keyboard asks for the current password and
						// receives it for comparison, and a correct entry turns protection off.
						String cpwd = AppContext.getAccountPwd(Settings.this);

						Intent intent = new Intent(Settings.this,
								NumKeyboard.class);
						intent.putExtra("Number",
								cpwd.equals("") ? "请输入新的账簿密码" : "请输入当前账簿密码");
						intent.putExtra("IsPassword", true);
						intent.putExtra("IsCharInput", true);
						intent.putExtra("NeedConfirm", cpwd.equals(""));
						intent.putExtra("ConfirmText", "请再次确认账簿密码");

						if (!cpwd.equals("")) {
							intent.putExtra("IsComparing", true);
							intent.putExtra("ComparingStr", cpwd);
							intent.putExtra("ComparingText", "密码错误,请重新输入");
						}

						// Request 123 is handled at the end of onActivityResult.
						startActivityForResult(intent, 123);
					}
					break;
				case 2:
					// 乱序键位
					boolean active = AppContext.getPwdMode(Settings.this);
					active = active ? false : true;

					AppContext.setPwdMode(Settings.this, active);

					_currentSP.setValue(active ? "已启用" : "已禁用");
					_txtValue.setText(active ? "已启用" : "已禁用");
					_txtValue.setTextColor(active ? Color.rgb(48, 97, 0)
							: Color.rgb(148, 148, 148));
					_imgChecked.setImageResource(active ? R.drawable.tick
							: R.drawable.cross);
					break;
				}
				break;
			case 3:
				// 数据备份还原
				switch (childPosition) {
				case 0:
					// An existing backup needs an overwrite confirmation first; without one, the
					// backup starts at once.
					boolean hasbak = SQLiteUtil.hasBackup();

					if (hasbak) {
						MessageBox.Show(Settings.this, "请确认", "将覆盖上一次备份数据,是否继续?",
								null, MessageBox.MessageBoxButtons.OKCancle,
								dialogListner1);
					} else {
						backUpData();
					}

					break;
				case 1:
					// Restore needs an existing backup; otherwise only a toast is shown.
					boolean hasBackup = SQLiteUtil.hasBackup();

					if (hasBackup) {
						MessageBox.Show(Settings.this, "请确认", "确认还原上次备份数据?",
								null, MessageBox.MessageBoxButtons.OKCancle,
								dialogListner);
					} else {
						ActivityUtil.toastMessage(Settings.this, "没有找到备份文件");
					}

					break;
				case 2:
					MessageBox.Show(Settings.this, "请确认", "确认初始化分类数据?",
							null, MessageBox.MessageBoxButtons.OKCancle,
							dialogListner2);
					break;
				}
				break;
			}

			return false;
		}
	};

	private DialogInterface.OnClickListener dialogListner1 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

			// Only the positive button acts; cancelling leaves everything as it was.
			if (whichButton == DialogInterface.BUTTON_POSITIVE) {
				backUpData();
			}
		}
	};

	private DialogInterface.OnClickListener dialogListner = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

			if (whichButton == DialogInterface.BUTTON_POSITIVE) {

				// The flag is reset before the run so a success from an earlier run is not
				// reported; _isRunningSth blocks row taps until RestoreDBCompleted clears it.
				_restoreSuccess = false;
				_isRunningSth = true;
				BackgroundWorker workerRestore = new BackgroundWorker(
						RestoreDB, RestoreDBCompleted);
				workerRestore.runWorkerAsync(Settings.this, "正在还原数据");
			}
		}
	};

	private DialogInterface.OnClickListener dialogListner2 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

			if (whichButton == DialogInterface.BUTTON_POSITIVE) {
				_isRunningSth = true;
				BackgroundWorker workerInit = new BackgroundWorker(InitDict,
						InitDictCompleted);
				workerInit.runWorkerAsync(Settings.this, "正在初始化分类数据");

			}
		}
	};

	/**
	 * True from the start of a worker until its completion handler runs.
	 */
	private boolean _isRunningSth = false;
	private boolean _backupSuccess = false;

	/**
	 * Compacts the database before copying it, then records whether the copy worked for
	 * BackupDBCompleted to read.
	 */
	private DoWorkHandler BackupDB = new DoWorkHandler() {

		@Override
		public void onDoing() {
			SQLHelper.vacuum(Settings.this);
			_backupSuccess = SQLiteUtil.backup(Settings.this);
		}
	};

	private Handler BackupDBCompleted = new Handler() {

		@Override
		public void handleMessage(Message m) {
			_isRunningSth = false;

			// For message what 1, the result depends on the success flag. What 2 is reported as a
			// failure without reading the flag.
			switch (m.what) {
			case 1:
				if (_backupSuccess) {
					// Repaints the row saved at the tap, which is the backup row that started this
					// run.
					_currentSP.setValue("已备份");
					_txtValue.setText("已备份");
					_txtValue.setTextColor(Color.rgb(48, 97, 0));
					_imgChecked.setImageResource(R.drawable.backup);

					ActivityUtil.toastMessage(Settings.this, "成功备份数据");
				} else {
					ActivityUtil.toastMessage(Settings.this, "备份数据失败,请检查SD卡");
				}

				break;
			case 2:
				ActivityUtil.toastMessage(Settings.this, "备份数据失败,请检查SD卡");
				break;
			}

		}
	};

	private boolean _restoreSuccess = false;

	private DoWorkHandler RestoreDB = new DoWorkHandler() {

		@Override
		public void onDoing() {
			// Only a successful restore marks the caller for refresh, compacts the restored
			// database and reloads cached data through Business.initCacheData.
			_restoreSuccess = SQLiteUtil.restore();

			if (_restoreSuccess) {
				_needToRefresh = true;

				SQLHelper.vacuum(Settings.this);
				Business.initCacheData(Settings.this);
			}
		}
	};

	private Handler RestoreDBCompleted = new Handler() {

		@Override
		public void handleMessage(Message m) {
			_isRunningSth = false;

			switch (m.what) {
			case 1:
				if (_restoreSuccess) {
					ActivityUtil.toastMessage(Settings.this, "成功还原数据");
				} else {
					ActivityUtil.toastMessage(Settings.this, "还原数据时发生错误");
				}

				break;
			case 2:
				ActivityUtil.toastMessage(Settings.this, "还原数据时发生错误");
				break;
			}

		}
	};

	private boolean _initSuccess = false;

	private DoWorkHandler InitDict = new DoWorkHandler() {

		@Override
		public void onDoing() {
			// As with restore, only a successful reset sets _needToRefresh, compacts the database
			// and reloads cached data.
			_initSuccess = Business.resetDict(Settings.this);

			if (_initSuccess) {
				_needToRefresh = true;

				SQLHelper.vacuum(Settings.this);
				Business.initCacheData(Settings.this);
			}
		}
	};

	private Handler InitDictCompleted = new Handler() {

		@Override
		public void handleMessage(Message m) {
			_isRunningSth = false;

			switch (m.what) {
			case 1:
				if (_initSuccess) {
					ActivityUtil.toastMessage(Settings.this, "已将分类数据初始化");
				} else {
					ActivityUtil.toastMessage(Settings.this, "初始化数据失败");
				}

				break;
			case 2:
				ActivityUtil.toastMessage(Settings.this, "初始化数据失败");
				break;
			}

		}
	};

	/**
	 * Shared by the direct path and the overwrite confirmation. It resets the success flag and
	 * blocks taps before the worker starts.
	 */
	private void backUpData() {
		_backupSuccess = false;
		_isRunningSth = true;

		BackgroundWorker workerBackup = new BackgroundWorker(BackupDB,
				BackupDBCompleted);
		workerBackup.runWorkerAsync(Settings.this, "正在备份数据");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared first for every request code, so any returning activity allows the next editor
		// to open.
		_isShowingPicker = false;

		switch (requestCode) {
		// Result 1 accepts the editor's new default and shows its name. Result 0 restores the
		// default saved before opening, because the editor may have changed it. Any other code
		// changes nothing.
		case 12:
			switch (resultCode) {
			case 1:
				String newAccountName = Business.getAccountName(Settings.this,
						AppContext.getDefaultAccount(Settings.this));
				_currentSP.setValue(newAccountName);
				_txtValue.setText(newAccountName);
				break;
			case 0:
				AppContext.setDefaultAccount(Settings.this, _orgDefaultAccount);
				break;
			}
			break;
		case 13:
		case 14:
			// 13 is spend and 14 is income. Only result 0 counts as a cancel here; any other
			// result shows the new default's name.
			boolean isSetIncome = requestCode == 14;

			switch (resultCode) {
			case 0:
				if (isSetIncome) {
					AppContext.setDefaultIncomeCategoryParent(Settings.this,
							_orgDefaultParent);
					AppContext.setDefaultIncomeCategory(Settings.this,
							_orgDefaultChild);
				} else {
					AppContext.setDefaultSpendCategoryParent(Settings.this,
							_orgDefaultParent);
					AppContext.setDefaultSpendCategory(Settings.this,
							_orgDefaultChild);
				}
				break;
			default:

				String newCategoryName;

				if (isSetIncome) {
					newCategoryName = Business
							.getIncomeCategoryName(
									Settings.this,
									AppContext.getDefaultIncomeCategory(Settings.this));
				} else {
					newCategoryName = Business
							.getSpendCategoryName(
									Settings.this,
									AppContext.getDefaultSpendCategory(Settings.this));
				}

				_currentSP.setValue(newCategoryName);
				_txtValue.setText(newCategoryName);
				break;
			}
			break;
		case 15:
			switch (resultCode) {
			case 1:
				// Switching books marks the caller for refresh.
				_needToRefresh = true;

				String newSubjectName = Business.getSubjectName(Settings.this,
						AppContext.getDefaultSubject(Settings.this));
				_currentSP.setValue(newSubjectName);
				_txtValue.setText(newSubjectName);
				break;
			case 0:
				AppContext.setDefaultSubject(Settings.this, _orgDefaultSubject);
				break;
			}
			break;
		case 123:
			switch (resultCode) {
			case 1:
				// Only result 1 is handled, and data must then carry InputNumber. An empty input
				// changes nothing.
				String input = data.getExtras().getString("InputNumber");

				if (!input.equals("")) {
					// The typed digits are stored as they are, leading zeros included, as the
					// launch keypad compares the typed text.
					String number = input;
					String cpwd = AppContext.getAccountPwd(Settings.this);

					// With an existing password, IsComparing was sent to the keyboard. This check
					// repeats the comparison on the typed value and leaves the password
					// unchanged on a mismatch.
					if (!cpwd.equals("") && !number.equals(cpwd)) {
						ActivityUtil.toastMessage(Settings.this, "密码错误,无法关闭密码保护");
						break;
					}

					// With no password before, the typed one is stored, which turns protection on.
					// With a password before, it is cleared, which turns protection off.
					if (cpwd.equals(""))
						AppContext.setAccountPwd(Settings.this, number);
					else
						AppContext.setAccountPwd(Settings.this, "");

					((SettingPair) _settingsAdapter.getChild(0, 0))
							.setValue("已启用");
					// In both cases the splash is forced on, both in storage and in group 0's
					// first pair, in line with the rule at the splash toggle.
					AppContext.setShowFlash(Settings.this, true);

					// cpwd still holds the value from before the change, so empty means protection
					// was just turned on. Example: no password, the user types 1234, 1234 is
					// stored, and the row shows 已启用 in green with a tick.
					_currentSP.setValue(cpwd.equals("") ? "已启用" : "已禁用");
					_txtValue.setText(cpwd.equals("") ? "已启用" : "已禁用");
					_txtValue.setTextColor(cpwd.equals("") ? Color.rgb(48, 97, 0)
							: Color.rgb(148, 148, 148));
					_imgChecked.setImageResource(cpwd.equals("") ? R.drawable.tick
							: R.drawable.cross);
				}

				break;
			}

			break;
		}
	}
}
