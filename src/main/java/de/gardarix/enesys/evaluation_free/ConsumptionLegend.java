/*
 * Draws the value axis for a consumption diagram: five horizontal grid lines across the right
 * quarter of the view, each labelled at the left edge with its value, a vertical line at the right
 * edge, and four captions stacked right-aligned beneath the grid. setData stores the range and
 * captions, switches to percent mode and requests a redraw, while toogleValues flips between
 * percent and kWh labels. onSizeChanged supplies the geometry, with the grid taking the upper 70 %
 * of the height and the captions the rest, so labels are only placed correctly once a size is
 * known.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class ConsumptionLegend extends View {
    private double valueMin;
    private double valueMax;
    private Context context;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint textPaint;
    private Paint rectPaint;
    private float yScale;
    /**
     * Height of the grid area; the bottom grid line sits at diagrHeight - yOffset/2 and the top
     * one at yOffset/2.
     */
    private float diagrHeight;
    private float diagramWidth;
    /**
     * True shows labels as percent of valueMax, false as kWh; every setData call resets it to
     * true.
     */
    private boolean isShowingPercent;
    private String labelConsumption;
    private String labelDate;
    private String labelName;
    private String labelDuration;
    private String labelFuel;
    /**
     * Sum of left and right padding; onDraw uses half of it as the margin on each side.
     */
    private float xOffset;
    /**
     * Sum of top and bottom padding, likewise halved for the top and bottom margins of the grid.
     */
    private float yOffset;
    float density;

    public ConsumptionLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ConsumptionLegend(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Sizes are given in dp and multiplied by the screen density, e.g. 14 dp text is 28 px at
     * density 2. Both constructors call this, so the paints exist before any draw.
     */
    public void init() {
        density = getResources().getDisplayMetrics().density;
        float textSize = 14 * density;
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1.5f * density);
        gridPaint.setColor(Color.LTGRAY);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.BLUE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(context, R.color.Enesys_Color_Text));
        textPaint.setTextSize(textSize);

        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(ContextCompat.getColor(context, R.color.Enesys_Color_Background));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        diagramWidth = w;
        // The lower 30 % of the view is left below the grid for the four captions.
        diagrHeight = h * 0.7f;
        xOffset = getPaddingLeft() + getPaddingRight();
        yOffset = getPaddingTop() + getPaddingBottom();
        scale();
    }

    /**
     * yScale spans the grid height over the value range. A negative minimum stays, so the bottom
     * label shows it as the diagrams draw it. If the maximum equals the minimum, the divisor is
     * zero and the result is infinity rather than an exception.
     */
    public void scale() {
        yScale = (diagrHeight - yOffset) / (float) (valueMax - valueMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw the grid
        double factor;
        String unit;
        // In percent mode a level value v is shown as v/valueMax*100; in kWh mode the factor is
        // valueMax, which gives v itself.
        if (isShowingPercent) {
            factor = 100d;
            unit = " %";
        } else {
            factor = valueMax;
            unit = " kWh";
        }

        // bottom line: minimum value
        float valuePercent = round((float) (valueMin / valueMax) * (float) factor, 1);
        String percentText = valuePercent + unit;
        Rect bounds = new Rect();
        // The measured text height is used to centre each label on its grid line by adding half of
        // it to the baseline.
        textPaint.getTextBounds(percentText, 0, percentText.length(), bounds);
        int textheigth = bounds.height();
        int textwidth = bounds.width();
        // Grid lines run from three quarters of the width to the right margin, leaving the left
        // part free for the labels.
        canvas.drawLine(6f * diagramWidth / 8f, diagrHeight - yOffset / 2f,
                        diagramWidth - xOffset / 2f, diagrHeight - yOffset / 2f, gridPaint);
        canvas.drawText(percentText, (xOffset / 2f), diagrHeight - yOffset / 2f + textheigth / 2, textPaint);

        // top line: maximum value
        valuePercent = round((float) (valueMax / valueMax) * (float) factor, 1);
        percentText = valuePercent + unit;
        textPaint.getTextBounds(percentText, 0, percentText.length(), bounds);
        textheigth = bounds.height();
        canvas.drawLine(6f * diagramWidth / 8f, yOffset / 2f, diagramWidth - xOffset / 2f, yOffset / 2f, gridPaint);
        canvas.drawText(percentText, (xOffset / 2f), yOffset / 2f + textheigth / 2, textPaint);

        // one quarter between minimum and maximum
        valuePercent = round((float)(((1 - valueMin / valueMax) * (float) factor / 4f + (valueMin / valueMax * (float) factor))), 1);
        percentText = valuePercent + unit;
        textPaint.getTextBounds(percentText, 0, percentText.length(), bounds);
        textheigth = bounds.height();
        canvas.drawLine(6f * diagramWidth / 8f, diagrHeight - yOffset / 2f - (diagrHeight - yOffset) / 4f,
                        diagramWidth - (xOffset / 2f), diagrHeight - yOffset / 2f - (diagrHeight - yOffset) / 4f, gridPaint);
        canvas.drawText(percentText, (xOffset / 2f), (diagrHeight - (yOffset / 2f)) * 0.75f + (textheigth / 2), textPaint);

        // half between minimum and maximum
        valuePercent = round((float)(((1 - valueMin / valueMax) * (float) factor / 2f + (valueMin / valueMax * (float) factor))), 1);
        percentText = valuePercent + unit;
        textPaint.getTextBounds(percentText, 0, percentText.length(), bounds);
        textheigth = bounds.height();
        canvas.drawLine(6f * diagramWidth / 8f, diagrHeight - yOffset / 2f - (diagrHeight - yOffset) / 2f,
                        diagramWidth - (xOffset / 2f), diagrHeight - yOffset / 2f - (diagrHeight - yOffset) / 2f, gridPaint);
        canvas.drawText(percentText, (xOffset / 2f), (diagrHeight / 2f) + (textheigth / 2), textPaint);

        // three quarters between minimum and maximum
        valuePercent = round((float)(((1 - valueMin / valueMax) * (float) factor / 4f * 3f + (valueMin / valueMax * (float) factor))), 1);
        percentText = valuePercent + unit;
        textPaint.getTextBounds(percentText, 0, percentText.length(), bounds);
        textheigth = bounds.height();
        canvas.drawLine(6f * diagramWidth / 8f, diagrHeight - yOffset / 2f - ((diagrHeight - yOffset) * 3f / 4f),
                        diagramWidth - (xOffset / 2f), diagrHeight - yOffset / 2f - ((diagrHeight - yOffset) * 3f / 4f), gridPaint);
        canvas.drawText(percentText, (xOffset / 2f), ((diagrHeight + yOffset / 2f) * 0.25f) + (textheigth / 2), textPaint);

        // Vertical edge closing the grid on the right, from the bottom line up to the top line.
        canvas.drawLine(diagramWidth - xOffset / 2f, diagrHeight - yOffset / 2f, diagramWidth - xOffset / 2f, yOffset / 2f, gridPaint);

        // calculate distance between text
        float padding = (diagrHeight / 0.7f - (diagrHeight - yOffset / 2f)) / 4f;


        // Each caption is right-aligned 2 dp inside the right margin, its baseline one slot lower
        // than the previous one and raised by half the text height.
        textPaint.getTextBounds(labelName, 0, labelName.length(), bounds);
        textheigth = bounds.height();
        textwidth = bounds.width();
        canvas.drawText(labelName, diagramWidth - xOffset / 2f - textwidth - 2 * density,
                diagrHeight - yOffset / 2f + padding - textheigth / 2, textPaint);

        textPaint.getTextBounds(labelDate, 0, labelDate.length(), bounds);
        textheigth = bounds.height();
        textwidth = bounds.width();
        canvas.drawText(labelDate, diagramWidth - xOffset / 2f - textwidth - 2 * density,
                diagrHeight - yOffset / 2f + padding * 2 - textheigth / 2, textPaint);

        textPaint.getTextBounds(labelDuration, 0, labelDuration.length(), bounds);
        textheigth = bounds.height();
        textwidth = bounds.width();
        canvas.drawText(labelDuration, diagramWidth - xOffset / 2f - textwidth - 2 * density,
                diagrHeight - yOffset / 2f + padding * 3 - textheigth / 2, textPaint);

        textPaint.getTextBounds(labelFuel, 0, labelFuel.length(), bounds);
        textheigth = bounds.height();
        textwidth = bounds.width();
        canvas.drawText(labelFuel, diagramWidth - xOffset / 2f - textwidth - 2 * density,
                diagrHeight - yOffset / 2f + padding * 4 - textheigth / 2, textPaint);

    }


    /**
     * Must run before the view is first drawn, because onDraw measures the name, date, duration
     * and fuel captions and would fail on null strings. Note the order of arguments: maximum
     * first, then minimum.
     */
    public void setData(double consMax, double consMin,
                        String name, String duration, String date, String consumption, String fuel) {

        valueMax = consMax;
        valueMin = consMin;
        labelName = name;
        labelDuration = duration;
        labelDate = date;
        labelConsumption = consumption;
        labelFuel = fuel;
        isShowingPercent = true; //initially show percentage
        scale();
        invalidate();
    }

    /**
     * Only the label values change; the grid lines keep their positions.
     */
    public void toogleValues() {
        isShowingPercent = !isShowingPercent;
        invalidate();
    }

    /**
     * Multiplies by decimal, rounds half up and divides back, so decimal is a scale factor, not a
     * count of places: with 1, as onDraw passes, 43.75 becomes 44.0. onDraw calls the float
     * overload.
     */
    private double round(double value, int decimal) {
        return (double) Math.round(value * decimal) / decimal;
    }

    private float round(float value, int decimal) {
        return (float) Math.round(value * decimal) / decimal;
    }


}
