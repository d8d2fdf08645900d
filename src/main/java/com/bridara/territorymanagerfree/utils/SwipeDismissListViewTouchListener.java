package com.bridara.territorymanagerfree.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the user swipe a list row sideways to dismiss it. A row dragged past half its width is
 * slid out and reported through DismissCallbacks; a shorter drag slides it back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private static final long ANIMATION_TIME = 200;

	private final ListView listView;
	private final DismissCallbacks callbacks;
	private final int touchSlop;
	private boolean paused;
	private float downX;
	private boolean swiping;
	private int downPosition = ListView.INVALID_POSITION;
	private View downView;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		this.listView = listView;
		this.callbacks = callbacks;
		touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	/**
	 * Swipes are ignored while the list scrolls, so a vertical fling never dismisses a row.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (paused) {
				return false;
			}
			downX = event.getRawX();
			downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
			downView = downPosition == ListView.INVALID_POSITION ? null
					: listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
			if (downView != null && !callbacks.canDismiss(downPosition)) {
				downView = null;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (downView == null || paused) {
				return false;
			}
			float deltaX = event.getRawX() - downX;
			if (Math.abs(deltaX) > touchSlop) {
				swiping = true;
				listView.requestDisallowInterceptTouchEvent(true);
			}
			if (swiping) {
				downView.setTranslationX(deltaX);
				downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / downView.getWidth()));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
			if (downView != null && swiping) {
				finishSwipe(event.getRawX() - downX);
				return true;
			}
			reset();
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (downView != null) {
				downView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME);
			}
			reset();
			return false;
		default:
			return false;
		}
	}

	private void finishSwipe(float deltaX) {
		final View view = downView;
		final int position = downPosition;
		reset();
		if (Math.abs(deltaX) > view.getWidth() / 2) {
			view.animate().translationX(Math.signum(deltaX) * view.getWidth()).alpha(0)
					.setDuration(ANIMATION_TIME).withEndAction(new Runnable() {
						@Override
						public void run() {
							// the row view is recycled, so it is put back before the list redraws
							view.setTranslationX(0);
							view.setAlpha(1);
							callbacks.onDismiss(listView, new int[] { position });
						}
					});
		} else {
			view.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME);
		}
	}

	private void reset() {
		downView = null;
		downPosition = ListView.INVALID_POSITION;
		swiping = false;
	}
}
