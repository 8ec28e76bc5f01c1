/*
 * Turns the platform SeekBar upright by giving the base class swapped width and height when
 * measuring and sizing and rotating the canvas before it draws, so the base class still lays out a
 * horizontal bar. Touches are handled here rather than by the base class: each down, move or up
 * maps the y position to progress, and an optional listener is told about moves and the final
 * value on release.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Custom vertical SeekBar
 */

public class VerticalSeekBar extends SeekBar {

    public SliderListener listener = null;

    public interface SliderListener {
        public void onProgressChanged(int Progress);
        public void onStopTracking(int Progress);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public void setListener(SliderListener sl) {
        listener = sl;
    }

    public void setNewProgress(int p) {
        setProgress(p);
        // Runs the swapped size callback again after setting progress, so the base class
        // recomputes its layout from the rotated dimensions.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        // The base class is told height is its width, so the track runs along the view's height.
        super.onSizeChanged(h, w, oh, ow);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the measured result back, so a bar that
        // would be wide comes out tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees turns the horizontal drawing upward, and translating by minus
        // the height moves it back into view, putting progress 0 at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int i = 0;
                // Top of the view maps to max, bottom to 0. For example, with max 100, height 400
                // and y 100, the result is 100-25=75. Touches outside the view can give values
                // beyond the range, which setProgress clamps; the listener gets the clamped value.
                i = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(i);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (listener != null) {
                    // ACTION_DOWN updates progress but calls neither listener method.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        listener.onProgressChanged(getProgress());
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                        listener.onStopTracking(getProgress());
                    }
                }
                break;
        }
        // Every event is reported as consumed while enabled, including actions the switch does not
        // handle.
        return true;
    }
}
