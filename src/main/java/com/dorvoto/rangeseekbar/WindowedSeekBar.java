/*
 * Draws a horizontal range selector as two thumb bitmaps joined by a gray band, and lets the user
 * drag either thumb or the band between them. All geometry is in pixels relative to viewWidth,
 * which the caller supplies through setViewWidth before calling initThumbs; the measured width is
 * not read. Touch handling and the three setters update thumblX and thumbrX, clamp them to the
 * track and to the minimum gap, and redraw. When a listener is registered, they then turn the
 * positions into 0–100 percentages and report them with the pixel edges and the current touch
 * phase.
 */
package com.dorvoto.rangeseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.videotrimmer.video.trimmer.R;

public class WindowedSeekBar extends AppCompatImageView {


    /**
     * Touch phase passed to the listener: 0 after a press, 1 during a move, 2 after release or
     * cancel; it starts at 3 until the first touch.
     */
    int actionVal = 3;
    /**
     * x1 and y1 hold the last point from which a band drag was applied; dx and dy are the movement
     * since then.
     */
    float dx, dy, x1, y1, x2, y2;
    int seekDuration;
    private String TAG = getClass().getSimpleName();
    /**
     * thumblX is the right edge of the left thumb and thumbrX the left edge of the right thumb, so
     * the track runs from thumbl's width to viewWidth minus thumbr's width. selectedThumb is 1 or
     * 2 while a thumb is held and 0 otherwise, minwindow is the smallest pixel gap kept between
     * the thumbs, and thumb1Value and thumb2Value are the last computed percentages.
     */
    private int selectedThumb, thumblX, offset, thumbrX, thumb1Value, thumb2Value, minwindow = 0;
    @NonNull
    private Paint paint = new Paint();
    /**
     * Decoded as part of construction, so all three constructors get both bitmaps; their widths
     * set where the track begins and ends.
     */
    private Bitmap thumbl = BitmapFactory.decodeResource(getResources(), R.drawable.previous);
    private Bitmap thumbr = BitmapFactory.decodeResource(getResources(), R.drawable.next);
    /**
     * Width used by every position calculation; it stays 0 until setViewWidth is called.
     */
    public int viewWidth = 0;
    private SeekBarChangeListener scl;

    public WindowedSeekBar(Context ctx) {
        super(ctx);
    }

    public WindowedSeekBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public WindowedSeekBar(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Needs layout to have run and setViewWidth to have been called, since it reads getHeight and
     * getViewWidth. Puts the left thumb at the track start and the right thumb at half the width.
     */
    private void init() {


        // Grows the layout height to fit the thumb bitmap when the view is shorter than it.
        if (thumbl.getHeight() > getHeight()) {
            getLayoutParams().height = thumbl.getHeight();
        }
        // Layout width is forced to viewWidth so the drawn area matches the width used in the
        // calculations.
        getLayoutParams().width = getViewWidth();
        thumblX = thumbl.getWidth();
        thumbrX = getViewWidth() / 2;


        invalidate();
    }

    public void setSeekBarChangeListener(SeekBarChangeListener s) {
        this.scl = s;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        Paint cp = new Paint();
        cp.setAntiAlias(true);
        cp.setColor(Color.parseColor("#656565"));
        // The band covers both thumbs and the gap between them, from the left thumb's left edge to
        // the right thumb's right edge.
        canvas.drawRect(new Rect(thumblX - thumbl.getWidth(), 0, thumbrX + thumbr.getWidth(), thumbl.getHeight()), cp);
        canvas.drawBitmap(thumbl, thumblX - thumbl.getWidth(), 0, paint);
        canvas.drawBitmap(thumbr, thumbrX, 0, paint);
        invalidate();

    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int eventAction = event.getAction();
        int curX = (int) event.getX();


        switch (eventAction) {

            case MotionEvent.ACTION_DOWN:
                // Hit test on the left thumb's drawn area; offset is curX minus the edge, zero or
                // negative, so the thumb keeps the same grip point while it moves. A press outside
                // both thumbs leaves selectedThumb at 0, so a later move drags the band instead.
                if (curX >= (thumblX - thumbl.getWidth()) && curX <= thumblX) {
                    selectedThumb = 1;
                    offset = curX - thumblX;
                } else if (curX >= thumbrX && curX <= thumbrX + thumbl.getWidth()) {
                    selectedThumb = 2;
                    // Here offset is the edge minus curX, and the move adds it back, which again
                    // keeps the grip point.
                    offset = thumbrX - curX;
                }
                x1 = event.getX();
                y1 = event.getY();
                actionVal = 0;
                break;


            case MotionEvent.ACTION_MOVE:

                if (selectedThumb == 1) {
                    thumblX = curX - offset;
                    if (thumblX < thumbl.getWidth())
                        thumblX = thumbl.getWidth();
                } else if (selectedThumb == 2) {
                    // Only the raw position is set here; the clamps after the switch bound it.
                    thumbrX = curX + offset;
                } else if (curX > thumblX && curX < thumbrX) {
                    // dragging inside the window moves both thumbs together
                    float moveX = (int) event.getX();
                    float moveY = (int) event.getY();
                    // dx is measured from the last applied point, not the press point, because x1
                    // moves forward each time a shift is applied.
                    dx = moveX - x1;
                    dy = moveY - y1;
                    // Moves that are mostly vertical shift nothing.
                    if (Math.abs(dx) > Math.abs(dy)) {

                        if (dx > 0) {

                            // Rightward shifts stop once the right thumb reached 100 percent, as
                            // last computed by calculateThumbValue.
                            if (thumb2Value < 100) {

                                thumblX += dx;
                                thumbrX += dx;
                                x1 = moveX;
                                y1 = moveY;

                                // If the right thumb overshoots the end, both thumbs are pulled
                                // back by the overshoot so the window keeps its width; with
                                // viewWidth 600 and a 50 px thumb the limit is 550, so thumbrX 560
                                // moves the left thumb back 10.
                                if (thumbrX > getViewWidth() - thumbr.getWidth()) {
                                    thumblX -= thumbrX - (getViewWidth() - thumbr.getWidth());
                                    thumbrX = getViewWidth() - thumbr.getWidth();
                                }
                                if (thumbrX <= ((thumbl.getWidth() + 1) + minwindow))
                                    thumbrX = (thumbl.getWidth() + 1) + minwindow;
                                if (thumbrX <= thumblX + minwindow)
                                    thumblX = thumbrX - 1 - minwindow;
                            }

                        } else

                        {
                            if (thumb1Value > 0) {

                                thumblX += dx;
                                thumbrX += dx;
                                x1 = moveX;
                                y1 = moveY;
                                // Mirror case at the start: the right thumb is pushed forward by
                                // however far the left thumb fell below the track start.
                                if (thumblX < thumbl.getWidth()) {
                                    thumbrX += thumbl.getWidth() - thumblX;
                                    thumblX = thumbl.getWidth();
                                }
                                if (thumblX >= getViewWidth() - (thumbr.getWidth() + minwindow))
                                    thumblX = getViewWidth() - (thumbr.getWidth() + minwindow);
                                if (thumblX > thumbrX - minwindow)
                                    thumbrX = thumblX + 1 + minwindow;
                            }
                        }
                    }

                }
                actionVal = 1;
                break;


            // Release calls SeekBarStop first; SeekBarValueChanged follows below with action 2.
            case MotionEvent.ACTION_UP:
                selectedThumb = 0;
                actionVal = 2;
                if (scl != null)
                    scl.SeekBarStop(actionVal);
                break;
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = 0;
                actionVal = 2;
                if (scl != null)
                    scl.SeekBarStop(actionVal);
                break;
        }
        // Clamps apply only to the held thumb. The right thumb is kept within the end and at least
        // minwindow plus 1 past the track start, and if it comes within minwindow of the left
        // thumb, the left thumb is pushed back to keep a gap of minwindow plus 1. The left-thumb
        // branch mirrors this, pushing the right thumb forward.
        if (selectedThumb == 2) {
            if (thumbrX > getViewWidth() - thumbr.getWidth())
                thumbrX = getViewWidth() - thumbr.getWidth();
            if (thumbrX <= ((thumbl.getWidth() + 1) + minwindow))
                thumbrX = (thumbl.getWidth() + 1) + minwindow;
            if (thumbrX <= thumblX + minwindow)
                thumblX = thumbrX - 1 - minwindow;
        } else if (selectedThumb == 1) {
            if (thumblX < thumbl.getWidth())
                thumblX = thumbl.getWidth();
            if (thumblX >= getViewWidth() - (thumbr.getWidth() + minwindow))
                thumblX = getViewWidth() - (thumbr.getWidth() + minwindow);
            if (thumblX > thumbrX - minwindow)
                thumbrX = thumblX + 1 + minwindow;
        }
        invalidate();
        if (scl != null) {
            // Percentages are recomputed only here and in the setters, and only when a listener is
            // set; the band-drag limits read these stored values.
            calculateThumbValue();
            scl.SeekBarValueChanged(thumb1Value, thumblX, thumb2Value, thumbrX, getViewWidth(), actionVal);
        }
        // Consuming every event, including the press, keeps the following move and up events
        // coming to this view.
        return true;
    }

    /**
     * Converts the pixel edges to integer percentages of the track, truncating; with viewWidth 600
     * and 50 px thumbs the track is 500, so thumblX 300 gives (250*100)/500 = 50.
     */
    private void calculateThumbValue() {
        int trackSize = getViewWidth() - (thumbl.getWidth() + thumbr.getWidth());
        thumb1Value = ((thumblX - thumbl.getWidth()) * 100) / trackSize;
        thumb2Value = (((thumbrX - thumbl.getWidth()) * 100) / trackSize);
    }

    /**
     * minRange is a percentage of the track turned into minwindow pixels, so 10 on a 500 px track
     * gives 50. Both thumbs are then clamped again, right first, so a selection narrower than the
     * new minimum is widened.
     */
    public void setMinRange(double minRange) {

        seekDuration = getViewWidth() - (thumbl.getWidth() + thumbr.getWidth());
        minwindow = (int) (seekDuration * minRange / 100.0);
        if (thumbrX > getViewWidth() - thumbr.getWidth())
            thumbrX = getViewWidth() - thumbr.getWidth();
        if (thumbrX <= ((thumbl.getWidth() + 1) + minwindow))
            thumbrX = (thumbl.getWidth() + 1) + minwindow;
        if (thumbrX <= thumblX + minwindow)
            thumblX = thumbrX - 1 - minwindow;
        if (thumblX < thumbl.getWidth())
            thumblX = thumbl.getWidth();
        if (thumblX >= getViewWidth() - (thumbr.getWidth() + minwindow))
            thumblX = getViewWidth() - (thumbr.getWidth() + minwindow);
        if (thumblX > thumbrX - minwindow)
            thumbrX = thumblX + 1 + minwindow;

        invalidate();
        if (scl != null) {
            calculateThumbValue();
            scl.SeekBarValueChanged(thumb1Value, thumblX, thumb2Value, thumbrX, getViewWidth(), actionVal);
        }

    }


    /**
     * Values below 100 are raised by one before conversion; with a 500 px track and 50 px thumbs,
     * 40 becomes 41, giving 205 px and thumbrX 255. The result is clamped to the end and to the
     * minimum gap, pushing the left thumb back if needed.
     */
    public void setRightThumb(double val) {
        if (val < 100)
            val = val + 1;

        seekDuration = getViewWidth() - (thumbl.getWidth() + thumbr.getWidth());
        thumbrX = (int) (seekDuration * val / 100.0);
        thumbrX = thumbrX + thumbl.getWidth();
        if (thumbrX > getViewWidth() - thumbr.getWidth())
            thumbrX = getViewWidth() - thumbr.getWidth();

        if (thumbrX <= ((thumbl.getWidth() + 1) + minwindow))
            thumbrX = (thumbl.getWidth() + 1) + minwindow;
        if (thumbrX <= thumblX + minwindow)
            thumblX = thumbrX - 1 - minwindow;


        invalidate();
        if (scl != null) {
            calculateThumbValue();
            scl.SeekBarValueChanged(thumb1Value, thumblX, thumb2Value, thumbrX, getViewWidth(), actionVal);
        }
    }

    /**
     * As with the right thumb, values below 100 are raised by one, so 50 gives 204 px, and then
     * 254 after the left thumb width is added.
     */
    public void setLeftThumb(double val) {
        if (val < 100)
            val = val + 1;
        seekDuration = getViewWidth() - (thumbl.getWidth() + thumbr.getWidth());
        thumblX = (int) (seekDuration * val / 100.0);
        thumblX = thumblX + thumbl.getWidth();
        // These clamps match the left-thumb branch of the touch handler, so the right thumb may
        // move to keep the gap.
        if (thumblX < thumbl.getWidth())
            thumblX = thumbl.getWidth();
        if (thumblX >= getViewWidth() - (thumbr.getWidth() + minwindow))
            thumblX = getViewWidth() - (thumbr.getWidth() + minwindow);
        if (thumblX > thumbrX - minwindow)
            thumbrX = thumblX + 1 + minwindow;

        invalidate();
        if (scl != null) {
            calculateThumbValue();
            scl.SeekBarValueChanged(thumb1Value, thumblX, thumb2Value, thumbrX, getViewWidth(), actionVal);
        }


    }

    /**
     * Call this before initThumbs and before the setters, since every position is derived from
     * this width.
     */
    public void setViewWidth(int width) {
        this.viewWidth = width;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Call after layout, because init writes to the layout params.
     */
    public void initThumbs() {

        this.init();
    }


    /**
     * SeekBarValueChanged receives both percentages, both pixel edges, the view width and the
     * touch phase after each update; SeekBarStop receives phase 2 on release or cancel.
     */
    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int leftxthumb, int rightThumb, int rightxthumb, int pixlen, int action);

        void SeekBarStop(int value);

    }

}
