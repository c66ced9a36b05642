/*
 * Shows a recharge dialog whose three card views are filled from the "ka" entries of the shared
 * system config, and starts a payment when a card is clicked. Callers build it with an Activity
 * context and call showType. That call shows the dialog, which runs onCreate and init on the first
 * show, then takes the payment route from the config and sets the background for the dialog kind.
 * Each card's click handler reads the route at click time. It then either opens PayActivity
 * directly, or fetches a server order on the shared thread pool before opening
 * DalsaRiaPayActivity; both report back under request code 300.
 */
package prinedor.tv.com.sf.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.sf.BaseActivity;
import prinedor.tv.com.sf.PayActivity;
import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.common.Common;

public class TimeEndDialog extends Dialog {

    public static final int _type_time_end = 0;
    public static final int _type_vip = 1;

    /**
     * Kind passed to the latest showType, returned unchanged by getDialogType; a value other than
     * the two constants leaves the background as the layout sets it.
     */
    private int _dialog_type = _type_time_end;

    /*支付类型*/
    public static final int _type_pay_dalsaria=0;//当贝支付
    public static final int _type_pay_self=1;//自家游戏服务器支付

    /**
     * Read by every card click; only showType replaces it from the config, so a click before any
     * override uses this default.
     */
    private int 	_type_pay = _type_pay_dalsaria;//当贝支付

    /**
     * Filled in init from the month, ji and year layout ids; entry i of the config "ka" array
     * drives slot i.
     */
    private CustomerRelativeLayout[]	_crllist = new CustomerRelativeLayout[3];

    /**
     * Click handlers cast this to Activity, and the server-order route also casts it to
     * BaseActivity, so it must be a BaseActivity for that route.
     */
    private Context   _context;

    /**
     * 点击确定或取消的监听
     */
    public interface OnDoneLinstener{
        void doOk();
        void doNo();
    }

    /**
     * 点击时的回调函数
     */
    private OnDoneLinstener  _doneLinstener;

    public TimeEndDialog( Context context ) {
        super(context, R.style.dialog);
        _context = context;
    }

    /**
     * The dialog is shown first so that onCreate has set the layout and run init; findViewById for
     * rl_main below depends on that order.
     */
    public void showType( int type ){
        show();

        JSONObject   syscon = Common.getInstance().getSysCon();
        if( syscon!=null ){
            try {
                // Only overrides the default dalsaria payment when the config holds
                // paytype.paytype; a parse failure leaves the previous value.
                if( syscon.has( "paytype") && syscon.getJSONObject( "paytype").has( "paytype") ){//支付类型
                    _type_pay = syscon.getJSONObject( "paytype").getInt( "paytype");


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RelativeLayout rl = findViewById( R.id.rl_main );

        _dialog_type = type;
        switch ( _dialog_type ){
            case _type_time_end:
                rl.setBackgroundResource( R.drawable.bg_chongzhi );
                break;
            case _type_vip:
                rl.setBackgroundResource( R.drawable.bg_vip );
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_timeend);
        init();
    }

    /**
     * Binds the three card views and, when the config exists, labels each card with its price and
     * wires its click and focus handlers; with no config the cards keep their layout text and get
     * no handlers.
     */
    public void init(){
        _crllist[ 0 ] = findViewById( R.id.crl_month );
        _crllist[ 1 ] = findViewById( R.id.crl_ji );
        _crllist[ 2 ] = findViewById( R.id.crl_year );

        JSONObject   syscon = Common.getInstance().getSysCon();
        if( syscon==null )
            return;


        try {
            // A missing "ka" key or a bad entry throws JSONException, caught below, which stops
            // wiring at that entry while earlier cards stay wired.
            JSONArray jarray = syscon.getJSONArray( "ka" );

            for( int i=0;i<jarray.length();i++ ){
                final JSONObject   ka = jarray.getJSONObject( i );
                String   pri = ka.getString( "price");
                //金额只取整数部分
                int dot = pri.indexOf( ".");
                // For a price of "30.00", dot is 2 and pri becomes "30"; a price with no dot is
                // used whole.
                if( dot >= 0 ){
                    pri = pri.substring( 0 , dot );
                }

                // Child 0 of each card is used as the price label; child 1 is the marker toggled
                // by the focus handler.
                TextView tv = (TextView)_crllist[ i ].getChildAt( 0);
                RelativeSizeSpan span = new RelativeSizeSpan( 0.3333f );
                SpannableStringBuilder      builder = new SpannableStringBuilder( String.format( _context.getResources().getString( R.string.yuan ) , pri ) );
                // The span runs from index pri.length() to the end, so with "30" it starts at
                // index 2 and every later character is drawn at a third of the size.
                builder.setSpan( span , pri.length() , builder.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

                tv.setText( builder );

                _crllist[ i ].setFocusable( true );
                _crllist[ i ].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //针对不同服务器类型需要进行不同操作
                        if( _type_pay ==  _type_pay_self){
                            try {
                                Intent intent = new Intent();
                                // Self route: only the pid goes to PayActivity, and the result
                                // comes back under _request_time_end.
                                intent.setClass( _context , PayActivity.class );

                                String   pid = ka.getString( "pid" );
                                intent.putExtra( "pid" , pid );
                                ( (Activity)_context).startActivityForResult( intent , _request_time_end );

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            // The order request runs on Common's thread pool instead of the click
                            // thread; the pay screen is started from that thread once a non-empty
                            // order returns.
                            Common.getInstance().getThreadPools().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String pid = ka.getString( "pid" );
                                        String source = Common._app_channel;

                                        String order = ( (BaseActivity)_context).getHttpJsonString( "http://pay.example/IFS/Recharge/SongGuoLocalOrder.aspx?pid="+pid+"&sources="+source, true);
                                        // An empty response means no order, so the user gets a
                                        // toast and no pay screen opens.
                                        if( order.isEmpty() ){
                                            ( (BaseActivity)_context).toast( "获取服务器订单失败"  );
                                            return;
                                        }

                                        Intent  intent = new Intent();
                                        intent.setClass(_context, DalsaRiaPayActivity.class);
                                        // The pay screen gets the pid, the name as both name and
                                        // description, the full untruncated price, the fixed
                                        // channel "sgtv", the server order and an empty extra.
                                        intent.putExtra("PID", ka.getString( "pid" ) );
                                        intent.putExtra("Pname",  ka.getString( "name")  );
                                        intent.putExtra("Pprice", ka.getString( "price" ) );
                                        intent.putExtra("Pdesc", ka.getString( "name" ) );
                                        intent.putExtra( "Pchannel" , "sgtv" );
                                        intent.putExtra("order", order);
                                        intent.putExtra("extra", "");
                                        ( (Activity)_context).startActivityForResult(intent, _request_time_end);

                                    }catch ( Exception e ){
                                        // Any failure, including a missing key, is only printed,
                                        // so the click has no visible effect.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }


                    }
                });
                _crllist[ i ].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Focus plays the shared animation and shows child 1; losing focus stops
                        // it and hides the child with GONE so it takes no space.
                        if( hasFocus ){
                            v.startAnimation( Common.getInstance().getSa() );
                            ( (CustomerRelativeLayout)v).getChildAt( 1 ).setVisibility( View.VISIBLE );
                        }else{
                            v.clearAnimation();
                            ( (CustomerRelativeLayout)v).getChildAt( 1 ).setVisibility( View.GONE );
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener hears doNo on key down only, and the event still goes on to the dialog's
        // normal handling; with no listener set only that handling runs.
        if( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
            if( _doneLinstener!=null ){
                _doneLinstener.doNo();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public int getDialogType(){
        return _dialog_type;
    }

    public void setOnDoneLinstener( OnDoneLinstener listener){
        _doneLinstener = listener;
    }

    /**
     * Request code used by both payment routes, so the host activity's onActivityResult sees 300
     * for either.
     */
    public static final int _request_time_end=300;
}
