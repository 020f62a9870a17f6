/*
 * Adapts PullToRefreshBase to a ListView. The base's loading view goes into the list as a
 * non-selectable header, and the pull-start check allows for that header. List-only settings are
 * passed on to the inner list. Every method except setDividerDrawable dereferences
 * mRefreshableView, so it must already exist.
 */
package com.pelmedex.impression.ui.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * The loading row is the list's own first header, so the caller's first header is at position 1
 * and its first item at position 1 + its header count.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Built from the same attributes as this layout, so list attributes such as the divider
        // take effect on the inner list.
        return new ListView(context, attrs);
    }

    @Override
    protected void addHeaderLoadingView(View loadingView) {
        // The row wraps the loading view, so it has no height while the loading view is gone.
        FrameLayout row = new FrameLayout(getContext());
        row.addView(loadingView);
        // Null data and isSelectable false keep the loading row out of item selection and clicks.
        mRefreshableView.addHeaderView(row, null, false);
    }

    /**
     * The idle loading row has no height, so the list may lay out from position 1 when scrolled
     * back to its top.
     */
    @Override
    protected boolean isReadyForPullStart() {
        // An empty list has nothing scrolled away, so a pull may always start.
        if (mRefreshableView.getChildCount() == 0) {
            return true;
        }
        // Both position 0 and position 1 count as the top. The first child must also sit no higher
        // than the top padding: with padding 8, a child whose top is 0 is still partly scrolled
        // off, so a pull can't start.
        return mRefreshableView.getFirstVisiblePosition() <= 1
                && mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
    }

    public void addHeaderView(View v) {
        mRefreshableView.addHeaderView(v);
    }

    /**
     * Sets the divider between the rows of the list (not of this layout).
     */
    @Override
    public void setDividerDrawable(Drawable divider) {
        // LinearLayout's constructor calls this before the list exists; the list then takes the
        // divider from the same attributes.
        if (mRefreshableView != null) {
            mRefreshableView.setDivider(divider);
        }
    }

    public void setDividerHeight(int height) {
        mRefreshableView.setDividerHeight(height);
    }

    public void setHeaderDividersEnabled(boolean enabled) {
        mRefreshableView.setHeaderDividersEnabled(enabled);
    }
}
