/*
 * Draws a two-way bar centred in the view. setProgress clamps the value and asks for a redraw, and
 * onDraw paints a light grey background and then a green or red rectangle from the middle towards
 * the value.
 */
package pl.dordero.wacs.WACS_UI.ValveProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the control valve state, a signed value: the bar grows right of the middle while the
 * valve opens (positive) and left while it closes (negative), clamped to -100..100.
 */
public class ValveProgressBar extends View {
    private final Paint paint = new Paint();
    private int progress;

    public ValveProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -130 becomes -100, so the bar
        // never reaches past either edge.
        this.progress = Math.max(-100, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getWidth() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(progress < 0 ? Color.RED : Color.GREEN);
        // Example: width 200 gives mid 100, and progress -40 gives end 100 + 100 * -40 / 100 = 60,
        // so the rectangle below spans 60..100, left of centre, in red.
        float end = mid + mid * progress / 100f;
        canvas.drawRect(Math.min(mid, end), 0, Math.max(mid, end), getHeight(), paint);
    }
}
