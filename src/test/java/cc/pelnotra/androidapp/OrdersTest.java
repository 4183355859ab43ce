/*
 * Checks the app's order screens against the shop server replacement. Each test places orders
 * straight at the server with order(), then launches NavigationActivity and compares what the
 * order list, order detail, share popup and live map show with what the server reports. The
 * helpers data, me, orders, addAddress, text, next and launch come in through the static import of
 * CheckoutTest. orderList needs logIn to have run first, because it waits for the logged-in phone
 * to appear. Tests that shorten the server's order step with setOrderStepSeconds rely on the
 * @After method to put it back to 60 seconds.
 */
package cc.pelnotra.androidapp;

import static cc.pelnotra.androidapp.CheckoutTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cc.pelnotra.androidapp.activity.MapActivity;
import cc.pelnotra.androidapp.activity.OrderListFragment;
import cc.pelnotra.androidapp.beans.OrderInfo;
import cc.pelnotra.androidapp.customview.PullToRefreshListView;
import cc.pelnotra.androidapp.model.OrderDetailModel;
import cc.pelnotra.androidapp.model.OrderListModel;
import cc.pelnotra.androidapp.model.OrderLocModel;
import cc.pelnotra.baseframe.util.InProgress;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class OrdersTest extends ShopTestBase {

    @Before
    public void forgetScreens() {
        // Runs CheckoutTest's per-test reset through a fresh instance, so screens are forgotten
        // here exactly as they are there.
        new CheckoutTest().forgetScreens();
    }

    @After
    public void leave() {
        // Tests below set the step to 1 or 8 seconds; this restores 60 so a later test does not
        // inherit a fast order clock.
        server.setOrderStepSeconds(60);
    }

    /** Orders placed at the server, oldest first; each holds the given goods (id, count pairs). */
    static List<String> order(String phone, int orders, String coupon, Object... goods) throws Exception {
        // Uses the first address the server lists for the phone, so addAddress must come first;
        // with no address, getJSONObject(0) throws.
        String addr = data("qt=getaddr&" + me(phone)).getJSONArray("list").getJSONObject(0).getString("addrid");
        JSONArray lines = new JSONArray();
        // goods is read as (id, count) pairs, so an odd number of arguments throws on goods[i +
        // 1]; for example "10101", 2 gives one line with id 10101 and count 2.
        for (int i = 0; i < goods.length; i += 2) {
            lines.put(new JSONObject().put("id", goods[i]).put("count", goods[i + 1]).put("price", 1));
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < orders; i++) {
            // Joining the phone with System.nanoTime gives every order in the loop its own
            // commitid.
            JSONObject body = new JSONObject().put("addrid", addr).put("pay", 1).put("commitid", phone + "-" + System.nanoTime())
                    .put("goods", lines);
            if (coupon != null) {
                body.put("coupon", coupon);
            }
            // The order body is URL-encoded as UTF-8 into the data parameter, and the returned ids
            // are kept in placement order, so ids.get(0) is the oldest order.
            ids.add(data("qt=order&" + me(phone) + "&data=" + URLEncoder.encode(body.toString(), StandardCharsets.UTF_8)).getString("orderid"));
        }
        return ids;
    }

    /** The order list from the mine tab. */
    static ListView orderList(NavigationActivity app, String phone) {
        tap(app.findViewById(R.id.mine_layout));
        // Groups the phone as 3, 4 and the rest, the way the mine tab shows it; for example
        // "13706600011" becomes "137 0660 0011". The phone must have at least 7 characters.
        String shown = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
        waitFor("the logged-in view", () -> text(app, R.id.tv_user_avatar_text).equals(shown));
        tap(app.findViewById(R.id.ll_user_order_layout));
        // The assertions count rows on the inner ListView, not on the pull-to-refresh wrapper.
        ListView list = ((PullToRefreshListView) app.findViewById(R.id.lv_order_list)).getRefreshableView();
        waitFor("the first page", () -> list.getChildCount() > 0);
        return list;
    }

    /** A finger drag on the view, from one height to another. */
    static void drag(View view, float fromY, float toY) {
        // Every event shares one down time, so the view sees all of them as a single gesture.
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves, 16 ms apart, split the distance evenly; for example, from 100 to 700 each
        // move adds 60 px. The UP event comes at 180 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 180, MotionEvent.ACTION_UP, x, toY, 0));
        // Idling runs the work the gesture queued, such as a refresh request or layout, before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pullUpAtTheEnd(ListView list) {
        // Scrolling to the last row first means the upward drag below starts at the end of the
        // list; the drag goes from 80% of the wrapper's height to 300 px above that.
        list.setSelection(list.getCount() - 1);
        settle(100);
        View pull = (View) list.getParent();
        drag(pull, pull.getHeight() * 0.8f, pull.getHeight() * 0.8f - 300);
    }

    @Test
    public void orderListPagesAndOpensDetail() throws Exception {
        String phone = "13706600011";
        logIn(phone);
        addAddress(phone, "王芳", "桂园路1号");
        // One-second steps plus the 3.1-second sleep below are what the delivered status and the
        // "3秒" time cost on the first row depend on.
        server.setOrderStepSeconds(1);
        List<String> ids = order(phone, 12, null, "10101", 1, "10102", 1, "10103", 1, "10201", 1);
        Thread.sleep(3100);
        NavigationActivity app = launch(NavigationActivity.class, null);
        ListView list = orderList(app, phone);
        // The first page holds 10 of the 12 orders, newest first, so row 0 is ids.get(11).
        assertEquals(10, list.getCount());
        View first = list.getChildAt(0);
        assertEquals("订单号：" + ids.get(11), text(first, R.id.tv_order_list_id));
        assertEquals("已送达", text(first, R.id.tv_order_list_status));
        assertEquals("实付金额：￥27.0", text(first, R.id.tv_order_list_price));
        assertEquals("3秒", text(first, R.id.tv_order_list_timecost));
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_share).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_order_list_img3).getVisibility());
        assertTrue(text(first, R.id.tv_order_list_order_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        pullUpAtTheEnd(list);
        // The second page adds the remaining two, so the count reaches 12 and the last item is the
        // oldest order, ids.get(0).
        waitFor("the next page", () -> list.getCount() == 12);
        assertEquals(ids.get(0), ((OrderInfo) list.getAdapter().getItem(11)).getId());
        pullUpAtTheEnd(list);
        // Pulling up again once every order is loaded only shows the end-of-data toast.
        waitFor("the end of the list", () -> "没有更多的数据了".equals(toast()));

        // Scrolls back to the top so that getChildAt(0) is again the newest order's row.
        list.setSelection(0);
        settle(100);
        tap(list.getChildAt(0));
        Activity detail = next(app);
        assertEquals("我的订单", text(detail, R.id.back_title));
        assertEquals("订单号：" + ids.get(11), text(detail, R.id.tv_order_id));
    }

    @Test
    public void orderListWhoseFirstPageFailsStillLetsGo() throws Exception {
        String phone = "13706600015";
        logIn(phone);
        NavigationActivity app = launch(NavigationActivity.class, null);
        tap(app.findViewById(R.id.mine_layout));
        waitFor("the logged-in view", () -> text(app, R.id.tv_user_avatar_text).equals("137 0660 0015"));
        // While orderlist requests go to a closed port, the loading dialog must still close after
        // the failure.
        offline("orderlist", () -> {
            tap(app.findViewById(R.id.ll_user_order_layout));
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof InProgress);
            waitFor("the failed first page", () -> !loading.isShowing());
        });
        PullToRefreshListView pull = (PullToRefreshListView) app.findViewById(R.id.lv_order_list);
        // A pull-down after the failed first page is still handled: the refresh type becomes 1 and
        // the header's height returns to 0.
        drag(pull, 100, 700);
        assertEquals(1, pull.getRefreshType());
        assertEquals("the header folds away", 0, pull.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void orderDetailAndShare() throws Exception {
        String phone = "13706600012";
        logIn(phone);
        addAddress(phone, "王芳", "桂园路1号");
        String coupon = null;
        JSONArray coupons = data("qt=coupons&" + me(phone)).getJSONArray("coupons");
        // If several coupons are worth 5, the last one in the list is used; if none is, coupon
        // stays null and the order carries no coupon.
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getDouble("value") == 5) {
                coupon = coupons.getJSONObject(i).getString("id");
            }
        }
        server.setOrderStepSeconds(1);
        order(phone, 1, coupon, "10201", 4, "10101", 2);
        // With a single order, entry 0 of the server's list is that order; its encodeid is what
        // the share text ends with.
        String encodeid = orders(phone).getJSONObject(0).getString("encodeid");
        Thread.sleep(3100);
        NavigationActivity app = launch(NavigationActivity.class, null);
        tap(orderList(app, phone).getChildAt(0));
        Activity detail = next(app);
        waitFor("the order detail", () -> text(detail, R.id.tv_order_user_name).equals("王芳"));
        assertEquals(phone, text(detail, R.id.tv_order_user_phone));
        assertEquals("桂园路1号", text(detail, R.id.tv_order_addr_detail));
        assertEquals("已送达", text(detail, R.id.tv_order_detail_status));
        // The total 46.2 is the goods price 56.2 less the 5.0 off and the 5.0 coupon, with
        // shipping at 0.0.
        assertEquals("56.2", text(detail, R.id.tv_order_goods_price));
        assertEquals("-5.0", text(detail, R.id.tv_order_off_value));
        assertEquals("0.0", text(detail, R.id.tv_order_ship_value));
        assertEquals("-5.0", text(detail, R.id.tv_order_coupon_value));
        assertEquals("46.2", text(detail, R.id.tv_order_total_value));
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.ll_order_item_layout);
        assertEquals(2, rows.getChildCount());
        View apples = rows.getChildAt(0);
        assertEquals("红富苹果", text(apples, R.id.tv_order_item_name));
        assertEquals("4个装", text(apples, R.id.tv_order_item_spec));
        assertEquals("×4", text(apples, R.id.tv_order_item_count));
        assertEquals("51.2元", text(apples, R.id.tv_order_item_total));

        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_share).getVisibility());
        // the detail shares what it fetched itself, whatever became of the order list's fetch
        OrderListFragment.mGetShareContenOnline = false;
        tap(detail.findViewById(R.id.img_share));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(popup.getContentView().findViewById(R.id.ll_user_wechat));
        // The share goes out as a chooser intent, and the actual share intent is carried in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        JSONObject tpl = data("qt=ordersharetpl&" + me(phone));
        assertEquals(tpl.getString("title"), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Expected text: the template's content, a newline, then the template url with "?orderid="
        // and the order's encodeid.
        assertEquals(tpl.getString("content") + "\n" + tpl.getString("url") + "?orderid=" + encodeid,
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(tpl.getString("image"), share.getStringExtra(OnekeyShare.EXTRA_IMAGE_URL));
    }

    @Test
    public void liveMapFollowsTheSender() throws Exception {
        String phone = "13706600013";
        logIn(phone);
        addAddress(phone, "王芳", "桂园路1号");
        // With 8-second steps, the sleep below waits until 16.3 s after the order was placed, just
        // past two steps, when the order should show as on its way. Math.max keeps the sleep from
        // going negative if setup took longer than that.
        server.setOrderStepSeconds(8);
        long placed = System.currentTimeMillis();
        String id = order(phone, 1, null, "10101", 1).get(0);
        NavigationActivity app = launch(NavigationActivity.class, null);
        Thread.sleep(Math.max(0, placed + 16300 - System.currentTimeMillis()));
        tap(app.findViewById(R.id.mine_layout));
        // This list on the mine tab shows current orders; its row is the only way into the live
        // map here.
        ListView now = (ListView) app.findViewById(R.id.lv_user);
        waitFor("the order on its way", () -> now.getChildCount() == 1
                && now.getChildAt(0).findViewById(R.id.tv_sending_live_layout).getVisibility() == View.VISIBLE);
        tap(now.getChildAt(0));
        Activity detail = next(app);
        // Opened from this list, the detail's back title reads "返回", not "我的订单" as it does from
        // the order list.
        assertEquals("返回", text(detail, R.id.back_title));
        assertEquals("订单号：" + id, text(detail, R.id.tv_order_id));
        tap(detail.findViewById(R.id.back_title));
        back(detail, app, false);

        waitFor("the order on its way", () -> now.getChildCount() == 1);
        tap(now.getChildAt(0).findViewById(R.id.tv_sending_live));
        Activity map = next(app);
        assertTrue(map instanceof MapActivity);
        BaiduMap baidu = ((MapView) map.findViewById(R.id.mv_baidu_map)).getMap();
        // Overlay 0 is the receiver's marker and overlay 1 the sender's.
        waitFor("the markers", () -> baidu.getOverlays().size() == 2);
        JSONObject loc = data("qt=orderloc&" + me(phone) + "&orderid=" + id);
        LatLng receiver = ((MarkerOptions) baidu.getOverlays().get(0)).getPosition();
        LatLng sender = ((MarkerOptions) baidu.getOverlays().get(1)).getPosition();
        assertEquals(loc.getJSONObject("receiver").getDouble("lat"), receiver.latitude, 0);
        assertEquals(loc.getJSONObject("receiver").getDouble("lon"), receiver.longitude, 0);
        // The sender lies south of the receiver, so the first fit's southwest bound takes the
        // sender's latitude.
        assertTrue(sender.latitude < receiver.latitude);
        MapStatusUpdate firstFit = baidu.getMapStatus();
        assertEquals(sender.latitude, firstFit.getBounds().southwest.latitude, 0);

        waitFor("the sender moving", () -> ((MarkerOptions) baidu.getOverlays().get(1)).getPosition().latitude != sender.latitude);
        MapStatusUpdate secondFit = baidu.getMapStatus();
        // Once the sender moves, the map is fitted again and its status changes.
        assertNotEquals(firstFit, secondFit);
        Object secondMarker = baidu.getOverlays().get(0);
        // The third poll redraws the markers but leaves the very same status object in place, so
        // this poll sets no new fit.
        waitFor("a third poll", () -> baidu.getOverlays().get(0) != secondMarker);
        assertSame(secondFit, baidu.getMapStatus());

        // After the map is paused, the count of orderloc requests must stay the same over 2.5 s,
        // meaning polling has stopped.
        CheckoutTest.pause(map);
        int paused = polls();
        settle(2500);
        assertEquals(paused, polls());
    }

    @Test
    public void orderModelsReadTheServer() throws Exception {
        String phone = "13706600014";
        logIn(phone);
        addAddress(phone, "王芳", "桂园路1号");
        // Takes the second coupon the server lists.
        String coupon = data("qt=coupons&" + me(phone)).getJSONArray("coupons").getJSONObject(1).getString("id");
        List<String> ids = order(phone, 3, null, "10101", 2);
        ids.add(order(phone, 1, coupon, "10201", 4, "10102", 1).get(0));
        launch(NavigationActivity.class, null);
        String token = SharePreferenceTools.getString("preference_token");
        OrderListModel list = new OrderListModel(ApplicationManager.getContext());
        // Asking for 2 orders after the newest id returns the server's second entry first, the
        // order just older than the newest.
        list.update("1", phone, token, ids.get(3), 2);
        waitFor("the order list", () -> list.getOrderInfoList().size() == 2);
        JSONObject second = orders(phone).getJSONObject(1);
        OrderInfo read = list.getOrderInfoList().get(0);
        assertEquals(second.getString("orderid"), read.getId());
        assertEquals(1, read.getStatus());
        assertEquals(second.getString("ordertime"), read.getOrderTime());
        assertEquals(second.getDouble("cost"), read.getCost(), 0.001);
        assertEquals(second.getString("encodeid"), read.getEncodeid());
        assertEquals(2, read.getItemList().get(0).getCount());

        OrderDetailModel detail = new OrderDetailModel(ApplicationManager.getContext());
        detail.update(ids.get(3), phone, token);
        waitFor("the order detail", () -> detail.getGoodsList().size() == 2);
        JSONObject newest = orders(phone).getJSONObject(0);
        assertEquals(newest.getDouble("cost"), detail.getTotalCost(), 0.001);
        assertEquals(55.0, detail.getGoodPrice(), 0.001);
        assertEquals(5, detail.getCouponAmount(), 0);
        assertEquals(-5, detail.getDiscount(), 0);
        assertEquals("4个装", detail.getGoodsList().get(0).getSpec());

        OrderLocModel loc = new OrderLocModel(ApplicationManager.getContext());
        // Reads the location of the oldest order and compares it with the server's own orderloc
        // reply.
        loc.update(phone, token, ids.get(0));
        waitFor("the order location", () -> loc.getSender() != null);
        JSONObject where = data("qt=orderloc&" + me(phone) + "&orderid=" + ids.get(0));
        assertEquals(where.getJSONObject("sender").getDouble("lat"), loc.getSender().latitude, 0);
        assertEquals(where.getJSONObject("sender").getDouble("lon"), loc.getSender().longitude, 0);
        assertEquals(where.getJSONObject("time").getInt("expect"), loc.getExpectTime());
    }

    /**
     * Counts log lines under the "pelnotra" tag that mention qt=orderloc; the difference between
     * two calls is the number of polls made in between.
     */
    static int polls() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("pelnotra")) {
            count += item.msg.contains("qt=orderloc") ? 1 : 0;
        }
        return count;
    }
}
