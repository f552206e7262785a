// Stand-in for MPAndroidChart v3.0.3 com.github.mikephil.charting.charts.BarChart
// (written from the app's calls; not the library's code). A plain View that draws the bars
// (stacked when entries carry several values) of its BarData on its Canvas, with grid, axis
// labels from the axis formatters, value texts from the data set formatter, a legend and a
// description. There are no touch gestures (no highlight, no zoom), so the flags for them set
// nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";

    private final Description description = new Description();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    private BarData data;

    private int maxVisibleValueCount = 100;
    private boolean drawGridBackground = false;
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private boolean fitBars = false;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public Description getDescription() {
        return description;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public BarData getData() {
        return data;
    }

    /** Call after the data changed: recomputes the axis ranges. */
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        calcMinMax();
    }

    /** Value texts are drawn only while the chart holds fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /**
     * Does nothing in this stub; in MPAndroidChart, enabling it makes a pinch zoom scale the x and
     * y axes together.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Draws a grey full-height shadow behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /** Value texts above each segment's top when true, just inside it when false. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /**
     * Does nothing in this stub; in MPAndroidChart, enabling it makes a touch on a stacked bar
     * highlight the whole bar rather than one segment.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /** When true the x range grows by half a bar on each side so the outer bars are whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    private float dp(float v) {
        return v * density;
    }

    private void calcMinMax() {
        float half = data.getBarWidth() / 2f;
        if (fitBars) {
            xAxis.calculate(data.getXMin() - half, data.getXMax() + half);
        } else {
            xAxis.calculate(data.getXMin(), data.getXMax());
        }
        // Both axes here take the range of all data sets together, and drawBars scales every set
        // on the left axis; MPAndroidChart gives each axis the range of only the sets that depend
        // on it, and plots each set against the axis it depends on.
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
        xAxis.computeAxisValues();
        axisLeft.computeAxisValues();
        axisRight.computeAxisValues();
    }

    // ---- legend layout ----

    private static final class LegendItem {
        final int color;
        final String label;
        float width;

        LegendItem(int color, String label) {
            this.color = color;
            this.label = label;
        }
    }

    private final List<LegendItem> legendItems = new ArrayList<>();
    private final List<List<LegendItem>> legendLines = new ArrayList<>();
    private float legendWidth;
    private float legendHeight;
    private float legendLineHeight;

    private void computeLegend(float maxWidth) {
        legendItems.clear();
        legendLines.clear();
        legendWidth = 0f;
        legendHeight = 0f;
        if (!legend.isEnabled() || data == null) {
            return;
        }
        for (IBarDataSet set : data.getDataSets()) {
            List<Integer> colors = set.getColors();
            String[] stackLabels = set.getStackLabels();
            if (colors.size() > 1 && stackLabels.length > 0) {
                for (int i = 0; i < colors.size(); i++) {
                    legendItems.add(new LegendItem(colors.get(i),
                            stackLabels[i % stackLabels.length]));
                }
            } else {
                legendItems.add(new LegendItem(set.getColor(0), set.getLabel()));
            }
        }
        textPaint.setTextSize(dp(10f));
        float form = dp(legend.getFormSize());
        float gap = dp(legend.getFormToTextSpace());
        float space = dp(legend.getXEntrySpace());
        legendLineHeight = Math.max(form, textHeight()) + dp(2f);
        for (LegendItem item : legendItems) {
            item.width = form + (item.label != null ? gap + textPaint.measureText(item.label) : 0f);
        }
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        List<LegendItem> line = new ArrayList<>();
        float lineWidth = 0f;
        for (LegendItem item : legendItems) {
            float add = (line.isEmpty() ? 0f : space) + item.width;
            boolean wrap = !line.isEmpty() && (vertical
                    || (legend.isWordWrapEnabled() && lineWidth + add > maxWidth));
            if (wrap) {
                legendLines.add(line);
                legendWidth = Math.max(legendWidth, lineWidth);
                line = new ArrayList<>();
                lineWidth = 0f;
                add = item.width;
            }
            line.add(item);
            lineWidth += add;
        }
        if (!line.isEmpty()) {
            legendLines.add(line);
            legendWidth = Math.max(legendWidth, lineWidth);
        }
        legendHeight = legendLines.size() * legendLineHeight;
    }

    private float lineWidth(List<LegendItem> line) {
        float w = 0f;
        float space = dp(legend.getXEntrySpace());
        for (int i = 0; i < line.size(); i++) {
            w += line.get(i).width + (i > 0 ? space : 0f);
        }
        return w;
    }

    private float textHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Baseline that vertically centres the current text size on centreY. */
    private float baseline(float centreY) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return centreY - (fm.ascent + fm.descent) / 2f;
    }

    // ---- offsets ----

    private float maxLabelWidth(AxisBase axis) {
        float w = 0f;
        for (float v : axis.getEntries()) {
            w = Math.max(w, textPaint.measureText(axis.getFormattedLabel(v)));
        }
        return w;
    }

    private void calculateOffsets() {
        float width = getWidth();
        float height = getHeight();
        viewPortHandler.setChartDimens(width, height);
        float left = 0f;
        float top = 0f;
        float right = 0f;
        float bottom = 0f;
        textPaint.setTextSize(dp(10f));
        if (axisLeft.isEnabled()) {
            left += maxLabelWidth(axisLeft) + dp(10f);
        }
        if (axisRight.isEnabled()) {
            right += maxLabelWidth(axisRight) + dp(10f);
        }
        if (xAxis.isEnabled()) {
            float h = textHeight() + dp(5f);
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += h;
            } else {
                top += h;
            }
        }
        computeLegend(width * 0.95f);
        if (legend.isEnabled() && !legend.isDrawInsideEnabled() && !legendLines.isEmpty()) {
            boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
            Legend.LegendHorizontalAlignment h = legend.getHorizontalAlignment();
            Legend.LegendVerticalAlignment v = legend.getVerticalAlignment();
            if (vertical && v == Legend.LegendVerticalAlignment.CENTER
                    && h != Legend.LegendHorizontalAlignment.CENTER) {
                if (h == Legend.LegendHorizontalAlignment.LEFT) {
                    left += legendWidth + dp(5f);
                } else {
                    right += legendWidth + dp(5f);
                }
            } else if (v == Legend.LegendVerticalAlignment.TOP) {
                top += legendHeight + dp(5f);
            } else if (v == Legend.LegendVerticalAlignment.BOTTOM) {
                bottom += legendHeight + dp(5f);
            }
        }
        float min = dp(15f);
        viewPortHandler.restrainViewPort(Math.max(min, left), Math.max(min, top),
                Math.max(min, right), Math.max(min, bottom));
    }

    // ---- value <-> pixel ----

    private float px(float x) {
        float span = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        return viewPortHandler.contentLeft()
                + (x - xAxis.getAxisMinimum()) / span * viewPortHandler.contentWidth();
    }

    private float py(YAxis axis, float y) {
        float span = axis.getAxisMaximum() - axis.getAxisMinimum();
        return viewPortHandler.contentBottom()
                - (y - axis.getAxisMinimum()) / span * viewPortHandler.contentHeight();
    }

    /** Bottom and top (in values) of each stack segment; one segment for a plain bar. */
    private static float[][] segments(BarEntry e) {
        float[] vals = e.getYVals();
        if (vals == null) {
            return new float[][] {{Math.min(0f, e.getY()), Math.max(0f, e.getY())}};
        }
        float[][] out = new float[vals.length][];
        float pos = 0f;
        float neg = 0f;
        for (int i = 0; i < vals.length; i++) {
            float v = vals[i];
            if (v >= 0f) {
                out[i] = new float[] {pos, pos + v};
                pos += v;
            } else {
                out[i] = new float[] {neg + v, neg};
                neg += v;
            }
        }
        return out;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setTextSize(dp(12f));
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, baseline(getHeight() / 2f), textPaint);
            return;
        }
        calcMinMax();
        calculateOffsets();
        RectF content = viewPortHandler.getContentRect();
        if (content.width() <= 0f || content.height() <= 0f) {
            return;
        }

        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, fillPaint);
        }
        drawGrid(canvas, content);

        canvas.save();
        canvas.clipRect(content);
        drawBars(canvas, content);
        canvas.restore();

        drawAxisLines(canvas, content);
        drawAxisLabels(canvas, content);
        drawValuesAndIcons(canvas, content);
        drawLegend(canvas, content);
        drawDescription(canvas);
    }

    private void drawGrid(Canvas canvas, RectF content) {
        // Grid and axis lines are always grey and 1dp wide here; MPAndroidChart takes each axis's
        // own grid colour and width, and its own axis line colour and width.
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(dp(1f));
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            linePaint.setPathEffect(xAxis.getGridDashPathEffect());
            for (float v : xAxis.getEntries()) {
                float x = px(v);
                if (x >= content.left && x <= content.right) {
                    canvas.drawLine(x, content.top, x, content.bottom, linePaint);
                }
            }
        }
        for (YAxis axis : new YAxis[] {axisLeft, axisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                linePaint.setPathEffect(axis.getGridDashPathEffect());
                for (float v : axis.getEntries()) {
                    float y = py(axis, v);
                    canvas.drawLine(content.left, y, content.right, y, linePaint);
                }
            }
            if (axis.isEnabled() && axis.isDrawZeroLineEnabled()
                    && axis.getAxisMinimum() <= 0f && axis.getAxisMaximum() >= 0f) {
                linePaint.setPathEffect(null);
                linePaint.setColor(Color.DKGRAY);
                float y = py(axis, 0f);
                canvas.drawLine(content.left, y, content.right, y, linePaint);
                linePaint.setColor(Color.GRAY);
            }
        }
        linePaint.setPathEffect(null);
    }

    private void drawBars(Canvas canvas, RectF content) {
        float half = data.getBarWidth() / 2f;
        List<IBarDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = px(e.getX() - half);
                float right = px(e.getX() + half);
                if (drawBarShadow) {
                    fillPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content.top, right, content.bottom, fillPaint);
                }
                float[][] segs = segments(e);
                for (int j = 0; j < segs.length; j++) {
                    fillPaint.setColor(set.getColor(e.isStacked() ? j : i));
                    rect.set(left, py(axisLeft, segs[j][1]), right, py(axisLeft, segs[j][0]));
                    canvas.drawRect(rect, fillPaint);
                }
            }
        }
    }

    private void drawAxisLines(Canvas canvas, RectF content) {
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(dp(1f));
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, linePaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, linePaint);
        }
    }

    private void drawAxisLabels(Canvas canvas, RectF content) {
        textPaint.setTextSize(dp(10f));
        // Axis labels are always black at 10dp here; MPAndroidChart draws them in the text colour
        // and text size set on each axis.
        textPaint.setColor(Color.BLACK);
        if (xAxis.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            float h = textHeight();
            float centreY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom + dp(5f) + h / 2f
                    : content.top - dp(5f) - h / 2f;
            for (float v : xAxis.getEntries()) {
                float x = px(v);
                if (x >= content.left - 1f && x <= content.right + 1f) {
                    canvas.drawText(xAxis.getFormattedLabel(v), x, baseline(centreY), textPaint);
                }
            }
        }
        if (axisLeft.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (float v : axisLeft.getEntries()) {
                canvas.drawText(axisLeft.getFormattedLabel(v), content.left - dp(5f),
                        baseline(py(axisLeft, v)), textPaint);
            }
        }
        if (axisRight.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (float v : axisRight.getEntries()) {
                canvas.drawText(axisRight.getFormattedLabel(v), content.right + dp(5f),
                        baseline(py(axisRight, v)), textPaint);
            }
        }
    }

    private void drawValuesAndIcons(Canvas canvas, RectF content) {
        boolean drawValues = data.getEntryCount() < maxVisibleValueCount;
        DecimalFormat fallback = new DecimalFormat("0.#");
        float gap = dp(4.5f);
        // The data set's value text size is ignored here and 9dp is always used; MPAndroidChart
        // draws value texts at the size set on each data set.
        textPaint.setTextSize(dp(9f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        List<IBarDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            IValueFormatter formatter = set.getValueFormatter();
            textPaint.setColor(set.getValueTextColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float x = px(e.getX());
                if (x < content.left || x > content.right) {
                    continue;
                }
                float[][] segs = segments(e);
                float[] vals = e.isStacked() ? e.getYVals() : new float[] {e.getY()};
                for (int j = 0; drawValues && j < segs.length; j++) {
                    float v = vals[j];
                    String text = formatter != null
                            ? formatter.getFormattedValue(v, e, s, viewPortHandler)
                            : fallback.format(v);
                    if (text == null) {
                        continue;
                    }
                    boolean up = v >= 0f;
                    float edge = py(axisLeft, up ? segs[j][1] : segs[j][0]);
                    float y;
                    if (drawValueAboveBar == up) {
                        y = edge - gap - fm.descent; // above the segment's top
                    } else {
                        y = edge + gap - fm.ascent; // just inside the segment's top
                    }
                    canvas.drawText(text, x, y, textPaint);
                }
                Drawable icon = e.getIcon();
                if (set.isDrawIconsEnabled() && icon != null) {
                    int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) dp(16f);
                    int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) dp(16f);
                    float top = py(axisLeft, e.isStacked() ? e.getPositiveSum() : e.getY());
                    int l = (int) (x - w / 2f);
                    int t = (int) (top - gap - h);
                    icon.setBounds(l, t, l + w, t + h);
                    icon.draw(canvas);
                }
            }
        }
    }

    private void drawLegend(Canvas canvas, RectF content) {
        if (!legend.isEnabled() || legendLines.isEmpty()) {
            return;
        }
        boolean inside = legend.isDrawInsideEnabled();
        float areaLeft = inside ? content.left : 0f;
        float areaRight = inside ? content.right : getWidth();
        float areaTop = inside ? content.top : 0f;
        float areaBottom = inside ? content.bottom : getHeight();
        float margin = dp(5f);

        float top;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                top = areaTop + margin;
                break;
            case CENTER:
                top = (areaTop + areaBottom - legendHeight) / 2f;
                break;
            default:
                top = areaBottom - margin - legendHeight;
                break;
        }
        float form = dp(legend.getFormSize());
        float formGap = dp(legend.getFormToTextSpace());
        float space = dp(legend.getXEntrySpace());
        textPaint.setTextSize(dp(10f));
        // Legend labels are always black at 10dp here, unlike MPAndroidChart, which uses the text
        // colour and text size set on the legend.
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int l = 0; l < legendLines.size(); l++) {
            List<LegendItem> line = legendLines.get(l);
            float w = lineWidth(line);
            float x;
            switch (legend.getHorizontalAlignment()) {
                case CENTER:
                    x = (areaLeft + areaRight - w) / 2f;
                    break;
                case RIGHT:
                    x = areaRight - margin - w;
                    break;
                default:
                    x = areaLeft + margin;
                    break;
            }
            float centreY = top + l * legendLineHeight + legendLineHeight / 2f;
            for (LegendItem item : line) {
                fillPaint.setColor(item.color);
                canvas.drawRect(x, centreY - form / 2f, x + form, centreY + form / 2f, fillPaint);
                if (item.label != null) {
                    canvas.drawText(item.label, x + form + formGap, baseline(centreY), textPaint);
                }
                x += item.width + space;
            }
        }
    }

    private void drawDescription(Canvas canvas) {
        String text = description.getText();
        if (!description.isEnabled() || text == null || text.isEmpty()) {
            return;
        }
        // The description's own text size, colour, offsets and position are ignored here: it is
        // always 8dp black text at the view's bottom-right corner. MPAndroidChart draws it with
        // those settings.
        textPaint.setTextSize(dp(8f));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, getWidth() - dp(5f), getHeight() - dp(5f), textPaint);
    }
}
