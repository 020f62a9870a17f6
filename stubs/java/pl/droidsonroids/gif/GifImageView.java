/*
 * Stand-in for the android-gif-drawable library (pl.droidsonroids.gif): the view that shows a
 * GifDrawable, a plain ImageView.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
