/*
 * Draws a bar from a string of characters, giving each character an equal share of the width. '1'
 * positions are painted in one color and every other character in another. Runs of equal
 * characters are merged into one rectangle. refreshDrow stores a new string and posts a relayout
 * and redraw; an empty string fills the whole bar with the non-'1' color.
 */
package prinedor.tv.com.sf.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import prinedor.tv.com.sf.R;

public class PlaySeekBarBackground extends View {

    private String _info = "";

    public PlaySeekBarBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlaySeekBarBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaySeekBarBackground(Context context) {
        super(context);
    }

    public void refreshDrow(String info) {
        // An unchanged string skips the redraw.
        if (_info.equals(info)) return;
        _info = info;
        // Posting moves the relayout and invalidate onto the view's own thread, so refreshDrow can
        // be called from elsewhere.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        });
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint _paint = new Paint();
        if (TextUtils.isEmpty(_info)) {
            _paint.setColor(getResources().getColor(R.color.ff40));
            canvas.drawRect(0, 0, getRight(), getBottom(), _paint);
            return;
        }

        float _left = 0;
        // For example, a width of 300 and "0011" give 75 px per character.
        float _width = getWidth() / (float) _info.length();
        float _addWidth = 0;
        // Starting at '1' means a leading '1' simply grows the first run. With "0011", the first
        // pass draws a zero-width '1' rect, then 0..150 in ff40, and the final draw covers
        // 150..300 in ffcc.
        char _value = '1';
        // 连续相同字符合并为一段绘制
        for (int a = 0; a < _info.length(); a++) {
            if (_value == _info.charAt(a)) {
                _addWidth += _width;
            } else {
                _paint.setColor(getDrowColor(_value));
                canvas.drawRect(_left, 0, _left + _addWidth, getBottom(), _paint);
                _left += _addWidth;
                _addWidth = _width;
                _value = _info.charAt(a);
            }
        }

        // The loop only draws a run when the character changes, so the last run is drawn here.
        _paint.setColor(getDrowColor(_value));
        canvas.drawRect(_left, 0, _left + _addWidth, getBottom(), _paint);


    }

    /**
     * The character arrives widened to int; only '1' maps to ffcc.
     */
    public int getDrowColor(int b) {
        if (b == '1') {
            return getResources().getColor(R.color.ffcc);
        } else {
            return getResources().getColor(R.color.ff40);
        }
    }
}
