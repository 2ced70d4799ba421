/*
 * Toolbar button that paints its own pressed background, icon and label on a transparent base. Its
 * touch listener sets the pressed flag and forwards each event to OtherTouchListener. onDraw
 * creates the shared Paint on the first draw, rotates the canvas by _degrees, then draws
 * background, icon and text in that order. The icon sits centered above the text, and the text's
 * baseline sits near the bottom edge. The measuring helpers reuse the same Paint, so they work
 * only once onDraw has created it.
 */
package com.zalneno.app.deposit.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zalneno.app.deposit.R;

public class ToolBarButton extends Button {
	private Paint _paint;
	private RectF _rec;
	private final String namespace = "http://www.leaph.net/controls";
	private Bitmap _icon;
	private int _resourceId = 0;
	private float _degrees = 0;
	private int _textColor = Color.WHITE;
	private int _textFocusedColor = Color.WHITE;
	private Bitmap _pressedBg;
	
	private boolean _isPressed = false;
	public ToolBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// fully transparent background
		setBackgroundColor(0x00FFFFFF);
		// R.drawable.icon is the default value and acts as a marker: when it comes back, no icon
		// is decoded and _icon stays null, so drawText treats the icon height as 0.
		_resourceId = attrs.getAttributeResourceValue(namespace, "icon", R.drawable.icon);
		_pressedBg = BitmapFactory.decodeResource(getResources(), R.drawable.tbbg);
		if (_resourceId != R.drawable.icon) 
			_icon = BitmapFactory.decodeResource(getResources(), _resourceId);
		// This listener keeps the pressed state; callers add their own handling through
		// OtherTouchListener, since setting another listener would replace this one.
		setOnTouchListener(listener);
	}
	public void setDegrees(float value) {
		_degrees = value;
		invalidate();
	}
	public float getDegrees() {
		return _degrees;
	}
	
	private boolean isPressedByScreen() {
		return isFocused() || _isPressed;
	}
	
	public View.OnTouchListener listener =  new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN || 
					event.getAction() == MotionEvent.ACTION_UP || 
					event.getAction() == MotionEvent.ACTION_CANCEL){
				// DOWN sets the flag and UP or CANCEL clear it; MOVE events leave it unchanged.
				_isPressed = event.getAction() == MotionEvent.ACTION_DOWN;
				invalidate();
			}
			 if(OtherTouchListener != null) {
				 OtherTouchListener.onTouch(v, event);
			 }
			 // Returning false leaves the event unconsumed, so the Button's own click handling
			 // still runs.
			 return false;
		}
	};
	
	private int measureTextHeight() {
		// The label's height is taken as the text size plus 12 px of padding.
		return (int)getTextSize() + 12;
	}
	private int measureTextWidth() {
        String text = getText().toString();  
        float w = 0;  
        float[] widths = new float[text.length()];
        // Uses the Paint that onDraw creates, so this runs only during drawing.
        _paint.setTextSize(getTextSize());
        _paint.setTypeface(getTypeface());
        _paint.getTextWidths(text, widths);  
        for (int i = 0; i < widths.length; i++) {  
            w += widths[i];  
        }  
 
        return (int) w;
	}

	@Override 
	protected void onDraw(Canvas canvas) {
		try{
			// Paint and rectangle are made once, on the first draw, with the size measured at that
			// moment.
			if(_rec == null) {
				_paint = new Paint();
				_rec = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());	
			}
			if (_degrees != 0) {
				// Rotates about the view's center, and the rotation applies to all three drawing
				// steps below.
				canvas.rotate(_degrees, getWidth()/2,  getHeight()/2);
			}
			
			drawBackground(canvas);
			drawIcon(canvas);
			drawText(canvas);
			
		}
		catch (UnsupportedOperationException e) {
			
		}
	}
	
	private void drawBackground(Canvas canvas) {
		_paint.reset();
		_paint.setAntiAlias(true);
		
		if (isPressedByScreen()) {
			_paint.setAlpha(180);
			
			// The pressed image is centered horizontally at a fixed 13 px from the top, at alpha
			// 180 of 255.
			int left = (this.getMeasuredWidth() - _pressedBg.getWidth())/2;
			canvas.drawBitmap(_pressedBg, left, 13, _paint);
		}
	}
	private void drawIcon(Canvas canvas) {
		if (_icon != null) {
			_paint.reset();
			_paint.setAntiAlias(true);

			int textHeight = measureTextHeight();
			int left = (this.getMeasuredWidth() - _icon.getWidth())/2;
			// Halves the height left over after text and icon; e.g. height 80, text size 20
			// (height 32) and a 24 px icon give (80 - 32 - 24) / 2 = 12, drawn at y 26.
			float top = (this.getMeasuredHeight() - textHeight - _icon.getHeight())/2;
			canvas.drawBitmap(_icon, left, top + 14, null);
		}
	}
	private void drawText(Canvas canvas) {
		int iconHeight = _icon == null ? 0 : _icon.getHeight();
		
		_paint.reset();
		_paint.setAntiAlias(true);
		_paint.setColor(isPressedByScreen() ? _textFocusedColor : _textColor);
		
		int top = (this.getMeasuredHeight() - measureTextHeight() - iconHeight)/2;
		// Two gaps plus the icon plus 2; with the numbers above, 12 * 2 + 24 + 2 = 50.
		int txtTop = top * 2 + iconHeight + 2;
		int left = (this.getMeasuredWidth() - measureTextWidth())/2;
		// txtTop cancels out of the bottom, leaving height minus 6, so the baseline falls at
		// height minus 10 (70 for a height of 80) whatever the icon size.
		RectF txtRec = new RectF(left - 5, txtTop, getMeasuredWidth() - left + 5, getMeasuredHeight() + txtTop - txtTop - 6);
		canvas.drawText(getText().toString(), left, txtRec.bottom - 4, _paint);
	}
	
	public void setIcon(Bitmap bitmap) {
		_icon = bitmap;
		invalidate();
	}
	public void setIcon(int resourceId) {
		_icon = BitmapFactory.decodeResource(getResources(), resourceId);
		invalidate();
	}
	/**
	 * Gets every touch event after the pressed flag is updated; its return value is ignored.
	 */
	public OnTouchListener OtherTouchListener;
}
