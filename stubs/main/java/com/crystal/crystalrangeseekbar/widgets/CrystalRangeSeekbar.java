package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Small replacement for the range seek bar of com.crystal:crystalrangeseekbar, which no registry
 * here serves, written from SongsListAdapter's calls alone. A bar from a minimum to a maximum value
 * with two thumbs that the user drags: the left one picks the start, the right one the end, and
 * neither passes the other. The change listener gets the selected start and end when it is set and
 * while a thumb moves; when a thumb is let go the final value listener gets them.
 */
public class CrystalRangeSeekbar extends View {
    private float minValue = 0;
    private float maxValue = 100;
    /** Where the thumbs stand, as fractions of the bar. */
    private float leftThumb = 0;
    private float rightThumb = 1;
    /** 0 while no thumb is held, 1 for the left one and 2 for the right one. */
    private int pressedThumb = 0;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrystalRangeSeekbar(Context context) {
        super(context);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.changeListener = listener;
        listener.valueChanged(valueOf(leftThumb), valueOf(rightThumb));
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        this.finalValueListener = listener;
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    private float xOf(float fraction) {
        return thumbRadius() + fraction * (getWidth() - 2 * thumbRadius());
    }

    private float valueOf(float fraction) {
        return minValue + fraction * (maxValue - minValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius() / 2);
        paint.setColor(Color.parseColor("#BDBDBD"));
        canvas.drawLine(xOf(0), y, xOf(1), y, paint);
        paint.setColor(Color.parseColor("#EF6C00"));
        canvas.drawLine(xOf(leftThumb), y, xOf(rightThumb), y, paint);
        paint.setColor(Color.parseColor("#1565C0"));
        canvas.drawCircle(xOf(leftThumb), y, thumbRadius(), paint);
        canvas.drawCircle(xOf(rightThumb), y, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float fraction = Math.max(0, Math.min(1, (x - thumbRadius()) / (getWidth() - 2 * thumbRadius())));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; where both stand on one spot, the side of the touch
                // decides.
                float toLeft = Math.abs(x - xOf(leftThumb));
                float toRight = Math.abs(x - xOf(rightThumb));
                pressedThumb = toLeft < toRight || (toLeft == toRight && x < xOf(leftThumb)) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == 1) {
                    leftThumb = Math.min(fraction, rightThumb);
                } else if (pressedThumb == 2) {
                    rightThumb = Math.max(fraction, leftThumb);
                } else {
                    return true;
                }
                invalidate();
                if (changeListener != null) {
                    changeListener.valueChanged(valueOf(leftThumb), valueOf(rightThumb));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0 && finalValueListener != null) {
                    finalValueListener.finalValue(valueOf(leftThumb), valueOf(rightThumb));
                }
                pressedThumb = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
