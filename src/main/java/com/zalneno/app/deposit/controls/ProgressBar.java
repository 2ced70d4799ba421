/*
 * A Button that shows a bar cut from a background bitmap, grows or shrinks the bar toward
 * current/max and writes a status text that follows it. resetMaxAndCurrent sets the values and
 * runs beginDraw, which moves _timerValue by one pixel per timer tick and at the end calls
 * ProgressBarListener on the Handler's thread. resetMaxAndCurrentWithoutAnim jumps straight to the
 * final width and text. _timerValue is written on the timer thread and read by onDraw and
 * drawText, which use it to choose the bitmap row and the text colour.
 */
package com.zalneno.app.deposit.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalneno.app.deposit.R;
import com.zalneno.app.util.ScreenHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressBar extends Button {
	private final String namespace="http://www.leaph.net/controls";
	
	/**
	 * Created on the first onDraw and reset before each use; drawText depends on measureTextWidth
	 * to put the text size and typeface back on it after a reset.
	 */
	private Paint _paint;
	
	private Bitmap _backgorund;
	
	//线程方式为推动值专用
	private int _timerValue=0;
	
	private double _max;

	private double _current;

	private String _description;


	private Handler handler;

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		
		setClickable(true);
		setBackgroundColor(Color.TRANSPARENT);
		_backgorund = Util.drawableToBitmap(getResources().getDrawable(R.drawable.bar));
		// onDraw draws this bitmap whole and also copies bar rows out of it, and its width is the
		// full-scale bar length used in every percentage calculation. The background attribute
		// falls back to R.drawable.icon.
		_backgorund = BitmapFactory.decodeResource(getResources(), attrs.getAttributeResourceValue(namespace,"background",R.drawable.icon));
		// Max and current both default to 0, so nothing animates until one of the reset methods is
		// called.
		_max=attrs.getAttributeFloatValue(namespace, "max", 0);
		_current=attrs.getAttributeFloatValue(namespace, "current", 0);
	}
	
	/**
	 * Index 0 is shown when max is 0, index 1 when current is 0 or below, and index 2 otherwise,
	 * so setTextGroup must give at least three entries. Index 2 may hold {per}, or {max} with
	 * {current}.
	 */
	private String[] _textGroup=new String[]{"设定每月预算计划","本月已超支,请尽量节约用钱","本月预算剩余：{per}"};
	public void setTextGroup(String[] grop){
		_textGroup=grop;
		this.invalidate();
	}

	/**
	 * 设置stat文字说明
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		_description = description;
		this.invalidate();
	}

	/**
	 * 重绘,处理动画部分
	 */
	private double beginDraw(){
		// Target strip width in pixels, e.g. current 30, max 120, bitmap 400 wide gives 100.
		// Current between -1 and 1, or max 0, gives 0. A positive width below 1 is raised to 1.
		double drawWidth= (int)_current==0 || _max==0?0:(_current / _max) * _backgorund.getWidth();
		drawWidth=drawWidth<1 && drawWidth>0?1:drawWidth;
		//设置动画
		final double dw=drawWidth;
		// Every 10 ms the timer moves _timerValue one pixel toward dw. Text changes and redraws
		// are posted to the Handler. At dw the task ends itself, so the finish runs once, and the
		// timer is cancelled from there. A new call stops the timer of the one before.
		if(_timer!=null)
			_timer.cancel();
		Timer timer = _timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				// The comparison uses the truncated target, so a target of 100.7 stops at 100
				// pixels.
				if(_timerValue==(int) dw)
				{
					cancel();
					handler.post(new Runnable(){
						public void run(){
							if(_max==0){
								setText(_textGroup[0]);
							}
							else if(_current<=0)
								setText(_textGroup[1]);
							timer.cancel();
							if(_listener!=null)
								_listener.isFinish();
						}
					});
				}
				else
				{
					// Counting down as well as up lets a second call shrink the bar from wherever
					// the last animation left it.
					if(_timerValue<(int) dw)
						_timerValue++;
					else
						_timerValue--;
					handler.post(new Runnable(){ 
						public void run(){ 
							String text=_textGroup[2];
							if(text.contains("{per}")){
								// Pixels become a percentage of the bitmap width, for example 100
								// of 400 gives "25%". Values of 1 or less keep two decimals, so 2
								// of 400 gives "0.50%".
								double val = (float) _timerValue / _backgorund.getWidth() * 100;
								String c = String.format(val>1?"%.0f":"%.2f", val);
								setText(text.replace("{per}",c+"%"));
							}
							else if(text.contains("{max}")){
								// Pixels are scaled back to value units, for example 100 of 400
								// with max 120 shows current 30.
								double sv = (float) _timerValue / _backgorund.getWidth() * _max;
								setText(text.replace("{max}",String.format("%.0f", _max)).replace("{current}", String.format("%.0f", sv)));
							}
							ProgressBar.this.invalidate(); 
						} 
					});
				}
     	   } 
		}, 0, 10);
		// Estimated milliseconds left, at 10 ms per pixel, for example a target of 100 with
		// _timerValue at 40 gives 600.
		return _max==0?0:(Math.abs(dw-_timerValue)*10);
	}
	
	/**
	 * 重新设定上下限和当前值
	 * @param max
	 * @param current
	 */
	public double resetMaxAndCurrent(double max,double current,ProgressBarListener listener)
	{
		// Only the animated path clamps a negative current to 0; resetMaxAndCurrentWithoutAnim
		// keeps it.
		if(current<0) current=0;
		_max=max;
		_current=current;
		_listener=listener;
		return beginDraw();
	}
	
	/**
	 * 重新设定上下限和当前值
	 * @param max
	 * @param current
	 */
	public void resetMaxAndCurrentWithoutAnim(double max,double current)
	{
		_max=max;
		_current=current;
		
		double drawWidth= (int)_current==0 || _max==0?0:(_current / _max) * _backgorund.getWidth();
		// Unlike beginDraw, a small positive fraction is not raised to 1 here, so it truncates to
		// a width of 0.
		_timerValue=(int) drawWidth;
		
		String text=_textGroup[2];
		if(text.contains("{per}")){
			double val = (float) _timerValue / _backgorund.getWidth() * 100;
			// Always a whole percent, whereas the animated path shows two decimals at 1% and
			// below.
			String c = String.format("%.0f", val);
			setText(text.replace("{per}",(""+c+"%")));
		}
		else if(text.contains("{max}")){
			setText(text.replace("{max}",String.format("%.0f", _max)).replace("{current}", String.format("%.0f", current)));
		}
		
		// These cases override the placeholder text set just above.
		if(max==0){
			setText(_textGroup[0]);
		}
		else if(current<=0)
			setText(_textGroup[1]);

		this.invalidate();
	}
	
	private ProgressBarListener _listener;

	private Timer _timer;
	
	/**
	 * 画文字
	 * 
	 * @param canvas
	 */
	private void drawText(Canvas canvas) {
			
		_paint.reset();
		_paint.setAntiAlias(true);
		

		int widthTxt = measureTextWidth(this.getText().toString());
		int widthDesc=0;
		int widthR = (this.getMeasuredWidth() - widthTxt) / 2;
		int heightR; 
		Paint.FontMetrics fm = _paint.getFontMetrics();
		
		// The baseline is centred in the full height, or in the top half when a description is
		// set, and is then moved 4 px down. The description baseline lies at twice this value.
		heightR=(int)(((this.getMeasuredHeight()/(_description==null?1:2)) - fm.bottom - fm.top) /2);
		
		if(_description!=null)
			heightR+=4;
		
		// 阴影部分
		_paint.setColor(0x64ffffff);
		// A shadow pass drawn 1 px down and right in a translucent colour; the main text is drawn
		// over it below.
		canvas.drawText(this.getText().toString(), widthR + 1, heightR + 1, _paint);

		if (_description != null && !_description.equals("")) {
			widthDesc = (this.getMeasuredWidth() - measureTextWidth(_description)) / 2;
			canvas.drawText(_description, widthDesc + 1, heightR*2, _paint);
		}

		// 画内部文字
		if(_timerValue>270)
			_paint.setColor(0xc8293d07);
		else if(_timerValue>80)
			_paint.setColor(0xc8373c06);
		else
			_paint.setColor(0xc8471009);
		// The text colour was chosen above using the same 270 and 80 thresholds that onDraw uses
		// to pick the bar row.
		canvas.drawText(this.getText().toString(), widthR, heightR, _paint);

		if (_description != null && !_description.equals("")) {
			widthDesc = (this.getMeasuredWidth() - measureTextWidth(_description)) / 2;
			canvas.drawText(_description, widthDesc, heightR*2-1, _paint);
		}

	}

	// 测量文本宽度
	private int measureTextWidth(String txt) {
		int length = txt.length();
		float[] txtWidths = new float[length];
		float width = 0;

		// The button's own text size and typeface are used, so the width matches what is drawn.
		// The sum of the per-character widths is truncated to an int.
		_paint.setTextSize(getTextSize());
		_paint.setTypeface(this.getTypeface());

		_paint.getTextWidths(txt, txtWidths);

		for (int i = 0; i < txtWidths.length; i++) {
			width += txtWidths[i];
		}

		return (int) width;
	}

	protected void onDraw(Canvas canvas) {
		
		try{
		
			if(_paint==null) _paint=new Paint();
			_paint.reset();
			_paint.setAntiAlias(true);

				// backgorund
			int orgTop=73;
			int perHeight=70;
			// Screens 320 pixels wide use a smaller row layout: the first bar row starts at 40 and
			// each row is 36 high, instead of 73 and 70.
			switch (ScreenHelper.getScreenWidthPixel(getContext())) {
				case 320:
					orgTop=45-5;
					perHeight=36;
					break;
			}
			// The frame is centred horizontally; its top depends on orgTop as well as the view
			// height.
			int x = (this.getMeasuredWidth() - _backgorund.getWidth()) / 2;
			int y = (this.getMeasuredHeight()-orgTop) / 2;
			canvas.drawBitmap(_backgorund, x, y, _paint);
	
			// Widths over 270 use the first row from orgTop, widths over 80 the row below it, and
			// the rest the row below that.
			int top=orgTop;
			if(_timerValue>270)
				top=orgTop;
			else if(_timerValue>80)
				top+=perHeight;
			else
				top+=perHeight*2;
		
			// progressbar
			_paint.setColor(0xff00ccff);
			_paint.setAlpha(150);
		
				// A _timerValue-wide slice of the chosen row is stretched from y 2 to the view's
				// bottom, starting at the frame's left edge.
				canvas.drawBitmap(_backgorund, new Rect(0, top, _timerValue, top+perHeight), 
						new Rect(x, 2, _timerValue+x, this.getMeasuredHeight()), 
						_paint);
	
			// text
			drawText(canvas);
		}
		catch(UnsupportedOperationException ex)
		{
		}
	}
}
