/*
 * Draws a light grey rule, one dp thick, under each text line of an EditText when the rules are
 * switched on.
 */
package cn.welroto.mazi.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可在每行文字下画横线的输入框.
 */
public class UnderLineEditText extends EditText {
    private boolean opened;
    private final Paint linePaint = new Paint();

    public UnderLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * 打开或关闭下划线
     */
    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (opened) {
            // getLineBounds gives each line's baseline in the same coordinates the text is
            // drawn in; the line goes just below the descenders.
            float offset = getPaint().descent();
            int left = getPaddingLeft();
            int right = getWidth() - getPaddingRight();
            // Only laid-out text lines get a rule, so the empty area below the last line stays
            // blank.
            for (int i = 0; i < getLineCount(); i++) {
                float y = getLineBounds(i, null) + offset;
                // The canvas is already shifted by the view's scroll, so adding getScrollX keeps
                // each rule across the padded visible width when the text scrolls sideways.
                canvas.drawLine(left + getScrollX(), y, right + getScrollX(), y, linePaint);
            }
        }
    }
}
