/*
 * Custom clickable view that draws a bitmap background with centred text, configured through
 * attributes in a custom XML namespace. The constructor reads colour, alpha, text, size and mode
 * flags and installs its own touch listener. That listener records press state and touch side,
 * forces a redraw, then hands the event to an optional second listener. onDraw paints the
 * background by slicing the bitmap into state strips, then draws the text over it with the same
 * shared Paint. In combo mode the bitmap has three strips and the text holds two labels split by a
 * semicolon.
 */
package com.zalneno.app.deposit.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalneno.app.deposit.R;
import com.zalneno.app.util.ScreenHelper;

public class ImageButtonEx extends View {
	protected final String namespace = "http://www.leaph.net/controls";
	protected int _textColor;
	protected String _text = "";
	protected String _textSize = "12dp";
	protected float _textSizeValue = 12;
	protected int _alpha = 255;
	protected Paint _paint;
	protected Bitmap _backgroundImage;
	protected boolean _isCombo = false;
	protected boolean _drawStat = true;
	private int _backgroundImageResourceId;
	protected boolean _isClickedLeft = false, _isPressed = false;
	private OnTouchListener _otherTouchListener;
	Typeface _typeface;

	public ImageButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setClickable(true);

		setBackgroundColor(0x00ffffff);

		// Defaults apply when an attribute is absent: opaque white text, alpha 255 and a 12dp
		// size.
		_textColor = attrs.getAttributeIntValue(namespace, "textColor", 0xffffffff);
		_alpha = attrs.getAttributeIntValue(namespace, "alpha", 255);
		_textSize = attrs.getAttributeValue(namespace, "textSize");
		_textSize = _textSize == null ? "12dp" : _textSize;

		_text = attrs.getAttributeValue(namespace, "text");

		_isCombo = attrs.getAttributeBooleanValue(namespace, "isCombo", false);
		_drawStat = attrs.getAttributeBooleanValue(namespace, "drawStat", true);

		// Size strings become pixels: "18dp" is scaled by ScreenHelper.dipToPx, "20px" gives 20,
		// and a bare "16" is taken as 16 pixels; a non-numeric string throws
		// NumberFormatException.
		if (_textSize.contains("dp")) {
			_textSizeValue = ScreenHelper.dipToPx(this.getContext(),
					Float.parseFloat(_textSize.replace("dp", "")));
		} else if (_textSize.contains("px")) {
			_textSizeValue = Float.parseFloat(_textSize.replace("px", ""));
		} else {
			_textSizeValue = Float.parseFloat(_textSize);
		}

		// Without a background attribute the app icon resource is decoded and drawn.
		_backgroundImageResourceId = attrs.getAttributeResourceValue(namespace,
				"background", R.drawable.icon);
		
		_backgroundImage = BitmapFactory.decodeResource(getResources(),
				_backgroundImageResourceId);
		
		this.setOnTouchListener(listener);
	}

	public int getBackgroundImageResourceId() {
		return this._backgroundImageResourceId;
	}

	public void setBackgroundImage(int resourceId) {
		this._backgroundImageResourceId = resourceId;
		this._backgroundImage = BitmapFactory.decodeResource(getResources(),
				resourceId);
		this.invalidate();
	}

	public void setOtherTouchListener(OnTouchListener listener) {
		this._otherTouchListener = listener;
	}
	
	public void setTypeface(Typeface tf){
		this._typeface = tf;
	}

	public boolean IsClickedLeft() {
		return this._isClickedLeft;
	}

	public OnTouchListener listener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// DOWN marks pressed, while UP and CANCEL clear it; the X half is recorded on each
				// of them so combo mode knows which side to highlight.
				_isPressed = event.getAction() == MotionEvent.ACTION_DOWN;
				_isClickedLeft = event.getX() < ImageButtonEx.this.getWidth() / 2;
				invalidate();
			}
			// The return value comes from the extra listener, so with none set the event is not
			// consumed here and the view's own click handling still runs.
			return _otherTouchListener != null ? _otherTouchListener.onTouch(v, event) : false;
		}
	};

	/**
	 * Focus counts as pressed, so a focused button draws its pressed strip too.
	 */
	protected boolean isPressedByScreen() {
		return isFocused()
				|| this._isPressed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (_paint == null) {
			_paint = new Paint();
		}
		drawBackground(canvas);
		drawText(canvas);
	}

	protected void drawBackground(Canvas canvas) {
		_paint.reset();
		_paint.setAntiAlias(true);
		_paint.setAlpha(_alpha);

		if (!_isCombo) {
			if (_drawStat) {
				// upper half is the normal state, lower half the pressed state
				int left = (this.getMeasuredWidth() - _backgroundImage
						.getWidth()) / 2;
				// Only half the bitmap height is shown, so centring uses height/2; e.g. a 100x80
				// bitmap in a 120x60 view gives left (120-100)/2 = 10 and top (60-40)/2 = 10, with
				// source rows 0-40 when idle and 40-80 when pressed.
				int top = (this.getMeasuredHeight() - (_backgroundImage
						.getHeight() / 2)) / 2;
				Rect src = new Rect(0, isPressedByScreen() ? _backgroundImage
						.getHeight() / 2 : 0, _backgroundImage.getWidth(),
						isPressedByScreen() ? _backgroundImage.getHeight()
								: _backgroundImage.getHeight() / 2);
				Rect dst = new Rect(left, top, _backgroundImage.getWidth()
						+ left, (_backgroundImage.getHeight() / 2) + top);
				canvas.drawBitmap(_backgroundImage, src, dst, _paint);
			} else {
				int left = (this.getMeasuredWidth() - _backgroundImage
						.getWidth()) / 2;
				int top = (this.getMeasuredHeight() - (_backgroundImage
						.getHeight())) / 2;
				canvas.drawBitmap(_backgroundImage, left, top, _paint);
			}

		} else {
			// image holds three stacked states: normal, left pressed, right pressed
			int imageWidth = _backgroundImage.getWidth();
			// Each strip is a third of the bitmap height; when pressed, a left touch picks the
			// second strip and a right touch the third.
			int imageHeight = _backgroundImage.getHeight() / 3;
			int left = (this.getMeasuredWidth() - imageWidth) / 2;
			int top = (this.getMeasuredHeight() - imageHeight) / 2;
			Rect src;
			if (isPressedByScreen()) {
				if (_isClickedLeft)
					src = new Rect(0, imageHeight, imageWidth, imageHeight * 2);
				else
					src = new Rect(0, imageHeight * 2, imageWidth,
							imageHeight * 3);
			} else {
				src = new Rect(0, 0, imageWidth, imageHeight);
			}
			Rect dst = new Rect(left, top, imageWidth + left, imageHeight + top);
			canvas.drawBitmap(_backgroundImage, src, dst, _paint);
		}
	}

	protected void drawText(Canvas canvas) {
		if (!(_text == null || _text.equals(""))) {
			_paint.reset();
			_paint.setAntiAlias(true);
			_paint.setAlpha(_alpha);

			_paint.setColor(_textColor);
			_paint.setTextSize(_textSizeValue);
			_paint.setTextAlign(Paint.Align.CENTER);
			
			if(_typeface != null)
				_paint.setTypeface(_typeface);
			
			// Drawing at (height - bottom - top)/2 places the baseline so the glyphs' vertical
			// extent is centred, since top is negative and bottom positive.
			Paint.FontMetrics fontMetrics = _paint.getFontMetrics();

			if (!_isCombo) {
				canvas.drawText(_text, this.getMeasuredWidth() / 2,
						(this.getMeasuredHeight() - fontMetrics.bottom - fontMetrics.top) / 2,
						_paint);
			} else {
				int left = (this.getMeasuredWidth() - _backgroundImage
						.getWidth()) / 2;
				// The text must contain a semicolon, or texts[1] is out of range; each label is
				// centred in its half, shifted inward by the bitmap's side margin.
				String[] texts = _text.split(";");
				canvas.drawText(texts[0], (this.getMeasuredWidth() / 4)
						+ left,
						(this.getMeasuredHeight() - fontMetrics.bottom - fontMetrics.top) / 2,
						_paint);
				canvas.drawText(texts[1],
						(this.getMeasuredWidth() / 4 * 3) - left,
						(this.getMeasuredHeight() - fontMetrics.bottom - fontMetrics.top) / 2,
						_paint);
			}
		}
	}

	public void setText(String text) {
		this._text = text;
		this.invalidate();
	}

	public void setTextSize(String textSize) {
		_textSize = textSize;
		if (_textSize.contains("dp")) {
			_textSizeValue = ScreenHelper.dipToPx(this.getContext(),
					Float.parseFloat(_textSize.replace("dp", "")));
		} else if (_textSize.contains("px")) {
			_textSizeValue = Float.parseFloat(_textSize.replace("px", ""));
		} else {
			_textSizeValue = Float.parseFloat(_textSize);
		}
		this.invalidate();
	}

	public String getText() {
		return this._text;
	}
}
