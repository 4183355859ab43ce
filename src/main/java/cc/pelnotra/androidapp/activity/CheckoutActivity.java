/*
 * Runs the checkout screen: on each resume it asks the sell-info and address models for pricing
 * and the default address, and shows goods, discount, event, shipment and payment totals. Results
 * arrive as EventBus events on the main thread, so the activity registers in onResume and
 * unregisters in onPause. Paying validates the form, then either posts the order at once or saves
 * a changed address first. In that case it reloads addresses and places the order from the address
 * handler. A coupon picked in the coupon screen returns through onActivityResult and is applied
 * when the next sell-info response arrives.
 */
package cc.pelnotra.androidapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.pelnotra.androidapp.ApplicationManager;
import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.ShoppingCartActivity;
import cc.pelnotra.androidapp.ShoppingCartCouponActivity;
import cc.pelnotra.androidapp.beans.Coupon;
import cc.pelnotra.androidapp.utils.Constants;
import cc.pelnotra.androidapp.customview.CheckChartItemAdapter;
import cc.pelnotra.androidapp.event.CouponOnClickEvent;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.event.ShoppingCartsUpdateEvent;
import cc.pelnotra.androidapp.model.AddAddrModel;
import cc.pelnotra.androidapp.model.AddressModel;
import cc.pelnotra.androidapp.model.ChartModel;
import cc.pelnotra.androidapp.model.CheckOutModel;
import cc.pelnotra.androidapp.model.PostOrderModel;
import cc.pelnotra.androidapp.model.SellInfoModel;
import cc.pelnotra.androidapp.model.SingletonModel;
import cc.pelnotra.androidapp.utils.Util;
import cc.pelnotra.baseframe.util.InProgress;
import cc.pelnotra.baseframe.util.MToast;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CheckoutActivity extends Activity implements View.OnClickListener {

    private CheckOutModel mCheckOutModel;
    private ChartModel mChartModel;
    private SellInfoModel mSellInfoModel;
    private AddressModel mAddressModel;

    private PostOrderModel mPostOrderModel;
    private AddAddrModel mAddAddrModel;

    private String mToken;
    private String mUid;
    /**
     * Goods total cached by updateGoodsPrice. updatePaymentPrice reads it, so the goods total must
     * be refreshed first, as onResume does.
     */
    private float mChartTotalPrice;
    /**
     * Amount due shown on screen, and passed to OrderDetailActivity as "price" after a successful
     * order.
     */
    private float paymentPrice;

    /**
     * Set in onCreate only when both uid and token are stored. It gates the progress dialog, the
     * coupon screen and placing an order.
     */
    private boolean mIsRegister = false;
    /**
     * Progress dialog shown in onResume for logged-in users and dismissed by the address handler.
     */
    private InProgress mProgress;

    private EditText name;
    private EditText phone;
    private EditText addr;

    /**
     * Default address as last loaded from the server, or empty strings when there is none. The pay
     * button compares the form to these to choose between saving a new address and posting the
     * order directly.
     */
    private String nameNet;
    private String phoneNet;
    private String addrNet;

    private ListView check_listview;

    /**
     * While false, taps on the pay button do nothing. A failed address reload after a save also
     * sets it back to true.
     */
    public boolean isclickable = true;
    /**
     * Index into useCoupons of the coupon picked by handleSellEvent when the user has not chosen
     * one.
     */
    private Integer couponindex;

    /**
     * 优惠券分为两部分：1.上一页没有选择的直接是一个有最大面额金额，2.上一页选择的选择的是一个优惠券 =》展示上一页选择的优惠券与用户提交订单时上面的。
     */
    private String mid;//用户提交订单时所选择的优惠券id(取自可以获取到的最大面额那一部分的id)
    private String couponid;//优惠券界面所选择的优惠券的ID
    private boolean fromuserselect;//用户是否点击了优惠券
    private ArrayList<Coupon> useCoupons;//面额最大的可用优惠券集合
    /**
     * Set only after a new address was saved. The next address reload then places the order
     * instead of just refilling the form, and clears it.
     */
    private boolean isAddADDRESS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_out_activity);
        // Both keys must exist. Otherwise mUid and mToken stay null and the screen acts as logged
        // out.
        if (SharePreferenceTools.isContains("preference_uid") && SharePreferenceTools.isContains("preference_token")) {
            mIsRegister = true;
            mUid = SharePreferenceTools.getString("preference_uid");
            mToken = SharePreferenceTools.getString("preference_token");
        }

        ImageView backImage = (ImageView) findViewById(R.id.iv_topbar_left_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.back_title);
        title.setOnClickListener(this);

        Button payBtn = (Button) findViewById(R.id.bt_check_pay);
        payBtn.setOnClickListener(this);

        LinearLayout couponLayout = (LinearLayout) findViewById(R.id.ll_check_coupon);
        couponLayout.setOnClickListener(this);
        findViewById(R.id.ll_check_deliver_info).setOnClickListener(this);
        findViewById(R.id.ll_check_fill_addr).setOnClickListener(this);

        check_listview = (ListView) findViewById(R.id.check_listview);

        name = (EditText) findViewById(R.id.edt_check_user_name);
        phone = (EditText) findViewById(R.id.edt_check_user_phone);
        addr = (EditText) findViewById(R.id.edt_check_addr_detail);

        initModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The goods total is computed before the payment price, which starts from it. The first
        // payment figure uses whatever the sell-info model already holds until its update event
        // arrives.
        updateGoodsPrice();
        updatePaymentPrice();

        updateSellInfoUI();
        // Registered before the updates start, so their result events reach this activity.
        EventBus.getDefault().register(this);
        mSellInfoModel.update(ApplicationManager.getInstance().getAreaID(),
                mUid, mToken, mCheckOutModel.getChartItemList());
        mAddressModel.update(mUid, mToken);

        // The dialog is dismissed by handleGetAddressEvent, so it stays up until the address
        // request answers.
        if (mIsRegister) {
            mProgress = new InProgress(this, null);
            mProgress.show();
        }
    }

    private void initModel() {
        mCheckOutModel = new CheckOutModel(this);
        // SellInfoModel and AddressModel are obtained through getInstance rather than constructed.
        // The other models are created per activity.
        mSellInfoModel = (SellInfoModel) SellInfoModel.getInstance(SellInfoModel.class);

        mAddressModel = (AddressModel) AddressModel.getInstance(AddressModel.class);
        mPostOrderModel = new PostOrderModel(this);
        mAddAddrModel = new AddAddrModel(this);
        mChartModel = new ChartModel(this);
    }

    // show the total goods price
    private void updateGoodsPrice() {
        mChartTotalPrice = mCheckOutModel.getTotalPrice();
        TextView text = (TextView) findViewById(R.id.tv_check_goods_price);
        text.setText(Util.formatPrice(mChartTotalPrice));
    }


    /**
     * Dispatches model results by mode. Modes not listed are ignored.
     */
    public void onEventMainThread(ModelUpdateEvent event) {
        switch (event.currentMode) {
            case ModelUpdateEvent.SELL:
                handleSellEvent(event);
                break;
            case ModelUpdateEvent.ADDR:
                handleGetAddressEvent(event);
                break;
            case ModelUpdateEvent.POST_ORDER:
                handleOrderEvent(event);
                break;
            case ModelUpdateEvent.ADD_ADDR:
                handleAddAddressEvent(event);
                break;
        }
    }

    public void onEventMainThread(ShoppingCartsUpdateEvent event) {
        switch (event.currentMode) {
            case ShoppingCartsUpdateEvent.SHOPPINGCARTS:
                // update the goods item
                CheckChartItemAdapter adapter = new CheckChartItemAdapter(mChartModel.getChartItemList());
                // A new adapter is built from the chart model's item list on each cart update,
                // then the ListView height is set from its children.
                check_listview.setAdapter(adapter);
                Util.setListViewHeightBasedOnChildren(check_listview);
                break;
        }
    }

    /**
     * First half of the save-then-order path. Success reloads addresses and marks isAddADDRESS so
     * the reload places the order. Failure re-enables the pay button.
     */
    private void handleAddAddressEvent(ModelUpdateEvent event) {
        switch (event.status) {
            case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
            case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
                MToast.show(this, "服务器繁忙，请稍后再试");
                isclickable = true;
                break;
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                mAddressModel.update(mUid, mToken);
                isAddADDRESS = true;
                break;
        }
    }

    /**
     * Failure re-enables payment and shows a toast.
     */
    private void handleOrderEvent(ModelUpdateEvent event) {
        switch (event.status) {
            case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
            case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
                isclickable = true;
                MToast.show(this, "订单提交失败");
                break;
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                MToast.show(this, "下单成功，即刻送达");
                // On success the cart is cleared and the static ShoppingCartActivity instance is
                // finished. The order detail screen then opens with the new order ID and the paid
                // amount.
                mCheckOutModel.clearChart();
                ShoppingCartActivity.context.finish();
                // Reassigned after each successful order, so the next postOrder call sends the
                // value getUuid returns now.
                ApplicationManager.uuid = ApplicationManager.getUuid();
                Intent orderdetailIntent = new Intent(this, OrderDetailActivity.class);
                orderdetailIntent.putExtra("id", mPostOrderModel.getOrderID());
                orderdetailIntent.putExtra("From", "checkout");
                orderdetailIntent.putExtra("price", paymentPrice);

                startActivity(orderdetailIntent);
                finish();
                // Drops the SellInfoModel registration, as leaving through the back button does.
                SingletonModel.unRegistry(SellInfoModel.class);

                break;
        }
    }

    /**
     * Any status dismisses the progress dialog started in onResume.
     */
    private void handleGetAddressEvent(ModelUpdateEvent event) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        switch (event.status) {
            case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
            case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
                // If the failure follows a saved address, the order is not placed and payment is
                // re-enabled. Otherwise the stored preferences, which hold the uid and token, are
                // cleared.
                if (isAddADDRESS) {
                    MToast.show(this, "地址修改失败");
                    isAddADDRESS = false;
                    isclickable = true;
                } else {
                    SharePreferenceTools.clear();
                }
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                break;
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                if (isAddADDRESS) {
                    // Second half of the save-then-order path started by the pay button. The order
                    // is placed with the newly returned default address ID, once.
                    isAddADDRESS = false;
                    mPostOrderModel.postOrder(mUid, mToken, mAddressModel.getDefaultID(), mSellInfoModel.getCurrentCouponID(), 1, ApplicationManager.uuid, mCheckOutModel.getChartItemList());
                } else if (!TextUtils.isEmpty(mAddressModel.getDefaultID())) {
                    LinearLayout ll = (LinearLayout) findViewById(R.id.ll_check_deliver_info);
                    ll.setVisibility(View.VISIBLE);
                    updateAddressDetail();
                } else {
                    nameNet = "";
                    phoneNet = "";
                    addrNet = "";
                }
                break;
        }
    }

    /**
     * Copies the default address into both the comparison fields and the form. An unedited form
     * then matches, and the pay button posts the order without saving an address.
     */
    private void updateAddressDetail() {
        AddressModel.Address defAddr = mAddressModel.getDefaultAddress();

        nameNet = defAddr.getName();
        phoneNet = defAddr.getPhone();
        addrNet = defAddr.getAddr();
        name.setText(nameNet);
        phone.setText(phoneNet);
        addr.setText(addrNet);
    }

    /**
     * sell info contains response to
     * 1、show the payment
     * 2、show the discount
     * 3、show the shipment amount
     */
    private void handleSellEvent(ModelUpdateEvent event) {
        switch (event.status) {
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                System.out.println("youhuiquan123");
                //修改系统优惠券信息
                if (mSellInfoModel.ismIsOkUseCoupon()) {
                    //请求网络获取的可用优惠券集合
                    ArrayList<Coupon> allcouponList = mSellInfoModel.getCouponList();
                    // Coupon values are cut to ints, so a 9.5 and a 9.0 coupon count as equal.
                    int[] allval = new int[allcouponList.size()];
                    for (int i = 0; i < allcouponList.size(); i++) {
                        Float val = allcouponList.get(i).getValue();
                        int valint = val.intValue();
                        allval[i] = valint;
                    }
                    // allmax tracks the index of the largest value seen, and allid collects every
                    // index tied with it. A strictly larger value restarts the list. For values
                    // [5, 10, 10, 3] the passes give [0], [1], [1, 2], [1, 2].
                    int allmax = 0;
                    int duemin = 0;
                    List<Integer> allid = new ArrayList<Integer>();
                    //遍历集合中最大面额的优惠券ID存放在集合中
                    for (int i = 0; i < allval.length; i++) {
                        if (allval[allmax] <= allval[i]) {
                            allmax = i;
                            if (allid.isEmpty() || allval[allid.get(0)] != allval[allmax]) {
                                allid.clear();
                                allid.add(allmax);
                            } else {
                                allid.add(allmax);
                            }
                        }
                    }
                    //筛选出来的优惠券
                    useCoupons = new ArrayList<Coupon>();
                    for (int i = 0; i < allid.size(); i++) {
                        Integer integer = allid.get(i);
                        useCoupons.add(allcouponList.get(integer));
                    }
                    //遍历集合中过期时间最近的优惠券ID存放在集合中
                    int[] alldue = new int[useCoupons.size()];
                    // Each due string has its dashes stripped and is parsed as an int. A string
                    // that is not all digits after that makes parseInt throw
                    // NumberFormatException.
                    for (int i = 0; i < useCoupons.size(); i++) {
                        String due = useCoupons.get(i).getDue();
                        String dues = due.replace("-", "");
                        int duei = Integer.parseInt(dues);
                        alldue[i] = duei;
                    }
                    // Same tie-collecting scan as above, but for the smallest due number. For [30,
                    // 20, 20], dueid ends as [1, 2].
                    List<Integer> dueid = new ArrayList<Integer>();
                    for (int i = 0; i < alldue.length; i++) {
                        if (alldue[duemin] >= alldue[i]) {
                            duemin = i;
                            if (dueid.isEmpty() || alldue[dueid.get(0)] != alldue[duemin]) {
                                dueid.clear();
                                dueid.add(duemin);
                            } else {
                                dueid.add(duemin);
                            }
                        }
                    }
                    //筛选出来的优惠券
                    for (int i = 0; i < dueid.size(); i++) {
                        // The loop leaves couponindex at the last tied index, 2 in the example
                        // above, as an index into useCoupons.
                        couponindex = dueid.get(i);
                    }

                    //id为用户提交订单时所用的优惠券ID
                    if (fromuserselect) {
                        mid = couponid;//用户点击列表，获取到的ID
                    } else {
                        mid = useCoupons.get(couponindex).getId();//未点击时的，获取到的ID
                    }
                    // Storing the chosen ID and clearing the default-coupon flag makes
                    // updateSellInfoUI show the discount instead of the coupon count.
                    mSellInfoModel.setCurrentCoupon(mid);
                    mSellInfoModel.setShouldUseDefaultCoupon(false);
                }
                // The UI and payment are refreshed on every success, including when no coupon can
                // be used.
                updateSellInfoUI();
                updatePaymentPrice();

                break;
        }
    }

    private void updateSellInfoUI() {
        TextView countText = (TextView) findViewById(R.id.tv_check_coupon_count);
        TextView otherText = (TextView) findViewById(R.id.tv_check_coupon_other);
        // While the default-coupon flag is set, the count of available coupons is shown. Otherwise
        // the current discount appears in red with a minus sign.
        if (mSellInfoModel.shouldUseDefaultCoupon()) {
            countText.setText(Integer.toString(mSellInfoModel.getAvailableCouponSize()));
            countText.setVisibility(View.VISIBLE);
        } else {
            otherText.setText("-" + Util.formatPrice(mSellInfoModel.getCurrentDiscount()) + "元");
            otherText.setTextColor(Color.parseColor("#e60012"));
            countText.setVisibility(View.GONE);
        }

        TextView offText = (TextView) findViewById(R.id.tv_check_off_value);
        offText.setText(Util.formatPrice(mSellInfoModel.getEventValue()));

        TextView shipText = (TextView) findViewById(R.id.tv_check_ship_value);
        shipText.setText(Util.formatPrice(mSellInfoModel.getShipmentValue()));

        TextView offDesText = (TextView) findViewById(R.id.tv_check_event_des);
        // A null description leaves the previous text in place.
        if (mSellInfoModel.getEventDesc() != null) {
            offDesText.setText("(" + mSellInfoModel.getEventDesc() + ")");
        }

        TextView shipDesText = (TextView) findViewById(R.id.tv_check_ship_des);
        if (mSellInfoModel.getShipmentDesc() != null) {
            shipDesText.setText("(" + mSellInfoModel.getShipmentDesc() + ")");
        }
    }

    private void updatePaymentPrice() {
        // Payment is the goods total minus the coupon discount, plus the event value and shipment
        // value, clamped at zero. So 50 - 10 + 0 + 5 gives 45, while 8 - 10 + 0 + 0 gives 0.
        paymentPrice = mChartTotalPrice - mSellInfoModel.getCurrentDiscount() + mSellInfoModel.getEventValue() + mSellInfoModel.getShipmentValue();
        if (paymentPrice < 0) {
            paymentPrice = 0;
        }
        TextView text = (TextView) findViewById(R.id.tv_check_payment_price);
        text.setText(Util.formatPrice(paymentPrice));
    }

    /**
     * A coupon click sets the model directly. The screen text and payment follow on the next
     * sell-info update.
     */
    public void onEventMainThread(CouponOnClickEvent event) {
        mSellInfoModel.setCurrentCoupon(event.ID);
        mSellInfoModel.setShouldUseDefaultCoupon(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this, the CouponOnClickEvent handler runs only while this screen is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topbar_left_back:
            case R.id.back_title:
                finish();
                SingletonModel.unRegistry(SellInfoModel.class);
                break;
            // Opens the address form prefilled with the model's default address.
            case R.id.ll_check_deliver_info: {
                Intent intent = new Intent(this, FillAddressActivity.class);
                String name = mAddressModel.getDefaultAddress().getName();
                String phone = mAddressModel.getDefaultAddress().getPhone();
                String addr = mAddressModel.getDefaultAddress().getAddr();
                intent.putExtra("name", name);
                intent.putExtra("phone", phone);
                intent.putExtra("addr", addr);
                this.startActivityForResult(intent, Constants.ADDR_REQUEST_CODE);
            }
            break;
            case R.id.ll_check_fill_addr: {
                Intent intent = new Intent(this, FillAddressActivity.class);
                this.startActivityForResult(intent, Constants.ADDR_REQUEST_CODE);
            }
            break;
            // Opens the coupon list only for logged-in users with coupons, once this screen's
            // pricing has chosen the coupon in use, passing its ID.
            case R.id.ll_check_coupon:
                if (mIsRegister && mSellInfoModel.getAvailableCouponSize() > 0 && mid != null) {
                    //查看优惠券，跳转界面
                    Intent intent1 = new Intent(this, ShoppingCartCouponActivity.class);
                    intent1.putExtra("fromCheckOut", true);
                    intent1.putExtra("couponid", mid);
                    // Started with request code 101. onActivityResult reacts to result code 101,
                    // not to the request code.
                    this.startActivityForResult(intent1, 101);
                }
                break;
            case R.id.bt_check_pay:
                // isclickable blocks a second submission while one is pending. A failure to save
                // the address or to place the order sets it back to true.
                if (isclickable) {
                    if (mIsRegister) {
                        String NowName = name.getText().toString();
                        String NowPhone = phone.getText().toString();
                        String NowAddr = addr.getText().toString();

                        // Fields are checked in order: name, phone, address, then a phone length
                        // of exactly 11 characters. The first failure shows a toast and stops.
                        if (TextUtils.isEmpty(NowName)) {
                            MToast.show(this, "请填写收货人姓名");
                            break;
                        }
                        if (TextUtils.isEmpty(NowPhone)) {
                            MToast.show(this, "您还没有填写收货人手机号");
                            break;
                        }
                        if (TextUtils.isEmpty(NowAddr)) {
                            MToast.show(this, "您还没有填写收货地址");
                            break;
                        }
                        if(!TextUtils.isEmpty(NowPhone)){
                            if (NowPhone.length() != 11) {
                                MToast.show(this, "请填入正确的手机号");
                                break;
                            }
                        }
                        // Payment is locked before any request starts.
                        isclickable = false;
                        if ("".equals(NowName) || NowName == null || "".equals(NowPhone) || NowPhone == null || "".equals(NowAddr) || NowAddr == null) {

                        } else {
                            // If any field differs from the loaded default address, a new address
                            // is saved first. The order then goes out from handleGetAddressEvent.
                            if (!NowName.equals(nameNet) || !NowPhone.equals(phoneNet) || !NowAddr.equals(addrNet)) {
                                mAddAddrModel.postNewAddress(mUid, mToken, NowName, NowPhone,"" , "" ,NowAddr);
                            } else {
                                mPostOrderModel.postOrder(mUid, mToken, mAddressModel.getDefaultID(), mSellInfoModel.getCurrentCouponID(), 1, ApplicationManager.uuid, mCheckOutModel.getChartItemList());
                            }
                        }
                    } else {
                        // Logged-out users only get a toast, and nothing is posted.
                        MToast.show(this, "您还没有填写收货地址");
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 101 is handled, whatever the request code. The chosen ID, or "0" when
        // absent, becomes mid at once. handleSellEvent reapplies it through fromuserselect when
        // the next sell response arrives.
        if (101 == resultCode) {
            fromuserselect = true;
            Bundle bundle = data.getExtras();
            couponid = bundle.getString("couponid", "0");
            mid = couponid;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
