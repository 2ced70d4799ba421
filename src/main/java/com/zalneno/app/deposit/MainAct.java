/*
 * Runs the main screen: a summary of spending, income and assets, a budget progress bar with a
 * spinning leaf, a paged list of account records, and a record panel that slides in from the left.
 * refreshData starts a background list load; its completion handler rebuilds the row maps and
 * adapter and then runs statAccountList, whose handler fills the summary texts and the progress
 * bar. The panel's position is the left margin of _layRecord, which rests at _orgRecordPanelLeft
 * when closed and at 0 when open. Dragging, the toolbar, the back key and RecordPanel calls all
 * move it through showRecordPanel, and animListener commits each move and reloads new or edited
 * records. The flags _loading, _isStartingAnim and _isOpenedRecordPanel are shared by all handlers
 * to block input while work or animation is under way.
 */
package com.zalneno.app.deposit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalneno.app.deposit.base.BaseActivity;
import com.zalneno.app.deposit.controls.ProgressBar;
import com.zalneno.app.deposit.controls.ProgressBarListener;
import com.zalneno.app.deposit.controls.ToolBarButton;
import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.entities.AccountRecord;
import com.zalneno.app.deposit.util.ActivityUtil;
import com.zalneno.app.deposit.util.AppContext;
import com.zalneno.app.deposit.util.AppUtil;
import com.zalneno.app.util.BackgroundWorker;
import com.zalneno.app.util.DoWorkHandler;
import com.zalneno.app.util.MessageBox;
import com.zalneno.app.util.SQLiteUtil;
import com.zalneno.app.util.ScreenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainAct extends BaseActivity {

	private TextView _txtTodaySpend;
	private TextView _txtWeekSpend;
	private TextView _txtMonthSpend;
	private TextView _txtDayAverage;
	private TextView _txtBudgetAverage;
	private TextView _txtSuggestAverage;
	private TextView _txtMonthIncome;
	private TextView _txtAssets;
	private TextView _txtIndebtedMoney;
	private TextView _txtTitle;
	private TextView _txtSuggest;

	/**
	 * Counts back presses for the double-press exit; a 3 second timer puts it back to 0.
	 */
	private int _exitCount = 0;
	private TableLayout _tblStat;
	private LinearLayout _layRecord;
	private LinearLayout _layShowRecord;

	private ToolBarButton _btnNew;
	private ToolBarButton _btnHistory;
	private ToolBarButton _btnReport;
	private ToolBarButton _btnSettings;
	private ToolBarButton _btnExit;
	private ListView _lstWater;
	/**
	 * Raw screen X at ACTION_DOWN; each drag offset is measured from it.
	 */
	private float _orgX;
	/**
	 * Pages loaded so far, starting at 1; a normal load fetches rowsPerPage * this many rows.
	 */
	private int _currentPageIndex = 1;
	/**
	 * Index just past the last visible row, written by onScroll and read when scrolling stops.
	 */
	private int _visibleCount;
	private WaterAdapter _dataAdapter;
	private boolean _reachLastPage = false;
	/**
	 * Written on the worker thread by DeleteData and read on the UI thread by DeleteDataCompleted.
	 */
	private boolean _deleteSuccess;	
	/**
	 * Summary values from Business.getIndexStat. Indexes 0 to 8 go to the text views in field
	 * order, index 9 is "-" when no budget is set, and 10 and 11 are the progress bar's max and
	 * current.
	 */
	private String[] _statValues;
	/**
	 * AccountRecord objects in display order; _listData holds one row map per record at the same
	 * position, so removals and inserts must touch both.
	 */
	private List<Object> _allAccountListData;
	private List<Map<String, Object>> _listData; 
	private AccountRecord _currentRecord;
	private AccountRecord _updateRecord;
	/**
	 * Position of _currentRecord in both lists, used to remove or replace its row.
	 */
	private int _currentRecordIndex;
	private boolean _isUpdateRecord = false;
	private boolean _savedReload = false;
	private boolean _isClickedItem = false;
	private boolean _isStartingAnim = false;
	/**
	 * True until the first list load completes; that load does one-time setup, and showRecordPanel
	 * ignores calls while it is true.
	 */
	private boolean _isFirstEnter = true;
	private boolean _loading;
	private boolean _loadDataSuccess;
	
	private FrameLayout _layRecordPanel;
	/**
	 * Panel margin at rest: 0 when open, _orgRecordPanelLeft when closed. Drags are measured from
	 * it.
	 */
	private float _currentLeft;
	/**
	 * Negative closed margin: 55dp minus screen width, so a 55dp strip stays on screen. Example: a
	 * 480px wide screen at density 1.5 gives 82.5 - 480 = -397.5.
	 */
	private float _orgRecordPanelLeft;
	private RecordPanel _recordPanel;
	private View _viewRecordPanel;
	private boolean _beginMove = false;
	private boolean _isOpenedRecordPanel = false;
	private LinearLayout _layEmpty1;
	private LinearLayout _layEmpty2;
	private ProgressBar _prgBudget;
    private ImageView _imgLeaf;
    /**
     * Half the leaf's layout width and height, used as the pivot so the leaf turns about its
     * centre.
     */
    private int _leafHalfWidth;
    private int _leafHalfHeight;
    /**
     * True while the progress bar animates to a new value; resetProgress skips new values until
     * progressBarListener clears it.
     */
    private boolean _changingPrg = false;
	
    private String _settings;
    /**
     * Last value passed to the bar; a lower new value makes the leaf turn the other way.
     */
    private double _currentPrgValue = 0;
    /**
     * Text colours by role: index 0 for plain text, 1 for income, assets and the suggested limit,
     * 2 for spending and debt.
     */
    private int[] _colors = { 0xFF282828, 0xFF005D7F, 0xFFB82103 };
    private Timer _tmrClear;
    private boolean _continueLoopLeafAnim = false;
    /**
     * Number of records the panel reported as saved when it closed; used as the row limit of the
     * next saved reload, then set back to 0.
     */
    private int _newDataCount;
    /**
     * Target state of the running panel animation, read by animListener when it ends.
     */
    private boolean _showOrHide;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		loadViews();

		// The leaf's size comes from its layout params, so the pivot matches the size given in the
		// layout.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) _imgLeaf
				.getLayoutParams();
		_leafHalfWidth = param.width / 2;
		_leafHalfHeight = param.height / 2;

		refreshData();
	}
	
	/**
	 * Moves the bar to a new max and current and turns the leaf by 7.2 degrees per 10 units of the
	 * returned duration; for example a duration of 500 gives 360 degrees. Nothing changes while an
	 * earlier bar animation is still running.
	 */
	private void resetProgress(double max, double current) {

		if (!_changingPrg) {

			float duration = (float) _prgBudget.resetMaxAndCurrent(max, current,
					progressBarListener);

			float toDegress = duration / 10 * 7.2f;

			if (_currentPrgValue > current) {
				toDegress = -toDegress;
			}

			// Set before the zero check, so the flag stays set until the bar's listener reports
			// the end.
			_changingPrg = true;

			if (toDegress != 0) {
				// Clears the loop flag so the spinning leaf does not start another turn over this
				// one.
				startLeafLoopAnim(false);

				ActivityUtil.startRotateAnimation(this, _imgLeaf, 0, toDegress,
						_leafHalfWidth, _leafHalfHeight, (int) duration, null);
			}
			_currentPrgValue = current;
		}
	}

	/**
	 * When a turn ends while _continueLoopLeafAnim is still set, starts a further one-second full
	 * turn without a listener.
	 */
	private Animation.AnimationListener leafLoopAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			if (_continueLoopLeafAnim) {
				ActivityUtil.startRotateAnimation(MainAct.this, _imgLeaf, 0,
						360, _leafHalfWidth, _leafHalfHeight, 1000,
						null);
			}
		}
	};

	private ProgressBarListener progressBarListener = new ProgressBarListener() {

		@Override
		public void isFinish() {

			_changingPrg = false;
		}
	};
	
	/**
	 * Spins the leaf while background work runs. Passing true starts a one-second turn; passing
	 * false only clears the flag, so the turn under way still finishes.
	 */
	public void startLeafLoopAnim(boolean start) {

		if (start) {

			_continueLoopLeafAnim = true;

			ActivityUtil.startRotateAnimation(this, _imgLeaf, 0, 360,
					_leafHalfWidth, _leafHalfHeight, 1000, leafLoopAnimListener);
		} else {
			_continueLoopLeafAnim = false;
		}
	}

	private void loadViews() {
		
		_txtTodaySpend = (TextView) findViewById(R.id.txtTodaySpend);
		_txtWeekSpend = (TextView) findViewById(R.id.txtWeekSpend);
		_txtMonthSpend = (TextView) findViewById(R.id.txtMonthSpend);
		_txtDayAverage = (TextView) findViewById(R.id.txtDayAverage);
		_txtBudgetAverage = (TextView) findViewById(R.id.txtBudgetAverage);
		_txtSuggestAverage = (TextView) findViewById(R.id.txtSuggestAverage);
		_txtMonthIncome = (TextView) findViewById(R.id.txtMonthIncome);
		_txtAssets = (TextView) findViewById(R.id.txtAssets);
		_txtIndebtedMoney = (TextView) findViewById(R.id.txtIndebtedMoney);
		_tblStat = (TableLayout) findViewById(R.id.tblStat);
		_txtTitle = (TextView) findViewById(R.id.txtTitle);
		_txtSuggest = (TextView) findViewById(R.id.txtSuggest);

		_txtSuggest.setTypeface(AppContext.getNumberTypeface(this));
		_txtTodaySpend.setTypeface(AppContext.getNumberTypeface(this));
		_txtWeekSpend.setTypeface(AppContext.getNumberTypeface(this));
		_txtMonthSpend.setTypeface(AppContext.getNumberTypeface(this));
		_txtDayAverage.setTypeface(AppContext.getNumberTypeface(this));
		_txtBudgetAverage.setTypeface(AppContext.getNumberTypeface(this));
		_txtSuggestAverage.setTypeface(AppContext.getNumberTypeface(this));
		_txtMonthIncome.setTypeface(AppContext.getNumberTypeface(this));
		_txtAssets.setTypeface(AppContext.getNumberTypeface(this));
		_txtIndebtedMoney.setTypeface(AppContext.getNumberTypeface(this));		

		_btnNew = (ToolBarButton) findViewById(R.id.btnNew);
		_btnHistory = (ToolBarButton) findViewById(R.id.btnHistory);
		_btnReport = (ToolBarButton) findViewById(R.id.btnReport);
		_btnSettings = (ToolBarButton) findViewById(R.id.btnSettings);
		_btnExit = (ToolBarButton) findViewById(R.id.btnExit);
		_lstWater = (ListView) findViewById(R.id.lstWater);

		_prgBudget = (ProgressBar) findViewById(R.id.prgBudget);
		// Three messages for the bar; which one it shows, and how {per} is filled, is up to
		// ProgressBar.
		_prgBudget.setTextGroup(new String[] { "设定每月预算计划",
				"本月已超支,请尽量节约用钱", "本月预算剩余：{per}" });

		_imgLeaf = (ImageView) findViewById(R.id.imgLeaf);

		_layEmpty1 = (LinearLayout) findViewById(R.id.layEmpty1);
		_layEmpty2 = (LinearLayout) findViewById(R.id.layEmpty2);
		_layShowRecord = (LinearLayout) findViewById(R.id.layShowRecord);
		_layRecord = (LinearLayout) findViewById(R.id.layRecord);
		_layRecord.setVisibility(LinearLayout.VISIBLE);

		_layRecordPanel = (FrameLayout) findViewById(R.id.layRecordPanel);

		// The panel is as wide as the screen and is pushed left by the closed margin, leaving only
		// the 55dp handle visible.
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) _layRecord.getLayoutParams();
		param.width = ScreenHelper.getScreenWidthPixel(this);
		_orgRecordPanelLeft = ScreenHelper.dipToPx(this, 55) - ScreenHelper
				.getScreenWidthPixel(this);		
		_currentLeft = _orgRecordPanelLeft;

		param.leftMargin = (int) _currentLeft;

		_layRecord.setLayoutParams(param);		

		_lstWater.setOnItemClickListener(OnItemClicked);
		_lstWater.setOnScrollListener(ListScrollListener);

		_tblStat.setOnClickListener(OnButtonClicked);
		_txtSuggest.setOnClickListener(OnButtonClicked);
		_prgBudget.setOnClickListener(OnButtonClicked);
		_layEmpty1.setOnClickListener(OnButtonClicked);
		_layEmpty2.setOnClickListener(OnButtonClicked);
		
		_btnNew.setOnClickListener(OnButtonClicked);
		_btnHistory.setOnClickListener(OnButtonClicked);
		_btnReport.setOnClickListener(OnButtonClicked);
		_btnSettings.setOnClickListener(OnButtonClicked);
		_btnExit.setOnClickListener(OnButtonClicked);
		
		_layShowRecord.setOnTouchListener(TouchRecordListener);
		
		// RecordPanel runs as an embedded activity; its decor view is added to the frame, and the
		// instance is fetched so this screen can call newRecord, editRecord and initData on it.
		_viewRecordPanel = getLocalActivityManager().startActivity("RecordPanel",
                new Intent(this, RecordPanel.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		
		_layRecordPanel.addView(_viewRecordPanel);
		_recordPanel = (RecordPanel)getLocalActivityManager().getActivity("RecordPanel");
	}

	/**
	 * Drag handle for the panel. DOWN records the start point and primes a new record if the panel
	 * is closed; MOVE follows the finger; UP either toggles the panel or snaps it to an end.
	 */
	private View.OnTouchListener TouchRecordListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			// Touches are swallowed while a slide animation runs, so the margin is not changed
			// under it.
			if (_isStartingAnim) {
				return true;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				_orgX = event.getRawX();
				_beginMove = true;
				
				if (!_isOpenedRecordPanel) {
					_recordPanel.newRecord();
				}

				return true;

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) _layRecord
						.getLayoutParams();

				// A move of 30 px or more, or of at most 1 px, which counts as a tap, toggles the
				// panel fully. Opening translates by -leftMargin to reach 0, and closing by
				// _orgRecordPanelLeft - leftMargin.
				if (Math.abs(param.leftMargin - _currentLeft) >= 30
						|| Math.abs(param.leftMargin - _currentLeft) <= 1) {
					showRecordPanel(!_isOpenedRecordPanel, !_isOpenedRecordPanel ? -param.leftMargin
							: _orgRecordPanelLeft - param.leftMargin);
					return true;
				}

				_currentLeft = param.leftMargin;
				
				// Already resting at an end, so only the open state is recorded and no animation
				// runs.
				if (_currentLeft == 0 || _currentLeft == _orgRecordPanelLeft) {
					_isOpenedRecordPanel = _currentLeft == 0;
					return false;
				}

				// Small drags snap to the nearer end. From closed at -397.5, a 20 px drag leaves
				// -377.5, below -397.5 / 1.5 = -265, so the panel slides back by -20. When open,
				// staying at or above -132.5 keeps it open.
				if (!_isOpenedRecordPanel) {
					boolean showOrHide = _currentLeft >= _orgRecordPanelLeft / 1.5;
					showRecordPanel(showOrHide, showOrHide ? -_currentLeft : _orgRecordPanelLeft - _currentLeft);
				} else {
					boolean showOrHide = _currentLeft >= _orgRecordPanelLeft / 3;
					showRecordPanel(showOrHide, showOrHide ? -_currentLeft : _orgRecordPanelLeft - _currentLeft);
				}

				return false;

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				if (_beginMove) {

					// The new margin is the finger's offset plus the rest margin, clamped between
					// the closed margin and 0.
					float newLeft = event.getRawX() - _orgX + _currentLeft;

					if (newLeft > 0) {
						newLeft = 0;
					} else if (newLeft < _orgRecordPanelLeft) {
						newLeft = _orgRecordPanelLeft;
					}

					FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) _layRecord
							.getLayoutParams();
					param.leftMargin = (int) newLeft;
					_layRecord.setLayoutParams(param);					
				}
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Runs on a worker thread and only fetches the summary values; the UI is updated in
	 * IndexStatCompleted.
	 */
	private DoWorkHandler IndexStat = new DoWorkHandler() {

		@Override
		public void onDoing() {

			_statValues = Business.getIndexStat(MainAct.this);
		}
	};

	private Handler IndexStatCompleted = new Handler() {

		public void handleMessage(Message msg) {

			// Cleared for any result, so a failed summary load does not leave list clicks blocked.
			_loading = false;

			switch (msg.what) {
			case 1:

				if (_statValues != null) {

					_txtTodaySpend.setText(_statValues[0]);
					_txtWeekSpend.setText(_statValues[1]);
					_txtMonthSpend.setText(_statValues[2]);
					_txtDayAverage.setText(_statValues[3]);
					_txtBudgetAverage.setText(_statValues[4]);
					_txtSuggestAverage.setText(_statValues[5]);
					_txtMonthIncome.setText(_statValues[6]);

					_txtAssets.setText(_statValues[7]);
					_txtIndebtedMoney.setText(_statValues[8]);

					_txtTitle.setText("「"
							+ Business.getSubjectName(MainAct.this,
									AppContext.getDefaultSubject(MainAct.this))
							+ "」收支概况");

					// With records present, builds one styled summary sentence; each appendText
					// call returns the offset where the next piece starts. A value of "0" switches
					// to wording for nothing spent or earned.
					if (_allAccountListData.size() > 0) {

						int begin = 0;

						SpannableStringBuilder ssb = new SpannableStringBuilder();

						begin = appendText(ssb, "　　今天", begin);

						if (_statValues[0].equals("0")) {
							begin = appendText(ssb, "没有花钱", begin);
						} else {
							begin = appendText(ssb, "花了 ", begin);
							begin = appendText(ssb, _statValues[0], _colors[2],
									begin);
						}

						begin = appendText(ssb, ",", begin);
						begin = appendText(ssb, "本周", begin);

						if (_statValues[1].equals("0")) {
							begin = appendText(ssb, "没有花钱", begin);
						} else {
							begin = appendText(ssb, "花了 ", begin);
							begin = appendText(ssb, _statValues[1], _colors[2],
									begin);
						}

						begin = appendText(ssb, ",", begin);
						begin = appendText(ssb, "本月", begin);

						if (_statValues[2].equals("0")) {
							begin = appendText(ssb, "也没有花钱", begin);
						} else {
							begin = appendText(ssb, "花了 ", begin);
							begin = appendText(ssb, _statValues[2], _colors[2],
									begin);
						}

						begin = appendText(ssb, ",", begin);

						if (!_statValues[3].equals("0")) {
							begin = appendText(ssb, "本月日均花 ", begin);
							begin = appendText(ssb, _statValues[3], _colors[2],
									begin);
							begin = appendText(ssb, ",", begin);
						}

						begin = appendText(ssb, "本月", begin);

						if (_statValues[6].equals("0")) {
							begin = appendText(ssb, "没有收入", begin);
						} else {
							begin = appendText(ssb, "收入 ", begin);
							begin = appendText(ssb, _statValues[6], _colors[1],
									begin);
						}

						begin = appendText(ssb, ",", begin);

						// A "-" in index 7 means no asset figure, so the debt in index 8 is shown
						// instead.
						if (!_statValues[7].equals("-")) {
							begin = appendText(ssb, "目前资产 ", begin);
							begin = appendText(ssb, _statValues[7], _colors[1],
									begin);

							begin = appendText(ssb, ",", begin);
						} else {
							begin = appendText(ssb, "目前负债 ", begin);
							begin = appendText(ssb, _statValues[8], _colors[2],
									begin);

							begin = appendText(ssb, ",", begin);
						}

						// A "-" in index 4 means no budget, so the text asks the user to set one
						// rather than giving a daily limit.
						if (!_statValues[4].equals("-")) {
							begin = appendText(ssb, "建议今日剩余支出≤ ", begin);
							begin = appendText(ssb, _statValues[5], _colors[1],
									begin);

							appendText(ssb, ".", begin);

						} else {
							appendText(ssb, "建议设定每月预算.", begin);
						}

						_txtSuggest.setPadding(0, 0, 0, 0);
						_txtSuggest.setLineSpacing(1.1f, 1.1f);
						_txtSuggest.setText(ssb);

					} else {

						_txtSuggest.setPadding(0, 10, 0, 0);
						_txtSuggest.setLineSpacing(1.5f, 1.5f);
						_txtSuggest.setText("　　该面板将显示您每天/周/月的支出、当月收入以及资产负债状况,如果您设定了每月预算,系统将会根据您的设定提供理财建议.");
					}

					// With no budget the bar is reset to 0 of 0; otherwise indexes 10 and 11 must
					// parse as numbers, or parseDouble throws.
					if (_statValues[9].equals("-")) {
						resetProgress(0, 0);
					} else {
						resetProgress(Double.parseDouble(_statValues[10]),
								Double.parseDouble(_statValues[11]));
					}
				}

				break;
			}
		}
	};

	/**
	 * Plain text: colour index 0 at 22 px.
	 */
	private int appendText(SpannableStringBuilder ssb, String text, int begin) {

		return appendText(ssb, text, _colors[0], 22, begin);
	}

	/**
	 * Highlighted value: the given colour at 30 px.
	 */
	private int appendText(SpannableStringBuilder ssb, String text, int color,
			int begin) {

		return appendText(ssb, text, color, 30, begin);
	}

	/**
	 * Returns the end offset, which is the next call's begin. Sizes are pixels: 22 for plain text
	 * and 30 for highlighted values.
	 */
	private int appendText(SpannableStringBuilder ssb, String text, int color,
			int fontSize, int begin) {

		// begin must equal the builder's length before the append for the spans to cover the new
		// text. Example: begin 5 and a 3-character text give spans over 5 to 8 and a return of 8.
		ssb.append(text);
		ssb.setSpan(new ForegroundColorSpan(color), begin, text.length()
				+ begin, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(new AbsoluteSizeSpan(fontSize), begin, text.length()
				+ begin, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return text.length() + begin;
	}

	/**
	 * Every long press on the list shows the same account-record menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		getMenuInflater().inflate(R.menu.ctxaccountlist, menu);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		// The record a tap chose holds for that menu alone, so a later long press picks its own.
		_isClickedItem = false;
	}

	/**
	 * Menu choices are ignored while the panel is open. Edit loads the record into the panel and
	 * slides it open, Refresh reloads from page 1, and Delete asks first unless a load is running.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (!_isOpenedRecordPanel) {

			// A short click has already chosen the record. A long press takes it from the menu
			// position instead. The flag only lasts for one menu, chosen from or closed.
			if (!_isClickedItem) {
				_currentRecordIndex = info.position;
				_currentRecord = (AccountRecord) _allAccountListData
						.get(info.position);
			} else {
				_isClickedItem = false;
			}

			if (_currentRecord == null) {
				return true;
			}

			switch (item.getItemId()) {

			case R.id.itmEdit:

				FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) _layRecord.getLayoutParams();

				_recordPanel.editRecord(_currentRecord);

				showRecordPanel(true, -param.leftMargin);

				break;

			case R.id.itmRefresh:

				refreshData();

				break;

			case R.id.itmDelete:

				if (!_loading) {
					MessageBox.Show(this, "请选择", "确认删除该记录?", null,
							MessageBox.MessageBoxButtons.OKCancle, confirmDialogListner);
				}

				break;
			}
		}

		return true;
	}

	/**
	 * On confirmation, deletes _currentRecord in the background, spins the leaf and blocks clicks
	 * until the delete finishes.
	 */
	private DialogInterface.OnClickListener confirmDialogListner = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {

			if (whichButton == DialogInterface.BUTTON_POSITIVE) {

				BackgroundWorker worker = new BackgroundWorker(DeleteData,
						DeleteDataCompleted);
				worker.runWorkerAsync(MainAct.this, null);

				startLeafLoopAnim(true);
				
				_loading = true;
			}
		}
	};

	/**
	 * Runs on a worker thread; _currentRecord is whatever the menu picked.
	 */
	private DoWorkHandler DeleteData = new DoWorkHandler() {

		@Override
		public void onDoing() {

			_deleteSuccess = Business.deleteAccountList(MainAct.this,
					_currentRecord.getRecordId());
		}
	};

	/**
	 * On success removes the record from both lists by object and by index, refreshes the list and
	 * recomputes the summary; a failed delete only stops the spinner.
	 */
	private Handler DeleteDataCompleted = new Handler() {

		public void handleMessage(Message msg) {

			_loading = false;
			
			startLeafLoopAnim(false);

			switch (msg.what) {
			case 1:
				if (_deleteSuccess) {
					
					_allAccountListData.remove(_currentRecord);					
					_listData.remove(_currentRecordIndex);
					
					_dataAdapter.notifyDataSetChanged();
					
					statAccountList();
				}
				break;
			}
		}
	};

	/**
	 * Resets paging and drops the records, rows and adapter, so the next completion builds a fresh
	 * adapter from page 1.
	 */
	private void refreshData() {

		_currentPageIndex = 1;
		_savedReload = false;
		_reachLastPage = false;
		_loading = false;
		_loadDataSuccess = false;
		_allAccountListData = null;
		_dataAdapter = null;
		_listData = null;
		loadAccountList();
	}
	
	/**
	 * Loads only when a saved reload is pending or more pages may exist. The loading text shows
	 * only when no rows are on screen.
	 */
	private void loadAccountList() {

		if (_savedReload || !_reachLastPage) {
			if (_listData == null) {
				ActivityUtil.setListViewText(this, _lstWater, "正在加载数据..");
			}
			_loading = true;
			BackgroundWorker worker = new BackgroundWorker(GetAccountList,
					GetAccountListCompleted);
			worker.runWorkerAsync(this, null);

			startLeafLoopAnim(true);
		}
	}

	/**
	 * Pages on demand. Example with 20 rows per page on page 1: once the visible end reaches 18
	 * and scrolling stops, page 2 is requested, which fetches 40 rows.
	 */
	public AbsListView.OnScrollListener ListScrollListener = new AbsListView.OnScrollListener() {

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			_visibleCount = firstVisibleItem + visibleItemCount;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (_visibleCount >= AppContext.getDefaultRowPerPage(MainAct.this)
					* _currentPageIndex - 2
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !_reachLastPage) {

				_currentPageIndex++;

				loadAccountList();
			}
		}
	};

	private DoWorkHandler GetAccountList = new DoWorkHandler() {

		@Override
		public void onDoing() {

			// One-time setup on the first load, skipped when AppContext.showFlash is true: it
			// creates the local database if absent, registers the two fonts and fills the Business
			// cache.
			if (_isFirstEnter && !AppContext.showFlash(MainAct.this)) {
				if (!SQLiteUtil.existsDictDb()) {
					try {
						SQLiteUtil.initLocalDb(MainAct.this);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				AppContext.setNumberTypeface(MainAct.this,
						"fonts/number.ttf");
				AppContext.setLetterTypeface(MainAct.this,
						"fonts/letter.ttf");
				
				Business.initCacheData(MainAct.this);				
			}

			// A saved reload fetches the _newDataCount newest records by creation time and puts
			// them at the top. A normal load takes every record by event time up to the end of the
			// next page, as records saved or deleted since the first page move the pages.
			List<Object> accountListData = Business.getIndexAccountList(
					MainAct.this, _savedReload ? "CreatedTime DESC"
							: "HappenedTime DESC",
					_savedReload ? _newDataCount : AppContext.getDefaultRowPerPage(MainAct.this) * _currentPageIndex,
							1);
			
			// Zeroed once used, so a later close that saved nothing does not repeat the reload.
			_newDataCount = 0;

			// The first load takes the fetched list as it is.
			if (_allAccountListData == null) {
				_allAccountListData = accountListData;
			} else {
				if (!_savedReload) {
					// Records already shown are left out, so the rest append once each.
					List<String> shownIds = new ArrayList<String>();
					for (Object record : _allAccountListData)
						shownIds.add(((AccountRecord) record).getRecordId());
					for (Object record : accountListData)
						if (!shownIds.contains(((AccountRecord) record).getRecordId()))
							_allAccountListData.add(record);
				} else {
					_allAccountListData.addAll(0, accountListData);
				}
			}

			// The first load waits an extra 250 ms before its completion handler runs.
			if (_isFirstEnter) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException err) {
				}
			}
		}
	};

	/**
	 * Turns loaded records into row maps and binds them. The finally block clears the reload and
	 * loading flags and starts the summary even when the case breaks early.
	 */
	private Handler GetAccountListCompleted = new Handler() {

		public void handleMessage(Message msg) {

			startLeafLoopAnim(false);

			switch (msg.what) {
			case 1:

				// The panel gets its data only after the first load, and clearing _isFirstEnter is
				// what lets showRecordPanel run.
				if (_isFirstEnter) {
					_recordPanel.initData();
				}
				
				_isFirstEnter = false;

				try {

					if (_allAccountListData == null) {
						break;
					}

					_loadDataSuccess = true;

					// An empty result shows a start prompt and stops paging.
					if (_allAccountListData.size() == 0) {
						ActivityUtil.setListViewText(MainAct.this, _lstWater,
								"马上开始记账吧 ^ ^");
						_reachLastPage = true;
						break;
					}

					// Fewer rows than one page on a normal load means no further page exists.
					if (!_savedReload
							&& _allAccountListData.size() < AppContext.getDefaultRowPerPage(MainAct.this))
						_reachLastPage = true;

					// Every row map is rebuilt from the record list, so row positions match record
					// positions again.
					if (_listData == null) {
						_listData = new ArrayList<Map<String, Object>>();
					} else {
						_listData.clear();
					}

					for (int i = 0; i < _allAccountListData.size(); i++) {
						AccountRecord acl = (AccountRecord) _allAccountListData
								.get(i);
						Map<String, Object> item = new HashMap<String, Object>();
						
						item.put("Category", acl.getCategoryName());

						String money = AppUtil.getFineMoneyView(acl.getMoney(),
								1);

						item.put("Money", money);
						item.put("Date", acl.getFineHappenedTime());
						item.put("Insp", acl.getInSp());
						item.put("CategoryId", acl.getCategory());
						item.put("CategoryParentId", acl.getCategoryParent());

						_listData.add(item);
					}

					// One adapter is kept until refreshData drops it; later loads only notify it.
					if (_dataAdapter == null) {

						_dataAdapter = new WaterAdapter(MainAct.this,
								_listData, R.layout.waterrow, new String[] {
										"Category", "Money", "Date" },
								new int[] { R.id.txtCategory, R.id.txtMoney,
										R.id.txtDate });

						_lstWater.setAdapter(_dataAdapter);

					} else {
						_dataAdapter.notifyDataSetChanged();
					}

					registerForContextMenu(_lstWater);

				} finally {
					
					_savedReload = false;
					_loading = false;
					
					statAccountList();
				}

				break;
			}
		}
	};

	/**
	 * Ignored while loading or before a successful load. With records, it stores the tapped record
	 * and opens the context menu for it; with an empty list the only row is the prompt, so it
	 * opens the panel for a new record.
	 */
	private AdapterView.OnItemClickListener OnItemClicked = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (!_loading && _loadDataSuccess && _allAccountListData != null) {

				if (_allAccountListData.size() > 0) {
					
					_currentRecordIndex = position;
					_currentRecord = (AccountRecord) _allAccountListData.get(position);
					// Tells onContextItemSelected to keep this record instead of reading the menu
					// position.
					_isClickedItem = true;
					
					if (!_isOpenedRecordPanel) {
						_lstWater.showContextMenu();
					}
					
				} else {
					
					if (!_isOpenedRecordPanel) {
						_recordPanel.newRecord();						
					}
					
					FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) _layRecord.getLayoutParams();
					showRecordPanel(true, -param.leftMargin);
				}
			}
		}
	};

	/**
	 * Runs on a worker thread: stores the budget settings from BudgetSettings, then rebuilds the
	 * Business cache so the summary uses them.
	 */
	private DoWorkHandler SaveSettings = new DoWorkHandler() {

		@Override
		public void onDoing() {

			Business.resetBudget(MainAct.this, _settings);
			Business.initCacheData(MainAct.this);
		}
	};

	private Handler SaveSettingsCompleted = new Handler() {

		public void handleMessage(Message msg) {

			startLeafLoopAnim(false);

			switch (msg.what) {
			case 1:

				statAccountList();
				break;
			}
		}
	};

	/**
	 * Recomputes the summary in the background without the spinner; IndexStatCompleted clears
	 * _loading.
	 */
	private void statAccountList() {

		BackgroundWorker worker = new BackgroundWorker(IndexStat,
				IndexStatCompleted);
		worker.runWorkerAsync(this, null);
	}

	/**
	 * Clicks are ignored while the panel slides. Each case handles one toolbar button or one of
	 * the summary views.
	 */
	private View.OnClickListener OnButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (_isStartingAnim) {
				return;
			}

			boolean setFlag;

			switch (v.getId()) {

			// Swaps the summary table and the suggestion text with a 300 ms cross fade; a tap on
			// either shows the other.
			case R.id.txtSuggest:
			case R.id.tblStat:

				setFlag = _txtSuggest.getVisibility() == View.GONE;

				_txtSuggest.setVisibility(setFlag ? View.VISIBLE : View.GONE);
				_tblStat.setVisibility(!setFlag ? View.VISIBLE : View.GONE);
				
				ActivityUtil.startAlphaAnimation(MainAct.this, _txtSuggest,
						setFlag ? 0 : 1, setFlag ? 1 : 0, 300, null);
				ActivityUtil.startAlphaAnimation(MainAct.this, _tblStat, setFlag ? 1
						: 0, !setFlag ? 1 : 0, 300, null);

				break;
			
				case R.id.btnNew:
							
					// Toggles the panel. Opening translates by -leftMargin to reach 0; closing
					// translates back to the closed margin.
					FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) _layRecord.getLayoutParams();
					
					if (!_isOpenedRecordPanel) {
						_recordPanel.newRecord();						
					}

					showRecordPanel(!_isOpenedRecordPanel, !_isOpenedRecordPanel ? -param.leftMargin
							: _orgRecordPanelLeft - param.leftMargin);
					
					break;

				case R.id.btnHistory:
					
					ActivityUtil.showActivity(MainAct.this, new Intent(MainAct.this, AccountHistory.class));
					
					break;
					
				case R.id.btnReport:
					
					ActivityUtil.showActivity(MainAct.this, new Intent(MainAct.this, AccountReport.class));
					
					break;
	
				case R.id.prgBudget:

					// Budget settings open only with the panel closed; their result arrives as
					// request 100.
					if (!_isOpenedRecordPanel) {
						ActivityUtil.showActivityForResult(MainAct.this,
								new Intent(MainAct.this, BudgetSettings.class),
								100, false);
						ActivityUtil.showAnimation(MainAct.this, 2, false);
					}

					break;

				case R.id.btnSettings:
					ActivityUtil.showActivityForResult(MainAct.this, new Intent(
							MainAct.this, Settings.class), 101, true);

					break;

				case R.id.btnExit:
					
					askUserForExit(0);
					
					break;
			}
		}
	};

	/**
	 * Only result code 1 is acted on. Request 100 applies the returned "Settings" string in the
	 * background, and request 101 reloads the list from page 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		switch (requestCode) {

		case 100:

			switch (resultCode) {
			case 1:
				_settings = intent.getExtras().getString("Settings");
				BackgroundWorker worker = new BackgroundWorker(SaveSettings,
						SaveSettingsCompleted);
				worker.runWorkerAsync(this, null);
				this.startLeafLoopAnim(true);
				break;
			}
			break;
		case 101:
			switch (resultCode) {
			case 1:
				refreshData();
				break;
			}
			break;
		}
	}

	/**
	 * When a slide ends, writes the final margin into the layout and clears the animation, so the
	 * view stays where the translation left it. It then records the open state and shows the empty
	 * areas only when open.
	 */
	private Animation.AnimationListener animListener = new Animation.AnimationListener() {

		public void onAnimationEnd(Animation animation) {

			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) _layRecord
					.getLayoutParams();

			param.leftMargin = (int) (_showOrHide ? 0 : _orgRecordPanelLeft);

			_currentLeft = param.leftMargin;
			_isOpenedRecordPanel = _showOrHide;
			
			_layRecord.setLayoutParams(param);
			_layRecord.clearAnimation();

			_isStartingAnim = false;
		
			_layEmpty1.setVisibility(_showOrHide ? LinearLayout.VISIBLE
					: LinearLayout.INVISIBLE);
			_layEmpty2.setVisibility(_showOrHide ? LinearLayout.VISIBLE
					: LinearLayout.INVISIBLE);			
			
			// After a close that saved records, fetches them with a saved reload. An edit from
			// updateRecord replaces the record and its row at the same index instead.
			if (_newDataCount > 0) {
				
				_savedReload = true;
				loadAccountList();
				
			} else if (_isUpdateRecord && _updateRecord != null) {

				// Update records list.
				_allAccountListData.remove(_currentRecord);
				_listData.remove(_currentRecordIndex);

				_allAccountListData.add(_currentRecordIndex, _updateRecord);

				Map<String, Object> item = new HashMap<String, Object>();

				item.put("Category", _updateRecord.getCategoryName());

				String money = AppUtil
						.getFineMoneyView(_updateRecord.getMoney(), 1);

				item.put("Money", money);
				item.put("Insp", _updateRecord.getInSp());
				item.put("Date", _updateRecord.getFineHappenedTime());
				item.put("CategoryId", _updateRecord.getCategory());
				item.put("CategoryParentId", _updateRecord.getCategoryParent());

				_listData.add(_currentRecordIndex, item);

				_dataAdapter.notifyDataSetChanged();

				_isUpdateRecord = false;
				_updateRecord = null;

				statAccountList();
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * Does nothing while the panel shows a picker or before the first load. The duration is
	 * proportional to distance: a move of the full closed margin takes 500 ms, and half of it
	 * takes 250 ms.
	 */
	private void showRecordPanel(boolean show, float toXDelta) {

		if (_recordPanel.isShowingPicker()) {
			return;
		}
		
		if (_isFirstEnter) {
			return;
		}
		
		if (!show) {
			// Read only on hide, so animListener knows after the close whether records were added.
			_newDataCount = _recordPanel.getNewDataCount();
		}
		
		_showOrHide = show;
		_isStartingAnim = true;
		
		int duration = (int)Math.abs(toXDelta / (this._orgRecordPanelLeft / 500)); 
		
		ActivityUtil.startTranslateAnimation(this, _layRecord, 0, toXDelta, 0, 0, duration, animListener);
	}

	public boolean isStartingAnim() {
		return _isStartingAnim;
	}

	public boolean isOpenRecordPanel() {
		return _isOpenedRecordPanel;
	}
	
	/**
	 * Slides by the full closed margin, so the panel must be fully open, with its margin at 0, to
	 * end at rest.
	 */
	public void closeAccountList() {
		showRecordPanel(false, _orgRecordPanelLeft);
	}
	
	/**
	 * Keeps the edited record and closes the panel; animListener puts it in the list once the
	 * slide ends.
	 */
	public void updateRecord(AccountRecord edtData) {

		this._isUpdateRecord = true;
		this._updateRecord = edtData;
		this.showRecordPanel(false, _orgRecordPanelLeft);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes an open panel; when closed it starts the double-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!_isStartingAnim) {
				if (!_isOpenedRecordPanel) {
					askUserForExit(1);
				} else {
					this.showRecordPanel(false, _orgRecordPanelLeft);					
				}
			}

		} else {
			// Other keys get the system's handling. Back is consumed even while an animation is
			// running.
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}
	
	/**
	 * Mode 0 asks in a dialog. Any other mode exits on a second press within 3 seconds: the first
	 * press shows a toast and starts a daemon timer that resets the count and cancels itself.
	 */
	private void askUserForExit(int exitMethod) {
		
		if (exitMethod == 0) {
			
			MessageBox.Show(this, "请选择", "确认退出程序?", null, MessageBox.MessageBoxButtons.OKCancle,
					dialogListner);
			
		} else if (_exitCount == 0) {
			
			ActivityUtil.toastMessage(this, "再按一次退出程序");
			_exitCount += 1;

			_tmrClear = new Timer(true);
			_tmrClear.schedule(new TimerTask() {

				@Override
				public void run() {

					_exitCount = 0;
					_tmrClear.cancel();
				}
			}, 3000);

		} else {
			exitAndRunService();
		}
	}

	private DialogInterface.OnClickListener dialogListner = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {

			if (whichButton == DialogInterface.BUTTON_POSITIVE) {
				exitAndRunService();
			}
		}
	};

	/**
	 * Starts the reminder service by class name when AppContext.remind is true, then ends the
	 * process with System.exit.
	 */
	private void exitAndRunService() {
		
		if (AppContext.remind(this)) {
			ActivityUtil.runService(this, "com.zalneno.app.deposit.AttentionService");
		}
		
		System.exit(0);
	}
}
