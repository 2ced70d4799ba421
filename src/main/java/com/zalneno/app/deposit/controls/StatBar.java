/*
 * A View that draws a rounded bar whose width animates toward a percentage of a width derived from
 * the screen. The bar's colour moves from a begin RGB toward an end RGB in proportion to its
 * width, and a right-aligned percentage label is drawn with it. setPercent starts a daemon timer
 * that grows _curWidth, may overshoot, backs off and grows again to settle on the target. It calls
 * OnStateChanged(1) when the forward run ends. The timer thread changes _curWidth and _arriveStat,
 * and onDraw reads them after each posted invalidate.
 */
package com.zalneno.app.deposit.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.zalneno.app.util.ScreenHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 统计分析进度条控件
 *
 */
public class StatBar extends View {

    public enum ChangeType {
        /**
         * 红-绿
         */
        R2G,
        /**
         * 绿-蓝
         */
        G2B,
        /**
         * 蓝-绿
         */
        B2G,
        /**
         * 绿-红
         */
        G2R,
        /**
         * 红-蓝
         */
        R2B,
        /**
         * 蓝-红
         */
        B2R
    }

    private final String namespace = "http://www.leaph.net/controls";

    private String _beginColor;

    private String _endColor;

    private ChangeType _changeType;

    private Paint _paint;

    private double _percent;

    private double _curWidth;

    private double _maxWidth;

    private double _targetWidth;

    private Handler _handler;

    private Timer _tmrAnim;

    private int _beginR;
    private int _beginG;
    private int _beginB;

    private int _endR;
    private int _endG;
    private int _endB;

    /**
     * 0,向前增长
     * 1,超出目标后回退
     * 2,回退后再增长至目标
     */
    private int _arriveStat;

    /**
     * beginColor and endColor are six hex digits "RRGGBB" with no prefix. Unless both are present,
     * _maxWidth stays 0 and onDraw draws nothing until setBeginAndEndColor gives them.
     */
    public StatBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        _beginColor = "ffffff";
        _endColor = "000000";
        _changeType = ChangeType.R2G;
        _percent = 0.00;
        _curWidth = 0.00;
        _maxWidth = 0.00;
        _targetWidth = 0;
        _handler = new Handler();
        _arriveStat = 0;

        _beginColor = attrs.getAttributeValue(namespace, "beginColor");
        _endColor = attrs.getAttributeValue(namespace, "endColor");

        if ((_beginColor != null) && (_endColor != null)) {
            // The full bar length is the screen width minus 40, minus what ScreenHelper.pxToDip
            // returns for 180; it is also the divisor in onDraw's colour and label maths.
            _maxWidth = ScreenHelper.getScreenWidthPixel(getContext()) - 40 - ScreenHelper.pxToDip(getContext(), 180.0F);
            // Each pair of hex digits is parsed as one channel, for example "ff8000" gives 255,
            // 128 and 0. A string shorter than six characters or with non-hex digits throws.
            _beginR = Integer.parseInt(_beginColor.substring(0, 2), 16);
            _beginG = Integer.parseInt(_beginColor.substring(2, 4), 16);
            _beginB = Integer.parseInt(_beginColor.substring(4, 6), 16);

            _endR = Integer.parseInt(_endColor.substring(0, 2), 16);
            _endG = Integer.parseInt(_endColor.substring(2, 4), 16);
            _endB = Integer.parseInt(_endColor.substring(4, 6), 16);
        }
    }

    /**
     * Same "RRGGBB" format. _maxWidth is set as the constructor sets it with both colours.
     */
    public void setBeginAndEndColor(String beginColor, String endColor, ChangeType type) {
        _maxWidth = ScreenHelper.getScreenWidthPixel(getContext()) - 40 - ScreenHelper.pxToDip(getContext(), 180.0F);
        _beginColor = beginColor;
        _endColor = endColor;
        _changeType = type;

        _beginR = Integer.parseInt(_beginColor.substring(0, 2), 16);
        _beginG = Integer.parseInt(_beginColor.substring(2, 4), 16);
        _beginB = Integer.parseInt(_beginColor.substring(4, 6), 16);

        _endR = Integer.parseInt(_endColor.substring(0, 2), 16);
        _endG = Integer.parseInt(_endColor.substring(2, 4), 16);
        _endB = Integer.parseInt(_endColor.substring(4, 6), 16);
    }

    public OnStateChangedListener _onStateChanged;

    /**
     * @param percent             占最大值的百分比
     * @param onStateChangedLisnet 状态改变事件
     */
    public void setPercent(double percent, final OnStateChangedListener onStateChangedLisnet) {
        _onStateChanged = onStateChangedLisnet;
        //保存需设的值
        _percent = percent;

        //如果百分比小于0时，直接显示完成
        if (_percent <= 0) {
            // A percent of 0 or below reports state 1 at once and starts no animation, leaving
            // _curWidth and any running timer as they are.
            if (_onStateChanged != null)
                _onStateChanged.OnStateChanged(1);
        } else {
            //如果百分比不小于0时,从开始
            _curWidth = 0.00;
            //算出最终需要变化到的目标宽度
            _targetWidth = (_maxWidth * _percent) / 100;

            // Daemon timer, so it does not keep the process alive. Each call starts a new one and
            // stops the one before.
            if (_tmrAnim != null)
                _tmrAnim.cancel();
            final Timer tmrAnim = _tmrAnim = new Timer(true);
            _arriveStat = 0;
            tmrAnim.schedule(new TimerTask() {
                @Override
                public void run() {

                    boolean isCycleEnd = false;
                    // Targets under 90 px overshoot by 20 px first. For a target of 50 the width
                    // goes up by 10 to 70, down by 5 to 40, then up by 10 to 50. For a target of
                    // 100 the turn comes at 100, the back-off stops at 90 and the climb ends at
                    // 100.
                    if ((_arriveStat == 0) && (_curWidth >= (_targetWidth + (_targetWidth >= 90 ? 0 : 20)))) {
                        _arriveStat = 1;
                        if (_onStateChanged != null)
                            _onStateChanged.OnStateChanged(1);
                    } else if ((_arriveStat == 1) && (_curWidth <= (_targetWidth - 10))) {
                        _arriveStat = 2;
                    } else if ((_arriveStat == 2) && (_curWidth >= _targetWidth)) {
                        // The task cancels its own timer and snaps to the exact target, discarding
                        // whatever the last 10 px step overshot; one last invalidate is still
                        // posted.
                        tmrAnim.cancel();
                        _curWidth = _targetWidth;
                        isCycleEnd = true;
                    }

                    if (!isCycleEnd) {
                        //变化当前宽度
                        _curWidth += (_arriveStat == 1 ? -5 : 10);
                    }

                    //重绘
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
            }, 15, 15);
        }
    }

    protected void onDraw(Canvas canvas) {

        if (_paint == null) {
            _paint = new Paint();
        }

        if ((_beginColor == null) || (_endColor == null))
            return;

        // The total colour change is the sum of the channel differences, spread evenly over
        // _maxWidth. For ff0000 to 00ff00 with a _maxWidth of 400 that is 510, or 1.275 per pixel.
        // At width 300 this spends 382.5: red falls the full 255 to 0 and green rises 127.5.
        double allChangeColorValue = Math.abs(_endR - _beginR) + Math.abs(_endG - _beginG) + Math.abs(_endB - _beginB);
        double curChangeColorValue = 0;
        //进行颜色比例转换，底下会采用总的1-0的RGB变化值，而非一个完整的RGB，故须转换
        double changePerCount = allChangeColorValue / _maxWidth;
        curChangeColorValue = changePerCount * _curWidth;

        double r = _beginR;
        double g = _beginG;
        double b = _beginB;

        // The channels change one after another, and each moves to its end value before the next
        // one starts. R2G goes red, then green, then blue, and G2R goes green, then red, then
        // blue. Other ChangeType values match no case, so the bar keeps the begin colour.
        switch (_changeType) {
            case R2G:
                //由红变绿
                if (Math.abs(_endR - _beginR) >= curChangeColorValue) {
                    r += (_endR > _beginR ? curChangeColorValue : -curChangeColorValue);
                } else {
                    r = _endR;
                    curChangeColorValue -= Math.abs(_endR - _beginR);

                    if (Math.abs(_endG - _beginG) >= curChangeColorValue) {
                        g += (_endG > _beginG ? curChangeColorValue : -curChangeColorValue);
                    } else {
                        g = _endG;
                        curChangeColorValue -= Math.abs(_endG - _beginG);

                        if (Math.abs(_endB - _beginB) > curChangeColorValue) {
                            b += (_endB > _beginB ? curChangeColorValue : -curChangeColorValue);
                        } else {
                            b = _endB;
                        }
                        curChangeColorValue -= Math.abs(_endB - _beginB);
                    }
                }
                break;
            case G2R:
                //由绿变红
                if (Math.abs(_endG - _beginG) >= curChangeColorValue) {
                    g += (_endG > _beginG ? curChangeColorValue : -curChangeColorValue);
                } else {
                    g = _endG;
                    curChangeColorValue -= Math.abs(_endG - _beginG);
                    if (Math.abs(_endR - _beginR) >= curChangeColorValue) {
                        r += (_endR > _beginR ? curChangeColorValue : -curChangeColorValue);
                    } else {
                        r = _endR;
                        curChangeColorValue -= Math.abs(_endR - _beginR);

                        if (Math.abs(_endB - _beginB) > curChangeColorValue) {
                            b += (_endB > _beginB ? curChangeColorValue : -curChangeColorValue);
                        } else {
                            b = _endB;
                        }
                        curChangeColorValue -= Math.abs(_endB - _beginB);
                    }
                }
                break;
        }

        _paint.reset();

        // 画矩形
        _paint.setAntiAlias(true);

        _paint.setColor(Color.rgb((int) r, (int) g, (int) b));
        _paint.setShadowLayer(2, 2, 3, 0xc802291f);

        _paint.setAlpha(200);
        // The rectangle starts 10 px left of the view, so its left rounded corners fall outside
        // the visible area, and it ends 10 px beyond _curWidth. The bottom 5 px are left clear.
        canvas.drawRoundRect(
                new RectF(-10, 0, (int) _curWidth + 10, this.getMeasuredHeight() - 5),
                8, 8,
                _paint);

        _paint.reset();
        _paint.setAntiAlias(true);
        _paint.setTextSize(26);

        _paint.setTextAlign(Paint.Align.RIGHT);
        Paint.FontMetrics fm = _paint.getFontMetrics();

        // Progress as a percent of _maxWidth. The colour is picked before negatives are clamped,
        // and a value of exactly 0 shows "-" instead of a number.
        double s = _curWidth / _maxWidth * 100;
        _paint.setColor(s < 90 ? 0xffc52000 : 0xffffffff);
        if (s < 0) s = 0;
        //进行右对齐偏移处理

        String sCaption = "-";
        if (s != 0) {
            sCaption = (String.format("%.2f", s)) + "%";
        }

        //画文本
        canvas.drawText(sCaption, this.getMeasuredWidth() - 22, ((this.getMeasuredHeight() - fm.bottom - fm.top) / 2) - 3, _paint);
    }
}
