/*
 * Supplies a plain GridView as the refreshing content of PullToRefreshBase, built from the
 * layout's own attributes so that grid settings written in XML apply to it directly.
 */
package com.pelmedex.impression.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid with the loading rows above and below it; numColumns and spacing come from the XML.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }
}
