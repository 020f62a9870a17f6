/*
 * Lays out a header loading row, the inner list taking the remaining height, and a footer loading
 * row. A vertical drag at either end of the list becomes a pull. onInterceptTouchEvent and
 * onTouchEvent both feed handlePull, which shifts the whole layout while pulling and calls
 * startRefreshing when the finger lifts far enough. mRefreshing then blocks new pulls, and
 * optionally list scrolling, until onRefreshComplete clears it.
 */
package com.pelmedex.impression.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a list or grid. Pulling down while it shows its first row, or up while it shows its last
 * row, starts a refresh: the loading row shows and the listener is called until
 * onRefreshComplete. Attributes written on the outer view in XML (numColumns, divider...) go to the
 * inner list; its id is android.R.id.list.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public enum Mode {
        /**
         * 上下都能拉，未设置时的默认值
         */
        BOTH,
        /**
         * 只能在底部上拉
         */
        PULL_FROM_END;

        /**
         * canPullUp is true for every mode, so BOTH differs from PULL_FROM_END only by also
         * allowing the pull down.
         */
        boolean canPullDown() {
            return this == BOTH;
        }

        boolean canPullUp() {
            return true;
        }
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The content follows the finger at half the pulled distance.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Minimum finger travel, in dp, before a release starts a refresh.
     */
    private static final int REFRESH_DISTANCE_DIP = 40;

    protected T mRefreshableView;
    private View mHeaderLoadingView;
    private View mFooterLoadingView;
    private Mode mMode = Mode.BOTH;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mScrollingWhileRefreshingEnabled = false;
    private boolean mRefreshing = false;

    private final int mTouchSlop;
    private final int mRefreshDistance;
    private float mInitialX, mInitialY;
    private boolean mBeingDragged = false;
    private boolean mPullingDown;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Rounded to the nearest pixel; at density 3 this is 120 pixels.
        mRefreshDistance = (int) (REFRESH_DISTANCE_DIP * context.getResources().getDisplayMetrics().density + 0.5f);

        mRefreshableView = createRefreshableView(context, attrs);
        // The inner view was built from the same attributes; it must not share the outer id or
        // follow the outer visibility and padding.
        mRefreshableView.setId(android.R.id.list);
        mRefreshableView.setVisibility(View.VISIBLE);
        mRefreshableView.setPadding(0, 0, 0, 0);

        mHeaderLoadingView = createLoadingView(context);
        mFooterLoadingView = createLoadingView(context);
        addHeaderLoadingView(mHeaderLoadingView);
        // Height 0 with weight 1 gives the list whatever the two loading rows leave, so showing a
        // row shrinks the list instead of pushing it out.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called from the constructor before any subclass field is initialised, so an override can
     * rely only on its arguments; the same holds for addHeaderLoadingView.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Puts the loading row shown when pulling down above the list; subclasses may put it inside.
     */
    protected void addHeaderLoadingView(View loadingView) {
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private View createLoadingView(Context context) {
        LinearLayout loadingView = new LinearLayout(context);
        loadingView.setOrientation(HORIZONTAL);
        loadingView.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        loadingView.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loadingView.addView(progressBar);
        TextView textView = new TextView(context);
        textView.setText("正在加载...");
        textView.setPadding(padding, 0, 0, 0);
        loadingView.addView(textView);
        loadingView.setVisibility(View.GONE);
        return loadingView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshingEnabled = enabled;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /**
     * Ends the refreshing state and hides the loading rows.
     */
    public void onRefreshComplete() {
        // Both rows are hidden whichever one was shown. Until this runs, no new pull can start.
        mRefreshing = false;
        mHeaderLoadingView.setVisibility(View.GONE);
        mFooterLoadingView.setVisibility(View.GONE);
    }

    private void startRefreshing(boolean pullingDown) {
        mRefreshing = true;
        if (pullingDown) {
            mHeaderLoadingView.setVisibility(View.VISIBLE);
        } else {
            mFooterLoadingView.setVisibility(View.VISIBLE);
        }
        // The listener is called at once, after the row is made visible, and may be absent.
        if (mOnRefreshListener != null) {
            if (pullingDown) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * True when the first row is shown with its top inside the list; an empty or not yet laid
     * out list is at its top.
     */
    protected boolean isReadyForPullStart() {
        if (mRefreshableView.getChildCount() == 0) {
            return true;
        }
        // With a top padding of 8, a first row at top 8 counts as the top; scrolled one pixel
        // further, at top 7, it does not.
        return mRefreshableView.getFirstVisiblePosition() == 0
                && mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
    }

    /**
     * True when the last row is shown with its bottom inside the list; an empty or not yet laid
     * out list is at its end.
     */
    protected boolean isReadyForPullEnd() {
        int childCount = mRefreshableView.getChildCount();
        if (childCount == 0) {
            return true;
        }
        // getCount covers all items, so a last visible position short of the final index means
        // rows remain below.
        if (mRefreshableView.getLastVisiblePosition() < mRefreshableView.getCount() - 1) {
            return false;
        }
        View lastChild = mRefreshableView.getChildAt(childCount - 1);
        return lastChild.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing the list only scrolls when that was allowed.
        if (mRefreshing && !mScrollingWhileRefreshingEnabled) {
            // The list then gets no touches at all. They reach onTouchEvent instead, where
            // handlePull cannot start a pull while refreshing, so the gesture is simply used up.
            return true;
        }
        // Once this returns true, the list receives a cancel and the rest of the gesture comes to
        // onTouchEvent.
        return handlePull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handlePull(ev);
        // Always taking the event keeps later events coming after ACTION_DOWN, so a pull still
        // works over an empty area or an empty list.
        return true;
    }

    /**
     * Follows one gesture: a vertical move past the touch slop at the top (down) or at the end
     * (up), as far as the mode allows, is a pull; letting go after REFRESH_DISTANCE_DIP starts
     * the refresh. Returns whether a pull is going on.
     */
    private boolean handlePull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mInitialY;
                float dx = ev.getX() - mInitialX;
                // Distances are measured from the down point. With a slop of 24, a move of 30 down
                // and 10 across becomes a pull if the list is ready, while mostly sideways
                // movement never does.
                if (!mBeingDragged && !mRefreshing && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && mMode.canPullDown() && isReadyForPullStart()) {
                        mBeingDragged = true;
                        mPullingDown = true;
                    } else if (dy < 0 && mMode.canPullUp() && isReadyForPullEnd()) {
                        mBeingDragged = true;
                        mPullingDown = false;
                    }
                }
                if (mBeingDragged) {
                    // The pulled distance is clamped to the pull's own direction, so moving back
                    // past the start leaves the content at rest instead of pulling the other way.
                    int pulled = mPullingDown ? Math.max(0, (int) dy) : Math.min(0, (int) dy);
                    // A negative scroll moves the content down: 100 pixels pulled down gives
                    // scrollTo(0, -50), and 100 pulled up gives scrollTo(0, 50).
                    scrollTo(0, (int) (-pulled / FRICTION));
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    // The content snaps back at once, with no animation.
                    scrollTo(0, 0);
                    float dy = ev.getY() - mInitialY;
                    float pulled = mPullingDown ? dy : -dy;
                    // The threshold is checked against the finger's travel, not the halved shift,
                    // and a cancel never starts a refresh.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= mRefreshDistance) {
                        startRefreshing(mPullingDown);
                    }
                    return true;
                }
                break;
        }
        return mBeingDragged;
    }
}
