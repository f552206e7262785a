/*
 * Stores items as strings and tracks a selected index plus a pixel drag offset. onDraw places rows
 * around the vertical centre from those two values. onTouchEvent turns drag distance into
 * whole-row steps of the selection and keeps the remainder as the offset. index() wraps positions
 * for drawing, and position() wraps them when cyclic or clamps them otherwise for selection.
 * Measuring uses twice the widest text and five row heights.
 */
package com.daldadex.component.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the selected item sits in the middle row with its neighbours
 * above and below; dragging moves the selection one item per row height. A cyclic wheel wraps
 * past either end, a curved one draws the outer rows smaller, and the indicator is a line above
 * and below the middle row.
 */
public class KLWheelPicker extends View {

    /**
     * The measured height holds this many rows, and onDraw adds one more on each side so items
     * sliding in during a drag are already drawn.
     */
    private static final int VISIBLE_ROWS = 5;

    /**
     * Items are converted with String.valueOf, so a list of any type is accepted and a null item
     * shows as "null".
     */
    private final List<String> data = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint();
    private String maximumWidthText = "";
    private boolean cyclic;
    private boolean curved;
    private boolean indicator;
    /**
     * Stays a valid data index, or 0 when the list is empty, because every assignment goes through
     * position() or the clamp in setData.
     */
    private int selected;
    /**
     * Moved by whole rows each time the selection steps, so dragOffset holds only the leftover
     * distance.
     */
    private float downY;
    /**
     * Added to every row's y in onDraw and reset to 0 on release.
     */
    private float dragOffset;

    public KLWheelPicker(Context context) {
        this(context, null);
    }

    public KLWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes the 20-unit text follow the user's font scale, and the indicator
        // line is one unit thick.
        float density = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        indicatorPaint.setColor(Color.GRAY);
        indicatorPaint.setStrokeWidth(density);
    }

    public void setData(List<?> items) {
        data.clear();
        for (Object item : items) {
            data.add(String.valueOf(item));
        }
        // Keeps the selection valid after the list shrinks. For an empty list, min(selected, -1)
        // is -1 and max brings it to 0.
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        // The measured width depends on the longest item, so layout must run again.
        requestLayout();
        invalidate();
    }

    public void setMaximumWidthText(String text) {
        maximumWidthText = text;
        requestLayout();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        selected = position(position);
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    /** The data index shown at position, wrapped when cyclic, else -1 past an end. */
    private int index(int position) {
        int n = data.size();
        if (n == 0) return -1;
        // A double modulo wraps negative positions. With n = 5, position -1 gives (-1 % 5 + 5) % 5
        // = 4, the last item.
        if (cyclic) return ((position % n) + n) % n;
        return position >= 0 && position < n ? position : -1;
    }

    private int position(int position) {
        int n = data.size();
        if (n == 0) return 0;
        return cyclic ? index(position) : Math.max(0, Math.min(position, n - 1));
    }

    private float rowHeight() {
        return textPaint.getFontSpacing() * 1.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A non-empty maximumWidthText wins. Otherwise the item with the most characters is
        // chosen, which is judged by length rather than pixel width.
        String widest = maximumWidthText;
        for (String item : data) {
            if (maximumWidthText.isEmpty() && item.length() > widest.length()) widest = item;
        }
        int width = (int) (textPaint.measureText(widest) * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (rowHeight() * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centreY = getHeight() / 2f;
        float x = getWidth() / 2f;
        float baseSize = textPaint.getTextSize();
        // With 5 rows, offsets run from -3 to 3.
        for (int offset = -VISIBLE_ROWS / 2 - 1; offset <= VISIBLE_ROWS / 2 + 1; offset++) {
            int index = index(selected + offset);
            if (index < 0) continue;
            float y = centreY + offset * row + dragOffset;
            // Goes from 0 at the centre to 1 at 2.5 rows away. A row 2 rows off gets 0.8, so alpha
            // is (int) 132.6 = 132, and when curved its size is 0.76 of the base.
            float distance = Math.min(1f, Math.abs(y - centreY) / (row * (VISIBLE_ROWS / 2f)));
            textPaint.setTextSize(curved ? baseSize * (1f - 0.3f * distance) : baseSize);
            textPaint.setAlpha((int) (255 * (1f - 0.6f * distance)));
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(data.get(index), x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
        // rowHeight() reads the font spacing from this paint, so the loop's size changes must be
        // undone.
        textPaint.setTextSize(baseSize);
        textPaint.setAlpha(255);
        if (indicator) {
            canvas.drawLine(0, centreY - row / 2, getWidth(), centreY - row / 2, indicatorPaint);
            canvas.drawLine(0, centreY + row / 2, getWidth(), centreY + row / 2, indicatorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Keeps a scrolling parent from taking over vertical drags.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                // With a 60 px row, a drag of -35 px rounds to 1, which selects the next item.
                int rows = Math.round(-dragOffset / rowHeight());
                if (rows != 0) {
                    selected = position(selected + rows);
                    // In that example downY drops by 60, so the offset becomes -35 + 60 = 25 and
                    // the new item is drawn 25 px below centre.
                    downY -= rows * rowHeight();
                    dragOffset = event.getY() - downY;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no animation, the selected item jumps back to the middle row.
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
