package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * this is a class that represents diagrams and make it possible to draw such;
 * Diagrams are able to show single data sets with just one color and value for y axe
 */

public class Diagram extends View {
    private float diagramWidth;//width of diagram
    private float diagrHeight;//height of diagram
    private float xOffset;//horizontal padding, getPaddingLeft() + getPaddingRight()
    private float yOffset;//vertical padding, getPaddingTop() + getPaddingBottom()
    private float density;//screen density
    private int displayWidth;//screen width
    private int displayHeigth;//screen height

    private List<Double> xValues;//List of x values
    private List<Double> yValues;//List of y values
    private double maxX;//max value on x axe
    private double minX;//min value on x axe
    private double maxY;//max value on y axe
    private double minY;//min value on y axe
    private float xScale;//x scale, calculated
    private float yScale;//y scale, calculated

    private Paint xAxPaint;//paint for x axe
    private Paint yAxPaint;//paint for y axe
    private Paint textPaint;//paint for text
    private Paint dotPaint;//paint for normal dots
    private Paint dotPaintFail;//paint for abnormal dots
    private Paint gridLinePaint;//paint for lines in the grid
    private Paint rectPaintFail;//Paint for area that should be marked red

    private String xAx;//name of x axe
    private String yAx;//name of y axe
    private int pointColor;//color of dots
    private boolean shouldShowAxLabel = true;//flag to show prevent the view from drawing axis labels
    private boolean shouldShowGrid = true;//flag to show prevent the view from drawing grid

    public Diagram(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * inits diagram, sets paint etc
     */
    public void init() {
        density = getResources().getDisplayMetrics().density;
        displayWidth = getResources().getDisplayMetrics().widthPixels;
        displayHeigth = getResources().getDisplayMetrics().heightPixels;
        setMinimumWidth(displayWidth);//diagram is at least as wide as the screen

        float textSize = 14 * density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);

        dotPaintFail = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaintFail.setStyle(Paint.Style.FILL);
        dotPaintFail.setColor(Color.RED);

        rectPaintFail = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaintFail.setStyle(Paint.Style.FILL);
        rectPaintFail.setColor(0x64C83232);

        xAxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xAxPaint.setStyle(Paint.Style.FILL);
        xAxPaint.setStrokeWidth(2 * density);

        yAxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yAxPaint.setStyle(Paint.Style.FILL);
        yAxPaint.setStrokeWidth(2 * density);

        gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridLinePaint.setStyle(Paint.Style.FILL);
        gridLinePaint.setStrokeWidth(1.5f * density);
        gridLinePaint.setColor(Color.LTGRAY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.diagramWidth = w;
        this.diagrHeight = h;
        xOffset = getPaddingLeft() + getPaddingRight();
        yOffset = getPaddingTop() + getPaddingBottom();
        setMaxAndMins();//calculate max and mins once the sized of the view are measured
    }

    /**
     * calculates max x and y values and the corresponding scale values
     */
    public void setMaxAndMins() {
        if (xValues != null && yValues != null && !xValues.isEmpty() && !yValues.isEmpty()) {
            maxX = Collections.max(xValues);
            minX = Collections.min(xValues);

            //round up maxX
            maxX = maxX + 1;
            maxX = Math.round(maxX);
            while (maxX % 2 != 0f)
                maxX++;

            //round down minX
            minX = Math.floor(minX);
            while (minX % 2 != 0f)
                minX--;

            xScale = (diagramWidth - xOffset) / (float) (maxX - minX);
            //----------------------------------------------------------
            maxY = Collections.max(yValues);
            minY = Collections.min(yValues);

            //round up maxY
            maxY = Math.ceil(maxY);
            while (maxY % 4 != 0f)
                maxY++;

            //round down minY
            minY = Math.floor(minY);
            while (minY % 4 != 0f)
                minY--;
            if (maxY == minY)//all values equal: one step of four keeps the range above zero
                maxY += 4;

            yScale = (diagrHeight - yOffset) / (float) (maxY - minY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw axis
        canvas.drawLine(((xOffset / 2)), diagrHeight - (yOffset / 2), (diagramWidth - (xOffset / 2)), diagrHeight - (yOffset / 2), xAxPaint);//X
        canvas.drawLine(((xOffset / 2)), diagrHeight - (yOffset / 2), ((xOffset / 2)), (yOffset / 2), yAxPaint);//Y

        if (xValues != null && yValues != null && !xValues.isEmpty() && !yValues.isEmpty()) {
            if (shouldShowGrid) {
                canvas.drawLine(((xOffset / 2)), (diagrHeight - (yOffset / 2)) - ((diagrHeight - yOffset) / 4f), (diagramWidth - (xOffset / 2)), (diagrHeight - (yOffset / 2)) - ((diagrHeight - yOffset) / 4f), gridLinePaint);//X1
                canvas.drawLine(((xOffset / 2)), (diagrHeight - (yOffset / 2)) - ((diagrHeight - yOffset) / 2), (diagramWidth - (xOffset / 2)), (diagrHeight - (yOffset / 2)) - ((diagrHeight - yOffset) / 2), gridLinePaint);//X2
                canvas.drawLine(((xOffset / 2)), (diagrHeight - (yOffset / 2)) - ((diagrHeight - yOffset) * (3f / 4f)), (diagramWidth - (xOffset / 2)), (diagrHeight - (yOffset / 2)) - ((diagrHeight - yOffset) * (3f / 4f)), gridLinePaint);//X3

                canvas.drawLine(((xOffset / 2)) + (((diagramWidth - xOffset) / 4f)), diagrHeight - (yOffset / 2), (((xOffset / 2)) + (((diagramWidth - xOffset) / 4f))), (yOffset / 2), gridLinePaint);//Y1
                canvas.drawLine(((xOffset / 2)) + (((diagramWidth - xOffset) / 2f)), diagrHeight - (yOffset / 2), (((xOffset / 2)) + (((diagramWidth - xOffset) / 2f))), (yOffset / 2), gridLinePaint);//Y2
                canvas.drawLine(((xOffset / 2)) + (((diagramWidth - xOffset) * (3f / 4f))), diagrHeight - (yOffset / 2), (((xOffset / 2)) + (((diagramWidth - xOffset) * (3f / 4f)))), (yOffset / 2), gridLinePaint);//Y3
            }

            dotPaint.setColor(pointColor);
            boolean zeroLineWasPainted = false;
            for (int index = 0; index < xValues.size(); index++) {
                //get x and y values for canvas
                double dx = xValues.get(index);
                float x = (float) (xScale * (dx - minX)) + (xOffset / 2);
                double dy = maxY - yValues.get(index);
                float y = (float) (yScale * dy) + (yOffset / 2);

                //calculate rectangle if value is below zero
                if (dy >= maxY) {
                    //draw dots
                    canvas.drawCircle(x, y, 2 * density, dotPaintFail);
                    if (!zeroLineWasPainted) {
                        float lastX = (float) (xScale * (xValues.get(xValues.size() - 1) - minX)) + (xOffset / 2);
                        canvas.drawRect(x, y, lastX, diagrHeight - (yOffset / 2), rectPaintFail);
                        zeroLineWasPainted = true;
                    }
                } else {
                    //draw dots
                    canvas.drawCircle(x, y, 2 * density, dotPaint);
                }
            }

            if (shouldShowAxLabel) {//draw text if axes labels should be painted
                //text for x axe
                String textToDraw = xAx + " -->";
                Rect bounds = new Rect();
                textPaint.getTextBounds(textToDraw, 0, textToDraw.length(), bounds);
                int textwidth = bounds.width();
                canvas.drawText(textToDraw, diagramWidth - textwidth - (xOffset / 2), diagrHeight - yOffset, textPaint);
                //rotate canvas for y axe label
                canvas.save();
                textToDraw = yAx + " -->";
                textPaint.getTextBounds(textToDraw, 0, textToDraw.length(), bounds);
                textwidth = bounds.width();
                int textheight = bounds.height();
                canvas.rotate(-90, 0, 0);
                canvas.drawText(textToDraw, -(textwidth + (yOffset / 2)), xOffset / 2 + textheight, textPaint);
                canvas.restore();
            }

            if (shouldShowGrid) {
                //labels for grid
                for (int i = 1; i <= 3; i++) {
                    double valueY = maxY - (((maxY - minY) * i) / 4f);
                    double valueX = maxX - (((maxX - minX) * i) / 4f);
                    valueY = valueY * 100;
                    valueX = valueX * 100;
                    valueY = Math.round(valueY);
                    valueX = Math.round(valueX);
                    valueY = valueY / 100f;
                    valueX = valueX / 100f;
                    canvas.drawText(Double.toString(valueY), diagramWidth / 8, ((diagrHeight * i) / 4f) - (yOffset / 2), textPaint);
                    canvas.save();
                    canvas.rotate(-90, ((diagramWidth) * (1 - (i / 4f))) + (xOffset * 1.5f), (diagrHeight * 3) / 4f);
                    canvas.drawText(Double.toString(valueX), ((diagramWidth) * (1 - (i / 4f))) + (xOffset * 1.5f), (diagrHeight * 3) / 4f, textPaint);
                    canvas.restore();
                }
            }
        } else {//draw no data if there are no values to show, get around errors and runtime exceptions
            canvas.drawText("No Data", diagramWidth / 2, diagrHeight - yOffset, textPaint);
        }
    }

    //sets values, axis labels and dot color, then redraws the diagram
    public void setData(List<Double> xes, List<Double> yes, String xAxLabel, String yAxLabel, int color) {
        this.xValues = xes;
        this.yValues = yes;
        this.pointColor = color;
        this.xAx = xAxLabel;
        this.yAx = yAxLabel;
        Log.e("Diagram", "Display Density: " + density + "Width:" + displayWidth);
        setMaxAndMins();
        this.invalidate();
    }

    public boolean isShouldShowAxLabel() {
        return shouldShowAxLabel;
    }

    public void setShouldShowAxLabel(boolean shouldShowAxLabel) {
        this.shouldShowAxLabel = shouldShowAxLabel;
    }

    public boolean isShouldShowGrid() {
        return shouldShowGrid;
    }

    public void setShouldShowGrid(boolean shouldShowGrid) {
        this.shouldShowGrid = shouldShowGrid;
    }
}
