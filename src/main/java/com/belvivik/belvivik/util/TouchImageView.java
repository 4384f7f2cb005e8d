/*
 * Shows a drawable through an image matrix made of two parts: a base fit that centres the whole
 * picture in the view, rebuilt by showZoomed whenever the drawable or the view size changes, and
 * zoomMatrix, which gathers pinch zooms and drags. scale follows the zoom factor held in
 * zoomMatrix and stays between 1 and 5. Both go into the saved state, so recreating the view keeps
 * the zoom.
 */
package com.belvivik.belvivik.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom and drag over the picture fitted and centred in the view; the saved
 * state keeps the zoom
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;

    private final Matrix zoomMatrix = new Matrix();
    private final PointF last = new PointF();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The clamped target scale divided by the current one gives the step: at scale 4
                // with a gesture factor of 2 the target 8 clamps to 5, so the step is 1.25 and
                // scale becomes 5.
                float factor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                // Scaling about the focus point keeps the spot between the fingers still on
                // screen.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                showZoomed();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        showZoomed();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        showZoomed();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        showZoomed();
    }

    /** At scale 1 the picture is fitted and centred, as FIT_CENTER would; the zoom and drag apply on top. */
    private void showZoomed() {
        // The base is built fresh each time, so a new drawable or view size never stacks on top of
        // the previous fit.
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // postConcat applies the zoom after the fit, so zoom and drag offsets are in view pixels.
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress below reflects the current pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging pans only a zoomed picture and is skipped during a pinch; last is still
                // updated, so the next move does not jump.
                if (!scaleDetector.isInProgress() && scale > MIN_SCALE) {
                    zoomMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    showZoomed();
                }
                last.set(event.getX(), event.getY());
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the following move events coming to
        // this view.
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        state.putFloatArray("matrix", values);
        state.putFloat("scale", scale);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        zoomMatrix.setValues(bundle.getFloatArray("matrix"));
        scale = bundle.getFloat("scale");
        showZoomed();
    }
}
