/*
 * Inflates a titled row holding a horizontal scroll list of image items, and lets callers add,
 * reorder and read those items. addImg inflates an item, loads its image URL with Picasso and
 * appends it to the list. The URL is kept as the item's tag so moveImg can reload the image after
 * moving the item. Every constructor runs init, which sets the inflater and views that the other
 * methods rely on.
 */
package prinedor.tv.com.sf.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import prinedor.tv.com.sf.R;

public class SpeicalRelativeLayout extends RelativeLayout {

    private TextView _tv_title;
    private LinearLayout _ll_imglist;
    private HorizontalScrollView _hsv_list;
    LayoutInflater _flater;

    public SpeicalRelativeLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SpeicalRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeicalRelativeLayout(Context context) {
        super(context, null);
        init();
    }

    private void init() {
        _flater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the row layout is added directly under this view.
        _flater.inflate(R.layout.item_speical, this, true);
        _tv_title = findViewById(R.id.tv_title);
        _ll_imglist = findViewById(R.id.ll_imglist);
        _hsv_list = findViewById(R.id.hsv_list);
    }

    public CustomerRelativeLayout addImg(String imgUrl, String name, String rd) {
        // this is passed only for layout params (attachToRoot false); the item is added to
        // _ll_imglist below. imgUrl must not be null: isEmpty is called on it and it is stored as
        // the tag.
        CustomerRelativeLayout item = (CustomerRelativeLayout) _flater.inflate(R.layout.item_special_list, this, false);
        ImageView iv_img = item.findViewById(R.id.iv_img);
        TextView tv_name = item.findViewById(R.id.tv_name);
        TextView tv_fen = item.findViewById(R.id.tv_fen);
        item.setTag(imgUrl);
        item.setFocusable(true);
        if (!imgUrl.isEmpty()) {
            // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888. The image is
            // resized to the two dimension resources, and imgbgloadh is shown if loading fails.
            Picasso.with(getContext()).load(imgUrl).config(Bitmap.Config.RGB_565).resizeDimen(R.dimen._361_dp, R.dimen._281_dp).error(R.drawable.imgbgloadh).into(iv_img);
        }
        tv_name.setText(name);
        tv_fen.setText(rd);
        _ll_imglist.addView(item);
        return item;
    }

    public void moveImg(int index, int end_index) {
        CustomerRelativeLayout moveImg = (CustomerRelativeLayout) _ll_imglist.getChildAt(index);
        // Removing first shifts the later indexes. For example, moving index 0 to end_index 2 in
        // A,B,C,D gives B,C,A,D. end_index may be at most the count after removal.
        _ll_imglist.removeView(moveImg);
        _ll_imglist.addView(moveImg, end_index);


        // The tag holds the URL set by addImg. The image is reloaded after the move, with
        // imgbgload as the error drawable instead of imgbgloadh.
        String imgUrl = (String) moveImg.getTag();
        if (!imgUrl.isEmpty()) {
            ImageView iv_img = moveImg.findViewById(R.id.iv_img);
            Picasso.with(getContext()).load(imgUrl).config(Bitmap.Config.RGB_565).resizeDimen(R.dimen._361_dp, R.dimen._281_dp).error(R.drawable.imgbgload).into(iv_img);
        }


    }

    public HorizontalScrollView getHSVList() {
        return _hsv_list;
    }

    /**
     * The cast assumes each child is a CustomerRelativeLayout, as addImg adds.
     */
    public CustomerRelativeLayout getImg(int index) {
        return (CustomerRelativeLayout) _ll_imglist.getChildAt(index);
    }

    public int getImgCount() {
        return _ll_imglist.getChildCount();
    }

    public LinearLayout getLLImglist() {
        return _ll_imglist;
    }

    public TextView getTitle() {
        return _tv_title;
    }

    public void setTitle(String _title) {
        _tv_title.setText(_title);
    }
}
