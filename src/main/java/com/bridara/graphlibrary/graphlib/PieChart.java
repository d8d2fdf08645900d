/*
 * Draws a pie chart of the values passed to setChartData inside a circle whose diameter is 60% of
 * the shorter padded side, centred in the view. onDraw walks the values in order. For each one,
 * drawPieSection builds the wedge from the shared mStartAngle and advances that angle. It also
 * leaves the slice's sweep in degreesToDraw and a point beyond its middle in sliceCenter, which
 * drawLabel then reads. Wedge colours cycle through colors, and onMeasure trims one dimension to
 * keep a 4:3 width-to-height ratio.
 */
package com.bridara.graphlibrary.graphlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class PieChart extends View {

	/**
	 * These are colour resource ids, not colour values; onDraw resolves each one through
	 * getResources before painting.
	 */
	private static final int[] colors = { android.R.color.holo_blue_bright,
			android.R.color.holo_green_dark, android.R.color.holo_blue_light,
			android.R.color.holo_red_dark, android.R.color.holo_green_light,
			android.R.color.holo_orange_light, android.R.color.holo_purple,
			android.R.color.holo_red_light, R.color.blue, R.color.green,
			R.color.caldroid_sky_blue };
	private static final float RATIO = 4f / 3f;

	private RectF oval;
	private Path mPath;
	private String[] labels;
	private Paint mChartPaint, mLabelPaint, mTitlePaint;
	private float[] data;
	/**
	 * Angle in degrees where the next slice begins, clockwise on screen from the positive x axis.
	 * It is not reset between draws, but a full set of slices adds about 360 degrees, so each draw
	 * begins near the same angle.
	 */
	float mStartAngle;
	ArrayList<float[]> labelPoints;
	/**
	 * The x, y of the label point for the slice most recently built.
	 */
	float[] sliceCenter;
	private float degreesToDraw;
	private int colorIndex;
	private boolean mShowLabel;
	private boolean mShowTitle;
	private int mLabelColor;
	private int mTitleColor;
	private String mTitle;

	public boolean isShowLabel() {
		return mShowLabel;
	}

	public void setShowLabel(boolean mShowLabel) {
		this.mShowLabel = mShowLabel;
		invalidate();
	}

	public boolean isShowTitle() {
		return mShowTitle;
	}

	public void setShowTitle(boolean mShowTitle) {
		this.mShowTitle = mShowTitle;
		invalidate();
	}

	public int getLabelColor() {
		return mLabelColor;
	}

	public void setLabelColor(int mLabelColor) {
		this.mLabelColor = mLabelColor;
		mLabelPaint.setColor(mLabelColor);
		invalidate();
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	public void setTitleColor(int mTitleColor) {
		this.mTitleColor = mTitleColor;
		mTitlePaint.setColor(mTitleColor);
		invalidate();
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
		invalidate();
	}

	public PieChart(Context context) {
		super(context);
		initialize();
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attribute values are read before initialize, which builds the label and title paints
		// from mLabelColor and mTitleColor. The TypedArray is recycled even if a read throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.PieChart, 0, 0);

		try {
			mShowLabel = a.getBoolean(R.styleable.PieChart_showLabels, false);
			mShowTitle = a.getBoolean(R.styleable.PieChart_showTitle, false);
			mLabelColor = a.getColor(R.styleable.PieChart_labelColor,
					getResources().getColor(android.R.color.black));
			mTitleColor = a.getColor(R.styleable.PieChart_titleColor,
					getResources().getColor(android.R.color.black));
			mTitle = a.getString(R.styleable.PieChart_title);
		} finally {
			a.recycle();
		}

		initialize();
	}

	private void initialize() {
		colorIndex = 0;
		mPath = new Path();
		sliceCenter = new float[2];

		setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

		mStartAngle = 0.0f;
		degreesToDraw = 0.0f;
		mShowLabel = false;

		mChartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mChartPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mChartPaint.setAntiAlias(false);

		mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setColor(mLabelColor);
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
		mLabelPaint.setTextSize(22f);

		mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTitlePaint.setAntiAlias(true);
		mTitlePaint.setColor(mTitleColor);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mTitlePaint.setTextSize(28f);
		mTitlePaint.setStrokeWidth(1F);

		labelPoints = new ArrayList<float[]>();
		
		if (isInEditMode()) {
			String[] dummyStrings = { "% Groceries", "% Gas", "% Phone Bill",
					"% Electricity", "% Eating Out" };
			setChartData(new float[] { 16f, 18f, 19f, 20f, 47f });
			setXLabels(dummyStrings);
			mTitle = "Pie Chart View";
			mTitleColor = getResources().getColor(android.R.color.white);
			mShowTitle = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		float areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();

		// E.g. a padded area of 400 by 300 gives a diameter of 180 and a radius of 90.
		float chartWidthScale = (areaHeight < areaWidth ? areaHeight
				: areaWidth) * 0.60f;

		float centerX = areaWidth / 2 + getPaddingLeft();
		float centerY = areaHeight / 2 + getPaddingTop();
		float radius = chartWidthScale / 2;

		oval = makeOval(centerX, centerY, radius);

		if (mShowTitle && mTitle != null) {
			drawTitle(canvas, mTitle, oval);
		}

		if (data != null && data.length > 0) {
			Log.d("PieChart", "Data Length: " + data.length);
			// Each slice starts where the previous one ended, because drawPieSection advances
			// mStartAngle. Every draw starts again from the first colour.
			colorIndex = 0;
			for (int i = 0; i < data.length; i++) {
				mPath = drawPieSection(canvas, radius, data[i], oval);
				mChartPaint
						.setColor(getResources().getColor(colors[colorIndex]));
				canvas.drawPath(mPath, mChartPaint);

				if (mShowLabel && labels != null && i < labels.length) {
					// This must come after drawPieSection, which sets the degreesToDraw and
					// sliceCenter that drawLabel reads. A slice without a label gets none.
					drawLabel(canvas, i);
				}

				// Wraps back to the first colour after the last, so with 11 colours the twelfth
				// slice reuses the first.
				if (colorIndex < colors.length - 1) {
					colorIndex++;
				} else if (colorIndex == colors.length - 1) {
					colorIndex = 0;
				}
			}
		}
	}

	/**
	 * Shows the slice's share as its sweep over 360, rounded to a whole number. E.g. 47 out of a
	 * total of 120 sweeps 141 degrees and reads 39.0%, because the rounded int is stored back in a
	 * float.
	 */
	private void drawLabel(Canvas canvas, int place) {

		String label = labels[place];
		float percent = (degreesToDraw / 360) * 100;
		percent = Math.round(percent);
		label += " \n" + percent + "%";
		canvas.drawText(label, sliceCenter[0], sliceCenter[1], mLabelPaint);
	}

	/**
	 * Centred across the full view width, 12 px below the top padding.
	 */
	private void drawTitle(Canvas canvas, String title, RectF oval) {
		float y = getPaddingTop() + 12;
		canvas.drawText(title, getWidth() / 2, y, mTitlePaint);
	}

	private RectF makeOval(float centerX, float centerY, float radius) {
		return new RectF(centerX - radius, centerY - radius, centerX
				+ radius, centerY + radius);
	}

	/**
	 * Builds one closed wedge: a radius from the centre to the rim at mStartAngle, an arc of
	 * value/total times 360 degrees, then a line back to the centre. The total is recomputed from
	 * data for every slice.
	 */
	private Path drawPieSection(Canvas canvas, float radius, float value,
			RectF oval) {

		Path path = new Path();
		float total = getTotal(data);
		degreesToDraw = getDegrees(total, value);
		Log.d("PieChart", "Degrees to Draw: " + degreesToDraw);
		float rimX = (float) (oval.centerX() + radius
				* Math.cos(mStartAngle * (Math.PI / 180)));
		float rimY = (float) (oval.centerY() + radius
				* Math.sin(mStartAngle * (Math.PI / 180)));
		path.moveTo(oval.centerX(), oval.centerY());
		path.lineTo(rimX, rimY);
		path.moveTo(rimX, rimY);
		// A single nonzero value makes the sweep exactly 360, and that case is added as a full
		// circle instead of an arc.
		if (degreesToDraw == 360) {
			path.addCircle(oval.centerX(), oval.centerY(), radius,
					Path.Direction.CCW);
		} else {
			path.arcTo(oval, mStartAngle, degreesToDraw, true);
		}
		float angle = mStartAngle + degreesToDraw / 2;
		mStartAngle += degreesToDraw;

		// The label point sits 30 px beyond the rim at the slice's middle angle; e.g. a slice from
		// 0 to 90 degrees puts it at 45 degrees.
		sliceCenter[0] = (float) (oval.centerX() + (radius + 30)
				* Math.cos(angle * (Math.PI / 180)));
		sliceCenter[1] = (float) (oval.centerY() + (radius + 30)
				* Math.sin(angle * (Math.PI / 180)));
		
		// Text right of centre is left-aligned and text left of centre right-aligned, so labels
		// extend away from the pie. A point exactly on the vertical centre line keeps the previous
		// alignment.
		if (sliceCenter[0] > oval.centerX()) {
			mLabelPaint.setTextAlign(Paint.Align.LEFT);
		} else if (sliceCenter[0] < oval.centerX()) {
			mLabelPaint.setTextAlign(Paint.Align.RIGHT);
		}
		
		Log.i("PieChart", "Centers: " + sliceCenter[0] + " : "
				+ sliceCenter[1]);
		path.lineTo(oval.centerX(), oval.centerY());
		return path;
	}

	private float getDegrees(float total, float value) {
		return 360 * (value / total);
	}

	public void setChartData(float[] newValues) {
		data = newValues;
		invalidate();
	}

	/**
	 * A plain sum, so an empty array gives 0.
	 */
	public float getTotal(float[] values) {
		float total = 0;
		for (int i = 0; i < values.length; i++) {
			total += values[i];
		}
		return total;
	}

	/**
	 * Turns labels on but does not request a redraw.
	 */
	public void setXLabels(String[] strings) {
		labels = strings;
		mShowLabel = true;
	}

	/**
	 * Keeps a 4:3 shape within what the parent measured: if the padded width exceeds 4/3 of the
	 * padded height the width shrinks, otherwise the height does. E.g. 800 by 300 without padding
	 * becomes 400 by 300, and 400 by 400 becomes 400 by 300.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int widthSize = getMeasuredWidth();
		final int heightSize = getMeasuredHeight();

		final int widthWithoutPadding = widthSize - getPaddingLeft()
				- getPaddingRight();
		final int heightWithoutPadding = heightSize - getPaddingTop()
				- getPaddingBottom();

		int maxWidth = (int) (heightWithoutPadding * RATIO);
		int maxHeight = (int) (widthWithoutPadding / RATIO);

		int width;
		int height;

		if (widthWithoutPadding > maxWidth) {
			width = maxWidth + getPaddingLeft() + getPaddingRight();
			height = heightSize;
		} else {
			width = widthSize;
			height = maxHeight + getPaddingTop() + getPaddingBottom();
		}

		setMeasuredDimension(width, height);
	}
}
