/*
 * Draws one energy-level chart for a single period: a straight line from a start value to an end
 * value over a grid, an optional zero line marking where the line crosses it, and four text rows
 * beneath the plot. setData stores the values, builds the label strings, then calls scale and
 * invalidate. onSizeChanged records the view size and also calls scale, so yScale is right
 * whichever of the two runs last. onDraw maps each value v to the plot bottom minus (v - valueMin)
 * times yScale, and it measures the label strings, so setData must run before the first draw.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ConsumptionDiagram extends View {

    private float diagramWidth;
    /**
     * Only the upper 70 percent of the view height holds the plot; the rest is the label band, and
     * diagrHeight / 0.7 recovers the full view height.
     */
    private float diagrHeight;
    private float yOffset;
    /**
     * Each offset is the summed padding of both sides, so the plot runs from half the offset to
     * the size minus half the offset on each axis.
     */
    private float xOffset;
    private Paint gridPaint;
    private Paint zeroPaint;
    private Paint alertPaint;
    private Paint linePaint;
    private Paint textPaint;
    private Paint rectPaint;
    private Paint dashedPaint;

    private double valueMax;
    private double valueMin;
    private double valueStart;
    private double valueEnd;

    private float yScale;
    private float density;

    private String label1;
    private String lable2;
    private String label4;

    private double fuelNeeded;
    private double power;
    private double duration;
    private double trackLength;
    private String date;

    private Context context;

    public ConsumptionDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
        // context is stored before init because init resolves colours through it.
        this.context = context;
        init();
    }

    public ConsumptionDiagram(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void init(){
        density = getResources().getDisplayMetrics().density;
        // Text size is 14 density-independent units, converted to pixels with the screen density.
        float textSize = 14 * density;

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setStrokeWidth(1.5f * density);
        gridPaint.setColor(Color.LTGRAY);

        zeroPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        zeroPaint.setStyle(Paint.Style.STROKE);
        zeroPaint.setStrokeWidth(3 * density);
        zeroPaint.setColor(Color.RED);

        alertPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        alertPaint.setColor(ContextCompat.getColor(context, R.color.Enesys_Color_Text));
        alertPaint.setTextSize(textSize);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.BLUE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(context, R.color.Enesys_Color_Text));
        textPaint.setTextSize(textSize);

        dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashedPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 10 pixels drawn and 10 pixels skipped, starting at phase 0.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        dashedPaint.setStrokeWidth(4 * density);
        dashedPaint.setColor(Color.BLACK);

        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(ContextCompat.getColor(context, R.color.Enesys_Color_Brighter));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        diagramWidth = w;
        diagrHeight = h*0.7f;   //to have some space for text
        xOffset = getPaddingLeft() + getPaddingRight();
        yOffset = getPaddingTop() + getPaddingBottom();
        scale();
    }

    public void scale(){
        // Pixels per value unit. Example: 700 px high, 100 px padding, range 0..40 gives 15 px per
        // unit. A negative minimum stays, so the bottom of the plot is that minimum and the zero
        // line lies above it. The range must be nonzero.
        yScale = (diagrHeight - yOffset) / (float)(valueMax - valueMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The grid is a right border and five horizontal lines at the top, quarter, half,
        // three-quarter and bottom heights, then a dashed left axis and three vertical lines at
        // the quarter widths.
        canvas.drawLine(diagramWidth - xOffset/2, yOffset/2, diagramWidth - xOffset/2, diagrHeight-yOffset/2, gridPaint);
        canvas.drawLine(xOffset/2, yOffset/2, diagramWidth - xOffset/2, yOffset/2, gridPaint);
        canvas.drawLine(xOffset/2, diagrHeight-yOffset/2-(diagrHeight-yOffset)/4, diagramWidth - xOffset/2, diagrHeight-yOffset/2-(diagrHeight-yOffset)/4, gridPaint);
        canvas.drawLine(xOffset/2, diagrHeight-yOffset/2-(diagrHeight-yOffset)/2, diagramWidth - xOffset/2, diagrHeight-yOffset/2-(diagrHeight-yOffset)/2, gridPaint);
        canvas.drawLine(xOffset/2, diagrHeight-yOffset/2 - (diagrHeight-yOffset)*3/4, diagramWidth - xOffset/2, diagrHeight-yOffset/2 - (diagrHeight-yOffset)*3/4, gridPaint);
        canvas.drawLine(xOffset/2, diagrHeight-yOffset/2, diagramWidth-xOffset/2, diagrHeight-yOffset/2, gridPaint);

        canvas.drawLine(xOffset/2, diagrHeight-yOffset/2, xOffset/2, yOffset/2, dashedPaint);
        canvas.drawLine(xOffset/2 + (diagramWidth - xOffset)/4, diagrHeight-yOffset/2, xOffset/2 + (diagramWidth - xOffset)/4, yOffset/2, gridPaint);
        canvas.drawLine(xOffset/2 + (diagramWidth - xOffset)/2, diagrHeight-yOffset/2, xOffset/2 + (diagramWidth - xOffset)/2, yOffset/2, gridPaint);
        canvas.drawLine(xOffset/2 + (diagramWidth - xOffset)*3/4, diagrHeight-yOffset/2, xOffset/2 + (diagramWidth - xOffset)*3/4, yOffset/2, gridPaint);

        float startX = xOffset/2;
        float startY = diagrHeight-yOffset/2 - (float) (valueStart*yScale) + (float) (valueMin*yScale);
        // factor is the share of the width the line covers: the value change divided by power and
        // by duration. Example: start 40, end 20, power 10 and duration 4 give 20/10/4 = 0.5, so
        // the line ends at mid width. Without positive power the line spans the full width.
        float factor = (float) ((power>0) ? (Math.abs(valueStart - valueEnd)/power/duration) : 1);
        float endX = xOffset/2 + (diagramWidth - xOffset)*factor;
        float endY = diagrHeight-yOffset/2 - (float) (valueEnd*yScale) + (float) (valueMin*yScale);
        canvas.drawCircle(startX, startY, 4 * density, linePaint);
        canvas.drawCircle(endX, endY, 4 * density, linePaint);
        canvas.drawLine(startX, startY, endX, endY, linePaint);
        // The cast truncates, so a factor from 1 up to just below 2 draws no extension. A smaller
        // factor, such as 0.5, adds a flat line at the end value out to the right edge, with a
        // point there.
        if ((int)factor != 1) {
            canvas.drawCircle(diagramWidth - xOffset / 2, endY, 4 * density, linePaint);
            canvas.drawLine(endX, endY, diagramWidth - xOffset / 2, endY, linePaint);
        }

        if (valueMin<=0){
            float xS = xOffset/2;
            // factorN is the zero's fraction of the range, measured from the bottom. Example: min
            // -10 and max 30 give 10/40 = 0.25, so the red line sits a quarter of the plot height
            // above the bottom. A min of 0 puts it on the bottom line.
            float factorN = Math.abs((float) valueMin)/ (Math.abs((float) valueMin)+(float) valueMax);
            float yS = diagrHeight - yOffset/2 - (diagrHeight - yOffset)*factorN;
            float xE = diagramWidth - xOffset/2;
            canvas.drawLine(xS, yS, xE, yS, zeroPaint);

            // Solves the straight line through start and end for the x where it reaches the zero
            // height, and marks that point in red.
            float incline = (endY-startY)/(endX-startX);
            float xCut = (yS-startY)/incline + startX;
            float yCut = yS;
            canvas.drawCircle(xCut, yCut, 4 * density, zeroPaint);
        }


        //labels
        canvas.drawRect(xOffset/2, diagrHeight-yOffset*0.48f, diagramWidth-xOffset/2, diagrHeight/0.7f, rectPaint);
        // The filled rectangle and this dashed line cover the band from just below the plot bottom
        // down to the full view height.
        canvas.drawLine(xOffset/2, diagrHeight-yOffset*0.48f, xOffset/2, diagrHeight/0.7f, dashedPaint);

        // padding splits the space between the plot bottom and the view bottom into four equal
        // rows, one per text line.
        float padding = (diagrHeight/0.7f - (diagrHeight-yOffset/2))/4;

        Rect bounds = new Rect();
        textPaint.getTextBounds(label1, 0, label1.length(), bounds);
        int textheigth = bounds.height();
        // Each baseline sits at its row, raised by half the measured text height.
        canvas.drawText(label1, xOffset/2+2*density, diagrHeight-yOffset/2 + padding - textheigth/2, textPaint);

        textPaint.getTextBounds(date, 0, date.length(), bounds);
        textheigth = bounds.height();
        canvas.drawText(date, xOffset/2+2*density, diagrHeight-yOffset/2 + 2*padding - textheigth/2, textPaint);

        textPaint.getTextBounds(lable2, 0, lable2.length(), bounds);
        textheigth = bounds.height();
        canvas.drawText(lable2, xOffset/2+2*density, diagrHeight-yOffset/2 + 3*padding - textheigth/2, textPaint);

        alertPaint.getTextBounds(label4, 0, label4.length(), bounds);
        textheigth = bounds.height();
        // The fuel line uses alertPaint, whose colour setData picks from the sign of the end
        // value.
        canvas.drawText(label4, xOffset/2+2*density, diagrHeight-yOffset/2 + 4*padding - textheigth/2, alertPaint);

        Log.d("onDraw Diagram:", "width: " + diagramWidth + " heigt: " + diagrHeight + " scale: " + yScale + " range: " + (valueMax - valueMin) + " start: " + valueStart + " end: " + valueEnd);

    }

    /**
     * Start values below 0 are clamped to 0. A negative end turns the fuel text red, any other end
     * gives it back the text colour.
     */
    public void setData(double max, double min, double start, double end, String label, double duration, double power, String date, double fuelNeeded, double trackeLength){

        this.valueMax = max;
        this.valueMin = min;
        this.valueStart = start;
        if (this.valueStart<0)
            this.valueStart = 0;
        this.valueEnd = end;
        this.power = power;
        this.label1 = label;
        this.trackLength = trackeLength;
        String charging = getResources().getString(R.string.charging);
        // A label equal to the charging string is replaced by that string plus the power in kW.
        // Any other label gets the track length appended in km, with trackLength taken as metres.
        if (this.label1.equals(charging)){
            this.label1 = charging + " @ " + round(power,100) + " kW";
        }else
            this.label1 += " (" + round(this.trackLength/1000,100) + " km)";

        this.duration = duration;
        // Duration is shown rounded to two decimals with the unit h.
        this.lable2 = round(this.duration,100) + " h";
        this.date = date;
        this.fuelNeeded = fuelNeeded;
        // Zero or negative fuel shows the no-fuel text instead of an amount.
        if (this.fuelNeeded>0)
            this.label4 = round(this.fuelNeeded,100) + " l " + getResources().getString(R.string.fuel_is_needed);
        else{
            this.label4 = context.getResources().getString(R.string.no_fuel_is_needed);
        }

        if (valueEnd<0)
            alertPaint.setColor(Color.RED);
        else
            alertPaint.setColor(ContextCompat.getColor(context, R.color.Enesys_Color_Text));
        // Rescaling here covers data set after layout; onSizeChanged covers the reverse order.
        scale();
        invalidate();
    }

    private double round(double value, int decimal) {
        // Rounds to steps of 1/decimal. With 100, 3.14159 becomes 314.159, Math.round gives 314,
        // and the result is 3.14.
        return (double)Math.round(value * decimal) / decimal;
    }

    private float round(float value, int decimal) {
        return (float)Math.round(value * decimal) / decimal;
    }

}
