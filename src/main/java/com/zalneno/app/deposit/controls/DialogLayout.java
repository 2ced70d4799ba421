/*
 * Lays out its children exactly like a plain LinearLayout, built from XML through the attribute
 * constructor; onDraw only defers to the parent's drawing.
 */
package com.zalneno.app.deposit.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DialogLayout extends LinearLayout {
	private final String namespace = "http://www.leaph.net/controls";
	private RectF _rec;
	private Paint _paint;
	public DialogLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
