/*
 * Shows a list of BaseData items as editable rows in a scrolling layout and handles the header and
 * row buttons through one shared click listener. onCreate finds the views, lets the initData hook
 * fill _dataList, then inflates one row per item not in state 3. Clicks add, rename, delete,
 * reorder or mark the default item, updating both the row views and the BaseData objects stored as
 * tags on each row's name text. Subclasses supply the data and behaviour through the empty hooks
 * setNewBaseData, initData, setDefault and executeOtherFunction.
 */
package com.zalneno.app.deposit;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalneno.app.deposit.base.BaseActivity;
import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.db.Guid;
import com.zalneno.app.deposit.entities.BaseData;
import com.zalneno.app.deposit.util.ActivityUtil;

import java.util.Collections;
import java.util.List;

public class EditBase extends BaseActivity {
	/**
	 * While true, the listener ignores every click, so no row or item changes.
	 */
	protected boolean _isSaving = false;

	protected LinearLayout _layBaseData;
	protected ImageButtonEx _btnFunction;
	protected ImageButtonEx _btnDefault; // 默认按钮
	protected BaseData _defaultBaseData; // 默认数据
	protected ImageButtonEx _btnCurParent; // 当前行的默认按钮
	protected TextView _txtTitle;
	protected BaseData _currentBaseData;
	/**
	 * View IDs hidden in every row as it is inflated; each must exist in basedatarow, and null
	 * hides nothing.
	 */
	protected int[] _hideViews;
	protected ScrollView _sclBaseData;
	/**
	 * Set by the initData hook; it must be non-null before btnNew is clicked, since that path
	 * reads its size directly.
	 */
	protected List<BaseData> _dataList;

	private EditText _edtName;
	private ImageButtonEx _btnNew;
	private Handler _scrollHandler = new Handler();

	/**
	 * Row buttons find their row through the view tree and their item through the tag on that
	 * row's txtName.
	 */
	private View.OnClickListener OnButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LinearLayout parent, layEdit, layShow;
			EditText edtName;
			TextView txtName = null;

			if (!_isSaving) {
				switch (v.getId()) {
				case R.id.btnFunction:
					if (_btnFunction.IsClickedLeft()) {
						ActivityUtil.backToPrev(EditBase.this);
						return;
					}
					ActivityUtil.backToPrev(EditBase.this);
					return;
				case R.id.btnDefault:
				case R.id.btnEdit:
				case R.id.btnUp:
				case R.id.btnDown:
				case R.id.btnCancel:
				case R.id.btnSave:
					parent = (LinearLayout) v.getParent().getParent()
							.getParent();
					break;
				case R.id.btnChildren:
				case R.id.btnDelete:
					break;
				case R.id.btnNew:
					// Only an empty name is refused; a name of spaces passes.
					if (_edtName.getText().toString().equals("")) {
						ActivityUtil.toastMessage(EditBase.this, "请输入项目名称");
						return;
					}

					BaseData newbd = new BaseData();
					newbd.setId(new Guid().toString());
					newbd.setName(_edtName.getText().toString());
					newbd.setDefault(false);
					// The list still holds deleted items, so with four entries the new item gets
					// sid 5.
					newbd.setSid(_dataList.size() + 1);

					// The hook sees the item before its row is added or it joins _dataList.
					setNewBaseData(newbd);

					LayoutInflater flater = LayoutInflater.from(EditBase.this);

					// The row count is the new row's index, which picks its stripe colour.
					appendData(flater, _layBaseData.getChildCount(), newbd);

					_edtName.setText("");

					_dataList.add(_dataList.size(), newbd);
					// 自动滚到最底部
					_scrollHandler.post(new Runnable() {
						@Override
						public void run() {
							// Posted work runs after this click returns, so the height can include
							// the new row: content 900 px in a 600 px view scrolls to 300, and
							// content of 400 px gives -200, clamped to 0.
							int offset = _layBaseData.getMeasuredHeight()
									- _sclBaseData.getHeight();
							if (offset < 0) {
								offset = 0;
							}
							_sclBaseData.scrollTo(0, offset);
						}
					});

					return;
				default:
					return;
				}

				// Row buttons sit two levels below the row root, so this depends on the
				// basedatarow nesting.
				parent = (LinearLayout) v.getParent().getParent();
				layEdit = (LinearLayout) parent.findViewById(R.id.layEdit);
				layShow = (LinearLayout) parent.findViewById(R.id.layShow);

				edtName = (EditText) parent.findViewById(R.id.edtName);
				txtName = (TextView) parent.findViewById(R.id.txtName);
				_btnCurParent = (ImageButtonEx) parent
						.findViewById(R.id.btnDefault);
				_currentBaseData = (BaseData) txtName
						.getTag(R.string.EditBase_Data);
				// Only the up and down actions use this position.
				int index = _layBaseData.indexOfChild(parent);

				if (v.getId() == R.id.btnEdit) {
					layEdit.setVisibility(View.VISIBLE);
					layShow.setVisibility(View.GONE);
					edtName.setText(txtName.getText());
					edtName.requestFocus();

				} else if (v.getId() == R.id.btnCancel) {
					// The edit text is discarded; Edit refills it from txtName the next time.
					layEdit.setVisibility(View.GONE);
					layShow.setVisibility(View.VISIBLE);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							edtName.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				} else if (v.getId() == R.id.btnSave) {
					if (edtName.getText().toString().equals("")) {
						ActivityUtil.toastMessage(EditBase.this, "请输入项目名称");
						return;
					}

					layEdit.setVisibility(View.GONE);
					layShow.setVisibility(View.VISIBLE);

					txtName.setText(edtName.getText());
					// The row text and the item name change together, so the tag stays in step
					// with what is shown.
					_currentBaseData.setName(edtName.getText().toString());

					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							edtName.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				} else if (v.getId() == R.id.btnDelete) {
					// The default item cannot be deleted, so some row keeps the default mark.
					if (_currentBaseData.isDefault()) {
						ActivityUtil.toastMessage(EditBase.this, "无法删除默认项");
						return;
					}

					// The row goes but the item stays in _dataList.
					_currentBaseData.delete();
					_layBaseData.removeView(parent);

					// Stripes are recomputed by new position, so after removing row 1 of 0, 1, 2
					// the old row 2 becomes light-dark index 1.
					for (int i = 0; i < _layBaseData.getChildCount(); i++) {
						View ch = _layBaseData.getChildAt(i);
						ch.setBackgroundColor((i % 2 == 0) ? 0xffd2ddaf
								: 0xffe2eac9);
					}
				} else if (v.getId() == R.id.btnDefault) {
					// The subclass may veto; the base hook always agrees.
					if (!setDefault(_currentBaseData.getId())) {
						ActivityUtil.toastMessage(EditBase.this, "无法将该项设为默认(无子项)");
						return;
					}

					// Null when no inflated row was marked default.
					if (_btnDefault != null) {
						_btnDefault.setBackgroundImage(R.drawable.defu);
					}

					_btnCurParent.setBackgroundImage(R.drawable.def);
					_btnDefault = _btnCurParent;

					if (_defaultBaseData != null) {
						_defaultBaseData.setDefault(false);
					}
					_currentBaseData.setDefault(true);
					_defaultBaseData = _currentBaseData;
				} else if (v.getId() == R.id.btnUp || v.getId() == R.id.btnDown) {
					// Index -1 for up and +1 for down; at either end getChildAt returns null and
					// nothing moves.
					View prevView = _layBaseData.getChildAt(index
							+ (v.getId() == R.id.btnUp ? -1 : 1));
					if (prevView == null) {
						return;
					}

					// Skips a second swap that starts before the first has finished.
					if (!_settingSid) {
						_settingSid = true;
					} else {
						return;
					}

					TextView txtPrevName = (TextView) prevView
							.findViewById(R.id.txtName);
					ImageButtonEx btnPrevDefault = (ImageButtonEx) prevView
							.findViewById(R.id.btnDefault);

					BaseData prevBd = (BaseData) txtPrevName
							.getTag(R.string.EditBase_Data);

					// Rows stay in place and their contents trade places, so the current image and
					// sid are saved before being overwritten.
					int bgResId = _btnCurParent.getBackgroundImageResourceId();
					int sid = _currentBaseData.getSid();
					_currentBaseData.setSid(prevBd.getSid());
					txtName.setText(txtPrevName.getText());
					txtName.setTag(R.string.EditBase_Data,
							txtPrevName.getTag(R.string.EditBase_Data));
					_btnCurParent
							.setBackgroundImage(btnPrevDefault
									.getBackgroundImageResourceId());
					// _btnDefault follows the default image to whichever row now shows it.
					if (btnPrevDefault.getBackgroundImageResourceId() == R.drawable.def) {
						_btnDefault = _btnCurParent;
					}

					prevBd.setSid(sid);
					txtPrevName.setText(_currentBaseData.getName());
					txtPrevName.setTag(R.string.EditBase_Data, _currentBaseData);
					btnPrevDefault.setBackgroundImage(bgResId);
					if (bgResId == R.drawable.def) {
						_btnDefault = btnPrevDefault;
					}
					// Keeps _dataList in the same order as the rows; deleted items stay in place.
					Collections.swap(_dataList, _dataList.indexOf(_currentBaseData),
							_dataList.indexOf(prevBd));
					_settingSid = false;
				}

				// Runs after each handled row action that did not return early; for up and down it
				// receives the item that moved.
				executeOtherFunction(v.getId(), _currentBaseData);
			}
		}
	};

	/**
	 * True only while an up or down swap is in progress.
	 */
	private boolean _settingSid = false;

	/**
	 * Hook for a newly created item; the base does nothing.
	 */
	protected void setNewBaseData(BaseData bd) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editbase);

		// Views must be found first because bindData adds rows to _layBaseData, and initData must
		// fill _dataList before bindData reads it.
		loadViews();
		initData();
		bindData();
	}

	private void loadViews() {
		_txtTitle = (TextView) findViewById(R.id.txtTitle);
		_sclBaseData = (ScrollView) findViewById(R.id.sclBaseData);
		_layBaseData = (LinearLayout) findViewById(R.id.layBaseData);
		_btnFunction = (ImageButtonEx) findViewById(R.id.btnFunction);
		_edtName = (EditText) findViewById(R.id.edtName);
		_btnNew = (ImageButtonEx) findViewById(R.id.btnNew);

		_btnNew.setOnClickListener(OnButtonClicked);
		_btnFunction.setOnClickListener(OnButtonClicked);
	}

	/**
	 * Hook called with the clicked button ID and the row's item after the built-in handling.
	 */
	protected void executeOtherFunction(int viewId, BaseData bd) {

	}

	/**
	 * Hook for subclasses to fill _dataList and other fields before rows are built.
	 */
	protected void initData() {

	}

	/**
	 * Returning false blocks making the item default and shows a message.
	 */
	protected boolean setDefault(String id) {
		return true;
	}

	/**
	 * i is the list position, which picks each row's stripe colour.
	 */
	protected void bindData() {
		if (_dataList != null) {
			LayoutInflater flater = LayoutInflater.from(this);
			for (int i = 0; i < _dataList.size(); i++) {
				BaseData bd = _dataList.get(i);
				appendData(flater, i, bd);
			}
		}
	}

	private void appendData(LayoutInflater flater, int i, BaseData bd) {
		// 状态 3 为已删除
		if (bd.getState() != 3) {
			// Deleted items get no row but still take a list position.
			View v = flater.inflate(R.layout.basedatarow, null);
			v.setBackgroundColor((i % 2 == 0) ? 0xffd2ddaf : 0xffe2eac9);

			TextView txtName = (TextView) v.findViewById(R.id.txtName);
			EditText edtName = (EditText) v.findViewById(R.id.edtName);

			ImageButtonEx btnSave = (ImageButtonEx) v
					.findViewById(R.id.btnSave);
			ImageButtonEx btnEdit = (ImageButtonEx) v
					.findViewById(R.id.btnEdit);
			ImageButtonEx btnDefault = (ImageButtonEx) v
					.findViewById(R.id.btnDefault);
			ImageButtonEx btnCancel = (ImageButtonEx) v
					.findViewById(R.id.btnCancel);
			ImageButtonEx btnDelete = (ImageButtonEx) v
					.findViewById(R.id.btnDelete);
			ImageButtonEx btnChildren = (ImageButtonEx) v
					.findViewById(R.id.btnChildren);
			ImageButtonEx btnUp = (ImageButtonEx) v.findViewById(R.id.btnUp);
			ImageButtonEx btnDown = (ImageButtonEx) v
					.findViewById(R.id.btnDown);

			btnEdit.setOnClickListener(OnButtonClicked);
			btnSave.setOnClickListener(OnButtonClicked);
			btnCancel.setOnClickListener(OnButtonClicked);
			btnDelete.setOnClickListener(OnButtonClicked);
			btnDefault.setOnClickListener(OnButtonClicked);
			btnChildren.setOnClickListener(OnButtonClicked);
			btnUp.setOnClickListener(OnButtonClicked);
			btnDown.setOnClickListener(OnButtonClicked);

			// Hidden views are applied before the row is added, so they never appear.
			if (_hideViews != null) {
				for (int j = 0; j < _hideViews.length; j++) {
					v.findViewById(_hideViews[j]).setVisibility(View.GONE);
				}
			}

			btnDefault.setBackgroundImage(bd.isDefault() ? R.drawable.def
					: R.drawable.defu);
			// If several items are marked default, the last one inflated becomes the tracked
			// default.
			if (bd.isDefault()) {
				_defaultBaseData = bd;
				_btnDefault = btnDefault;
			}

			// The tag links the row to its item for all later clicks.
			txtName.setTag(R.string.EditBase_Data, bd);
			txtName.setText(bd.getName());
			edtName.setText(bd.getName());
			_layBaseData.addView(v);
		}
	}
}
