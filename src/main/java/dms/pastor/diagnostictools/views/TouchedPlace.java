/*
 * Draws one circle of radius r at (x, y) filled from a sweep gradient centered on that same point,
 * so the six colors turn around the circle's middle; with null positions they are spaced evenly.
 */
package dms.pastor.diagnostictools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.View;

/**
 * A view drawing a circle filled with a sweep gradient.
 */
public class TouchedPlace extends View {
    private final Paint mPaint;
    private final int[] colors = {Color.CYAN, Color.MAGENTA, Color.YELLOW, Color.RED, Color.BLUE, Color.GREEN};
    private final float x, y;
    private final int r;
    private final SweepGradient sweepGrad;

    public TouchedPlace(Context c, int oldColor, float x, float y, int r) {
        super(c);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaint.setColor(oldColor);
        this.x = x;
        this.y = y;
        this.r = r;
        sweepGrad = new SweepGradient(x, y, colors, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once set, the shader supplies the circle's colors in place of the color passed to the
        // constructor.
        mPaint.setShader(sweepGrad);
        canvas.drawCircle(x, y, r, mPaint);
    }
}
