/*
 * Shows live touch points for a multi-touch test. onTouchEvent stores each pointer's position and
 * down state in arrays indexed by pointer id, then invalidates so onDraw rings every marked
 * pointer and counts them. The highest count seen is kept in maxTouches, loaded from the
 * "testResults" shared preferences at construction and written back whenever onDraw finds a new
 * peak, so it outlives the app. It is also carried in the saved instance state when the view is
 * recreated.
 */
package dms.pastor.diagnostictools.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dms.pastor.diagnostictools.cdo.utils.EEUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

@SuppressWarnings("unused")
public class MultiTouchView extends View {
    /**
     * Pointer ids at or above this bound are skipped by onTouchEvent, so they are never drawn or
     * counted.
     */
    private final int MAX_NUMBER_OF_POINT = 64;
    /**
     * Last known coordinates per pointer id; entries linger after a finger lifts but are drawn
     * only while touching is set.
     */
    private final float[] x = new float[MAX_NUMBER_OF_POINT];
    private final float[] y = new float[MAX_NUMBER_OF_POINT];
    private final boolean[] touching = new boolean[MAX_NUMBER_OF_POINT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
    private SharedPreferences settings;
    private SharedPreferences.Editor settingsEditor;
    private int maxTouches = 0;

    public MultiTouchView(Context context) {
        super(context);
        init(context);
    }

    public MultiTouchView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        init(context);
    }

    public MultiTouchView(Context context, AttributeSet attributeset, int defStyle) {
        super(context, attributeset, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Mode 0 is private; a missing key yields 0, so the first touch sets a record.
        settings = context.getSharedPreferences("testResults", 0);
        maxTouches = settings.getInt("maxTouches", 0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextSize(48);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int currentTouches = 0;
        for (int i = 0; i < MAX_NUMBER_OF_POINT; i++) {
            if (touching[i]) {
                this.paint.setColor(EEUtils.getRandomColor());
                canvas.drawCircle(x[i], y[i], 50, this.paint);
                currentTouches++;
            }
            // Checked inside the loop, so the record rises step by step: with a stored max of 2
            // and three fingers down, 3 is written once the third marked slot is counted.
            if (currentTouches > maxTouches) {
                maxTouches = currentTouches;
                settingsEditor = settings.edit();
                settingsEditor.putInt("maxTouches", currentTouches);
                settingsEditor.apply();
            }
        }
        // Draws the live count and record beside the figure from Utils.getShouldHaveMax, a tenth
        // of the width in and half the height down.
        canvas.drawText("Now: " + currentTouches + " (Max:" + maxTouches + ")" + "[Should: " + Utils.getShouldHaveMax(getContext()) + "]", getWidth() / 10, getHeight() / 2, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionevent) {
        int action = motionevent.getAction() & MotionEvent.ACTION_MASK;
        int pointercount = motionevent.getPointerCount();

        for (int i = 0; i < pointercount; i++) {
            int id = motionevent.getPointerId(i);
            if (id >= MAX_NUMBER_OF_POINT) {
                continue;
            }
            // Coordinates are truncated to whole pixels before storing.
            x[id] = (int) motionevent.getX(i);
            y[id] = (int) motionevent.getY(i);
            // A pointer stays marked on DOWN, POINTER_DOWN or MOVE, and on POINTER_UP unless it is
            // the finger lifted; UP and CANCEL clear every pointer in the event.
            touching[id] = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE
                    || (action == MotionEvent.ACTION_POINTER_UP && i != motionevent.getActionIndex());
        }
        // Redraw so onDraw recounts; returning true keeps this view receiving the rest of the
        // gesture.
        invalidate();
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("maxTouches", maxTouches);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Unwraps the bundle built by onSaveInstanceState so the parent gets its own state
            // back; any other state passes through unchanged.
            maxTouches = bundle.getInt("maxTouches");

            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }
}
