/*
 * Button subclass that reads a description string and its color from XML attributes and paints it
 * twice before its own text. The first copy, in translucent white, sits one pixel right and down;
 * the colored copy is then drawn over it. The button's text follows at a fixed x of 125.
 */
package com.zalneno.app.deposit.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class TextBox extends ImageButtonEx{
    private String _description;
    private String _tag1;
    private String _tag2;
    private String _tag3;
    public String getTag1() {
    	return _tag1;
    }
    
    public void setTag1(String value) {
    	_tag1 = value;
    }
    public String getTag2() {
    	return _tag2;
    }
    
    public void setTag2(String value) {
    	_tag2 = value;
    }
    
    public String getTag3() {
    	return _tag3;
    }
    
    public void setTag3(String value) {
    	_tag3 = value;
    }
	protected int _desColor;
	public TextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A missing attribute gives -1, which as an ARGB int is opaque white.
		_desColor = attrs.getAttributeIntValue("http://www.leaph.net/controls", "desColor", -1);
		_description = attrs.getAttributeValue("http://www.leaph.net/controls", "description");
		// Without the attribute there is no description to draw.
		if (_description == null)
			_description = "";
	}	
	protected void drawText(Canvas canvas) {
		_paint.reset();
        _paint.setAntiAlias(true);
        _paint.setTextSize(_textSizeValue);
        _paint.setTextAlign(Paint.Align.LEFT);

        /// 文本位于正中央
        Paint.FontMetrics fm = _paint.getFontMetrics();

       
        _paint.setColor(0x96FFFFFF);
		// FontMetrics top is negative, so this centers the text vertically; e.g. height 40, top
		// -12, bottom 3 gives (40 - 3 + 12) / 2 = 24.5.
		canvas.drawText(_description, 39, (getMeasuredHeight() - fm.bottom - fm.top)/2 + 1, _paint);
		

	    _paint.setColor(_desColor);
		canvas.drawText(_description, 38, (getMeasuredHeight() - fm.bottom - fm.top)/2, _paint);
		
		_paint.setColor(_textColor);
		canvas.drawText(_text, 125, (getMeasuredHeight() - fm.bottom - fm.top)/2, _paint);	
	}
}
