/*
 * Lets the user pick one personal account from a single option list and returns it to the caller.
 * onCreate reads the preselected AccountId from the intent extras, and loadViews builds the list
 * from Business.getSPNPersonalAccounts. The OK button sends the choice back with result code 1.
 * getDaysCount is a separate helper that returns how many days a month has.
 */
package com.zalneno.app.deposit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.controls.Option;
import com.zalneno.app.deposit.controls.OptionEntity;
import com.zalneno.app.deposit.controls.OptionsLayout;
import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.KeyValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccountPicker extends Activity{
	
	private List<OptionEntity> _options;
	private OptionsLayout _layOptions;
	private ImageButtonEx _btnOk;
	private String _defaultAccountId;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	 {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.optionpicker);
	  // The launching intent must carry an extras bundle; a missing AccountId just gives null.
	  _defaultAccountId = getIntent().getExtras().getString("AccountId");
	  
	  loadViews();
	 }
	
	private OnClickListener OnClick = new OnClickListener(){

		public void onClick(View vw) {
			switch(vw.getId())
			{
				case R.id.btnOK:{
					
					// With nothing selected, the click does nothing and the picker stays open.
					if(_layOptions.getOptions().get(0).getSelectedOption() != null)
					{
						String accountId = _layOptions.getOptions().get(0).getSelectedOption().getKey();
						String accountName = _layOptions.getOptions().get(0).getSelectedOption().getValue();
						Intent intent = new Intent();
						intent.putExtra("InputAccount", accountId);
				 		intent.putExtra("InputAccountName", accountName);
				 		// Result code 1, with extras InputAccount (the key) and InputAccountName
				 		// (the display value).
				 		AccountPicker.this.setResult(1, intent);
						AccountPicker.this.finish();
					}
					break;
				}
			}
		}
		
	};
	
 	private void loadViews()
	 {
	  _layOptions = (OptionsLayout)findViewById(R.id.layOptions);
	  _btnOk = (ImageButtonEx)findViewById(R.id.btnOK);
	  _btnOk.setOnClickListener(OnClick);
	  _options = new ArrayList<OptionEntity>();
	  List<KeyValuePair> kvp = Business.getSPNPersonalAccounts();
	  List<Option> options = new ArrayList<Option>();
	  boolean findDefault = false;
	  
	  for(int i = 0;i<kvp.size();i++)
	  {
		  if(kvp.get(i).getKey().equals(_defaultAccountId))
			  findDefault = true;
		  // With no default id, the first account is selected; otherwise only the account whose
		  // key equals the default id is.
		  options.add(new Option(kvp.get(i).getKey(),kvp.get(i).getValue(),
				  _defaultAccountId == null ? i == 0 : kvp.get(i).getKey().equals(_defaultAccountId)));
	  }
	  
	  // If no key matched, the default id becomes the first account's key; the options are already
	  // built, so this does not change which one is marked selected.
	  if(!findDefault)
	  {
		  _defaultAccountId = options.get(0).getKey();
	  }
	  
	  OptionEntity oe = new OptionEntity("account");
	  oe.setWeight(1.0);
	  oe.setOptions(options);
	  _options.add(oe);
	  
	  _layOptions.setOptions(_options);
	 }
	
	/**
	 * month is 0-based, as Calendar.MONTH expects, so month 1 means February. In a non-leap year
	 * the last day is set to 28, which is formatted as "28" and parsed back to 28.
	 */
	public int getDaysCount(int year,int month){
		Calendar cal=Calendar.getInstance();
		// Day 1 first, so a short month does not roll over into the next one.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	  
		SimpleDateFormat format=new SimpleDateFormat("dd");
		return Integer.parseInt(format.format(cal.getTime()));
	}
}
