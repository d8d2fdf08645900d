/*
 * Plots the values given to setChartData as a line chart whose points move toward new values over
 * time. Each value lives in a Dynamics object. The first call, or a call with a different count,
 * places the points at once and redraws. Later calls only set new targets and post the animator,
 * which updates every point and reposts itself every 20 ms until all report rest. Each draw scales
 * the y axis to the largest current position, then draws the grid lines with their values, any x
 * labels, and a line through the points.
 */
package com.bridara.graphlibrary.graphlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

/** 
 * This class creates a line graph based on input data. Dynamics provided allow nice 
 * physics on the chart plot lines as they are animated.
 */
public class Graph extends View {
    /**
     * getLineDistance aims for a grid line count between these bounds, trying DISTANCES scaled by
     * powers of ten.
     */
    private static final int MIN_LINES = 3;
    private static final int MAX_LINES = 8;
    private static final int[] DISTANCES = { 1, 2, 5 };
    private static final String LOG = "GRAPH";

    private Paint mTextPaint, mLinePaint, mBackgroundLinePaint;
    private Path mPath;
    /**
     * One Dynamics per value, in the order given; null means no data has been set yet.
     */
    private Dynamics[] dataPoints;
    private String[] xLabels;
    private static final float[] dummyData = { 13f, 14f, 28f, 13f };
    private static final String[] dummyLabels = { "Bob", "James", "Tony", "Rico" };
    
    /**
     * Set by setXLabels; drawBackground draws xLabels only when this is true.
     */
    boolean labelSet = false;

    public Graph(Context context) {
        super(context);
        initialize();
    }

    public Graph(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
    	
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mTextPaint.setColor(getResources().getColor(android.R.color.darker_gray));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(18F);
        mTextPaint.setStrokeWidth(1F);
        
        mBackgroundLinePaint.setColor(getResources().getColor(android.R.color.darker_gray));
        mBackgroundLinePaint.setStrokeWidth(2f);
        mBackgroundLinePaint.setTextAlign(Paint.Align.LEFT);
        mBackgroundLinePaint.setTextSize(16f);
        mBackgroundLinePaint.setStrokeWidth(1F);
        mBackgroundLinePaint.setStyle(Paint.Style.FILL);

        mLinePaint.setColor(getResources().getColor(android.R.color.holo_blue_bright));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(4f);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setShadowLayer(4f, 2f, 2f, 0x81000000);
        mPath = new Path();
        
        if (isInEditMode()) {
			setXLabels(dummyLabels);
        	setChartData(dummyData);
        }
    }

    public void setChartData(float[] newDatapoints){
    
    	Log.i(LOG, "Set data called");
    	long now = AnimationUtils.currentAnimationTimeMillis();  
    	// Reallocating only on a count change keeps existing points, so later calls animate from
    	// where the points are. New points start at rest on their own values, so no animation is
    	// posted.
    	if(dataPoints == null || dataPoints.length != newDatapoints.length){
    		 dataPoints = new Dynamics[newDatapoints.length];
	    	 for(int i=0; i<newDatapoints.length; i++){
	    		 dataPoints[i] = new Dynamics(70f, 0.30f);
	    		 dataPoints[i].setPosition(newDatapoints[i], now);
	    		 dataPoints[i].setTargetPosition(newDatapoints[i], now);
	    		 Log.i(LOG, "Values: " + newDatapoints[i]);
	    	 }
	    	 invalidate();
    	} else {
	    	 for(int i=0; i<newDatapoints.length; i++){
	    		 dataPoints[i].setTargetPosition(newDatapoints[i], now);
	    	 }
	    	 // Removing any pending run before posting stops repeated calls from queuing extra
	    	 // animator runs.
	    	 removeCallbacks(animator);
		 	 post(animator);
    	}	
   
    }
    
    /**
     * Puts maxValue at the top of the padded area and 0 at its bottom; e.g. padded height 300,
     * paddingTop 10, value 14 and max 28 give 300 - 150 + 10 = 160.
     */
    private float getYPos(float value, float maxValue){
    	float height = getHeight() - getPaddingTop() - getPaddingBottom();
    	return (height - ((value/maxValue) * height)) + getPaddingTop();
    }
    
    /**
     * Spreads indexes evenly across the padded width, first at the left and last at the right;
     * with 4 points and width 300, index 2 lands at 200 plus the left padding.
     */
    private float getXPos(float value){
    	float width = getWidth() - getPaddingLeft() - getPaddingRight();
    	float maxValue = dataPoints.length-1;
    	return ((value/maxValue) * width) +  getPaddingLeft();
    }
    
    /**
     * Starting from 0 means the result is never negative, and all-zero data yields 0.
     */
    private float getMax(Dynamics[] values){
    	float localMax = 0;
    	for(int i=0; i<values.length; i++){
    		if(values[i].getPosition() > localMax){
    			localMax = values[i].getPosition();
    		}
    	}
    	return localMax;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {  	
    	// Nothing to plot until data has been set
    	if (dataPoints == null || dataPoints.length == 0) {
    		return;
    	}
    	
    	canvas.save();
    	canvas.translate(getPaddingLeft(), -getPaddingTop());
    	
    	
    	float max = getMax(dataPoints);
    	drawBackground(canvas, max);
		mPath = createPath(max);
		canvas.drawPath(mPath, mLinePaint);
    	
    	canvas.restore();
    }
    
    private Path createPath(float maxValue){
    	Path path = new Path();
    	path.moveTo(getXPos(0), getYPos(dataPoints[0].getPosition(), maxValue));
    	Log.i(LOG, "Max is: " + maxValue);

    	for(int i=0; i<dataPoints.length; i++){
        	Log.i(LOG, "Values: " + getXPos(i) + " " + getYPos(dataPoints[i].getPosition(), maxValue));
      		path.lineTo(getXPos(i), getYPos(dataPoints[i].getPosition(), maxValue));
    	}
    	return path;
    }
    
    /**
     * Draws one line and value label for each multiple of the step below maxValue, from 0 at the
     * bottom; e.g. max 28 gives step 5 and lines at 0, 5, ..., 25. X labels sit at each point's x,
     * halfway into the bottom padding.
     */
    private void drawBackground(Canvas canvas, float maxValue){
    	int range = getLineDistance(maxValue);
    	for(int y=0; y < maxValue; y += range){
			final int yPos = (int) getYPos(y, maxValue);
			mBackgroundLinePaint.setAntiAlias(false);
			canvas.drawLine(0, yPos, getWidth(), yPos, mBackgroundLinePaint);
			mBackgroundLinePaint.setAntiAlias(true);
			canvas.drawText(String.valueOf(y), 5, yPos-2, mTextPaint);
			if(labelSet){
		    	for(int i=0; i<xLabels.length; i++){
		    		canvas.drawText(xLabels[i], getXPos(i) - getPaddingLeft()/2, getHeight() - getPaddingBottom()/2, mTextPaint);
		    	}
		    	mBackgroundLinePaint.setAntiAlias(false);
			}
		}
	}

    /**
     * Returns the first step in 1, 2, 5, 10, 20, 50 and so on whose count ceil(maxValue / step)
     * lies in MIN_LINES..MAX_LINES; e.g. 28 gives counts 28, 14, then 6 for step 5, which is
     * returned. A maximum of 0 returns 30, and drawBackground then draws no lines.
     */
    @SuppressLint("FloatMath")
	private int getLineDistance(float maxValue) {
        if (maxValue == 0) return 30;
        // Up to 2 even a step of 1 gives fewer than 3 lines, and larger steps give fewer still.
        if (Math.ceil(maxValue) < MIN_LINES) return 1;

        // Each step is at most 2.5 times the previous one, so the first count to drop to 8 or
        // fewer is at least 4, and the loop returns.
        for (long m = 1;; m *= 10) {
            for (int d : DISTANCES) {
                final long distance = d * m;
                final int count = (int)Math.ceil( maxValue / distance);
                if (count >= MIN_LINES && count <= MAX_LINES) return (int) distance;
            }
        }
    }
    
    public void setXLabels(String[] labels){
    	xLabels = labels;
    	labelSet = true;
    }
    
    /**
     * Advances every point to the current animation time and reschedules itself while any point is
     * still moving, redrawing every time, including the final settled frame.
     */
    private Runnable animator = new Runnable() {
        public void run() {
            long now = AnimationUtils.currentAnimationTimeMillis();
            boolean needNewFrame = false;
            for(Dynamics dynamics : dataPoints) {
                dynamics.update(now);
                if (!dynamics.isAtRest()) {
                    needNewFrame = true;
                }
            }
            if (needNewFrame) {
                postDelayed(this, 20);
            }
            invalidate();
        }
    };
}
