/*
 * Builds and immediately shows AlertDialogs through static helpers. The short Show overloads fill
 * in defaults and chain down to the eight-argument Show, which decides between a text message and
 * a custom view, sets the icon, and adds buttons by MessageBoxButtons. The remaining helpers show
 * plain item lists, single-choice lists or multi-choice lists.
 */
package com.zalneno.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.graphics.drawable.Drawable;
import android.view.View;

public class MessageBox {

	/**
	 * None adds no buttons, so such a dialog can be left only by back or an outside touch.
	 */
	public static enum MessageBoxButtons {
		OK, YesNo, OKCancle, Close, None
	}

	public static void Show(Context context, String title, String message,
			OnClickListener listener) {
		Show(context, title, message, null, MessageBoxButtons.OK, listener);
	}

	public static void ShowText(Context context, String title, String message,
			OnClickListener listener) {
		Show(context, title, message, null, MessageBoxButtons.None, listener);
	}

	public static void Show(Context context, String title, String message,
			Drawable drawable, MessageBoxButtons button, OnClickListener listener) {
		Show(context, title, message, null, drawable, button, listener);
	}

	public static void Show(Context context, String title,
			View contentView, OnClickListener listener) {
		Show(context, title, null, contentView, null, MessageBoxButtons.Close,
				listener);
	}

	public static void Show(Context context, String title, String message,
			View contentView, Drawable drawable,
			MessageBoxButtons button, OnClickListener listener) {
		Show(context, title, message, contentView, drawable, button, null,
				listener);
	}

	/**
	 * One listener serves every button; it tells them apart by the which argument, such as
	 * DialogInterface.BUTTON_POSITIVE. buttonTitleArray must hold one caption for OK or Close, two
	 * for OKCancle and three for YesNo, or indexing throws ArrayIndexOutOfBoundsException.
	 */
	public static void Show(Context context, String title, String message,
			View contentView, Drawable drawable,
			MessageBoxButtons button, String[] buttonTitleArray,
			OnClickListener listener) {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setTitle(title);
		// A content view takes the place of the text, so message is ignored whenever a view is
		// passed.
		if (null == contentView)
			build.setMessage(message);
		else
			build.setView(contentView);
		if (null != drawable)
			build.setIcon(drawable);
		if (button == MessageBoxButtons.OK) {
			build.setPositiveButton(
					null == buttonTitleArray ? "确定" : buttonTitleArray[0],
					listener);
		} else if (button == MessageBoxButtons.Close) {
			build.setPositiveButton(
					null == buttonTitleArray ? "关闭" : buttonTitleArray[0],
					listener);
		} else if (button == MessageBoxButtons.YesNo) {
			// YesNo adds three buttons: positive at index 0, neutral at 1 and negative at 2.
			build.setPositiveButton(
					null == buttonTitleArray ? "是" : buttonTitleArray[0],
					listener);
			build.setNeutralButton(
					null == buttonTitleArray ? "否" : buttonTitleArray[1],
					listener);
			build.setNegativeButton(
					null == buttonTitleArray ? "取消" : buttonTitleArray[2],
					listener);
		} else if (button == MessageBoxButtons.OKCancle) {
			build.setPositiveButton(
					null == buttonTitleArray ? "确认" : buttonTitleArray[0],
					listener);
			build.setNegativeButton(
					null == buttonTitleArray ? "取消" : buttonTitleArray[1],
					listener);
		}
		build.show();
	}

	public static void ShowItems(Context context, String[] items,
			String title, OnClickListener listener) {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setTitle(title);
		// The listener's which argument is the index of the tapped item, and tapping closes the
		// dialog.
		build.setItems(items, listener);
		build.show();
	}

	public static void ShowMultiChoice(Context context,
			CharSequence[] multiChoiceItems, boolean[] multiChoiceItemsBool,
			String title, OnMultiChoiceClickListener listener) {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setTitle(title);
		// multiChoiceItemsBool gives the starting checked state for each item at the same index.
		build.setMultiChoiceItems(multiChoiceItems, multiChoiceItemsBool,
				listener);
		build.show();
	}

	public static void ShowSingleChoice(Context context,
			String[] singleChoiceItems, int selectedItem, String title,
			OnClickListener listener) {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setTitle(title);
		// selectedItem is the index shown as checked initially; -1 checks none.
		build.setSingleChoiceItems(singleChoiceItems, selectedItem, listener);
		build.show();
	}

}
