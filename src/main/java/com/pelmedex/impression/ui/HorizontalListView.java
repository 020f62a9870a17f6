package com.pelmedex.impression.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list that lays its items out in one row and scrolls sideways. Only the items on screen are
 * attached; items that scroll off are kept for reuse by the adapter. A tap on an item calls the
 * OnItemClickListener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Position of the first attached child and its left edge, which is 0 or less while scrolled.
     */
    private int mFirstPosition = 0;
    private int mFirstLeft = 0;
    private boolean mDataChanged = false;
    private List<LinkedList<View>> mRecycledViews = new ArrayList<LinkedList<View>>();

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX, mLastX;
    private boolean mDragging = false;
    private Scroller mScroller;
    private int mFlingLastX;

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            mFirstPosition = 0;
            mFirstLeft = 0;
            requestLayout();
            invalidate();
        }
    };

    private Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mScroller.computeScrollOffset()) {
                return;
            }
            int x = mScroller.getCurrX();
            int dx = x - mFlingLastX;
            mFlingLastX = x;
            // The fling stops at either end of the row.
            boolean stopped = dx != 0 && !scrollByPixels(dx);
            if (stopped || mScroller.isFinished()) {
                mScroller.forceFinished(true);
            } else {
                postDelayed(this, 16);
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mRecycledViews.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
            for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
                mRecycledViews.add(new LinkedList<View>());
            }
        }
        removeAllViewsInLayout();
        mFirstPosition = 0;
        mFirstLeft = 0;
        mDataChanged = false;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // Items are tapped, not selected.
        return null;
    }

    /**
     * Scrolls so that the item at position is the first one shown.
     */
    @Override
    public void setSelection(int position) {
        mScroller.forceFinished(true);
        recycleAllChildren();
        mFirstPosition = Math.max(0, position);
        mFirstLeft = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY || mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // Without a fixed height the row is as high as its first item.
        View child;
        boolean attached = getChildCount() > 0;
        if (attached) {
            child = getChildAt(0);
        } else {
            child = obtainView(0);
            measureItem(child, MeasureSpec.getSize(heightMeasureSpec), heightMode);
        }
        int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        if (!attached) {
            recycleView(0, child);
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // Rebuild the items on screen from the adapter, keeping the scroll place if it still
            // exists. The old item views may not match the new item types, so they are dropped.
            mDataChanged = false;
            removeAllViewsInLayout();
            if (mFirstPosition >= mAdapter.getCount()) {
                mFirstPosition = 0;
                mFirstLeft = 0;
            }
        } else if (changed) {
            recycleAllChildren();
        }
        fillAndPlace();
    }

    /**
     * Moves the row by dx pixels (positive shows the items further right). Returns whether it
     * moved, which is false at either end.
     */
    private boolean scrollByPixels(int dx) {
        if (mAdapter == null || getChildCount() == 0) {
            return false;
        }
        int oldPosition = mFirstPosition;
        int oldLeft = mFirstLeft;
        mFirstLeft -= dx;
        fillAndPlace();
        invalidate();
        return oldPosition != mFirstPosition || oldLeft != mFirstLeft;
    }

    /**
     * Attaches the items that fall inside the view from mFirstPosition/mFirstLeft, keeps the row
     * between its two ends, drops the items outside and lays the rest out side by side.
     */
    private void fillAndPlace() {
        int count = mAdapter.getCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (count == 0) {
            recycleAllChildren();
            return;
        }
        for (int pass = 0; pass < 2; pass++) {
            // Items on the left
            while (mFirstLeft > 0 && mFirstPosition > 0) {
                mFirstPosition--;
                View child = addItem(mFirstPosition, 0);
                mFirstLeft -= child.getMeasuredWidth();
            }
            if (mFirstPosition == 0 && mFirstLeft > 0) {
                mFirstLeft = 0;
            }
            // Items on the right
            int right = mFirstLeft;
            for (int i = 0; i < getChildCount(); i++) {
                right += getChildAt(i).getMeasuredWidth();
            }
            while (right < width && mFirstPosition + getChildCount() < count) {
                right += addItem(mFirstPosition + getChildCount(), -1).getMeasuredWidth();
            }
            // Past the last item: pull the row back so that it ends at the right edge
            boolean atStart = mFirstPosition == 0 && mFirstLeft == 0;
            if (right < width && !atStart) {
                mFirstLeft += width - right;
            } else {
                break;
            }
        }
        // Drop what is outside the view
        while (getChildCount() > 1 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= 0) {
            View child = getChildAt(0);
            mFirstLeft += child.getMeasuredWidth();
            removeViewInLayout(child);
            recycleView(mFirstPosition, child);
            mFirstPosition++;
        }
        int left = mFirstLeft;
        int lastKept = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (left < width || i == 0) {
                lastKept = i;
            }
            left += getChildAt(i).getMeasuredWidth();
        }
        for (int i = getChildCount() - 1; i > lastKept; i--) {
            View child = getChildAt(i);
            removeViewInLayout(child);
            recycleView(mFirstPosition + i, child);
        }
        // Lay them out
        left = getPaddingLeft() + mFirstLeft;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    private View addItem(int position, int index) {
        View child = obtainView(position);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        measureItem(child, getHeight(), MeasureSpec.EXACTLY);
        return child;
    }

    private void measureItem(View child, int height, int heightMode) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int widthSpec = params != null && params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (params != null && params.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (params == null || params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    private View obtainView(int position) {
        View convertView = null;
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mRecycledViews.size()) {
            convertView = mRecycledViews.get(type).poll();
        }
        return mAdapter.getView(position, convertView, this);
    }

    private void recycleView(int position, View child) {
        if (position >= mAdapter.getCount()) {
            return;
        }
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mRecycledViews.size()) {
            mRecycledViews.get(type).offer(child);
        }
    }

    private void recycleAllChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            recycleView(mFirstPosition + i, getChildAt(i));
        }
        removeAllViewsInLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownX = ev.getX();
                mLastX = mDownX;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A sideways move past the slop is a scroll, taken from the child under the finger.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownX = ev.getX();
                mLastX = mDownX;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    scrollByPixels((int) (mLastX - ev.getX()));
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mFlingLastX = 0;
                        mScroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                        post(mFlingRunnable);
                    }
                } else {
                    clickItemAt((int) ev.getX(), (int) ev.getY());
                }
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void clickItemAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = mFirstPosition + i;
                performItemClick(child, position, mAdapter.getItemId(position));
                return;
            }
        }
    }
}
