/*
 * Shows the cart: its rows and total price come from a ChartModel rebuilt on every onResume, and
 * the screen closes itself once the model holds no rows. While resumed it is subscribed to
 * EventBus. A ChartItemUpdateEvent changes the database through the model and asks it to reload,
 * and a ShoppingCartsUpdateEvent with mode SHOPPINGCARTS redraws the list and total. The pay
 * button sends logged-in users to checkout and others to address binding, and the list footer
 * clears the cart and closes the screen.
 */
package cc.pelnotra.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.pelnotra.androidapp.activity.BindAddressActivity;
import cc.pelnotra.androidapp.activity.CheckoutActivity;
import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.customview.ChartItemAdapter;
import cc.pelnotra.androidapp.event.ChartItemUpdateEvent;
import cc.pelnotra.androidapp.event.ShoppingCartsUpdateEvent;
import cc.pelnotra.androidapp.model.ChartModel;
import cc.pelnotra.androidapp.utils.Util;
import cc.pelnotra.baseframe.util.MToast;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 
 * 购物车界面
 * 
 */
public class ShoppingCartActivity extends Activity implements View.OnClickListener
{
    /**
     * Most recently created instance, reachable by other classes; overwritten by each onCreate.
     */
    public static ShoppingCartActivity context;

    // 视图控件
    private TextView tv_check_payment_price;
    private ListView lv_chart_content;

    private ImageView iv_topbar_left_back; // 左上方的返回按钮

    private Button bt_shoppingcarts_check_pay;

    private View view;

    private RelativeLayout activity_layout;// 改变背景

    /**
     * Null until the first onResume calls initModels, so the event handlers and clicks below
     * depend on the activity having resumed.
     */
    private ChartModel mChartModel;

    private String mUid, mToken;

    /**
     * True once both uid and token preferences exist; picks checkout over address binding in
     * onClick.
     */
    private boolean mIsRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除默认的标题栏
        setContentView(R.layout.activity_shopping_cart);
        context = this;

        lv_chart_content = (ListView) findViewById(R.id.lv_ShoppingCart_content);

        iv_topbar_left_back = (ImageView) findViewById(R.id.iv_topbar_left_back);
        bt_shoppingcarts_check_pay = (Button) findViewById(R.id.bt_shoppingcarts_check_pay);
        bt_shoppingcarts_check_pay.setOnClickListener(this);
        TextView back_title = (TextView) this.findViewById(R.id.back_title);
        back_title.setOnClickListener(this);
        iv_topbar_left_back.setOnClickListener(this);

        // Inflated without a parent and added as the list footer, so the clear button scrolls
        // below the last row.
        view = LayoutInflater.from(ShoppingCartActivity.this).inflate(
                R.layout.shoppingcarts_clean, null);
        view.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // 清空数据库
                clearDatabase();
                view.setVisibility(View.GONE);

                finish();
            }
        });

        tv_check_payment_price = (TextView) this
                .findViewById(R.id.tv_shoppingCarts_check_payment_price);

        activity_layout = (RelativeLayout) this
                .findViewById(R.id.shoppingcarts_activity_layout);

        // Added here, before updateChartUI first calls setAdapter; older platform versions reject
        // footers added after an adapter is set.
        lv_chart_content.addFooterView(view);
    }

    private void initModels()
    {
        mChartModel = new ChartModel(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Login state is read on each resume, so logging in elsewhere takes effect when the user
        // returns.
        if (SharePreferenceTools.isContains("preference_uid")
                && SharePreferenceTools.isContains("preference_token"))
        {
            // reseton if user has log in
            mIsRegister = true;
            mUid = SharePreferenceTools.getString("preference_uid");
            mToken = SharePreferenceTools.getString("preference_token");
        }
        // 注册事件订阅者
        EventBus.getDefault().register(this);

        // 初始化Model
        initModels();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // 解除注册事件订阅者
        EventBus.getDefault().unregister(this);
    }

    /**
     * update the chart count
     * 
     * @param event
     */
    public void onEventMainThread(ShoppingCartsUpdateEvent event)
    {
        switch (event.currentMode)
        {
        case ShoppingCartsUpdateEvent.SHOPPINGCARTS:
            updateChartUI();
            break;
        default:
            break;
        }
    }

    /**
     * 更新UI，根据DB
     */
    private void updateChartUI()
    {
        // An empty model closes the screen, for example after the last row is removed; otherwise a
        // new adapter is built from the current rows and the total is formatted by
        // Util.formatPrice.
        if (mChartModel.getChartItemList().size() == 0)
        {
            finish();
        } else
        {
            ChartItemAdapter chartItemAdapter = new ChartItemAdapter(
                    mChartModel.getChartItemList());
            lv_chart_content.setAdapter(chartItemAdapter);
            tv_check_payment_price.setText(Util.formatPrice(mChartModel
                    .getTotalPrice()));
        }
    }

    /**
     * update the single model
     * 
     * @param event
     */
    public void onEventMainThread(ChartItemUpdateEvent event)
    {
        // 收到事件后开始进行DB操作
        switch (event.action)
        {
        // Each action maps to one model write; an unknown action writes nothing but still triggers
        // the reload after the switch.
        case ChartItemUpdateEvent.ACTION_ADD:
            mChartModel.addNewItemToDatabase(event.item);
            break;
        case ChartItemUpdateEvent.ACTION_REMOVE:
            mChartModel.removeItemFromDatabase(event.item);
            break;
        case ChartItemUpdateEvent.ACTION_UPDATE_COUNT:
            mChartModel.updateItemCount(event.item);
            break;
        case ChartItemUpdateEvent.ACTION_UPDATE_PRICE:
            mChartModel.updateItemPrice(event.item);
            break;
        default:
            break;
        }

        // 更新购物车UI数据
        mChartModel.loadDatashopping();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_topbar_left_back: // 左上方返回键
            finish();
            break;
        case R.id.back_title:
            finish();
            break;
        case R.id.bt_shoppingcarts_check_pay: // 支付结算

            // Treats the cart as empty only when the formatted total is exactly "0.0"; any other
            // text from Util.formatPrice counts as a non-empty cart.
            if (Util.formatPrice(mChartModel.getTotalPrice()).equals("0.0"))
            {
                MToast.show(ShoppingCartActivity.this, "您的购物车是空的");
            } else
            {
                Intent intent = new Intent();
                // mIsRegister comes from onResume, so the route follows the login state as of the
                // last resume.
                if (mIsRegister)
                {
                    intent.setClass(ShoppingCartActivity.this,
                            CheckoutActivity.class);
                } else
                {
                    // 未登陆时跳到地址填写界面
                    intent.setClass(ShoppingCartActivity.this,
                            BindAddressActivity.class);
                }

                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 清空购物车数据库
     */
    private void clearDatabase()
    {
        // Each row with a positive count is zeroed and posted as an ACTION_REMOVE event from the
        // chart list; rows already at zero are skipped. The event is posted from a click on the
        // main thread, so it reaches this activity's own onEventMainThread before the loop moves
        // on. That handler removes the item and reloads.
        ArrayList<ChartItem> list = mChartModel.getChartItemList();
        for (int i = 0; i < list.size(); i++)
        {
            ChartItem item = list.get(i);
            if (item.getCount() > 0)
            {
                item.setCount(0);
                ChartItemUpdateEvent event = new ChartItemUpdateEvent();
                event.action = ChartItemUpdateEvent.ACTION_REMOVE;
                event.item = item;
                event.source = ChartItemUpdateEvent.SOURCE_CHART_LIST;

                EventBus.getDefault().post(event);
            }
        }
        // After the per-row events, the model clears the whole cart table and loadData reloads it.
        mChartModel.clearDatabase();
        mChartModel.loadData();
    }

}
