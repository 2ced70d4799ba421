/*
 * Spinner view that turns a bitmap about its centre while a timer runs, and can draw a second
 * bitmap upright on top. startRotate sets the direction and schedules a daemon Timer that every 10
 * ms posts invalidate through a Handler, so redraws happen on the thread that built the view;
 * stopRotate cancels it. Each onDraw advances the angle by 5 degrees, so the speed follows the
 * number of draws, not timer ticks.
 */
package com.zalneno.app.deposit.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.zalneno.app.deposit.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingControl extends View {
	private final String namespace = "http://www.leaph.net/controls";
	private Paint _paint;
	private Bitmap _backgroundImage;
	private float _currentDegrees = 0;
	private Timer _tmrAnim;
	private Handler _handler = new Handler();
	private Bitmap _staticBackgroundImage;
	private boolean _plus = true;

	public LoadingControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		_backgroundImage = BitmapFactory.decodeResource(getResources(),
				attrs.getAttributeResourceValue(namespace, "background",
						R.drawable.icon));

		int staticBackground = attrs.getAttributeResourceValue(namespace,
				"staticBackground", R.drawable.icon);
		// The static image is drawn only when an attribute other than the icon default is given.
		if (staticBackground != R.drawable.icon) {
			_staticBackgroundImage = BitmapFactory.decodeResource(
					getResources(), staticBackground);
		}
	}

	public void startRotate(boolean plus) {
		this._plus = plus;
		// A timer already running stops first, so only one posts redraws.
		stopRotate();
		_tmrAnim = new Timer(true);
		_tmrAnim.schedule(new TimerTask() {
			@Override
			public void run() {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						invalidate();
					}
				});
			}
		}, 10, 10);

	}

	public void stopRotate() {
		if (_tmrAnim != null) {
			_tmrAnim.cancel();
			_tmrAnim = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (_paint == null) {
			_paint = new Paint();
			_paint.reset();
			_paint.setAntiAlias(false);
		}

		if (_plus) {
			// Keeps the angle in range: clockwise wraps 360 back to 0, and counter-clockwise wraps
			// 0 up to 360.
			_currentDegrees = _currentDegrees >= 360 ? 0 : _currentDegrees;
		} else {
			_currentDegrees = _currentDegrees <= 0 ? 360 : _currentDegrees;
		}

		canvas.rotate(_currentDegrees, this.getMeasuredWidth() / 2,
				this.getMeasuredHeight() / 2);

		int left = (this.getMeasuredWidth() - _backgroundImage.getWidth()) / 2;
		int top = (this.getMeasuredHeight() - _backgroundImage.getHeight()) / 2;

		canvas.drawBitmap(_backgroundImage, left, top, _paint);
		if(_staticBackgroundImage != null){
			// undo the rotation so the static image stays upright
			canvas.rotate(-_currentDegrees, this.getMeasuredWidth() / 2,
					this.getMeasuredHeight() / 2);
			left = (this.getMeasuredWidth() - _staticBackgroundImage.getWidth()) / 2;
			top = (this.getMeasuredHeight() - _staticBackgroundImage.getHeight()) / 2;
			canvas.drawBitmap(_staticBackgroundImage, left, top, _paint);
		}

		// E.g. after 72 clockwise draws the angle reaches 360, and the next draw resets it to 0
		// before rotating.
		_currentDegrees += _plus ? 5 : -5;
	}
}
