/*
 * Draws a horizontal slider: a background image, a fill image cropped up to the knob, and a knob
 * bitmap whose x offset maps linearly to a value _pos between 0 and _area. Callers set the range
 * with setPosAndArea or setArea, and set the sender, key and fixed value echoed to listeners with
 * setObjectAndFixedValue. The touch listener drags the knob or, on a short tap, steps the value by
 * a fifth of the range. Track geometry is computed on the first onDraw.
 */
package com.zalneno.app.deposit.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalneno.app.deposit.R;

public class NumberPicker extends View {
	private final String namespace = "http://www.picker.example/controls";
	/**
	 * Decodes the three bitmaps once and attaches this view's own touch listener.
	 */
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		_backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.prg);
		_degreeImage = BitmapFactory.decodeResource(getResources(), R.drawable.prgdegree);
		_buttonImage = BitmapFactory.decodeResource(getResources(), R.drawable.prgbutton);
		setOnTouchListener(listener);
	}

	private Bitmap _backgroundImage;
	private Bitmap _degreeImage;
	private Bitmap _buttonImage;
	private Paint _paint;
	private int _alpha = 255;
	/**
	 * The 13-pixel margin is also written out in every position formula below, so all of them must
	 * change together.
	 */
	private int _limitLeft = 13;
	/**
	 * _maxLeft and _totalWidth stay zero until the first onDraw measures the view.
	 */
	private int _maxLeft;
	private double _totalWidth;
	private int _currentLeft = 13;
	private Object _sender;
	private String _changeKey;
	private double _fixed;
	private double _area;
	private double _pos;
	private int _beginLeft;
	private int _orgX;
	private boolean _beginMove = false;
	protected boolean _isPressed = false;

	private View.OnTouchListener _otherTouchListener;

	public boolean isMoving() {
		return _beginMove;
	}

	/**
	 * These three values go back unchanged in every value callback.
	 */
	public void setObjectAndFixedValue(Object sender,String changeKey, double fixed) {
		_sender = sender;
		_changeKey = changeKey;
		_fixed = fixed;
	}

	private OnValueChangedListener _onValueChangedListener;

	public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
		_onValueChangedListener = onValueChangedListener;
	}

	private OnStateChangedListener _onStateChangedListener;

	public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
		_onStateChangedListener = onStateChangedListener;
	}

	public void setPosAndArea(double pos, double area) {
		_pos = pos;
		_area = area;
	}

	/**
	 * Clamps _pos down to the new range, moves the knob, reports the value and redraws.
	 */
	public void setArea(double area) {
		if (_pos > area) {
			_pos = area;
		}
		_area = area;
		_currentLeft = (int) (_pos / _area * _totalWidth) + 13;
		if (_onValueChangedListener != null) {
			_onValueChangedListener.onValueChanged(_sender, _changeKey, _fixed, _pos);
		}
		invalidate();
	}

	public int getPosValue() {
		return (int) _pos;
	}

	/**
	 * Reuses setArea so a new value gets the same clamping and notification.
	 */
	public void setPosValue(double pos) {
		_pos = pos;
		setArea(_area);
	}

	public View.OnTouchListener listener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int action =event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				_orgX = (int) event.getX();
				// check whether the button is pressed.
				if (event.getX() >= (_currentLeft - 30) && event.getX() <= (_currentLeft + _buttonImage.getWidth() + 30)) {
					// Dragging is only armed for a positive range, which keeps the division in the
					// move branch away from a zero range.
					if (_area > 0) {
						_beginLeft = _currentLeft;
						_beginMove = true;
					}
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				if (!_beginMove) {
					return false;
				}
				int changeValue = (int) (event.getX() - _orgX);
				// Moves under 5 pixels are ignored, so a tap does not start a drag.
				if (Math.abs(changeValue) < 5) {
					return false;
				}
				if (_onStateChangedListener != null) {
					// State 1 is sent on every qualifying move, not only the first.
					_onStateChangedListener.OnStateChanged(1);
				}
				_currentLeft = _beginLeft + changeValue;
				_currentLeft = _currentLeft < _limitLeft ? _limitLeft : _currentLeft;
				_currentLeft = _currentLeft > _maxLeft ? _maxLeft : _currentLeft;
				if (_area != 0) {

					// With _totalWidth 234 and _area 100, a knob at 130 gives (130 - 13) / 234 *
					// 100 = 50.
					_pos = (_currentLeft - 13) / _totalWidth * _area;
					if (_onValueChangedListener != null) {
						_onValueChangedListener.onValueChanged(_sender, _changeKey, _fixed, _pos);
					}
				}
				invalidate();
			} else if (action == MotionEvent.ACTION_UP) {
				int changeValue = (int) (event.getX() - _orgX);
				if (Math.abs(changeValue) < 5 && _area != 0) {
					// A tap right of the knob centre adds _area / 5, otherwise subtracts it: with
					// _area 100, a value of 50 becomes 70 or 30 before clamping to 0.._area.
					_pos += event.getX() > (_currentLeft + _buttonImage.getWidth() / 2) ? _area / 5 : -_area / 5;
					_pos = _pos < 0 ? 0 : _pos;
					_pos = _pos > _area ? _area : _pos;
					if (_onValueChangedListener != null) {
						_onValueChangedListener.onValueChanged(_sender, _changeKey, _fixed, _pos);
					}
					_currentLeft = (int) (_pos / _area * _totalWidth) + 13;
					invalidate();
				}
				_beginMove = false;
				if (_onStateChangedListener != null) {
					_onStateChangedListener.OnStateChanged(0);
				}
			}
			// The other listener's result is returned when it is set; otherwise false.
			if (_otherTouchListener != null) {
				return _otherTouchListener.onTouch(v,event);
			}
			return false;
		}
	};
	@Override
	protected void onDraw(Canvas canvas) {
		// Width 300 with a 40-pixel knob gives _maxLeft 247 and _totalWidth 234.
		if (_paint == null) {
			_paint = new Paint();
			_maxLeft = getMeasuredWidth() - _buttonImage.getWidth() - 13;
			_totalWidth = getMeasuredWidth() - _buttonImage.getWidth() - 26;
			_currentLeft = (int) ((_pos / _area) * _totalWidth) + 13;
		}
		drawBackground(canvas);
		drawButton(canvas);
	}

	private void drawButton(Canvas canvas) {
		_paint.reset();
		_paint.setAntiAlias(true);
		_paint.setAlpha(200);
		Rect src;
		Rect dst;
		int x = (getMeasuredWidth() - _degreeImage.getWidth()) / 2;
		int y = (getMeasuredHeight() - _degreeImage.getHeight()) / 2;

		// Only the first _currentLeft pixels of the fill image are drawn, so the fill ends at the
		// knob.
		src = new Rect(0, 0, _currentLeft, _degreeImage.getHeight());
		dst = new Rect(x, y, x + _currentLeft, y + _degreeImage.getHeight());
		canvas.drawBitmap(_degreeImage, src, dst, _paint);

		_paint.setAlpha(_alpha);
		y = (getMeasuredHeight() - _buttonImage.getHeight()) / 2;
		canvas.drawBitmap(_buttonImage, _currentLeft, y, _paint);
	}

	private void drawBackground(Canvas canvas) {
		_paint.reset();
		_paint.setAntiAlias(true);
		_paint.setAlpha(_alpha);
		canvas.drawBitmap(_backgroundImage, (getMeasuredWidth() - _backgroundImage.getWidth()) / 2,
				(getMeasuredHeight() - _backgroundImage.getHeight()) / 2, _paint);
	}
}
