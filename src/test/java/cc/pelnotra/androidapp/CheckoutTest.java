/*
 * Drives the shop's checkout flow end to end under Robolectric. Tests launch real screens, tap
 * views, read TextViews and toasts, and check each outcome both on screen and by querying the test
 * server through data(). The static helpers keep a map from each launched activity to its
 * controller. next() uses it to pause the caller and start whatever that caller launched, and
 * back() uses it to finish a child, hand its result to the parent and resume the parent. shop()
 * and pay() walk from the home tab through the cart to checkout, and checkoutWithAddress() logs in
 * and saves an address before that. Several tests log in twice and put the first token back, which
 * leaves the app with a token the server refuses.
 */
package cc.pelnotra.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cc.pelnotra.androidapp.activity.CheckoutActivity;
import cc.pelnotra.androidapp.activity.FillAddressActivity;
import cc.pelnotra.androidapp.activity.MapActivity;
import cc.pelnotra.androidapp.activity.OrderDetailActivity;
import cc.pelnotra.androidapp.activity.WebActivity;
import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.beans.Coupon;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.androidapp.model.PostOrderModel;
import cc.pelnotra.androidapp.model.SellInfoModel;
import cc.pelnotra.androidapp.model.SingletonModel;
import cc.pelnotra.androidapp.sqlite.DBManager;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends ShopTestBase {

    /**
     * Static so the static helpers can reach it, and keyed by activity instance. A screen looked
     * up here must therefore have come from launch(). Entries leave the map only through back()
     * and the reset before each test.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();

    @Before
    public void forgetScreens() {
        // Without this reset, controllers of the previous test's activities would stay in the
        // static map.
        SCREENS.clear();
    }

    /**
     * setup() takes the screen through create, start and resume. The controller is recorded so
     * that next(), back() and pause() can drive it later, and settle(50) runs before the activity
     * is handed back.
     */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        SCREENS.put(screen.get(), screen);
        settle(50);
        return screen.get();
    }

    /** The screen `from` has just started, with `from` paused under it. */
    static Activity next(Activity from) {
        // Robolectric records started intents instead of running them, so this takes the next
        // recorded start, which names the screen to build.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // A finishing screen, or one not launched through launch(), is not paused, so only
        // controllers kept in SCREENS are driven here.
        if (SCREENS.containsKey(from) && !from.isFinishing()) {
            SCREENS.get(from).pause();
        }
        try {
            // The intent must be explicit, because the class is loaded from its component name.
            // The same intent is passed on, so its extras reach the new screen.
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** `child` has closed: `parent` gets its result (when it asked for one) and comes back. */
    static void back(Activity child, Activity parent, boolean forResult) {
        // The child must already have called finish(). Its controller is then removed from the map
        // and taken through pause, stop and destroy; a child missing from the map would make
        // remove() return null.
        assertTrue(child.isFinishing());
        SCREENS.remove(child).pause().stop().destroy();
        if (forResult) {
            // The child's own intent stands as the request, so the parent's onActivityResult sees
            // the code and data the child set with setResult().
            shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                    shadowOf(child).getResultIntent());
        }
        // The parent resumes only after the result is delivered, matching Android's order of
        // onActivityResult before onResume.
        SCREENS.get(parent).resume();
        settle(50);
    }

    /**
     * Only pauses the screen; the caller resumes it through SCREENS, as the failed-order test
     * does.
     */
    static void pause(Activity screen) {
        SCREENS.get(screen).pause();
    }

    /** The app from its launcher, with `taps` taps on + of the first row of the home tab. */
    static NavigationActivity shop(int taps) {
        NavigationActivity app = launch(NavigationActivity.class, null);
        GridView items = (GridView) app.findViewById(R.id.type_content);
        // The grid gets rows only after the home data loads, so taps must wait for the first
        // child.
        waitFor("the home tab", () -> items.getChildCount() > 0);
        for (int t = 0; t < taps; t++) {
            // Each tap adds one more unit of the first row's item to the cart.
            tap(items.getChildAt(0).findViewById(R.id.iv_item_add));
        }
        // Expects the badge to show exactly `taps`, so the cart must start empty.
        waitFor("the cart badge", () -> text(app, R.id.tv_chart_count).equals(Integer.toString(taps)));
        return app;
    }

    /** Cart button, then pay. */
    static Activity pay(NavigationActivity app) {
        tap(app.findViewById(R.id.navigation_img_shoppingcart));
        Activity cart = next(app);
        tap(cart.findViewById(R.id.bt_shoppingcarts_check_pay));
        // When no user is logged in, the screen started here is the address binding screen rather
        // than checkout, as bindAddressLogsInAndOpensCheckout shows.
        return next(cart);
    }

    static String text(Activity a, int id) {
        // Searches the whole window, so views inside fragments are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // The cast needs the id to name a TextView or a subclass such as EditText or Button.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The toast is read straight after the tap, so this only works for toasts shown synchronously,
     * such as validation messages.
     */
    static String tapToast(Activity a, int id) {
        tap(a.findViewById(id));
        return toast();
    }

    static boolean ordered() {
        // True only when the latest toast is the order success message.
        return "下单成功，即刻送达".equals(toast());
    }

    /**
     * Sets the text directly, without key events; text watchers still fire.
     */
    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static JSONObject data(String query) throws Exception {
        // Fails the test, printing the whole reply, unless the server answered result 200, then
        // returns only the data object.
        JSONObject reply = ask(query);
        assertEquals(reply.toString(), 200, reply.getInt("result"));
        return reply.getJSONObject("data");
    }

    /** Cart rows from (id, count, price) triples. */
    static ArrayList<ChartItem> goods(Object... lines) {
        // Reads the arguments three at a time: goods("10201", 3, 12.8, "10101", 5, 2.5) gives two
        // rows, 3 of 10201 at 12.8 and 5 of 10101 at 2.5. Counts must be Integer, while prices may
        // be any Number. A trailing partial triple throws ArrayIndexOutOfBoundsException.
        ArrayList<ChartItem> goods = new ArrayList<>();
        for (int i = 0; i < lines.length; i += 3) {
            ChartItem item = new ChartItem();
            item.setIid((String) lines[i]);
            item.setCount((Integer) lines[i + 1]);
            item.setPrice(((Number) lines[i + 2]).floatValue());
            goods.add(item);
        }
        return goods;
    }

    static String me(String phone) {
        // Builds the authentication part of a query from the token saved by the last login, always
        // for region 1.
        return "uid=" + phone + "&tkn=" + SharePreferenceTools.getString("preference_token") + "&rgn=1";
    }

    static void addAddress(String phone, String name, String addr) throws Exception {
        // The address travels as URL-encoded JSON in the data parameter, so non-ASCII names and
        // addresses survive the query string.
        String json = new JSONObject().put("phone", phone).put("name", name).put("addr", addr).put("rgn", "1").toString();
        data("qt=addaddr&" + me(phone) + "&data=" + URLEncoder.encode(json, StandardCharsets.UTF_8));
    }

    static JSONArray addresses(String phone) throws Exception {
        return data("qt=getaddr&" + me(phone)).getJSONArray("list");
    }

    static JSONArray orders(String phone) throws Exception {
        // Asks for at most 20 orders, starting at offset 0.
        return data("qt=orderlist&" + me(phone) + "&from=0&count=20").getJSONArray("orders");
    }

    static Activity checkoutWithAddress(String phone, int taps) throws Exception {
        // Saves an address on the server before shopping, so checkout loads it as the default
        // instead of sending the user to the binding screen.
        logIn(phone);
        addAddress(phone, "王芳", "桂园路1号");
        Activity check = pay(shop(taps));
        // The name field fills once the address reply arrives; later reads of the phone and
        // address fields rely on this wait.
        waitFor("the default address", () -> text(check, R.id.edt_check_user_name).equals("王芳"));
        return check;
    }

    @Test
    public void checkoutPlacesTheOrder() throws Exception {
        // Twenty taps make a 50.0 cart. Taking off the 5.0 event discount and the 5.0 coupon
        // leaves 40.0 to pay, with free shipping above 30.
        Activity check = checkoutWithAddress("13706600001", 20);
        waitFor("the coupon", () -> text(check, R.id.tv_check_coupon_other).equals("-5.0元"));
        // The coupon line is drawn in red once a coupon applies.
        assertEquals(Color.parseColor("#e60012"), ((TextView) check.findViewById(R.id.tv_check_coupon_other)).getCurrentTextColor());
        assertEquals("50.0", text(check, R.id.tv_check_goods_price));
        assertEquals("-5.0", text(check, R.id.tv_check_off_value));
        assertEquals("(满50元立减5元)", text(check, R.id.tv_check_event_des));
        assertEquals("0.0", text(check, R.id.tv_check_ship_value));
        assertEquals("(满30元免运费)", text(check, R.id.tv_check_ship_des));
        assertEquals("40.0", text(check, R.id.tv_check_payment_price));
        assertEquals("13706600001", text(check, R.id.edt_check_user_phone));
        assertEquals("桂园路1号", text(check, R.id.edt_check_addr_detail));

        tap(check.findViewById(R.id.bt_check_pay));
        waitFor("the order", CheckoutTest::ordered);
        // A successful order finishes both checkout and the cart screen, and empties the local
        // cart table.
        assertTrue(check.isFinishing());
        assertTrue(ShoppingCartActivity.context.isFinishing());
        assertTrue(DBManager.getInstance().getAllItemInChart().isEmpty());
        // Checkout starts the order detail as it closes, and the detail's order number must match
        // the server's order.
        Activity detail = next(check);
        // Index 0 is this order because the phone is used only by this test.
        String id = orders("13706600001").getJSONObject(0).getString("orderid");
        assertEquals("订单号：" + id, text(detail, R.id.tv_order_id));
        waitFor("the order detail", () -> text(detail, R.id.tv_order_total_value).equals("40.0"));
        assertEquals("返回", text(detail, R.id.back_title));
    }

    @Test
    public void checkoutChecksTheForm() throws Exception {
        // Checks run in order: name, empty phone, address, then phone format. Each toast appears
        // only once the fields checked before it are filled.
        Activity check = checkoutWithAddress("13706600002", 1);
        type(check, R.id.edt_check_user_name, "");
        assertEquals("请填写收货人姓名", tapToast(check, R.id.bt_check_pay));
        type(check, R.id.edt_check_user_name, "王芳");
        type(check, R.id.edt_check_user_phone, "");
        assertEquals("您还没有填写收货人手机号", tapToast(check, R.id.bt_check_pay));
        // Ten digits passes the empty check but is refused later by the format check.
        type(check, R.id.edt_check_user_phone, "1370660000");
        type(check, R.id.edt_check_addr_detail, "");
        assertEquals("您还没有填写收货地址", tapToast(check, R.id.bt_check_pay));
        type(check, R.id.edt_check_addr_detail, "桂园路1号");
        assertEquals("请填入正确的手机号", tapToast(check, R.id.bt_check_pay));

        type(check, R.id.edt_check_user_phone, "13706600002");
        tap(check.findViewById(R.id.bt_check_pay));
        type(check, R.id.edt_check_user_name, "李雷");
        tap(check.findViewById(R.id.bt_check_pay));
        waitFor("the order", CheckoutTest::ordered);
        settle(300);
        // One address and one order after both taps: paying again with a changed name neither
        // keeps a second address nor places a second order.
        assertEquals(1, addresses("13706600002").length());
        assertEquals(1, orders("13706600002").length());
    }

    @Test
    public void aFailedSaveOrOrderLetsPayAgainAndOrdersNothingUnasked() throws Exception {
        String phone = "13706600011";
        logIn(phone);
        addAddress(phone, "王芳", "桂园路1号");
        NavigationActivity app = shop(1);
        // Adds an item with id 99999 straight to the local database, next to the one from the home
        // tab; the order holding it is refused, as the toast below shows.
        DBManager.getInstance().addItem(goods("99999", 1, 1).get(0));
        Activity check = pay(app);
        waitFor("the default address", () -> text(check, R.id.edt_check_user_name).equals("王芳"));
        type(check, R.id.edt_check_user_name, "李雷");
        tap(check.findViewById(R.id.bt_check_pay));
        waitFor("the refused order", () -> "订单提交失败".equals(toast()));
        ShadowToast.reset();
        // Pausing and resuming after a failure must not resend the order; no toast appears within
        // settle(1000).
        pause(check);
        SCREENS.get(check).resume();
        settle(1000);
        assertNull("an order placed on return", toast());

        // Logging in again gives the server a new token, and restoring the old one leaves the app
        // with a token the server refuses.
        String stale = SharePreferenceTools.getString("preference_token");
        logIn(phone);
        SharePreferenceTools.putString("preference_token", stale);
        // A new receiver name makes checkout save an address, and that request fails with the busy
        // message.
        type(check, R.id.edt_check_user_name, "韩梅");
        tap(check.findViewById(R.id.bt_check_pay));
        waitFor("the refused address", () -> "服务器繁忙，请稍后再试".equals(toast()));
        ShadowToast.reset();
        // The same failure on a second tap shows that paying is possible again after a failed
        // save.
        tap(check.findViewById(R.id.bt_check_pay));
        waitFor("a second try", () -> "服务器繁忙，请稍后再试".equals(toast()));
    }

    @Test
    public void firstAddressIsSavedBeforeTheOrder() throws Exception {
        logIn("13706600003");
        // Two taps with no saved address: the total settles at 7.0 while the receiver fields stay
        // empty.
        Activity check = pay(shop(2));
        waitFor("the prices", () -> text(check, R.id.tv_check_payment_price).equals("7.0"));
        settle(300);
        assertEquals("", text(check, R.id.edt_check_user_name));
        type(check, R.id.edt_check_user_name, "韩梅");
        type(check, R.id.edt_check_user_phone, "13706600099");
        type(check, R.id.edt_check_addr_detail, "桂园路9号");
        // With no saved address, paying saves the typed one first, and it becomes the default.
        tap(check.findViewById(R.id.bt_check_pay));
        waitFor("the order", CheckoutTest::ordered);
        JSONObject saved = addresses("13706600003").getJSONObject(0);
        assertEquals(1, saved.getInt("default"));
        Activity detail = next(check);
        // The detail shows the typed receiver, not the logged-in phone.
        waitFor("the order detail", () -> text(detail, R.id.tv_order_user_name).equals("韩梅"));
        assertEquals("13706600099", text(detail, R.id.tv_order_user_phone));
        assertEquals("桂园路9号", text(detail, R.id.tv_order_addr_detail));
    }

    @Test
    public void screensWithTheirOwnTopBarHaveNoTitleBar() {
        // One intent carries the url, From and id extras and is shared by every listed screen.
        Intent intent = new Intent().putExtra("url", server.baseUrl()).putExtra("From", "checkout").putExtra("id", "1");
        for (Class<? extends Activity> screen : List.of(CheckoutActivity.class, OrderDetailActivity.class,
                FillAddressActivity.class, MapActivity.class, WebActivity.class)) {
            // Each listed screen draws its own top bar, so its window must have no action bar.
            assertNull(screen.getSimpleName(), Robolectric.buildActivity(screen, intent).setup().get().getActionBar());
        }
        // FeekbackActivity is the contrast case and keeps its action bar.
        assertNotNull(Robolectric.buildActivity(FeekbackActivity.class).setup().get().getActionBar());
    }

    @Test
    public void pickAnotherCoupon() throws Exception {
        Activity check = checkoutWithAddress("13706600004", 20);
        waitFor("the coupon", () -> text(check, R.id.tv_check_coupon_other).equals("-5.0元"));
        tap(check.findViewById(R.id.ll_check_coupon));
        Activity pick = next(check);
        ListView list = (ListView) pick.findViewById(R.id.lv_coupon_list);
        // Two coupons are offered to this account. The preselected 5 coupon is drawn with
        // coupon_press and the other with coupon_normal.
        waitFor("the coupon rows", () -> list.getChildCount() == 2);
        int three = -1;
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            String value = text(row, R.id.tv_coupon_price_text);
            int background = shadowOf(row.findViewById(R.id.button1).getBackground()).getCreatedFromResId();
            assertEquals(value.equals("5") ? R.drawable.coupon_press : R.drawable.coupon_normal, background);
            // Notes which row holds the 3 coupon, since rows are not assumed to be in a fixed
            // order.
            three = value.equals("3") ? i : three;
        }
        // Clicking a row and then the back title finishes the picker with result code 101.
        shadowOf(list).performItemClick(three);
        tap(pick.findViewById(R.id.back_title));
        assertEquals(101, shadowOf(pick).getResultCode());
        back(pick, check, true);
        // After the result: 50.0 minus the 5.0 event minus the 3.0 coupon gives 42.0 to pay.
        waitFor("the picked coupon", () -> text(check, R.id.tv_check_coupon_other).equals("-3.0元"));
        assertEquals("42.0", text(check, R.id.tv_check_payment_price));

        // opened again, the coupon screen ticks the coupon in use and leaving it keeps that one
        tap(check.findViewById(R.id.ll_check_coupon));
        Activity again = next(check);
        ListView rows = (ListView) again.findViewById(R.id.lv_coupon_list);
        waitFor("the coupon rows", () -> rows.getChildCount() == 2);
        assertEquals(R.drawable.coupon_press, shadowOf(rows.getChildAt(three).findViewById(R.id.button1).getBackground()).getCreatedFromResId());
        tap(again.findViewById(R.id.back_title));
        back(again, check, true);
        settle(1000);
        assertEquals("-3.0元", text(check, R.id.tv_check_coupon_other));
        assertEquals("42.0", text(check, R.id.tv_check_payment_price));

        tap(check.findViewById(R.id.bt_check_pay));
        waitFor("the order", CheckoutTest::ordered);
        Activity detail = next(check);
        waitFor("the order detail", () -> text(detail, R.id.tv_order_coupon_value).equals("-3.0"));
        // After the order, the server lists the 3 coupon with status 0 and every other coupon with
        // status 1.
        JSONArray coupons = data("qt=coupons&" + me("13706600004")).getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            double value = coupons.getJSONObject(i).getDouble("value");
            assertEquals("coupon " + value, value == 3 ? 0 : 1, coupons.getJSONObject(i).getInt("status"));
        }
    }

    @Test
    public void couponRowWaitsForThisScreensPricing() throws Exception {
        Activity check = checkoutWithAddress("13706600010", 20);
        waitFor("the coupon", () -> text(check, R.id.tv_check_coupon_other).equals("-5.0元"));
        // Leaves the first checkout, then removes the active network so the new checkout cannot
        // load pricing of its own.
        check.onBackPressed();
        shadowOf((ConnectivityManager) check.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity again = launch(CheckoutActivity.class, null);
        tap(again.findViewById(R.id.ll_check_coupon));
        // Until this screen has its pricing, tapping the coupon row starts no picker.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void bindAddressLogsInAndOpensCheckout() throws Exception {
        // No login, so pay() lands on the binding screen.
        Activity bind = pay(shop(1));
        // Validation order here: name, 11-digit phone, address, then code length.
        assertEquals("请填写收货人姓名", tapToast(bind, R.id.btn_bangding));
        type(bind, R.id.fill_addr_name, "赵四");
        type(bind, R.id.edt_moblie, "1370660000");
        assertEquals("请输入11位手机号", tapToast(bind, R.id.btn_bangding));
        type(bind, R.id.edt_moblie, "13706600005");
        assertEquals("请填写收货地址", tapToast(bind, R.id.btn_bangding));
        type(bind, R.id.edt_location, "桂园路5号");
        type(bind, R.id.edt_verifycode, "12");
        assertEquals("亲！您的验证码少了几位哦！", tapToast(bind, R.id.btn_bangding));

        tap(bind.findViewById(R.id.btn_verifycode));
        // After a code request, the button text turns into a countdown ending in 秒.
        waitFor("the code", () -> text(bind, R.id.btn_verifycode).endsWith("秒"));
        // The test server gives back the code it issued for this phone.
        type(bind, R.id.edt_verifycode, server.lastCode("13706600005"));
        tap(bind.findViewById(R.id.btn_bangding));
        waitFor("the bound address", bind::isFinishing);
        // Binding stores the phone as the logged-in uid.
        assertEquals("13706600005", SharePreferenceTools.getString("preference_uid"));
        // The binding screen finishes and starts checkout, which shows the bound address.
        Activity check = next(bind);
        waitFor("the address", () -> text(check, R.id.edt_check_user_name).equals("赵四"));
        assertEquals("13706600005", text(check, R.id.edt_check_user_phone));
        assertEquals("桂园路5号", text(check, R.id.edt_check_addr_detail));
    }

    @Test
    public void fillAddressFromCheckout() throws Exception {
        Activity check = checkoutWithAddress("13706600006", 1);
        // With a saved address, the delivery block is visible and opens the fill screen prefilled.
        assertEquals(View.VISIBLE, check.findViewById(R.id.ll_check_deliver_info).getVisibility());
        tap(check.findViewById(R.id.ll_check_deliver_info));
        Activity fill = next(check);
        assertEquals("云溪市", text(fill, R.id.fill_addr_city));
        assertEquals("桂园", text(fill, R.id.fill_addr_area));
        assertEquals("王芳", text(fill, R.id.fill_addr_name));
        assertEquals("13706600006", text(fill, R.id.fill_addr_phone));
        assertEquals("桂园路1号", text(fill, R.id.fill_addr_detail));
        // Saving without changes returns result code 1.
        tap(fill.findViewById(R.id.tv_topbar_right_save));
        assertEquals(1, shadowOf(fill).getResultCode());
        back(fill, check, true);

        tap(check.findViewById(R.id.ll_check_deliver_info));
        Activity edit = next(check);
        type(edit, R.id.fill_addr_detail, "桂园路2号");
        // Saving an edit returns code 0, with the new detail in the addr extra, and checkout then
        // shows it.
        tap(edit.findViewById(R.id.tv_topbar_right_save));
        waitFor("the saved address", edit::isFinishing);
        assertEquals(0, shadowOf(edit).getResultCode());
        assertEquals("桂园路2号", shadowOf(edit).getResultIntent().getStringExtra("addr"));
        back(edit, check, true);
        waitFor("the new address", () -> text(check, R.id.edt_check_addr_detail).equals("桂园路2号"));
        // The edit is kept as a second address rather than replacing the first.
        assertEquals(2, addresses("13706600006").length());
        assertFalse(check.isFinishing());
    }

    @Test
    public void expiredLoginAsksForACodeToFillTheAddress() throws Exception {
        String phone = "13706600007";
        logIn(phone);
        addAddress(phone, "王芳", "桂园路1号");
        // Same stale token setup as above, but done before the app starts.
        String stale = SharePreferenceTools.getString("preference_token");
        logIn(phone);
        SharePreferenceTools.putString("preference_token", stale);
        Activity check = pay(shop(1));
        // Checkout drops the stored uid once the server refuses the token.
        waitFor("the dropped login", () -> !SharePreferenceTools.isContains("preference_uid"));
        tap(check.findViewById(R.id.ll_check_fill_addr));
        Activity fill = next(check);
        // Without a login, the fill screen shows the block for fetching a code.
        assertEquals(View.VISIBLE, fill.findViewById(R.id.ll_fill_addr_fetch_layout).getVisibility());
        type(fill, R.id.fill_addr_name, "李雷");
        type(fill, R.id.fill_addr_phone, phone);
        type(fill, R.id.fill_addr_detail, "桂园路7号");
        // Saving with no code is stopped by the code length check.
        assertEquals("亲！您的验证码少了几位哦！", tapToast(fill, R.id.tv_topbar_right_save));
        tap(fill.findViewById(R.id.fill_addr_fetch_code_submit_btn));
        waitFor("the code", () -> text(fill, R.id.fill_addr_fetch_code_submit_btn).endsWith("秒"));
        type(fill, R.id.fill_addr_fetch_editor, server.lastCode(phone));
        tap(fill.findViewById(R.id.tv_topbar_right_save));
        waitFor("the saved address", fill::isFinishing);
        assertEquals(0, shadowOf(fill).getResultCode());
        // The new address is second in the server list, after the one added before the token went
        // stale.
        assertEquals("李雷", addresses(phone).getJSONObject(1).getString("name"));
    }

    /**
     * Replaces the coupons in the shared SellInfoModel with (value, due date) pairs, then posts
     * the update event the checkout screen handles. Ids are "c" plus the pair's first index, so
     * pairs become c0, c2, c4. Callers read the screen right after, relying on EventBus delivering
     * the event on the posting thread.
     */
    private static void offer(Object... coupons) {
        SellInfoModel sell = (SellInfoModel) SingletonModel.getInstance(SellInfoModel.class);
        sell.resetCouponList(1);
        for (int i = 0; i < coupons.length; i += 2) {
            Coupon coupon = new Coupon();
            coupon.setId("c" + i);
            coupon.setValue(((Number) coupons[i]).floatValue());
            coupon.setDue((String) coupons[i + 1]);
            sell.addCoupon(coupon.getId(), coupon);
        }
        ModelUpdateEvent replied = new ModelUpdateEvent();
        replied.currentMode = 8;
        replied.status = 3;
        EventBus.getDefault().post(replied);
    }

    @Test
    public void checkoutChoosesTheBiggestCouponThenTheEarliest() throws Exception {
        Activity check = checkoutWithAddress("13706600008", 20);
        waitFor("the coupon", () -> text(check, R.id.tv_check_coupon_other).equals("-5.0元"));
        // Two 5 coupons and a 3: the larger value wins, and of the two 5s the earlier due date, so
        // c2 (due 2030-04-01) is chosen.
        offer(5, "2030-05-01", 5, "2030-04-01", 3, "2029-01-01");
        assertEquals("-5.0元", text(check, R.id.tv_check_coupon_other));
        assertEquals("c2", ((SellInfoModel) SingletonModel.getInstance(SellInfoModel.class)).getCurrentCouponID());
        // The 12 coupon beats the 3: 50.0 - 5.0 - 12.0 = 33.0.
        offer(3, "2029-01-01", 12, "2031-01-01");
        assertEquals("-12.0元", text(check, R.id.tv_check_coupon_other));
        assertEquals("33.0", text(check, R.id.tv_check_payment_price));
        // A 60 coupon exceeds the remaining 45.0, and the total stops at 0.0 rather than going
        // below.
        offer(60, "2031-01-01");
        assertEquals("0.0", text(check, R.id.tv_check_payment_price));
    }

    @Test
    public void sellInfoAndOrderBodiesCarryEveryGood() throws Exception {
        String phone = "13706600009";
        logIn(phone);
        addAddress(phone, "王芳", "桂园路1号");
        launch(NavigationActivity.class, null);
        String token = SharePreferenceTools.getString("preference_token");
        SellInfoModel sell = (SellInfoModel) SingletonModel.getInstance(SellInfoModel.class);
        // Before any update, the discount is 0.
        assertEquals(0, sell.getCurrentDiscount(), 0);
        // 3 × 12.8 + 5 × 2.5 = 50.9, which reaches the 50 threshold of the -5 event and the free
        // shipping tier.
        sell.update("1", phone, token, goods("10201", 3, 12.8, "10101", 5, 2.5));
        // update() answers asynchronously; the shipment description is set once the reply is
        // parsed.
        waitFor("the sell info", () -> sell.getShipmentDesc() != null);
        assertEquals(-5, sell.getEventValue(), 0);
        assertEquals("满50元立减5元", sell.getEventDesc());
        assertEquals(0, sell.getShipmentValue(), 0);
        assertEquals(2, sell.getAvailableCouponSize());
        // "none" selects no coupon, so the discount drops to 0.
        sell.setCurrentCoupon("none");
        assertEquals(0, sell.getCurrentDiscount(), 0);
        String noMinimum = null;
        for (Coupon coupon : sell.getCouponList()) {
            // Selecting each coupon makes its value the current discount; the id of the 3 coupon
            // is kept for the order below.
            sell.setCurrentCoupon(coupon.getId());
            assertEquals(coupon.getValue(), sell.getCurrentDiscount(), 0);
            noMinimum = coupon.getValue() == 3 ? coupon.getId() : noMinimum;
        }
        // A reply whose result is not 200 is reported as false.
        assertFalse(JsonParser.parseSellInfoResponse(new JSONObject("{\"result\":403,\"data\":{}}"), sell));
        // A reply holding only a ship block changes shipping to 5 and leaves the event value and
        // the coupon count as they were.
        assertTrue(JsonParser.parseSellInfoResponse(new JSONObject("{\"result\":200,\"timestamp\":1,\"data\":{\"ship\":{\"desc\":\"d\",\"value\":5}}}"), sell));
        assertEquals(5, sell.getShipmentValue(), 0);
        assertEquals(-5, sell.getEventValue(), 0);
        assertEquals(2, sell.getCouponCount());

        String addr = addresses(phone).getJSONObject(0).getString("addrid");
        // Two goods at price 1, 5.0 in all, sent the same way twice.
        ArrayList<ChartItem> goods = goods("10102", 2, 1, "10103", 3, 1);
        PostOrderModel withCoupon = new PostOrderModel(ApplicationManager.getContext());
        // One order carries the 3 coupon's id and the other an empty coupon id.
        withCoupon.postOrder(phone, token, addr, noMinimum, 1, "a", goods);
        PostOrderModel without = new PostOrderModel(ApplicationManager.getContext());
        without.postOrder(phone, token, addr, "", 1, "b", goods);
        // postOrder answers asynchronously; each model gets its order id when the server replies.
        waitFor("the orders", () -> withCoupon.getOrderID() != null && without.getOrderID() != null);
        JSONObject info = data("qt=orderinfo&" + me(phone) + "&orderid=" + withCoupon.getOrderID());
        assertEquals(3, info.getJSONObject("coupon").getDouble("value"), 0);
        // Goods come back in the posted order, with their counts.
        assertEquals("西红柿", info.getJSONArray("goods").getJSONObject(0).getString("name"));
        assertEquals(2, info.getJSONArray("goods").getJSONObject(0).getInt("count"));
        assertEquals(3, info.getJSONArray("goods").getJSONObject(1).getInt("count"));
        // An empty coupon id yields an order with no coupon field.
        assertFalse(data("qt=orderinfo&" + me(phone) + "&orderid=" + without.getOrderID()).has("coupon"));
    }
}
