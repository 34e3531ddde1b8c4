/*
 * Draws eight equal-width colour cells across the view and turns a tap into the index of the cell
 * under the finger. A tap marks that cell through setSelectedColorPosition and passes the cell's
 * colour value, not its index, to the listener. Calling setSelectedColorPosition directly only
 * redraws.
 */
package cn.welroto.mazi.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 一行颜色格子的颜色选择器.
 * The colours and their order are those of the settings screens' colors arrays, so a position
 * there is a position here.
 */
public class LineColorPicker extends View {
    private static final int[] COLORS = {
            Color.parseColor("#f44336"), Color.parseColor("#ff9800"), Color.parseColor("#ffeb3b"),
            Color.parseColor("#4caf50"), Color.parseColor("#000000"), Color.parseColor("#DAECFB"),
            Color.parseColor("#2196f3"), Color.parseColor("#9c27b0")};

    /**
     * -1: nothing selected
     */
    private int selectedPosition = -1;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 标记选中的颜色，不通知监听器
     */
    public void setSelectedColorPosition(int position) {
        selectedPosition = position;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content height: 32dp
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        // resolveSize gives the parent's exact height, at most 32dp under an AT_MOST limit, or
        // 32dp when unconstrained; the width takes whatever the parent allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a view 400px wide gives cells 50px wide, the third spanning 100 to 150.
        float cellWidth = (float) getWidth() / COLORS.length;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            canvas.drawRect(i * cellWidth, 0, (i + 1) * cellWidth, getHeight(), paint);
        }

        // The selected cell gets a frame.
        if (selectedPosition >= 0 && selectedPosition < COLORS.length) {
            float stroke = 3 * getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.GRAY);
            // The stroke is centred on the rectangle's edges, so insetting by half the stroke
            // keeps the whole frame inside the selected cell.
            canvas.drawRect(selectedPosition * cellWidth + stroke / 2, stroke / 2,
                    (selectedPosition + 1) * cellWidth - stroke / 2, getHeight() - stroke / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // Example: x = 130 on a 400px view gives 130 * 8 / 400 = 2.6, truncated to cell 2.
            // Releasing at the right edge gives 8 and far past the left edge gives a negative
            // value; the clamp turns these into 7 and 0.
            int position = (int) (event.getX() * COLORS.length / getWidth());
            position = Math.max(0, Math.min(COLORS.length - 1, position));
            setSelectedColorPosition(position);
            if (listener != null) {
                listener.onColorChanged(COLORS[position]);
            }
            // performClick lets click listeners and accessibility services see the tap.
            performClick();
        }
        // Takes the whole gesture, so the ACTION_UP arrives.
        return true;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
