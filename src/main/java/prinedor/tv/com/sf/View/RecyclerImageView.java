/*
 * An image view, extending CustomerImageView, that clears its drawable when detached from the
 * window, so it no longer holds the image. Its constructors pass straight to the superclass.
 */
package prinedor.tv.com.sf.View;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerImageView extends CustomerImageView {
    public RecyclerImageView(Context context) {
        super(context, null);
    }

    public RecyclerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setImageDrawable(null);
    }


}
