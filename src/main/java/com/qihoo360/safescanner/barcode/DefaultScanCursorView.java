/*
 * Draws the scanner overlay: a dimming mask around a scan window, four corner bitmaps and a scan
 * line bitmap that sweeps down and up inside the window. onLayout computes two windows: a centered
 * square and a shorter rectangle of the same width, both raised by frameOffset. setCursorMode
 * animates frameRect between them in 200 ms. The scan line animation runs on the parent view and
 * pauses by holding its elapsed time fixed. frameRect is the live window: drawing, the scan line,
 * the focus callback, getCropAreaInWindow and BarcodeScanView's portrait crop all read it.
 */
package com.qihoo360.safescanner.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.qihoo360.safescanner.R;
import com.qihoo360.safescanner.utils.DisplayUtils;

public class DefaultScanCursorView extends View implements CursorController {
    private String tag = DefaultScanCursorView.class.getSimpleName();
    private Paint maskPaint;
    private Paint hintPaint;
    private Bitmap cornerLeftTop;
    private Bitmap cornerRightTop;
    private Bitmap cornerLeftBottom;
    private Bitmap cornerRightBottom;
    private Bitmap cursorBitmap;
    /**
     * setCursorMode compares ratios against this stored mode to decide whether to animate.
     */
    private CursorMode cursorMode = CursorMode.SQUARE;
    /**
     * The mode animations change this rect in place, while each layout change replaces it with a
     * new square.
     */
    private Rect frameRect = new Rect();        // 扫码框大小区域
    private Rect cursorRect = new Rect();       // 闪动条大小范围

    private String hintText; //提示文字
    /**
     * The two animation endpoints. Both are set in onLayout and stay empty until the first layout.
     */
    private Rect fullFrame = new Rect();
    private Rect compactFrame = new Rect();
    private float density;
    /**
     * One dp rounded to pixels, for example 3 px at density 2.75. The mask reaches this far inside
     * the window.
     */
    private int borderWidth;
    private int frameOffset = 0; // 扫码框整体上移的距离
    /**
     * Told the window's bottom edge after each layout and each window focus change.
     */
    private FocusCallback focusCallback; // 扫码框底部位置回调

    public DefaultScanCursorView(Context context) {
        super(context);
        init();
    }

    public DefaultScanCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultScanCursorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maskPaint = new Paint();
        maskPaint.setColor(0x80000000);

        hintPaint = new Paint();
        hintPaint.setColor(0xB2FFFFFF);
        hintPaint.setTextSize(getResources().getDimension(R.dimen.scan_hint_textsize));
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintText = getResources().getString(R.string.qr_scan_tip);

        // 四角
        density = getResources().getDisplayMetrics().density;
        frameOffset = DisplayUtils.dpToPx(getContext(), 50.0F);
        borderWidth = (int)(1.0f * density + 0.5f);
        cornerLeftTop = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.corner_left_top);
        cornerRightTop = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.corner_right_top);
        cornerLeftBottom = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.corner_left_bottom);
        cornerRightBottom = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.corner_right_bottom);
        cursorBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.barcode_scan_cursor);

        // Layout change listeners are notified after onLayout, so the bottom reported here is that
        // of the newly computed frame.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                Log.i(tag, "onLayout change bottom=" + bottom + " oldBottom=" + oldBottom);
                if (focusCallback != null) {
                    Log.i(tag, "mFrameRect.bottom=" + frameRect.bottom);
                    focusCallback.onFrameBottomChanged(frameRect.bottom);
                }
            }
        });
    }

    /**
     * 开始或恢复扫码线动画
     */
    @Override
    public final void startPreview() {
        // The first call creates an 8-second, endlessly repeating linear animation and starts it
        // on the parent, which must therefore be a View. Its applyTransformation moves cursorRect
        // and invalidates this view. Later calls only unpause it.
        if (scanAnimation == null) {
            scanAnimation = new ScanLineAnimation();
            scanAnimation.setRepeatCount(Animation.INFINITE);
            scanAnimation.setInterpolator(new LinearInterpolator());
            scanAnimation.setDuration(8000L);
            ((View)getParent()).startAnimation(scanAnimation);
        } else {
            scanAnimation.paused = false;
        }
    }

    /**
     * 暂停扫码线动画
     */
    @Override
    public final void stopPreview() {
        if (scanAnimation != null) {
            // Clearing pauseOffset makes the next getTransformation record the current elapsed
            // time, so the line freezes where it is.
            scanAnimation.pauseOffset = 0L;
            scanAnimation.paused = true;
        }
    }

    @Override
    public final void release() {
        invalidate();
    }

    /**
     * 返回扫码框在窗口中的区域
     */
    public Rect getCropAreaInWindow() {
        // Shifts the frame by the view's position in the window. For example, a view at (0,100)
        // with a frame top of 486 gives a top of 586.
        final int[] location = new int[2];
        this.getLocationInWindow(location);
        Rect rect = this.getFrameRect();
        rect = new Rect(location[0] + rect.left, location[1] + rect.top, location[0] + rect.right, location[1] + rect.bottom);
        return rect;
    }

    /**
     * 返回当前扫码二维码状态，正方形 or 矩形
     */
    public CursorMode getCursorMode() {
        return cursorMode;
    }

    /**
     * 返回扫码框区域：
     * 二维码：正方形
     * 条码：矩形
     */
    public Rect getFrameRect() {
        return frameRect;
    }

    private ScanLineAnimation scanAnimation = null;

    /**
     * 绘制遮罩、四角以及闪动条
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = getFrameRect();

        // Four bands surround the window, and each one reaches borderWidth into it. With a frame
        // top of 486 and a border of 3, the top band covers y values 0 to 489.
        canvas.drawRect(0,0, getWidth(),rect.top + borderWidth, maskPaint);
        canvas.drawRect(0, rect.top + borderWidth, rect.left + borderWidth, rect.bottom - borderWidth, maskPaint);
        canvas.drawRect(rect.right - borderWidth, rect.top + borderWidth, getWidth(), rect.bottom - borderWidth, maskPaint);
        canvas.drawRect(0,rect.bottom- borderWidth, getWidth(),getHeight(), maskPaint);

        // 四角
        canvas.drawBitmap(cornerLeftTop, rect.left, rect.top, null);
        // Each corner bitmap is pulled back by its own width or height so that it sits inside the
        // frame.
        canvas.drawBitmap(cornerRightTop, rect.right - cornerRightTop.getWidth(), rect.top, null);
        canvas.drawBitmap(cornerLeftBottom, rect.left, rect.bottom - cornerLeftBottom.getHeight(), null);
        canvas.drawBitmap(cornerRightBottom, rect.right - cornerRightBottom.getWidth(), rect.bottom - cornerRightBottom.getHeight(), null);

        // 闪动条
        canvas.drawBitmap(cursorBitmap, null, cursorRect, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            int width = r - l;
            int height = b - t;
            int size;
            // The square side is 60 % of the shorter side. For example, at 1080x1920 with
            // frameOffset 150 the side is 648 and fullFrame is (216,486,864,1134). A ratio of 0.5
            // would make the rectangle 324 tall, at (216,648,864,972).
            if (width <= height) {
                size = (int)(width * 0.6F);
            } else {
                size = (int)(height * 0.6F);
            }

            int compactSize = (int) (CursorMode.RECTANGULAR.ratio * size);
            fullFrame.set(
                    (width - size) / 2,
                    (height - size) / 2 - frameOffset,
                    (width + size) / 2,
                    (height + size) / 2 - frameOffset);

            compactFrame.set(
                    (width - size) / 2,
                    (height - compactSize) / 2 - frameOffset,
                    (width + size) / 2,
                    (height + compactSize) / 2 - frameOffset);

            // Every changed layout resets the window to the full square, whatever the current mode
            // is.
            if (frameRect != null) {
                frameRect = new Rect(fullFrame);
            }
        }
    }

    /**
     * 窗口焦点变化时，回调当前扫码框底部位置
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.i(tag, "scanCursorView onWindowFocusChanged bottom:" + frameRect.bottom);
        if (focusCallback != null) {
            focusCallback.onFrameBottomChanged(frameRect.bottom);
        }
    }

    private Animation toRectangleAnimation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Moves each edge linearly from the square toward the rectangle. With dTop 162 at
            // interpolatedTime 0.5, the top edge sits 81 px below fullFrame.top.
            int dLeft = compactFrame.left - fullFrame.left;
            int dTop = compactFrame.top - fullFrame.top;
            int dRight = compactFrame.right - fullFrame.right;
            int dBottom = compactFrame.bottom - fullFrame.bottom;
            frameRect.set(
                    fullFrame.left + (int)(dLeft * interpolatedTime),
                    fullFrame.top + (int)(dTop * interpolatedTime),
                    fullFrame.right + (int)(dRight * interpolatedTime),
                    fullFrame.bottom + (int)(dBottom * interpolatedTime));
            invalidate();
        }
    };

    private Animation toSquareAnimation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The reverse transition, from the rectangle back out to the square.
            int dLeft = fullFrame.left - compactFrame.left;
            int dTop = fullFrame.top - compactFrame.top;
            int dRight = fullFrame.right - compactFrame.right;
            int dBottom = fullFrame.bottom - compactFrame.bottom;
            frameRect.set(
                    compactFrame.left + (int)(dLeft * interpolatedTime),
                    compactFrame.top + (int)(dTop * interpolatedTime),
                    compactFrame.right + (int)(dRight * interpolatedTime),
                    compactFrame.bottom + (int)(dBottom * interpolatedTime));
            invalidate();
        }
    };



    /**
     * 切换 二维码 & 条码
     */
    @Override
    public void setCursorMode(CursorMode mode) {
        // Only the ratios are compared, so modes with the same ratio never animate. frameRect is
        // snapped to the transition's starting frame first, so the 200 ms animation always begins
        // from a known shape. The new mode is stored either way.
        if (mode.ratio != this.cursorMode.ratio) {
            Animation a;

            if (mode.ratio == CursorController.CursorMode.RECTANGULAR.ratio) {
                hintText = "对准条形码";
                frameRect.set(fullFrame);
                toRectangleAnimation.setDuration(200);
                a = toRectangleAnimation;
            } else {
                hintText = "对准二维码";
                frameRect.set(compactFrame);
                toSquareAnimation.setDuration(200);
                a = toSquareAnimation;
            }
            startAnimation(a);
        }

        this.cursorMode = mode;
        invalidate();
    }

    public void setFocusCallBack(FocusCallback focusCallBack) {
        this.focusCallback = focusCallBack;
    }

    public interface FocusCallback {
        void onFrameBottomChanged(int frameBottomY);
    }

    /**
     * 扫码线闪动动画
     */
    final class ScanLineAnimation extends Animation {
        /**
         * Milliseconds elapsed when the pause began. 0 means that value has not been recorded yet.
         */
        long pauseOffset = 0L;
        boolean paused = false;

        private ScanLineAnimation() {
        }

        protected final void applyTransformation(float progress, Transformation t) {
            super.applyTransformation(progress, t);

            float offset;
            // A triangle wave: offset goes from 0 to 1 over the first half of the cycle and back
            // to 0 over the second. For example, with a 648 px frame and a 48 px line, progress
            // 0.25 puts the line's top 300 px below the frame top.
            if (progress <= .5f) {
                offset = 2 * progress;
            } else {
                offset = -2 * progress + 2;
            }

            int left = frameRect.left;
            int top = frameRect.top + (int) ((frameRect.height() - cursorBitmap.getHeight()) * offset);
            int right = frameRect.right;
            int bottom = top + cursorBitmap.getHeight();
            cursorRect.set(left, top, right, bottom);

            invalidate();
        }

        public final boolean getTransformation(long currentTime, Transformation transformation) {
            // While paused, the start time keeps moving forward with the clock, so the elapsed
            // time, and with it the line's position, stays fixed.
            if (paused && pauseOffset == 0) {
                pauseOffset = currentTime - getStartTime();
            }

            if (paused) {
                setStartTime(currentTime - pauseOffset);
            }

            return super.getTransformation(currentTime, transformation);
        }
    }
}
