package com.bridara.graphlibrary.graphlib;

/**
 * A damped spring that moves a position toward a target over time. Graph and BarGraph keep one
 * per data point and call update on each animation frame until isAtRest.
 */
public class Dynamics {

	/** Below this speed and distance the position snaps onto the target. */
	private static final float TOLERANCE = 0.01f;
	/** Longer gaps between frames are integrated in steps of this many seconds. */
	private static final float MAX_STEP = 0.016f;

	private final float springiness;
	private final float damping;
	private float position;
	private float velocity;
	private float targetPosition;
	private long lastTime;

	/**
	 * @param springiness stiffness of the spring; higher moves faster
	 * @param dampingRatio 1 is critically damped, lower values overshoot and bounce
	 */
	public Dynamics(float springiness, float dampingRatio) {
		this.springiness = springiness;
		this.damping = dampingRatio * 2 * (float) Math.sqrt(springiness);
	}

	public void setPosition(float position, long now) {
		this.position = position;
		this.velocity = 0;
		this.lastTime = now;
	}

	public void setTargetPosition(float targetPosition, long now) {
		this.targetPosition = targetPosition;
		this.lastTime = now;
	}

	public float getPosition() {
		return position;
	}

	public boolean isAtRest() {
		return Math.abs(velocity) < TOLERANCE && Math.abs(targetPosition - position) < TOLERANCE;
	}

	public void update(long now) {
		float seconds = (now - lastTime) / 1000f;
		lastTime = now;
		while (seconds > 0) {
			float dt = Math.min(seconds, MAX_STEP);
			float force = springiness * (targetPosition - position) - damping * velocity;
			velocity += force * dt;
			position += velocity * dt;
			seconds -= dt;
		}
		if (isAtRest()) {
			position = targetPosition;
			velocity = 0;
		}
	}
}
