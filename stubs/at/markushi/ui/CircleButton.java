/*
 * Fills a circle of cb_color behind the image. While the button is pressed, the fill drops to 70%
 * brightness and a stroked ring of cb_pressed_ring_width in the full colour surrounds it.
 */
package at.markushi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brilalio.territorymanager.R;

/**
 * Stand-in for the CircleButton widget, which no registry serves: an image button drawn on a
 * filled circle of the colour cb_color. While pressed, the circle darkens and a ring of
 * cb_pressed_ring_width shows around it.
 */
public class CircleButton extends ImageView {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color = Color.BLACK;
	private float ringWidth;

	public CircleButton(Context context) {
		this(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setClickable(true);
		setScaleType(ScaleType.CENTER_INSIDE);
		ringWidth = 4 * getResources().getDisplayMetrics().density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
			color = a.getColor(R.styleable.CircleButton_cb_color, color);
			ringWidth = a.getDimension(R.styleable.CircleButton_cb_pressed_ring_width, ringWidth);
			a.recycle();
		}
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ringWidth);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - ringWidth;
		if (isPressed()) {
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			hsv[2] *= 0.7f;
			circlePaint.setColor(Color.HSVToColor(Color.alpha(color), hsv));
			ringPaint.setColor(color);
			canvas.drawCircle(cx, cy, radius + ringWidth / 2, ringPaint);
		} else {
			circlePaint.setColor(color);
		}
		canvas.drawCircle(cx, cy, radius, circlePaint);
		super.onDraw(canvas);
	}
}
