/*
 * Builds a menu row in code: an icon, then a title, centred vertically. Its sizes are scaled by
 * the display density so the row looks the same across screens.
 */
package com.pelmedex.impression.ui.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a side menu: an icon and a title. The icon is a state list, so setSelected on the row
 * shows which item is the current one.
 */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The start padding is twice the rest. At density 2, 15 dp gives 30 pixels, and 60 on the
        // left.
        setPadding(padding * 2, padding, padding, padding);

        ImageView iv_icon = new ImageView(context);
        iv_icon.setImageResource(icon);
        int iconSize = (int) (30 * density);
        addView(iv_icon, new LayoutParams(iconSize, iconSize));

        TextView tv_title = new TextView(context);
        tv_title.setText(title);
        tv_title.setTextColor(Color.WHITE);
        // A plain number here is read as scaled pixels, so the title follows the user's font size.
        tv_title.setTextSize(18);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        addView(tv_title, params);
    }
}
