/*
 * Touch handling runs in two stages. onInterceptTouchEvent watches drags and takes the gesture
 * only when the content is at the matching edge. onTouchEvent then scrolls this layout by half the
 * finger movement, and on release either starts a refresh or snaps back. During a refresh no new
 * pull is taken until onHeaderRefreshComplete or onFooterRefreshComplete clears the flag. The
 * header is added in the constructor and so is the first child; the footer is added in
 * onFinishInflate, after the XML children, and so is the last.
 */
package com.sollavan.bandle.utilandviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollavan.bandle.R;

/**
 * A vertical LinearLayout around a list (or ScrollView): pulling down at the top of the list shows
 * the header and refreshes, pulling up at its bottom shows the footer and loads more. Negative
 * margins put the header above the view and the footer below it; dragging scrolls this layout to
 * show them.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView;
	private View mFooterView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderUpdatedAt;
	private ImageView mFooterImage;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private int mHeaderHeight;
	private int mFooterHeight;
	/**
	 * Minimum drag in pixels before a move counts as a pull, taken from ViewConfiguration so small
	 * finger jitter does not start one.
	 */
	private int mTouchSlop;
	/**
	 * Raw screen Y of the last handled event. Raw coordinates stay stable while this layout itself
	 * scrolls.
	 */
	private float mLastY;
	/**
	 * Set in onInterceptTouchEvent and reset to PULL_NONE on release. It decides both the scroll
	 * clamp and whether the header or the footer is updated.
	 */
	private int mPullState = PULL_NONE;
	/**
	 * True from the moment a refresh starts until the matching complete method runs; it blocks new
	 * pulls in both directions.
	 */
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// measure(0, 0) is UNSPECIFIED, which gives the header's natural height before any layout
		// pass. That height sets the negative top margin and is also the pull distance needed to
		// refresh.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// With a negative margin equal to its height, the header sits fully above the visible area
		// at scroll 0.
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterView.measure(0, 0);
		mFooterHeight = mFooterView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight);
		// The footer hangs just below the bottom edge in the same way and is reached by scrolling
		// up by mFooterHeight.
		params.bottomMargin = -mFooterHeight;
		addView(mFooterView, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Remember where the gesture starts, so later moves measure their distance from it.
			mLastY = e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing) {
			float deltaY = e.getRawY() - mLastY;
			// A downward drag past the slop with the list at its top, or an upward drag with it at
			// its bottom, takes over the gesture. Anything else stays with the child.
			if (deltaY > mTouchSlop && isContentAtTop()) {
				mPullState = PULL_DOWN;
			} else if (deltaY < -mTouchSlop && isContentAtBottom()) {
				mPullState = PULL_UP;
			} else {
				return false;
			}
			// Reset the reference point so onTouchEvent measures from where the gesture was
			// intercepted, and the view does not jump by the slop distance.
			mLastY = e.getRawY();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning false passes the event on when no pull is active or a refresh is running.
		if (mRefreshing || mPullState == PULL_NONE) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Only half the finger movement is applied, as resistance. From scroll 0, a drag of
			// 100 pixels down gives scroll -50, which shows 50 pixels of header.
			int scroll = getScrollY() - (int) ((e.getRawY() - mLastY) / 2);
			mLastY = e.getRawY();
			if (mPullState == PULL_DOWN) {
				// The clamp keeps a pull-down from scrolling past 0 toward the footer when the
				// finger moves back up; the pull-up branch does the reverse.
				scrollTo(0, Math.min(scroll, 0));
				// Ready once the whole header is visible; the arrow and label then flip to show
				// that releasing will refresh.
				boolean ready = -getScrollY() >= mHeaderHeight;
				mHeaderImage.setImageResource(ready ? R.drawable.ic_pulltorefresh_arrow_up : R.drawable.ic_pulltorefresh_arrow);
				mHeaderText.setText(ready ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			} else {
				scrollTo(0, Math.max(scroll, 0));
				boolean ready = getScrollY() >= mFooterHeight;
				mFooterImage.setImageResource(ready ? R.drawable.ic_pulltorefresh_arrow : R.drawable.ic_pulltorefresh_arrow_up);
				mFooterText.setText(ready ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release past the full header or footer height starts a refresh; any shorter pull
			// scrolls back to 0.
			if (mPullState == PULL_DOWN && -getScrollY() >= mHeaderHeight) {
				headerRefreshing();
			} else if (mPullState == PULL_UP && getScrollY() >= mFooterHeight) {
				footerRefreshing();
			} else {
				scrollTo(0, 0);
			}
			mPullState = PULL_NONE;
			return true;
		}
		return true;
	}

	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The first list or ScrollView child is the content; the header and footer are plain
			// views and never match.
			if (child instanceof AdapterView || child instanceof ScrollView) {
				return child;
			}
		}
		return null;
	}

	private boolean isContentAtTop() {
		View content = getContentView();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An empty list counts as at the top. Otherwise the first item must be position 0 with
			// its top not above the padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return content != null && content.getScrollY() == 0;
	}

	private boolean isContentAtBottom() {
		View content = getContentView();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View last = list.getChildAt(list.getChildCount() - 1);
			// A list with no children counts as at the bottom. Otherwise the last item must be
			// visible with its bottom inside the padded height.
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (content instanceof ScrollView) {
			ScrollView scrollView = (ScrollView) content;
			return scrollView.getChildCount() == 0
					|| scrollView.getScrollY() + scrollView.getHeight() >= scrollView.getChildAt(0).getHeight();
		}
		// Any other kind of content never allows pulling up.
		return false;
	}

	private void headerRefreshing() {
		mRefreshing = true;
		// The header is held fully open while the refresh runs, and the listener is called only
		// after the spinner is showing.
		scrollTo(0, -mHeaderHeight);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		scrollTo(0, mFooterHeight);
		mFooterImage.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/** Hides the header; lastUpdated is shown in it the next time. */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// The text is set now but is seen only the next time the header is pulled into view,
		// because scrolling back to 0 hides it.
		mHeaderUpdatedAt.setText("更新于：" + lastUpdated);
		mHeaderUpdatedAt.setVisibility(View.VISIBLE);
		mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mRefreshing = false;
		scrollTo(0, 0);
	}

	public void onFooterRefreshComplete() {
		mFooterImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
		mRefreshing = false;
		scrollTo(0, 0);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}
}
