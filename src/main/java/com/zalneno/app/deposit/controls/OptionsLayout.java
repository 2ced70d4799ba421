package com.zalneno.app.deposit.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalneno.app.deposit.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//选项布局
public class OptionsLayout
  extends LinearLayout
{

	private final String namespace = "http://www.vendor.example/controls";
	/**
	 * Decodes the three bitmaps and derives the row geometry from the border bitmap's height. That
	 * height is both the vertical anchor for the default option and the basis of the row height,
	 * so it must be known before any drawing or touch handling.
	 */
	public OptionsLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		

		_pickerBar = BitmapFactory.decodeResource(getResources(),
				R.drawable.opickerbar);
		_split = BitmapFactory
				.decodeResource(getResources(), R.drawable.opsplit);
		_pickerBd = BitmapFactory.decodeResource(getResources(),
				R.drawable.opickerbd);

		_middlePos = _pickerBd.getHeight();
		// Integer division; for example, a border 200 px tall gives (200 + 40) / 3 = 80 px per
		// row.
		_heightPerItem = (_pickerBd.getHeight() + 40) / 3;
		setOnTouchListener(OnTouch);
	}

	private List<OptionEntity> _options;
	private double _totalWeight;

	/**
	 * Each column's share of the width is its weight divided by this sum, so weights 1 and 3 give
	 * the columns 25% and 75% of the measured width.
	 */
	public void setOptions(List<OptionEntity> options)
	{
		_options = options;
		_totalWeight = 0;
		for (int c = 0; c < _options.size(); c++)
		{
			_totalWeight += _options.get(c).getWeight();
		}
		invalidate();
	}

	public List<OptionEntity> getOptions()
	{
		return _options;
	}

	private OnSelectOptionListener _selectOptionListener;

	public void setOnSelectOptionListener(
			OnSelectOptionListener selectOptionListener)
	{
		_selectOptionListener = selectOptionListener;
	}

	private Paint _paint;

	protected void onDraw(Canvas canvas)
	{

		if (_paint == null)
			_paint = new Paint();
		
		if (_options != null)
		{

			int left = 0;
			int drawLeft;
			for (int c = 0; c < _options.size(); c++)
			{
				OptionEntity oe = _options.get(c);
				// right edge of this column
				int area = (int) (oe.getWeight() / _totalWeight * getMeasuredWidth() + left);
				drawLeft = left + area;
				// Text is drawn at drawLeft / 2, so these 14 px shifts move the first column's
				// labels right and the last column's labels left.
				if (c == 0)
					drawLeft += 14;
				if (c == _options.size() - 1)
					drawLeft -= 14;

				// Cleared so that the following drawOptions passes can record whether any drawn
				// copy placed a row inside the focus band.
				oe.setHasMiddle(false);
				drawOptions(canvas, oe, oe.getBeginIndex(), drawLeft);

				// Lists with more than five options wrap around endlessly. Copies shifted by whole
				// list lengths are tried above and below, alternating, until one of them lands a
				// row in the focus band.
				if (oe.getOptions().size() > 5) {
					int index = oe.getBeginIndex();
					for (int pos = 1; !oe.hasMiddle(); pos++) {

						int focPos = oe.getOptions().size() * (-pos) + index;
						drawOptions(canvas, oe, focPos, drawLeft);
						if (!oe.hasMiddle()) {
							focPos = oe.getOptions().size() * pos + index;
							drawOptions(canvas, oe, focPos, drawLeft);
						}
					}
				}
				// Remembers an offset at which some row sat in focus, so that a short list dragged
				// past its ends can be animated back to it.
				if (oe.hasMiddle())
					oe.setLastMiddleFlingValue(oe.getStartFlingValue());

				_paint.reset();
				_paint.setAntiAlias(true);
				if (c != _options.size() - 1) {
					drawSpliter(canvas, area);
				}
				left = area;
				
			}
		}
		drawPickerBar(canvas);
		drawPickerBorder(canvas);
		
	}

	/**
	 * Rounds an offset to the nearest multiple of _heightPerItem, with half a row rounding toward
	 * zero. With h = 80: 130 becomes 160, -130 becomes -160, 110 becomes 80, and 120 becomes 80.
	 */
	private int cleanFlingValue(int flingValue)
	{
		int x = flingValue / _heightPerItem;
		int mod = Math.abs(flingValue - _heightPerItem * x);
		if (mod != 0)
		{
			int cv = (_heightPerItem - Math.abs(mod));
			if (mod > _heightPerItem / 2)
				mod = Math.abs(flingValue) + cv;
			else
				mod = Math.abs(flingValue) - Math.abs(mod);
			flingValue = flingValue > 0 ? mod : -mod;
		}
		return flingValue;
	}

	/**
	 * Draws one full copy of the list, with the first isDefault option (or index 0 if none)
	 * anchored at _middlePos. If the focused row falls near the top or bottom of this copy, the
	 * neighbouring copy is drawn recursively so that no gap shows.
	 */
	private void drawOptions(Canvas canvas, OptionEntity oe, int beginIndex,
			int left)
	{
		_paint.reset();
		_paint.setAntiAlias(true);
		_paint.setTextAlign(Paint.Align.CENTER);
		_paint.setTextSize(26f);
		_paint.setColor(0xFF33470B);

		int defaultOption = 0;
		for (int c = 0; c < oe.getOptions().size(); c++)
		{
			Option op = oe.getOptions().get(c);
			if (op.isDefault())
			{
				defaultOption = c;
				break;
			}
		}

		boolean drawUp = false;
		boolean drawDown = false;
		int j = 0;
		for (int c = beginIndex; c < oe.getOptions().size() + beginIndex; c++)
		{
			boolean find = drawOption(canvas, oe, c, defaultOption, left);

			// The up and down flags are set only for the first focused row found across all
			// passes.
			if (find && !oe.hasMiddle() && !drawUp && !drawDown)
			{
				oe.setHasMiddle(true);
				oe.setBeginIndex(beginIndex);
				// Example with 10 options: focus at j = 2 sets drawUp (2 <= 3) but not drawDown (2
				// >= 6 is false), so the copy at beginIndex - 10 is drawn. If both flags are set,
				// up wins.
				drawUp = j <= 3;
				drawDown = j >= oe.getOptions().size() - 4;
			}
			j++;
		}

		if (drawUp || drawDown)
		{
			int beginPos = beginIndex;
			if (drawUp)
			{
				beginPos -= oe.getOptions().size();
			} else {
				if (drawDown)
					beginPos += oe.getOptions().size();
			}

			if (oe.getOptions().size() > 5)
				drawOptions(canvas, oe, beginPos, left);
		}

	}

	private boolean drawOption(Canvas canvas, OptionEntity oe, int index,
			int defaultOptionIndex, int left)
	{
		boolean middle = false;
		// y uses the unwrapped index, so each copy stacks exactly one list-length of rows beyond
		// the previous one.
		int y = _middlePos + (index - defaultOptionIndex) * _heightPerItem
				+ oe.getStartFlingValue();
		// Wraps the index into range. With 10 options, -3 becomes 7, 13 becomes 3, and -10 first
		// becomes 10 and then 0 on the next line.
		if (index < 0)
			index = oe.getOptions().size() + index % oe.getOptions().size();
		if (index >= oe.getOptions().size())
			index %= oe.getOptions().size();

		if (index >= 0 && index < oe.getOptions().size())
		{
			Option option = oe.getOptions().get(index);
			Paint.FontMetrics fm = _paint.getFontMetrics();
			// The band edges and the row y go through the same (v - bottom - top) / 2 transform,
			// so they compare on one scale. The band spans half a row on either side of
			// _middlePos.
			int focus1 = (int) ((_middlePos - 0.5f * _heightPerItem - fm.bottom - fm.top) / 2);
			int focus2 = (int) ((_middlePos + 0.5f * _heightPerItem - fm.bottom - fm.top) / 2);
			int yy = (int) ((y - fm.bottom - fm.top) / 2);
			boolean inFocus = yy >= focus1 && yy <= focus2;
			canvas.drawText(option.getValue(), left / 2,
					yy, _paint);
			// Long lists accept any row inside the band. Lists of five or fewer require the row to
			// sit more than 5 px inside both edges, so a drag that stops near an edge leaves
			// hasMiddle false.
			if ((inFocus && oe.getOptions().size() > 5)
					|| (inFocus && oe.getOptions().size() <= 5
							&& yy - focus1 > 5 && focus2 - yy > 5))
			{
				
				// Compares by reference; the listener fires only when the selection changes.
				if(option!=oe.getSelectedOption())
				{
					oe.setSelectedOption(option);
					if (_selectOptionListener != null)
						_selectOptionListener.onSelectOption(oe);
				}
				middle = true;
			}

		}
		return middle;
	}

	protected Bitmap _split;
	protected Bitmap _pickerBd;

	private void drawSpliter(Canvas canvas, int left)
	{

		// Centres the splitter vertically and horizontally on the column boundary.
		int y = (getMeasuredHeight() - _split.getHeight()) / 2;
		canvas.drawBitmap(_split, left - _split.getWidth() / 2, y, _paint);
	}

	protected Bitmap _pickerBar;

	private void drawPickerBar(Canvas canvas)
	{

		int x = (getMeasuredWidth() - _pickerBar.getWidth()) / 2;
		int y = (getMeasuredHeight() - _pickerBar.getHeight()) / 2;
		canvas.drawBitmap(_pickerBar, x, y, _paint);
	}

	private void drawPickerBorder(Canvas canvas)
	{
		canvas.drawBitmap(_pickerBd, 0, 0, _paint);
	}

	/**
	 * On DOWN, picks a column by x using the same weighted bounds as onDraw. On MOVE, drags that
	 * column's offset. On UP, chooses between a flick, a drag release and a tap.
	 */
	private View.OnTouchListener OnTouch = new View.OnTouchListener()
	{

		public boolean onTouch(View v, MotionEvent event)
		{

			boolean done = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{

				// A touch during a fling stops it at the nearest row (start equals target, then
				// rounded). _doMouseUp is set false so the matching UP is ignored.
				if (_autoScroll && _timerIsRunning) {
					_doMouseUp = false;
					startAnim(_movingOptionGroup.getStartFlingValue(),
							_movingOptionGroup.getStartFlingValue(), 0);
					done = true;
				} else {
					if (!_autoScroll || !_timerIsRunning) {

						int area = 0;
						for (int c = 0; c < _options.size(); c++) {

							OptionEntity oe = _options.get(c);
							int curArea = (int) (oe.getWeight() / _totalWeight
									* getMeasuredWidth() + area);

							if (event.getX() <= curArea) {
								// While an animation runs, touches on any other column are
								// ignored.
								if (_timerIsRunning
										&& (_movingOptionGroup != oe))
									break;

								_startFlingValue = oe.getStartFlingValue();
								_movingOptionGroup = oe;
								_orgY = event.getY();
								_beginSecond = System.currentTimeMillis(); 
								_autoScroll = false;
								_doMouseUp = true;
								break;
							}
							area = curArea;
						}
					}
					done = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				if (!_doMouseUp) {
					_doMouseUp = true;
					return false;
				}

				int value = (int) (event.getY() - _orgY);
				long nowsecond = System.currentTimeMillis();
				long timeleft = nowsecond - _beginSecond;
				// A flick moves more than 6 px within 250 ms on a long list. The target projects h
				// * value / 10 further; for example, h = 80 and value = 50 add 400, or five rows.
				if (Math.abs(value) > 6
						&& timeleft <= 250
						&& _movingOptionGroup.getOptions()
								.size() > 5) {
					_autoScroll = true;
					int distance = _movingOptionGroup
							.getStartFlingValue()
							+ _heightPerItem * value / 10;
					startAnim(_movingOptionGroup.getStartFlingValue(),
							distance, 2);
				} else if (Math.abs(value) > 6 && !_timerIsRunning) {
					// A short list with no focused row returns to its last focused offset.
					// Otherwise the offset rounds to the nearest row.
					if (_movingOptionGroup.getOptions()
							.size() <= 5
							&& !_movingOptionGroup.hasMiddle())
						startAnim(_movingOptionGroup.getStartFlingValue(),
								_movingOptionGroup.getLastMiddleFlingValue(),
								3);
					else
						startAnim(_movingOptionGroup.getStartFlingValue(),
								_movingOptionGroup.getStartFlingValue(), 0);
				} else if (!_timerIsRunning) {

					// A tap is measured from the border's vertical centre, and taps within 10 px
					// do nothing. For example, with a border 200 px tall, a tap at y = 170 gives
					// 70, which is greater than 50, so the content moves two rows up (-160).
					int y = (int) (event.getY() - _pickerBd.getHeight() / 2);
					if (Math.abs(y) < 10)
						return false;

					int mod = Math.abs(y) > _pickerBd
							.getHeight() / 4 ? 2 : 1;
					if (y > 0)
						mod = -mod;
					startAnim(_movingOptionGroup.getStartFlingValue(),
							_movingOptionGroup
									.getStartFlingValue()
									+ _heightPerItem * mod, 4);
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				// The offset follows the finger from the value saved at DOWN, but only after the
				// first 6 px of movement.
				if (_doMouseUp && !_timerIsRunning) {
					int newposition = (int) (event.getY() - _orgY);
					if (Math.abs(newposition) > 6) {
						int value = _startFlingValue + newposition;
						if (value != _startFlingValue) {

							_movingOptionGroup.setStartFlingValue(value);
							invalidate();
						}
					}
					done = true;
				} else {
					done = true;
				}
			}
			return done;
		}

	};
	private Timer _timer;
	private boolean _doMouseUp;
	private boolean _autoScroll;
	private int _startFlingValue;
	private int _heightPerItem;
	private int _middlePos;
	private int _currentFlingValue = 0;
	private int _targetFlingValue = 0;
	/**
	 * Animation phase: 0, 2 and 3 approach the target; 4 is a tap step; 1 and 5 return from the
	 * overshoot.
	 */
	private int _flag;
	private OptionEntity _movingOptionGroup;
	private boolean _timerIsRunning;
	private float _orgY;
	private long _beginSecond;

	/**
	 * Receives the timer thread's messages on the thread that built the view. What 1 applies the
	 * offset and redraws; what 2 ends the animation; what 3 ends it and, if a short list still has
	 * no focused row, animates back to its last focused offset.
	 */
	private Handler _handler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 1:
				_movingOptionGroup
						.setStartFlingValue(_currentFlingValue);
				invalidate();
				break;
			case 2:
				_timerIsRunning = false;
				_autoScroll = false;
				break;
			case 3:
				_timerIsRunning = false;
				if (_movingOptionGroup.getOptions()
						.size() <= 5
						&& !_movingOptionGroup.hasMiddle())
					startAnim(_movingOptionGroup.getStartFlingValue(),
							_movingOptionGroup.getLastMiddleFlingValue(), 3);
			}

		}

	};

	/**
	 * Cancels any previous animation and rounds the target to a row. A timer task then runs every
	 * 10 ms, moving toward the target, overshooting by 14 px in the direction of travel, and then
	 * settling back at 2 px per tick.
	 */
	private void startAnim(int currentFlingValue, int targetFlingValue,
			int flag)
	{
		if (_timer != null)
			_timer.cancel();
		_timerIsRunning = true;
		_currentFlingValue = currentFlingValue;
		_targetFlingValue = cleanFlingValue(targetFlingValue);
		_flag = flag;
		// Fixed from the starting values, so the overshoot always continues past the target in the
		// original direction.
		boolean cbigger = _currentFlingValue > _targetFlingValue;
		// The task stops its own timer, never a newer one that replaced it in _timer.
		final Timer timer = _timer = new Timer(true);
		timer.schedule(new TimerTask()
		{

			public void run()
			{
				Message msg = new Message();
				if (_currentFlingValue == _targetFlingValue)
				{
					switch (_flag) {
					case 0:
					case 2:
					case 3:
						_currentFlingValue += !cbigger ? 14: -14;
						_flag = 1;
						break;
					case 1:
					case 5:
						timer.cancel();
						// Phase 1 finishes with what 2. Phase 5, reached only after a tap step,
						// finishes with what 3, which can trigger the snap-back.
						msg.what = _flag != 5 ? 2 : 3;
						break;
					case 4:
						_currentFlingValue += !cbigger ? 14: -14;
						_flag = 5;
						break;
					}

				} else {

					int changeValue = 0;
					switch (_flag) {
					case 0:
					case 4:
						changeValue = 10;
						break;
					case 1:
					case 5:
						changeValue = 2;
						break;
					case 2: {

						// Flick speed is one hundredth of the remaining distance, with a floor of
						// 5 px per tick.
						changeValue = Math.abs(_targetFlingValue
								- _currentFlingValue) / 100;
						if (changeValue <= 5)
							changeValue = 5;
					}
						break;
					case 3:
						changeValue = 20;
						break;
					}

					boolean bigger = _currentFlingValue > _targetFlingValue;
					_currentFlingValue = bigger ? _currentFlingValue
							- changeValue : _currentFlingValue + changeValue;
					// Clamps at the target so the equality check can start the overshoot phase.
					if (bigger && _currentFlingValue < _targetFlingValue
							|| !bigger
							&& _currentFlingValue > _targetFlingValue)
						_currentFlingValue = _targetFlingValue;
					msg.what = 1;
				}
				_handler.sendMessage(msg);

			}

		}, 0L, 10L);
	}

}
