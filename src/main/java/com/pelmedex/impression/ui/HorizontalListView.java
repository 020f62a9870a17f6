/*
 * Shows an adapter's items side by side and scrolls them with a sideways drag. addItems rebuilds
 * every child whenever the adapter is set or reports a change, so child index i is always adapter
 * position i, which setSelection and the tap test rely on. onMeasure and onLayout line the
 * children up at their natural widths, and scrollClamped keeps the offset within the row.
 */
package com.pelmedex.impression.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays all its items out in one row, scrolled sideways by a drag. A tap on an item
 * calls the OnItemClickListener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private final int mTouchSlop;
    /**
     * mDownX is where the gesture began and decides when it becomes a drag; mLastX is the last
     * point already applied to the scroll.
     */
    private float mDownX, mLastX;
    private boolean mDragging = false;

    /**
     * setAdapter moves this observer to each new adapter, so only the current adapter can rebuild
     * the row.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            addItems();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        addItems();
    }

    @Override
    public View getSelectedView() {
        // Items are tapped, not selected.
        return null;
    }

    /**
     * Scrolls so that the item at position is the first one shown, as far as the row goes.
     */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // The offset that brings a child to the left padding is its left edge minus that
            // padding; for example, left 350 with padding 10 scrolls to 340.
            scrollClamped(getChildAt(position).getLeft() - getPaddingLeft());
        }
    }

    /**
     * Replaces the row with a new view for each of the adapter's items.
     */
    private void addItems() {
        removeAllViewsInLayout();
        for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
            // No view is passed for reuse, so every item view is built anew on each change.
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // UNSPECIFIED lets each child take the width it wants, since the row may be wider than the
        // view.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // The row may have become shorter.
        scrollClamped(getScrollX());
    }

    /**
     * Scrolls to x, kept between the start of the row and where its end meets the right edge.
     */
    private void scrollClamped(int x) {
        int end = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
        // The largest offset is the row's end minus the view width. A row ending at 1000 in a
        // 400-wide view scrolls between 0 and 600, and a row narrower than the view stays at 0.
        scrollTo(Math.max(0, Math.min(x, end - getWidth())), 0);
    }

    /**
     * Notes where the finger went down and whether it has since moved sideways past the slop,
     * which makes it a scroll, taken from the child under the finger.
     */
    private boolean trackDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mLastX = mDownX;
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging
                && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
            mLastX = ev.getX();
            // Keeps the parents from taking the rest of the gesture once it is a sideways drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDragging) {
            // A finger moving 20 pixels left raises the offset by 20, so the items follow the
            // finger.
            scrollClamped(getScrollX() + (int) (mLastX - ev.getX()));
            mLastX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mDragging) {
            // Children are laid out in row coordinates, which the scroll shifts.
            int x = (int) ev.getX() + getScrollX();
            int y = (int) ev.getY();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    // Reached only when no child kept the gesture for itself. performItemClick
                    // calls the OnItemClickListener with the child, its position and the adapter's
                    // id.
                    performItemClick(child, i, mAdapter.getItemId(i));
                    break;
                }
            }
        }
        // Returning true keeps the rest of the gesture coming here after ACTION_DOWN.
        return true;
    }
}
