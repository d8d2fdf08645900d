package com.bridara.graphlibrary.graphlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart view whose bars animate toward new values through one Dynamics per bar, kept at a 4:3
 * content ratio by onMeasure.
 */
public class BarGraph extends View {
		
	private static final int MIN_LINES = 3;
	private static final int MAX_LINES = 8;
	/**
	 * Grid steps come from 1, 2 and 5 times powers of ten: 1, 2, 5, 10, 20, 50, 100 and so on.
	 */
	private static final int[] DISTANCES = {1, 2, 5};
		
	private Paint mTitlePaint;
	private Paint mLabelPaint;
	private Paint mTextPaint;
	private Paint mAxisPaint;
	private Paint mBarPaint;
	
	private List<Dynamics> data;
	private String[] labels;
	private String title;
	
	private boolean labelsSet;
	private boolean isTitleSet;
	
	private static final float RATIO = 4f / 3f;
	
	/**
	 * Sample values, shown only in the layout editor so the preview is not empty.
	 */
	private static final float[] dummyData = {13, 14, 28, 13};
	private static final String[] dummyLabels = {"Bob", "James", "Tony", "Rico"};
	
	// Constructor - needed for custom view so we can call up the chart in XML
	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public BarGraph(Context context) {
		super(context);
		initialize();
	}
	
	private void initialize() {
		
		// set background color
		setBackgroundColor(getResources().getColor(android.R.color.darker_gray));		
		
		// paint for title text
		mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTitlePaint.setStyle(Paint.Style.FILL);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mTitlePaint.setAntiAlias(true);
		mTitlePaint.setStrokeWidth(1);
		mTitlePaint.setTextSize(28);
		mTitlePaint.setColor(getResources().getColor(android.R.color.white));
		
		// paint for labels - blue text
		mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLabelPaint.setStyle(Paint.Style.FILL);
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setTextSize(18);
		mLabelPaint.setStrokeWidth(1);
		mLabelPaint.setColor(getResources().getColor(android.R.color.holo_blue_bright));
		
		// paint for text display of background grid lines
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setTextSize(18);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStrokeWidth(1);
		mTextPaint.setColor(getResources().getColor(android.R.color.white));
				
		// paint for axis lines - blue
		mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAxisPaint.setAntiAlias(false);
		mAxisPaint.setColor(getResources().getColor(android.R.color.holo_blue_bright));
		mAxisPaint.setStrokeWidth(2);
		mAxisPaint.setTextAlign(Paint.Align.LEFT);
		mAxisPaint.setTextSize(16);
		mAxisPaint.setStrokeWidth(1);
		mAxisPaint.setStyle(Paint.Style.FILL);
		
		// paint for data
		mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBarPaint.setAntiAlias(false);
		mBarPaint.setStyle(Paint.Style.FILL);
		mBarPaint.setStrokeWidth(10);
		// puts shadow onto the bar graph
		mBarPaint.setShadowLayer(4, 2, 2, 0x81000000);
		mBarPaint.setColor(getResources().getColor(android.R.color.holo_blue_bright));

		labelsSet = false;
		isTitleSet = false;
		
		if (isInEditMode()) {
			setChartData(dummyData);
			setXLabels(dummyLabels);
		}
		
	}
	
	// event during which you can do the drawing
	@Override
	protected void onDraw(Canvas canvas) {
		
		// save state
		canvas.save();
		
		// translate to painting position
		canvas.translate(getPaddingLeft(), -getPaddingTop());
		
		// graph area dimensions
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop();
		// The scale is fixed. With 60, getLineDistance picks a step of 10, giving grid lines at 0,
		// 10, 20 and so on up to 50.
		float maxValue = 60;
		
		// draw in this order
		drawBackground(canvas, width, height, maxValue);
		// Bars are drawn once setChartData has given them values.
		if (data != null) drawBarData(canvas, width, height, maxValue);
		
		// get rid of translation
		canvas.restore();
	}
	
	public void setChartData(float[] newData) {
		
		long currentTime = AnimationUtils.currentAnimationTimeMillis();
		
		// set target data to and apply a target reflecting the new state
		// seeing if the number of values is the same
		if (data==null || newData.length != data.size()) {
			// sizes differ so we need to create new ArrayList for data
			data = new ArrayList<Dynamics>();
			for (int i = 0; i < newData.length; i++) {
				
				// how fast it should contract + how fast it should go up - AKA THE LAGS
				Dynamics dyn = new Dynamics(50, .15f);
				dyn.setPosition(newData[i], currentTime);
				dyn.setTargetPosition(newData[i], currentTime);
				data.add(dyn);
			}
		}
		else {
			for (int i = 0; i < newData.length; i++) {
				data.get(i).setTargetPosition(newData[i], currentTime);
			}
		}
		
		// Dropping any pending frame first keeps only one animation loop running.
		removeCallbacks(barAnimator);
		post(barAnimator);		
	}
	
	private void drawBarData(Canvas canvas, float width, float height, float maxValue) {
		// bars
		float count = data.size();
		// Each bar gets an equal slot, and 80% of it is bar. Example: width 400 and 4 bars give
		// slots of 100, bars 80 wide and a 20 margin. Bar i spans from 20 + 100i to 100 + 100i, so
		// the last bar ends at 400.
		float barDist = width / count;
		float barWidth = barDist * .8f;
		float barMargin = barDist - barWidth;
		
		for (int i = 0; i < data.size(); i++) {
			// Rect (float left, float top, float right, float bottom, Paint paint)
			float value = getYPos(data.get(i).getPosition(), maxValue);
			float xPos = barMargin + i * barDist;
			canvas.drawRect(xPos, value, xPos + barWidth, height, mBarPaint);
			
			// labels is indexed by bar index, so it needs at least as many entries as data.
			if(labelsSet) {
				// draw the label centered below the bar
				canvas.drawText(labels[i], xPos + (barWidth / 2), height + getPaddingTop(), mLabelPaint);
			}
			
		}	
	}
	
	private void drawBackground(Canvas canvas, float width, float height, float maxValue) {
		// background grid		
		int lineStep = getLineDistance(maxValue);
		int yValue = 0;
		
		// translating step to yPosition
		int yPosition = 0;
		int step = lineStep;
		
		// max value - will start at zero then jump using step
		for(;yValue < maxValue; yValue += step) {
			yPosition = (int) getYPos(yValue, maxValue);
			
			// line with x from left to right 
			canvas.drawLine(0, yPosition, width, yPosition, mAxisPaint);

			// Text Display of yValue on side
			canvas.drawText("" + yValue, 0, yPosition-2, mTextPaint);			
		}
		
		// draw label and place it above the topmost line
		if (isTitleSet && title!=null){
			// The title is centred horizontally and drawn 8 px above the highest grid line.
			canvas.drawText(title, width / 2, yPosition - 8, mTitlePaint);
		}
		
	}
	
	// Title of the graph - custom function
			public void setTitle(String string) {
				title = string;
				isTitleSet = true;
			}
		
	// Public - sets the labels drawn below the bars
	public void setXLabels(String[] xTitles) {
		labels = xTitles;
		labelsSet = true;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("FloatMath")
	private int getLineDistance(float maxValue) {
		
		// Tries steps in increasing order and returns the first one that yields 3 to 8 lines.
		// Example: for 60, steps 1, 2 and 5 give 60, 30 and 12 lines, and 10 gives 6. maxValue
		// must be positive: with 0 or less no step fits and the loop never ends.
		long multiply = 1;
		int index = 0;
		
		while(true) {
			
			long step = multiply * DISTANCES[index];
			// update index pointer through array
			index++;
			
			if (index == DISTANCES.length) {
				// moved through array- go back to the beginning
				// go to the next power of 10
				index = 0; 
				multiply *= 10;
			}
			
			// calculate number of steps
			int number = (int)Math.ceil(maxValue / step);
			if (number >= MIN_LINES && number <= MAX_LINES) {
				// we have a fit
				return (int) step;
			}
		}
	}
	
	private float getYPos(float value, float maxValue) {
		// readjust height
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Value 0 maps to the bottom of the content area and maxValue maps to the top padding.
		// Example: content height 300, top padding 10 and value 30 of 60 give 300 − 150 + 10 =
		// 160.
		return height - (value / maxValue) * height + getPaddingTop();
	}
	
	private float getXPos(float value) {
		// readjust for width
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float maxValue = data.size()-1;
		return (value/maxValue) * width + getPaddingLeft();
	}
	
	// event that is used to measure size of the control - keeps the control at the 4:3 ratio
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);	

	int measuredWidth = getMeasuredWidth();
	int measuredHeight = getMeasuredHeight();
	
	// size without padding
	int w = measuredWidth - getPaddingLeft() - getPaddingRight();
	int h = measuredHeight - getPaddingTop() - getPaddingBottom();
	
	// The content is cut down on whichever axis exceeds 4:3. Example: 800×300 gives asw 400, so
	// the width shrinks to 400. 400×400 gives ash 300, so the height shrinks to 300. Padding is
	// added back afterwards.
	int asw = (int)(h * RATIO);
	int ash = (int)(w / RATIO);
	
	if (w > asw) {
		// adjust width
		measuredWidth = asw + getPaddingLeft() + getPaddingRight();
	}
	else {
		// adjust height
		measuredHeight = ash + getPaddingTop() + getPaddingBottom();		
	}
	
	// set the dimensions
	setMeasuredDimension(measuredWidth, measuredHeight);
	}

	// runnable that does all the drawing
	private Runnable barAnimator = new Runnable() {
		
		@Override
		public void run() {
			// get current time - to base code on relative time frames
			// set a boolean that tells if animating
			// set up loop through all the data
			// ask whether all bars are at rest
			
			long currentTime = AnimationUtils.currentAnimationTimeMillis();
			boolean needNewFrame = false;
			
			// Advances every bar to the current time. A single moving bar is enough to request
			// another frame.
			for (Dynamics dynData : data) {
				
				dynData.update(currentTime);
				
				if (!dynData.isAtRest()) {
					needNewFrame = true;
				}
			}
			
			if (needNewFrame) {
				// Reposts roughly every 16 ms, about 60 frames per second, until every bar is at
				// rest.
				postDelayed(this,16);
			}
			
			// Invalidates even on the final pass, so the resting positions are drawn.
			invalidate();
		}
	};
	
}
