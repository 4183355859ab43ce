/*
 * Renders one order as a list row: its id, order time, item count with total price, up to five
 * product thumbnails, and a four-stage progress track whose dots, lines and titles are colored by
 * the order status. setupItem copies the id, status and price into fields and must run before the
 * row is shown. Tapping the whole row later posts those fields as a SendingCheckOrderEvent on the
 * default EventBus, while tapping the live-tracking text opens MapActivity for the same id. Rows
 * come from the static inflate method and are reused by the adapter, so setupItem resets the parts
 * it sets before filling them.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.activity.MapActivity;
import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.beans.OrderInfo;
import cc.pelnotra.androidapp.event.SendingCheckOrderEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.model.EventModel;
import cc.pelnotra.androidapp.utils.Constants;
import cc.pelnotra.androidapp.utils.Util;

import com.android.volley.toolbox.NetworkImageView;

import de.greenrobot.event.EventBus;

public class UserSendingOrderListItem extends LinearLayout implements View.OnClickListener {
    private EventModel mEventModel;

    private TextView mIdText;
    private TextView mOrderTimeText;
    private TextView mPriceText;

    private NetworkImageView mImage1;
    private NetworkImageView mImage2;
    private NetworkImageView mImage3;
    private NetworkImageView mImage4;
    private NetworkImageView mImage5;
    private ImageView img_dot_commit;
    private ImageView img_line_FromCommit;
    private ImageView img_line_Topicking;
    private ImageView img_dot_picking;
    private ImageView img_line_Frompicking;
    private ImageView img_line_ToSending;
    private ImageView img_dot_sending;
    private ImageView img_line_FromSending;
    private ImageView img_line_Toarrive;
    private ImageView img_dot_arrive;
    private TextView tv_title_commit;
    private TextView tv_title_picking;
    private TextView tv_title_sending;
    private TextView tv_sending_live;
    
 

    private LinearLayout orderlist_activity_layout;
    private boolean mGetShareContenOnline; // 获取网络文案开关

    /**
     * Saved by setupItem so that onClick and the live-tracking listener report the order this row
     * shows now; before the first setupItem call they hold null and zero.
     */
    private String mID;
    private int mStatus;
    private float mPrice;
    private RelativeLayout tv_sending_live_layout;
    private PopupWindow popWindow;
    private Context context;


    public UserSendingOrderListItem(Context context) {
        this(context, null);
    }

    public UserSendingOrderListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserSendingOrderListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaches the child layout directly to this LinearLayout, which must happen before initUI
        // because its lookups search this view's children.
        LayoutInflater.from(context).inflate(R.layout.usersending_order_list_children, this, true);
        initUI();
        // Set after the views are found; it is only read when the live-tracking text is tapped.
        this.context = context;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Android calls onFinishInflate only for views built from XML, so rows made through
        // inflate register themselves as click listener here, while a row built with a constructor
        // in code gets none.
        this.setOnClickListener(this);

    }
    private void initUI() {
        mIdText = (TextView) findViewById(R.id.tv_order_list_id);
        mPriceText = (TextView) findViewById(R.id.tv_order_list_des);
        mImage1 = (NetworkImageView) findViewById(R.id.iv_order_list_img1);
        mImage2 = (NetworkImageView) findViewById(R.id.iv_order_list_img2);
        mImage3 = (NetworkImageView) findViewById(R.id.iv_order_list_img3);
        mImage4 = (NetworkImageView) findViewById(R.id.iv_order_list_img4);
        mImage5 = (NetworkImageView) findViewById(R.id.iv_order_list_img5);
        img_dot_commit = (ImageView) findViewById(R.id.img_dot_commit);
        img_line_FromCommit = (ImageView) findViewById(R.id.img_line_FromCommit);
        img_line_Topicking = (ImageView) findViewById(R.id.img_line_Topicking); 
        img_dot_picking = (ImageView) findViewById(R.id.img_dot_picking); 
        img_line_Frompicking = (ImageView) findViewById(R.id.img_line_Frompicking); 
        img_line_ToSending = (ImageView) findViewById(R.id.img_line_ToSending); 
        img_dot_sending = (ImageView) findViewById(R.id.img_dot_sending); 
        img_line_FromSending = (ImageView) findViewById(R.id.img_line_FromSending); 
        img_line_Toarrive = (ImageView) findViewById(R.id.img_line_Toarrive); 
        img_dot_arrive = (ImageView) findViewById(R.id.img_dot_arrive);
        
        tv_title_commit = (TextView) findViewById(R.id.tv_title_commit);
        tv_title_picking = (TextView) findViewById(R.id.tv_title_picking);
        tv_title_sending = (TextView) findViewById(R.id.tv_title_sending);
        tv_sending_live = (TextView) findViewById(R.id.tv_sending_live);
        tv_sending_live_layout = (RelativeLayout) findViewById(R.id.tv_sending_live_layout);
        mOrderTimeText = (TextView) findViewById(R.id.tv_order_list_order_time);
        orderlist_activity_layout = (LinearLayout) findViewById(R.id.orderlist_activity_layout);
    }

    /**
     * Expects a non-null order whose item list is also non-null, since both are dereferenced
     * without checks.
     */
    public void setupItem(OrderInfo orderInfo,String uid,String token) {
    	
        mID = orderInfo.getId();
        mIdText.setText(mID);
        
        mStatus = orderInfo.getStatus();
        // Only status 3 shows the live-tracking layout, so a recycled row hides it first.
        tv_sending_live_layout.setVisibility(View.GONE);
        // A finished order paints every dot and line through the sending stage blue, including
        // both lines leading to arrival, and shows all three titles in the highlight color.
        if(mStatus == Constants.ORDER_STATUS_FINISH){
        	img_dot_commit.setBackgroundResource(R.drawable.img_dot_blue) ;
        	img_line_FromCommit.setBackgroundResource(R.drawable.img_line_blue);
        	img_line_Topicking.setBackgroundResource(R.drawable.img_line_blue);
        	img_dot_picking.setBackgroundResource(R.drawable.img_dot_blue);
        	img_line_Frompicking.setBackgroundResource(R.drawable.img_line_blue);
        	img_line_ToSending.setBackgroundResource(R.drawable.img_line_blue);
        	img_dot_sending.setBackgroundResource(R.drawable.img_dot_blue);
        	img_line_FromSending.setBackgroundResource(R.drawable.img_line_blue);
        	img_line_Toarrive.setBackgroundResource(R.drawable.img_line_blue);
        	tv_title_commit.setTextColor(getResources().getColor(R.color.text_color_changeColor));
        	tv_title_picking.setTextColor(getResources().getColor(R.color.text_color_changeColor));
        	tv_title_sending.setTextColor(getResources().getColor(R.color.text_color_changeColor));
        }
        // An order being sent turns the track blue through the sending dot, leaves both lines
        // toward arrival grey and shows the live-tracking layout.
        if(mStatus == Constants.ORDER_STATUS_SENDING){
        	img_dot_commit.setBackgroundResource(R.drawable.img_dot_blue) ;
        	img_line_FromCommit.setBackgroundResource(R.drawable.img_line_blue);
        	img_line_Topicking.setBackgroundResource(R.drawable.img_line_blue);
        	img_dot_picking.setBackgroundResource(R.drawable.img_dot_blue);
        	img_line_Frompicking.setBackgroundResource(R.drawable.img_line_blue);
        	img_line_ToSending.setBackgroundResource(R.drawable.img_line_blue);
        	img_dot_sending.setBackgroundResource(R.drawable.img_dot_blue);
        	img_line_FromSending.setBackgroundResource(R.drawable.img_line_gray);
        	img_line_Toarrive.setBackgroundResource(R.drawable.img_line_gray);
        	tv_sending_live_layout.setVisibility(View.VISIBLE);
        	tv_title_commit.setTextColor(getResources().getColor(R.color.text_color_changeColor));
        	tv_title_picking.setTextColor(getResources().getColor(R.color.text_color_changeColor));
        	tv_title_sending.setTextColor(getResources().getColor(R.color.text_color_changeColor));
        }
        // Any status below sending is drawn up to the picking stage: commit and picking are blue,
        // everything after is grey, and the sending title turns grey.
        if(mStatus < Constants.ORDER_STATUS_SENDING){
        	img_dot_commit.setBackgroundResource(R.drawable.img_dot_blue) ;
        	img_line_FromCommit.setBackgroundResource(R.drawable.img_line_blue);
        	img_line_Topicking.setBackgroundResource(R.drawable.img_line_blue);
        	img_dot_picking.setBackgroundResource(R.drawable.img_dot_blue);
        	img_line_Frompicking.setBackgroundResource(R.drawable.img_line_gray);
        	img_line_ToSending.setBackgroundResource(R.drawable.img_line_gray);
        	img_dot_sending.setBackgroundResource(R.drawable.img_dot_gray);
        	img_line_FromSending.setBackgroundResource(R.drawable.img_line_gray);
        	img_line_Toarrive.setBackgroundResource(R.drawable.img_line_gray);
        	tv_title_commit.setTextColor(getResources().getColor(R.color.text_color_changeColor));
        	tv_title_picking.setTextColor(getResources().getColor(R.color.text_color_changeColor));
        	tv_title_sending.setTextColor(getResources().getColor(R.color.gray));
        }
        

        mOrderTimeText.setText(orderInfo.getOrderTime());
        mPrice = orderInfo.getCost();
        
        // A new listener replaces the old one on each setupItem call. It reads mID when tapped, so
        // it opens the map for the order the row shows at that moment.
        tv_sending_live.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent detailIntent = new Intent(context, MapActivity.class);
				detailIntent.putExtra("id", mID);
			    context.startActivity(detailIntent);
				
			}
        });
        // The count is the full item list size, so an order with 7 items reads 共7件商品 even though
        // at most five thumbnails appear.
        mPriceText.setText("共" + orderInfo.getItemList().size() + "件商品  合计："+Util.formatPrice(mPrice)+"元");
        // All five thumbnails are hidden first so a recycled row never keeps pictures from a
        // longer order; INVISIBLE still holds their space, keeping the row's layout fixed.
        mImage1.setVisibility(View.INVISIBLE);
        mImage2.setVisibility(View.INVISIBLE);
        mImage3.setVisibility(View.INVISIBLE);
        mImage4.setVisibility(View.INVISIBLE);
        mImage5.setVisibility(View.INVISIBLE);
        // The bound lets i reach 5, but only indexes 0 to 4 have a branch, so at most five slots
        // fill. With 3 items, slots 1 to 3 show them and slots 4 and 5 stay hidden.
        for (int i = 0; i < orderInfo.getItemList().size() && i <=5 ; ++i) {
            ChartItem item = orderInfo.getItemList().get(i);
            if (i == 0) {
            	mImage1.setVisibility(View.VISIBLE);
            	mImage1.setImageUrl(item.getImg(), HttpClientWrapper.getInstance().getVolleyImageLoader());
            	mImage1.setDefaultImageResId(R.drawable.default_pic);
            } else if (i == 1) {
            	mImage2.setVisibility(View.VISIBLE);
            	mImage2.setImageUrl(item.getImg(), HttpClientWrapper.getInstance().getVolleyImageLoader());
            	mImage2.setDefaultImageResId(R.drawable.default_pic);
            } else if (i == 2) {
            	mImage3.setVisibility(View.VISIBLE);
            	mImage3.setImageUrl(item.getImg(), HttpClientWrapper.getInstance().getVolleyImageLoader());
            	mImage3.setDefaultImageResId(R.drawable.default_pic);
            } else if (i == 3) {
            	mImage4.setVisibility(View.VISIBLE);
            	mImage4.setImageUrl(item.getImg(), HttpClientWrapper.getInstance().getVolleyImageLoader());
            	mImage4.setDefaultImageResId(R.drawable.default_pic);
            } else if (i == 4) {
            	mImage5.setVisibility(View.VISIBLE);
            	// With more than five items the fifth slot shows the img_user_sending_order
            	// background instead of a picture. For example, 7 items fill slots 1 to 4 with
            	// items 0 to 3, and item 4's image is never loaded.
            	if(orderInfo.getItemList().size() > 5){
            		mImage5.setBackgroundResource(R.drawable.img_user_sending_order);
            		// Clears the image an earlier order left here, so the background shows.
            		mImage5.setDefaultImageResId(0);
            		mImage5.setImageUrl(null, HttpClientWrapper.getInstance().getVolleyImageLoader());
            	}else{
            		// Exactly five items show item 4's picture on a grey background, which also
            		// replaces the background a previous order with more items may have set.
            		mImage5.setBackgroundResource(R.color.text_color_grey);
            		mImage5.setImageUrl(item.getImg(), HttpClientWrapper.getInstance().getVolleyImageLoader());
            		mImage5.setDefaultImageResId(R.drawable.default_pic);
            	}
            }
        }
    }

    public static UserSendingOrderListItem inflate(ViewGroup parent) {
        // Inflates the row layout without attaching it to parent, as ListView expects, and casts
        // its root, which must therefore be this class. Rows made this way pass through
        // onFinishInflate and so become clickable.
        return (UserSendingOrderListItem) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.usersending_order_list_view, parent, false);
    }
    
    @Override
    public void onClick(View v) {
        // Carries the id, status and price from the last setupItem, and subscribers receive it
        // through the default EventBus.
        SendingCheckOrderEvent event = new SendingCheckOrderEvent();
        event.ID = mID;
        event.status = mStatus;
        event.price = mPrice;
        EventBus.getDefault().post(event);
    }
}
