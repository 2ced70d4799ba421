/*
 * Shows the user's account records for one month or one whole year, grouped under collapsible
 * header rows. onCreate starts at the system's current year and month and calls refreshData.
 * refreshData shows the spinner and runs GetAccountRecord on a BackgroundWorker, which fills the
 * shared _recordList; GetAccountRecordCompleted then builds the rows from that list on the UI
 * thread. Prev and Next step the period, the left side of the function button toggles month and
 * year mode, and each of these changes calls refreshData again. _isLoading is set before each load
 * and cleared when the completion handler ends, so one load runs at a time.
 */
package com.zalneno.app.deposit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalneno.app.deposit.base.BaseActivity;
import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.controls.LoadingControl;
import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.InSp;
import com.zalneno.app.deposit.entities.AccountRecord;
import com.zalneno.app.deposit.util.ActivityUtil;
import com.zalneno.app.deposit.util.AppContext;
import com.zalneno.app.deposit.util.AppUtil;
import com.zalneno.app.util.BackgroundWorker;
import com.zalneno.app.util.DoWorkHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AccountHistory extends BaseActivity
{
	private TextView _txtNodata, _txtCurrent;
	private ImageButtonEx _btnPrev, _btnNext, _btnFunction;
	private LinearLayout _layHistory;
	private LayoutInflater _flater;
	private ScrollView _sclHistory;
	/**
	 * _dateFormatter shows only the time and is used in month mode, where the header already gives
	 * the day; _dateFormatter2 adds month and day for year mode, where headers give only the
	 * month.
	 */
	private SimpleDateFormat _dateFormatter, _dateFormatter2;
	private LoadingControl _loading;
	/**
	 * Passed to the spinner's startRotate; it is true at start and after Next, and false after
	 * Prev.
	 */
	private boolean _plus;
	
	private final static int GetAccountList_Success = 1;
	
	/**
	 * FunctionType and FunctionDay share the value 0, so both name month mode; FunctionYear (1) is
	 * year mode.
	 */
	private final static int FunctionType = 0;
	private final static int FunctionDay = 0;
	private final static int FunctionYear = 1;	
	/**
	 * _currentMonth is 1-based (1 to 12), as parsed from the system date; in year mode it is kept
	 * but not passed to the query.
	 */
	private int _currentYear, _currentMonth, _currentMode = FunctionType;
	
	private boolean _isLoading = false;
	
	/**
	 * Written by GetAccountRecord on the worker, then read by its posted runnable and by the
	 * completion handler; it holds AccountRecord objects, newest first.
	 */
	private List<Object> _recordList;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	 {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.accounthistory);
	  // Both are parsed from AppContext system-date strings, so the screen opens on the current
	  // month.
	  _currentYear = Integer.parseInt(AppContext.getSystemDate("yyyy"));
	  _currentMonth = Integer.parseInt(AppContext.getSystemDate("M"));
	  _plus = true; 
	  _flater=LayoutInflater.from(this);
	  _dateFormatter = new SimpleDateFormat("HH:mm");
	  _dateFormatter2 = new SimpleDateFormat("M/d HH:mm");
	  loadViews();
	  refreshData();
	 }
		
	private void loadViews()
	{
		_layHistory = (LinearLayout)findViewById(R.id.layHistory);
		_sclHistory = (ScrollView)findViewById(R.id.sclHistory);
		_txtNodata = (TextView)findViewById(R.id.txtNodata);
		_btnFunction = (ImageButtonEx)findViewById(R.id.btnFunction);
		_loading = (LoadingControl)findViewById(R.id.loading);
		_btnPrev = (ImageButtonEx)findViewById(R.id.btnPrev);
		_btnNext = (ImageButtonEx)findViewById(R.id.btnNext);
		_txtCurrent = (TextView)findViewById(R.id.txtCurrent);
		_txtNodata.setTypeface(AppContext.getLetterTypeface(this));
		_btnPrev.setOnClickListener(OnButtonClicked);
		_btnNext.setOnClickListener(OnButtonClicked);
		_txtCurrent.setOnClickListener(OnButtonClicked);
		_btnFunction.setOnClickListener(OnButtonClicked);
	}
	
	@SuppressLint("DefaultLocale")
	private void refreshData()
	 {
		 // A call made while a load is running is dropped, not queued.
		 if(!_isLoading)
		 {
		  	// The header text is set here, before the load, from the period the buttons just set.
		  	if(_currentMode == FunctionDay)
		 		_txtCurrent.setText(String.valueOf(_currentYear) + "年 " + String.valueOf(_currentMonth) + "月");
		  	else
		  		_txtCurrent.setText(String.valueOf(_currentYear) + "年 ");
			  
			 // Set before the worker starts; only GetAccountRecordCompleted clears it, on both its
			 // empty and non-empty paths.
			 _isLoading = true;
			 _txtNodata.setVisibility(View.GONE);
			 _sclHistory.setVisibility(View.GONE);
			 _loading.setVisibility(View.VISIBLE);
			 _loading.startRotate(_plus); 
			 BackgroundWorker bw = new BackgroundWorker(GetAccountRecord, GetAccountRecordCompleted);
			 bw.runWorkerAsync(this,null);
		 }
	 }
	
	private OnClickListener OnButtonClicked = new OnClickListener()
	{
		@SuppressLint("DefaultLocale")
		public void onClick(View vw)
		{
			switch(vw.getId())
			{
				case R.id.btnPrev:{
					// While a load runs, period and mode stay as they are, so header and rows agree.
					if(_isLoading)
						break;
					if(_currentMode == FunctionDay)
					{
						// Month 1 wraps to month 12 of the year before, so year Y, month 1 becomes
						// year Y-1, month 12.
						if(_currentMonth == 1)
						{
							_currentMonth = 12;
							_currentYear--;
						}else
						{
							_currentMonth--;
						}
					}else
					{
						_currentYear--;
					}
					_plus = false;
					refreshData();
					break;
				}
				case R.id.btnNext:{
					if(_isLoading)
						break;
					if(_currentMode == FunctionDay)
					{
						// Mirror of Prev: month 12 wraps to month 1 of the next year.
						if(_currentMonth == 12)
						{
							_currentMonth = 1;
							_currentYear++;
						}
						else
						{
							_currentMonth++;
						}
					}else
					{
						_currentYear++;
					}
					_plus = true;
					refreshData();
					break;
				}
				
				case R.id.btnFunction:{
					
					// A left-side click toggles the mode unless a load is running; any other click
					// on this button returns to the previous screen through ActivityUtil, even
					// during a load.
					if(_btnFunction.IsClickedLeft()){
						if(_isLoading)
							break;
						// Flips between 0 and 1; the label swap below keeps the button text in
						// step with the mode.
						_currentMode = _currentMode != FunctionType ? FunctionType : FunctionYear;
						_btnFunction.setText(_btnFunction.getText().contains("年度") ? "切换月度;返回" : "切换年度;返回");
						refreshData();
					}
					else
						ActivityUtil.backToPrev(AccountHistory.this);
						
					break;
				}
				// Header rows built in the completion handler get this same listener, so this case
				// toggles one group. The History_Stat tag flips between 1 (shown) and 0 (hidden),
				// and every child row in the History_Children tag follows it, along with the
				// expand icon.
				case R.id.layTitle:{
					
					@SuppressWarnings("unchecked")
					List<View> childs = (List<View>)vw.getTag(R.string.History_Children);
					int stat = (Integer)vw.getTag(R.string.History_Stat);
					stat = stat == 1 ? 0 : 1;
					vw.setTag(R.string.History_Stat, stat);
					for(int i = 0;i<childs.size();i++)
					{
						childs.get(i).setVisibility(stat == 1 ? View.VISIBLE : View.GONE);
					}
					ImageView imgStat = (ImageView)vw.findViewById(R.id.imgStat);
					imgStat.setImageResource(stat == 1 ? R.drawable.lstgrpexpand : R.drawable.lstgrpcollapsed);
				}
			}
		}
	};
	
	private DoWorkHandler GetAccountRecord = new DoWorkHandler()
	{	
		public void onDoing() 
		{
			// Runs on the worker thread; the query is sorted newest first, and the grouping in the
			// completion handler depends on that order.
			if(_currentMode == FunctionDay)
				_recordList = Business.getHistoryAccountList(AccountHistory.this,_currentYear, _currentMonth,"HappenedTime DESC");
			else
				_recordList = Business.getHistoryAccountList(AccountHistory.this,_currentYear,"HappenedTime DESC");
			try {
		    	Thread.sleep(150);
		    	// Posted to the UI thread so the views are touched there. It clears the old rows,
		    	// stops the spinner and puts a status text in _txtNodata, either an empty-result
		    	// message or a success text, with a toast when rows are coming.
		    	_handler.post(new Runnable(){
		    		@SuppressLint("DefaultLocale")
					public void run() {
		    			_layHistory.removeAllViews();
		   	    		_loading.setVisibility(View.GONE);
		   	    		_loading.stopRotate();
		   	    		_txtNodata.setVisibility(View.VISIBLE);
		   	    		_txtNodata.setText(_recordList.size() == 0 ? "暂无数据" : "Oh Yeah~");
		   	    		_txtNodata.setTextSize(_recordList.size() == 0 ? 19 : 26);
		   	    		_txtNodata.setTextColor(_recordList.size() == 0 ? 0xFF495736 : 0xFF418600);
		   	    		if(_recordList.size()>0)
		   	    			ActivityUtil.toastShortMessage(AccountHistory.this, "正在生成列表");
	    		}});
	    		Thread.sleep(80);
	    	} 
			catch (InterruptedException e) {} 
		}
	};
	
	/**
	 * Created as a field on the UI thread, so the runnables posted to it run there.
	 */
	private Handler _handler = new Handler();
	
	private Handler GetAccountRecordCompleted  = new Handler()
	{
		@SuppressWarnings("unchecked")
		@SuppressLint("DefaultLocale")
		public void handleMessage(Message msg)
		{
			// _txtNodata stays visible only for an empty result; otherwise the scroll view holding
			// the rows replaces it.
			_txtNodata.setVisibility(_recordList.size() == 0 ? View.VISIBLE : View.GONE);
			_sclHistory.setVisibility(_recordList.size() == 0 ? View.GONE : View.VISIBLE);
			// Empty result: clear the flag and stop, since there is nothing to group.
			if(_recordList.size() == 0)
			{
				_isLoading = false;
				return;
			}
			
			// Rows are built only for message code GetAccountList_Success. For any other code the
			// rows stay cleared by the posted runnable, and the flag is still reset below.
			switch(msg.what)
			{
				case GetAccountList_Success:{
					List<String> dates = new ArrayList<String>();
					String lastDate = null, dt;
					SimpleDateFormat formatter=new SimpleDateFormat(_currentMode == FunctionDay ? "yyyy-MM-dd" : "yyyy-MM");
					List<List<AccountRecord>> allRecordList = new ArrayList<List<AccountRecord>>();
					int index = 0;
					
					// Groups records by day in month mode or by month in year mode. index moves on
					// only when the key changes, so a key that came back later would form a second
					// group. With keys in the order d5, d5, d3, this gives dates [d5, d3] and
					// groups of two records and one record.
					for(int i = 0;i<_recordList.size();i++)
					{
						AccountRecord acl = (AccountRecord)_recordList.get(i);
						dt = formatter.format(acl.getHappenedTime());
						if(!dt.equals(lastDate))
						{
							if(lastDate!=null)
							{
								index++;
							}
							dates.add(dt);
							allRecordList.add(new ArrayList<AccountRecord>());
							lastDate = dt;
						}
						allRecordList.get(index).add(acl);
					}
					
					_layHistory.removeAllViews();
					View parentView,childView;
					double spendSum,incomeSum;
					TextView txtCategory,txtCategoryParent,txtMoney,txtDate,txtAccount,txtTitle,txtIncome,txtSpend;
					ImageView imgStat;
					List<View> children;
					List<AccountRecord> recordList;
					boolean showChildren;
					
					for(int i = 0;i<dates.size();i++)
					{
						parentView = _flater.inflate(R.layout.historyrowtitle, null);
						imgStat = (ImageView)parentView.findViewById(R.id.imgStat);
				  		txtTitle = (TextView)parentView.findViewById(R.id.txtTitle);
				  		txtIncome = (TextView)parentView.findViewById(R.id.txtIncome);
				  		txtSpend = (TextView)parentView.findViewById(R.id.txtSpend);
				  		_layHistory.addView(parentView);
				  		spendSum = 0;
				  		incomeSum = 0;
				  		children = new ArrayList<View>();
				  		recordList = allRecordList.get(i);
				  		// Children start expanded only in month mode with at most five groups;
				  		// year mode always starts collapsed.
				  		showChildren = _currentMode == FunctionDay && dates.size() <=5;
				  		imgStat.setImageResource(showChildren ? R.drawable.lstgrpexpand : R.drawable.lstgrpcollapsed);
				  		
						for (int j=0; j<recordList.size(); j++)
						{
					  		childView = _flater.inflate(R.layout.historyrow, null);
					  		txtCategory = (TextView)childView.findViewById(R.id.txtCategory);
					  		txtCategoryParent = (TextView)childView.findViewById(R.id.txtCategoryParent);
					  		txtMoney = (TextView)childView.findViewById(R.id.txtMoney);
					  		txtDate = (TextView)childView.findViewById(R.id.txtDate);
					  		txtAccount = (TextView)childView.findViewById(R.id.txtAccount);
					  		AccountRecord record = allRecordList.get(i).get(j);
					  		txtCategory.setText(record.getCategoryName());
					  		txtCategoryParent.setText("(" + record.getCategoryParentName() + ")");
					  		txtMoney.setText(AppUtil.getFineMoneyView(record.getMoney(), 1));
					  		if(_currentMode == FunctionDay)
					  			txtDate.setText(_dateFormatter.format(record.getHappenedTime()));
					  		else
					  			txtDate.setText(_dateFormatter2.format(record.getHappenedTime()));
					  		txtAccount.setText("(" + record.getAccountName() + ")");
					  		// Income amounts and all other amounts get different colours; anything
					  		// that is not InSp.Income counts as spending in the sums below.
					  		txtMoney.setTextColor((record.getInSp() == InSp.Income ? 0xFF007C97 : 0xFFEA1C00));
					  		txtMoney.setTypeface(AppContext.getNumberTypeface(childView.getContext()));
					  		childView.setVisibility(showChildren ? View.VISIBLE : View.GONE);
					  		_layHistory.addView(childView);
					  		children.add(childView);
					  		if(recordList.get(j).getInSp() == InSp.Income)
					  		{
					  			incomeSum += recordList.get(j).getMoney();
					  		}else
					  		{
					  			spendSum += recordList.get(j).getMoney();
					  		}
						}
				  		// These tags carry the state that the layTitle case in OnButtonClicked
				  		// reads and flips.
				  		parentView.setTag(R.string.History_Children, children);
				  		parentView.setTag(R.string.History_Stat, showChildren ? 1 : 0);
				  		parentView.setOnClickListener(OnButtonClicked);
						txtTitle.setText(dates.get(i));
						// A zero sum shows a placeholder word instead of a formatted amount.
						txtIncome.setText("收:" + (incomeSum == 0 ? "无" : AppUtil.getFineMoneyView(incomeSum, 0)));
						txtSpend.setText("支:" + (spendSum == 0 ? "无" : AppUtil.getFineMoneyView(spendSum, 0)));
					}
			  	}
			}
			// Cleared last, after the rows are built, so Prev, Next and mode changes stay blocked
			// until the list is complete.
			_isLoading = false;
		}
	};
	
}
