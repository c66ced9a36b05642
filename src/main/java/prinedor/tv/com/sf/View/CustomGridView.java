/*
 * Grid view that always reports it is not in touch mode, so it keeps its key-navigation behaviour.
 * It also exposes a flag telling whether a measure pass has run since the last layout.
 */
package prinedor.tv.com.sf.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {

	// 该值用来表示当前的GridView是否在调用onMeasure函数
	public boolean isOnMeasure;

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Stays true until the next onLayout clears it.
		isOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		isOnMeasure = false;
		super.onLayout(changed, l, t, r, b);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isInTouchMode() {
		return false;
	}
}
