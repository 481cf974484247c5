/*
 * A sticker is an ImageView whose image ImageLoader fills in asynchronously from a URI. Its touch
 * handling works as a small state machine over the fields shared between events. ACTION_DOWN shows
 * a white border and records the start point. Each ACTION_MOVE shifts the view by how far the
 * pointer moved since the last event. ACTION_UP counts as a click only if the pointer stayed
 * within the touch slop. disableAll removes the border again.
 */
package com.newsticker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A sticker over the photo: touched, it shows a border and one finger drags it; a tap that does not
 * move is a click.
 */
public class ClipSticker extends ImageView {
    private final GradientDrawable border = new GradientDrawable();
    /**
     * The points use raw screen coordinates, so each delta does not change as the view itself
     * moves under the finger.
     */
    private float downX, downY, lastX, lastY;

    public ClipSticker(Activity activity, DisplayImageOptions options, String uri) {
        super(activity);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Padding of 4 pixels leaves room for the 3-pixel stroke to show around the image.
        setPadding(4, 4, 4, 4);
        border.setStroke(3, Color.WHITE);
        // The image arrives later, so the drawable can still be empty right after construction.
        ImageLoader.getInstance().displayImage(uri, this, options);
    }

    /** Opacity from 0 (clear) to 255 (opaque). */
    public void adjustOpacity(float opacity) {
        // The cast truncates, so 127.9 gives 127; setImageAlpha expects 0 to 255.
        setImageAlpha((int) opacity);
    }

    public void disableAll() {
        // Clears the border; the next ACTION_DOWN sets it again.
        setBackground(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setBackground(border);
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With lastX at 10 and a raw x of 60, the view moves 50 pixels right.
                setX(getX() + event.getRawX() - lastX);
                setY(getY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // The check compares the last point seen with the down point, using a slop scaled
                // for screen density.
                if (Math.abs(lastX - downX) < slop && Math.abs(lastY - downY) < slop) {
                    performClick();
                }
                break;
        }
        // Always consuming the event keeps the move and up events coming to this view and keeps
        // them from reaching views behind it.
        return true;
    }
}
