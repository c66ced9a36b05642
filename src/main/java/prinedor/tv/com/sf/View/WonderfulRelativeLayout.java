/*
 * Titled, horizontally scrolling row of image cards. Each constructor inflates item_wonderful into
 * this layout and caches the title, the card container and the scroll view. addImg appends a card
 * whose tag holds its image URL and loads the image with Picasso when the URL is not empty.
 * moveImg reorders a card and reloads its image from that tag, and the getters expose the cards by
 * position.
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

public class WonderfulRelativeLayout extends RelativeLayout {

    /**
     * Kept from init and reused by addImg to inflate each card.
     */
    LayoutInflater   _flater;

    public WonderfulRelativeLayout(Context context) {
        super(context, null);
        init();
    }

    public WonderfulRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WonderfulRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        _flater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // attachToRoot is true, so the item layout becomes this view's children and the lookups
        // below find its views.
        _flater.inflate( R.layout.item_wonderful , this , true );

        _tv_title = findViewById( R.id.tv_title );
        _ll_imglist = findViewById( R.id.ll_imglist );
        _hsv_list = findViewById( R.id.hsv_list );
    }


    /**
     * 添加一个图片链接
     */
    public CustomerRelativeLayout addImg(String url , String name){
        // This layout serves only as the parent for layout params and the card is not attached
        // here; it is added to the image list below.
        CustomerRelativeLayout  crl = (CustomerRelativeLayout)_flater.inflate( R.layout.item_wonderful_list , this , false );

        ImageView iv_img = crl.findViewById( R.id.iv_img );

        TextView tv_name = crl.findViewById( R.id.tv_name );

        // The tag keeps the URL for moveImg, which reads it back as a String.
        crl.setTag( url );
        crl.setFocusable( true );

        // An empty URL skips loading and keeps the layout's default image; otherwise the image is
        // decoded as RGB_565, resized to the two dimens, with imgbgloadh shown on error.
        if( !url.isEmpty() ){
            Picasso.with( getContext() ).load( url ).config( Bitmap.Config.RGB_565 ).resizeDimen( R.dimen._361_dp , R.dimen._281_dp).error( R.drawable.imgbgloadh ).into( iv_img );
        }

        tv_name.setText( name );
        _ll_imglist.addView( crl );

        return crl;
    }


    /**
     * 移动列表中内容的位置
     * @param from 移动开始的位置
     * @param to   移动到的位置
     */
    public void moveImg( int from , int to ){
        // Both indices are list positions, and to applies after removal, so with five cards
        // moveImg(0, 4) puts the first card last; the image is then reloaded from the tag, with
        // imgbgload as the error image.
        CustomerRelativeLayout   crl = (CustomerRelativeLayout)_ll_imglist.getChildAt( from );
        _ll_imglist.removeView( crl );
        _ll_imglist.addView( crl , to );

        String   url = (String)crl.getTag();
        if( !url.isEmpty() ){
            ImageView iv_img = crl.findViewById( R.id.iv_img );
            Picasso.with( getContext() ).load( url ).config( Bitmap.Config.RGB_565 ).resizeDimen( R.dimen._361_dp , R.dimen._281_dp ).error( R.drawable.imgbgload ).into( iv_img );
        }
    }


    /**
     * Returns null for an index outside the list, as ViewGroup.getChildAt does.
     */
    public CustomerRelativeLayout getImg( int index ){
        return (CustomerRelativeLayout)_ll_imglist.getChildAt( index );
    }

    public int getImgCount(){
        return _ll_imglist.getChildCount();
    }

    public TextView getTitle(){
        return _tv_title;
    }


    public void setTitle( String title ){
        _tv_title.setText( title );
    }

    public LinearLayout getLLImglist(){
        return _ll_imglist;
    }

    public HorizontalScrollView getHSVList(){
        return _hsv_list;
    }

    /**
     * The three fields below are set once in init from the inflated item layout.
     */
    private TextView 			_tv_title;
    private LinearLayout 		_ll_imglist;
    private HorizontalScrollView _hsv_list;
}
