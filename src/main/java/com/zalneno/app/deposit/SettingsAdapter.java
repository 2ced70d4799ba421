/*
 * Feeds an expandable settings list from a list of group titles and a parallel list of SettingPair
 * rows per group. Each row shows key, value and description. An icon and value colour are chosen
 * from the value text and from fixed group and row positions. Group 3 row 0 reflects
 * SQLiteUtil.hasBackup, which is checked every time the row is bound.
 */
package com.zalneno.app.deposit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.app.deposit.db.SettingPair;
import com.zalneno.app.util.SQLiteUtil;

import java.util.List;

public class SettingsAdapter extends BaseExpandableListAdapter {
	private List<String>				_parent;
	/**
	 * One inner list per group, in the same order as _parent, as getChildrenCount and getChild
	 * index both lists by group position.
	 */
	private List<List<SettingPair>> 	_children;
	private LayoutInflater 				_inflater;

	public SettingsAdapter(Context context, List<String> parent, List<List<SettingPair>> chlildren){
		super();
		_parent = parent;
		_children = chlildren;
		_inflater = LayoutInflater.from(context); 
	}

	/**
	 * Swaps the data without calling notifyDataSetChanged, so the caller must request a refresh
	 * for the list to show it.
	 */
	public void resetParentAndChildren(List<String> parent, List<List<SettingPair>> chlildren){
		_parent = parent;
		_children = chlildren;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return _children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = _inflater.inflate(R.layout.settingsrow, null);
		}
		
		ImageView imgChecked = (ImageView)convertView.findViewById(R.id.imgChecked);
		TextView txtKey = (TextView)convertView.findViewById(R.id.txtKey);
		TextView txtValue = (TextView)convertView.findViewById(R.id.txtValue);
		TextView txtDes = (TextView)convertView.findViewById(R.id.txtDes);
		// Rows are reused, so the icon is hidden first and shown again only by the cases below.
		imgChecked.setVisibility(View.GONE);
		
		SettingPair kvp = (SettingPair)getChild(groupPosition, childPosition);		
		txtKey.setText(kvp.getKey());
		txtValue.setText(kvp.getValue());
		txtDes.setText(kvp.getDescription());
		
		// A value equal to one of two fixed status strings gets a tick in green or a cross in
		// grey; any other value keeps its text in a dark green.
		if(kvp.getValue().equals("已启用")){
			imgChecked.setVisibility(View.VISIBLE);
			imgChecked.setImageResource(R.drawable.tick);
			txtValue.setVisibility(View.VISIBLE);
			txtValue.setTextColor(Color.rgb(48, 97, 0));
		}
		else if(kvp.getValue().equals("已禁用")){
			imgChecked.setVisibility(View.VISIBLE);
			imgChecked.setImageResource(R.drawable.cross);
			txtValue.setVisibility(View.VISIBLE);
			txtValue.setTextColor(Color.rgb(148, 148, 148));
		}
		else{
			txtValue.setTextColor(Color.rgb(60, 80, 50));
		}
		
		// Position-based icons: these rows get their icon whatever their value, overriding any
		// tick or cross set above.
		if(groupPosition == 1){
			imgChecked.setVisibility(View.VISIBLE);
			if(childPosition == 0){
				imgChecked.setImageResource(R.drawable.accs);
			}
			else if(childPosition == 1){
				imgChecked.setImageResource(R.drawable.stspend);
			}
			else if(childPosition == 2){
				imgChecked.setImageResource(R.drawable.stincome);
			}
		}
		
		if(groupPosition == 2){
			if(childPosition == 0){
				imgChecked.setVisibility(View.VISIBLE);
				imgChecked.setImageResource(R.drawable.suit);
			}
		}
		
		if(groupPosition == 3){
			if(childPosition == 0){
				// Backup state is read at bind time, and the shown value text replaces the stored
				// one, so this row follows the current backup.
				boolean isBackup = SQLiteUtil.hasBackup();
				imgChecked.setVisibility(View.VISIBLE);
				imgChecked.setImageResource(isBackup ? R.drawable.backup : R.drawable.unbackup);
				txtValue.setVisibility(View.VISIBLE);
				txtValue.setText(isBackup ? "已备份" : "未备份");
				txtValue.setTextColor(isBackup ? Color.rgb(48, 97, 0) : Color.rgb(148, 148, 148));
			}
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return _children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return _parent.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return _parent.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = _inflater.inflate(R.layout.settingsrowtitle, null);
		}
	
		TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
		String title = String.valueOf(getGroup(groupPosition));		
		txtTitle.setText(title);
		convertView.setOnClickListener(null);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which do not follow an item when the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
