/*
 * Lets the user pick an hour and a minute from two option columns, preselecting the Hour and
 * Minute extras of the starting intent. On OK it returns the choice as HH:mm text under InputTime
 * with result code 1 and finishes. If either column has no selection, OK does nothing.
 */
package com.zalneno.app.deposit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.controls.Option;
import com.zalneno.app.deposit.controls.OptionEntity;
import com.zalneno.app.deposit.controls.OptionsLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimePicker extends Activity {
	private OptionsLayout		_layOptions;
	private ImageButtonEx		_btnOk;
	private List<OptionEntity>	_options;
	private int					_defaultHour, _defaultMinute;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optionpicker);
        // Missing extras read as 0 through getInt, which preselects 0 for that column.
        _defaultHour = getIntent().getExtras().getInt("Hour");
        _defaultMinute = getIntent().getExtras().getInt("Minute");
        loadViews();
    }
	
	private void loadViews(){
		_layOptions = (OptionsLayout)findViewById(R.id.layOptions);
		_btnOk = (ImageButtonEx)findViewById(R.id.btnOK);
		_btnOk.setOnClickListener(OnClick);
		_options = new ArrayList<OptionEntity>();
		
		OptionEntity oe = new OptionEntity("hour");
		oe.setWeight(1.0);
		List<Option> kvp = new ArrayList<Option>();
		// Option keys are the plain numbers 0 to 23 and 0 to 59, which OnClick parses back with
		// Integer.parseInt.
		for(int i=0; i<= 23; i++){
			kvp.add(new Option(String.valueOf(i), String.valueOf(i) + " 点", i == _defaultHour));
		}
		oe.setOptions(kvp);
		_options.add(oe);
		
		oe = new OptionEntity("minute");
		oe.setWeight(1.0);
		kvp = new ArrayList<Option>();
		for(int i=0; i<= 59; i++){
			kvp.add(new Option(String.valueOf(i), String.valueOf(i) + " 分", i == _defaultMinute));
		}
		oe.setOptions(kvp);
		_options.add(oe);
		
		_layOptions.setOptions(_options);
	}
	
	private View.OnClickListener OnClick = new View.OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.btnOK:
					// Column 0 is hours and column 1 is minutes, matching the order added in
					// loadViews.
					if(_layOptions.getOptions().get(0).getSelectedOption() == null ||
							_layOptions.getOptions().get(1).getSelectedOption() == null){
						break;
					}
					String hour = _layOptions.getOptions().get(0).getSelectedOption().getKey();
					String minute = _layOptions.getOptions().get(1).getSelectedOption().getKey();
					SimpleDateFormat formatter =new SimpleDateFormat("HH:mm");
					// Only hour and minute reach the output through the HH:mm format, so the date
					// arguments do not affect it; for example hour 8 and minute 5 give "08:05".
					Date date = new Date(1900, 1, 1, Integer.parseInt(hour), Integer.parseInt(minute));
					Intent intent = new Intent();
					intent.putExtra("InputTime", formatter.format(date));
					setResult(1, intent);
					finish();
					break;
			}
		}
	};
}
