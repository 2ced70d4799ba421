/*
 * A Button that draws a tab from a two-state background bitmap, an icon and its label. The top
 * half of the bitmap is used when focused and the bottom half otherwise, and focus also sets the
 * icon alpha and the label colour. onDraw runs drawBackground, drawIcon and drawText in that
 * order. They share _paint, and each one resets it first. setFocused and setIcon change the state
 * and then invalidate.
 */
package com.zalneno.app.deposit.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalneno.app.deposit.R;

public class Tab extends Button {

	private final String namespace = "http://www.leaph.net/controls";

	private int _iconId;

	private Bitmap _icon;
	
	protected Bitmap _backgroundImage;

	private Paint _paint;

	private boolean _isFocused;

	public Tab(Context context, AttributeSet attrs) {
		super(context, attrs);
		_isFocused = false;
		// set the tab touchable
		setClickable(true);

		// Both the icon and the background fall back to R.drawable.icon when the attribute is
		// missing.
		_iconId = attrs.getAttributeResourceValue(namespace, "icon", R.drawable.icon);
		_icon = BitmapFactory.decodeResource(getResources(), _iconId);

		_isFocused = attrs.getAttributeBooleanValue(namespace, "focused", false);
		
		_backgroundImage = BitmapFactory.decodeResource(getResources(), attrs.getAttributeResourceValue(namespace, "background", R.drawable.icon));
	}

	public void setFocused(boolean value) {
		_isFocused = value;
		this.invalidate();
	}

	private int measureTextHeight() {
		// The label block is counted as the text size plus 12 px when centring the icon.
		return ((int) this.getTextSize()) + 12;
	}

	protected void onDraw(Canvas canvas) {

		// An UnsupportedOperationException from any of the three drawing steps is swallowed, and
		// the rest of that frame is skipped.
		try {

			if (_paint == null)
				_paint = new Paint();

			// 画背景
			drawBackground(canvas);

			// 画ICON
			drawIcon(canvas);

			// 画文字
			drawText(canvas);
		} catch (UnsupportedOperationException ex) {
		}
	}

	private void drawBackground(Canvas canvas) {
		
		_paint.reset();
		_paint.setAntiAlias(true);
		//background
		_paint.setAlpha(190);
		int tabWidth = _backgroundImage.getWidth();
		int x = (this.getMeasuredWidth() - tabWidth) / 2;
		
		// The source rectangle is the focused (top) or unfocused (bottom) half. The destination is
		// half the bitmap's height, so the half is copied centred horizontally without scaling.
		canvas.drawBitmap(_backgroundImage, new Rect(0, _isFocused ? 0 : (_backgroundImage.getHeight()/2), _backgroundImage.getWidth(), _isFocused ? (_backgroundImage.getHeight()/2) : _backgroundImage.getHeight()), 
																		new Rect(x, 0, tabWidth+x, (_backgroundImage.getHeight()/2)), _paint);
	}

	/*
	 * 画ICON
	 */
	private void drawIcon(Canvas canvas) {

		if (_icon != null) {

			_paint.reset();
			_paint.setAntiAlias(true);
			_paint.setAlpha(_isFocused ? 255 : 120);
			
			int textHeight = measureTextHeight();
			int x = (this.getMeasuredWidth() - _icon.getWidth()) / 2;
			// The icon and the label block are centred together as one vertical group, with the
			// icon on top.
			int y = ((this.getMeasuredHeight() - textHeight - _icon.getHeight()) / 2);

			canvas.drawBitmap(_icon, x, y, _paint);
		}
	}

	// 画文字
	private void drawText(Canvas canvas) {

		int iconHeight = _icon == null ? 0 : _icon.getHeight();
		
		_paint.reset();
		_paint.setAntiAlias(true);
		_paint.setColor(_isFocused ? 0xff3d5216 : 0xff9e9e9e);

		int y = (this.getMeasuredHeight() - measureTextHeight() - iconHeight) / 2;
		int heightR = (y) * 2 + iconHeight + 2;
		// measureTextWidth also puts the text size and typeface on _paint after the reset above,
		// which the drawText call below depends on.
		int widthR = (this.getMeasuredWidth() - measureTextWidth()) / 2;
		// heightR cancels out of the bottom, which is always the view height minus 4. The baseline
		// therefore sits 10 px above the bottom edge; only the rectangle's bottom is used.
		RectF textRec=new RectF(widthR - 5, heightR, this.getMeasuredWidth() - widthR + 5, this.getMeasuredHeight()+heightR - heightR - 4);
		canvas.drawText(this.getText().toString(), widthR, textRec.bottom - 6, _paint);

	}

	//测量文本宽度
	private int measureTextWidth() {
		
		String txt=this.getText().toString();
		
		int length = txt.length();
		float[] txtWidths = new float[length];
		float width = 0;

		// The button's own text size and typeface are used, so the width matches what drawText
		// draws. The sum of the per-character widths is truncated to an int.
		_paint.setTextSize(getTextSize());
		_paint.setTypeface(this.getTypeface());

		_paint.getTextWidths(txt, txtWidths);

		for (int i = 0; i < txtWidths.length; i++) {
			width += txtWidths[i];
		}

		return (int) width;
	}

	public void setIcon(Bitmap bitmap) {
		_icon = bitmap;
		this.invalidate();
	}

	public void setIcon(int resourceId) {
		// Decoding happens on the calling thread each time; the bitmap replaces any icon set
		// earlier.
		_icon = BitmapFactory.decodeResource(getResources(), resourceId);
		this.invalidate();
	}
}
