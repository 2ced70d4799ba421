package com.zalneno.app.deposit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalneno.app.deposit.db.InSp;

import java.util.List;
import java.util.Map;

/**
 * The main screen's record rows: a SimpleAdapter that also colours each amount as income or
 * spend from the row's "Insp" value.
 */
public class WaterAdapter extends SimpleAdapter {
	public WaterAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		boolean income = ((Map<?, ?>) getItem(position)).get("Insp").equals(InSp.Income);
		((TextView) view.findViewById(R.id.txtMoney)).setTextColor(income ? 0xFF005D7F : 0xFFB82103);
		return view;
	}
}
