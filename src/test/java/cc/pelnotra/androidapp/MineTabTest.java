/*
 * Drives NavigationActivity's mine tab under Robolectric against the test server, covering: login
 * by phone and code, the list of orders on their way, coupons, sharing, the qrcode and terms
 * pages, the contact call and events. The static helpers here are shared with other tests: top,
 * text, waitForName, mineTab, typeAndVerify, order, pull, page and errors. top returns the last
 * visible view with an id, so a screen laid over the tab is found before the views it covers.
 * Tests log in either at the server through logIn or through the UI with typeAndVerify, then tap
 * views and wait on toasts, names, list counts or started intents. Order stages are timed by
 * server.setOrderStepSeconds, and every test that shortens it sets 60 again in a finally block.
 */
package cc.pelnotra.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.pelnotra.androidapp.activity.MapActivity;
import cc.pelnotra.androidapp.activity.WebActivity;
import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.beans.Coupon;
import cc.pelnotra.androidapp.beans.OrderInfo;
import cc.pelnotra.androidapp.customview.CouponLayout;
import cc.pelnotra.androidapp.customview.UserOrderListAdapter;
import cc.pelnotra.baseframe.util.InProgress;
import cc.pelnotra.baseframe.util.SharePreferenceTools;
import cc.pelnotra.baseframe.util.SysOSAPI;

import com.android.volley.toolbox.NetworkImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class MineTabTest extends ShopTestBase {

    /** The visible view with that id drawn last: the one on top of the screen. */
    static View top(Activity activity, int id) {
        // A one-element array lets the recursive find replace the result. The walk is depth-first
        // in child order, so the last match visited wins. The result is null when no visible view
        // has the id.
        View[] found = new View[1];
        find(activity.getWindow().getDecorView(), id, found);
        return found[0];
    }

    private static void find(View view, int id, View[] found) {
        // A view that is not VISIBLE cuts off its whole subtree, so hidden screens below never
        // match.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The walk goes on after a match, so a match that is drawn later replaces this one.
        if (view.getId() == id) {
            found[0] = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    static String text(Activity activity, int id) {
        View view = top(activity, id);
        // Returns null when no visible view has the id. Otherwise the view is cast, so the id must
        // belong to a TextView.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    static void waitForName(Activity activity, String name) {
        // The name is either the logged-out label or the phone split 3-4-4, for example "139 0000
        // 1111".
        waitFor("the mine tab showing " + name, () -> name.equals(text(activity, R.id.tv_user_avatar_text)));
    }

    /** A finger drags the view down from its top and lets go. */
    static void pull(View view) {
        // The finger goes down at y=10 in the horizontal middle, moves in 30-pixel steps from 30
        // to 900 (event time t+y), and lifts at 900 after 1000 ms. Idling the main looper
        // afterwards runs whatever refresh the release posted.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 900, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Orders one pack of cabbage at the server for a logged-in phone, using the coupon when given. */
    static void order(String phone, String token, String coupon) throws Exception {
        // A shared query suffix of uid, token and region 1, ending in "data=" so that each call
        // appends its own URL-encoded JSON.
        String who = "&uid=" + phone + "&tkn=" + token + "&rgn=1&data=";
        ask("qt=addaddr" + who + enc(new JSONObject().put("phone", phone).put("name", "王").put("addr", "一号楼")));
        // Takes the addrid of the first address in the server's list.
        String addr = ask("qt=getaddr" + who).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("addrid");
        // The commitid differs on every call through System.nanoTime. The goods are one item, id
        // 10101, priced 2.5, count 1.
        JSONObject data = new JSONObject().put("addrid", addr).put("pay", 1).put("commitid", "c" + System.nanoTime())
                .put("goods", new JSONArray().put(new JSONObject().put("id", "10101").put("price", 2.5).put("count", 1)));
        if (coupon != null) {
            data.put("coupon", coupon);
        }
        // The test fails unless the server answers the order with result 200.
        assertEquals(200, ask("qt=order" + who + enc(data)).getInt("result"));
    }

    private static String enc(JSONObject o) {
        // The JSON text is URL-encoded as UTF-8, so braces, quotes and Chinese text survive inside
        // the query string.
        return URLEncoder.encode(o.toString(), StandardCharsets.UTF_8);
    }

    /** The page WebActivity is started on, as the server answers it (an error code throws). */
    static String page(Intent web) {
        // Fetches the intent's "url" extra directly. HTTP error statuses surface as IOException,
        // which becomes an AssertionError that fails the test.
        try (InputStream in = new URL(web.getStringExtra("url")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Errors logged so far, such as a subscriber's exception that the event bus catches. */
    static int errors() {
        // Counts the ERROR entries in ShadowLog. Callers compare counts from before and after an
        // action instead of expecting an absolute number.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            count += item.type == Log.ERROR ? 1 : 0;
        }
        return count;
    }

    static NavigationActivity mineTab() {
        // Starts the app and taps the mine_layout entry to switch to the mine tab.
        NavigationActivity activity = startApp();
        tap(activity.findViewById(R.id.mine_layout));
        return activity;
    }

    static void typeAndVerify(Activity activity, String phone) {
        ((EditText) top(activity, R.id.et_user_phone_editor)).setText(phone);
        tap(top(activity, R.id.bt_user_phone_submit));
        waitFor("code sent", () -> "发送成功，请稍后".equals(toast()));
        ((EditText) top(activity, R.id.et_user_fetch_editor)).setText(server.lastCode(phone));
        tap(top(activity, R.id.bt_user_fetch_submit));
        waitFor("verified", () -> "验证成功".equals(toast()));
    }

    @Test
    public void registerFromMineTab() {
        NavigationActivity activity = mineTab();
        waitForName(activity, "未登录，点此登录");
        tap(top(activity, R.id.ll_user_avatar_layout));
        EditText phone = (EditText) top(activity, R.id.et_user_phone_editor);
        EditText code = (EditText) top(activity, R.id.et_user_fetch_editor);
        Button fetch = (Button) top(activity, R.id.bt_user_phone_submit);
        // A ten-digit phone is refused without any request, so the toast is checked at once rather
        // than waited for.
        phone.setText("1390000111");
        tap(fetch);
        assertEquals("亲！您输入的号码不够11位哦！", toast());
        phone.setText("13900001111");
        tap(fetch);
        waitFor("code sent", () -> "发送成功，请稍后".equals(toast()));
        // After the code is sent, the button counts down from "60秒" and cannot be clicked.
        // Advancing the main looper by one second shows "59秒".
        assertEquals("60秒", fetch.getText().toString());
        assertFalse(fetch.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", fetch.getText().toString());
        // Three digits are refused locally, before any request.
        code.setText("123");
        tap(top(activity, R.id.bt_user_fetch_submit));
        assertEquals("亲！您的验证码少了几位哦！", toast());
        String sent = server.lastCode("13900001111");
        // The same wrong-code choice as in MineRulesTest, so this code never equals the one sent.
        code.setText(sent.equals("0000") ? "1111" : "0000");
        tap(top(activity, R.id.bt_user_fetch_submit));
        waitFor("wrong code", () -> "您输入的验证码不正确或已超时，请核对后再次提交".equals(toast()));
        code.setText(sent);
        tap(top(activity, R.id.bt_user_fetch_submit));
        waitFor("verified", () -> "验证成功".equals(toast()));
        assertEquals("13900001111", SharePreferenceTools.getString("preference_uid"));
        assertFalse(SharePreferenceTools.getString("preference_token").isEmpty());
        waitForName(activity, "139 0000 1111");

        // Once logged in, the avatar still opens the login screen, and back closes it while the
        // name stays.
        tap(top(activity, R.id.ll_user_avatar_layout));
        assertNotNull(top(activity, R.id.et_user_phone_editor));
        activity.onBackPressed();
        waitForName(activity, "139 0000 1111");
        assertNull(top(activity, R.id.et_user_phone_editor));

        // the home tab's feedback entry knows the login made here
        tap(activity.findViewById(R.id.homepage_layout));
        // After the login made on this tab, the home feedback entry goes straight to the feedback
        // screen, with no login screen over it.
        tap(activity.findViewById(R.id.img_feedback));
        waitFor("the feedback screen", () -> top(activity, R.id.Feedback_edittext) != null);
        assertNull(top(activity, R.id.et_user_phone_editor));
    }

    @Test
    public void registerFromHome() {
        NavigationActivity activity = startApp();
        // Logged out, the feedback entry brings up the login screen on the home tab. Verifying
        // there then leads on to feedback.
        tap(activity.findViewById(R.id.img_feedback));
        typeAndVerify(activity, "13900002222");
        waitFor("the feedback screen", () -> top(activity, R.id.Feedback_edittext) != null);

        // the screen turned while the home tab's login screen shows
        SharePreferenceTools.clear();
        ActivityController<NavigationActivity> turned = Robolectric.buildActivity(NavigationActivity.class).setup();
        tap(turned.get().findViewById(R.id.img_feedback));
        assertNotNull(top(turned.get(), R.id.et_user_phone_editor));
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mineTabShowsLoginAndOrdersOnTheirWay() throws Exception {
        // Sixty-second steps keep a new order in its first stage while the tab loads.
        server.setOrderStepSeconds(60);
        String token = logIn("13900003333");
        order("13900003333", token, null);
        // The placement time, from which the shorter step lengths below are derived.
        long placed = System.currentTimeMillis();
        NavigationActivity activity = mineTab();
        ListView orders = (ListView) activity.findViewById(R.id.lv_user);
        waitFor("an order on its way", () -> orders.getChildCount() == 1);
        assertEquals("139 0000 3333", text(activity, R.id.tv_user_avatar_text));
        assertEquals("1.0.1", text(activity, R.id.tv_currentversion));
        View row = orders.getChildAt(0);
        int blue = activity.getResources().getColor(R.color.text_color_changeColor);
        // In the first stage only the picking title is blue, and the live-delivery layout is
        // hidden.
        assertEquals(blue, ((TextView) row.findViewById(R.id.tv_title_picking)).getCurrentTextColor());
        assertTrue(blue != ((TextView) row.findViewById(R.id.tv_title_sending)).getCurrentTextColor());
        assertEquals(View.GONE, row.findViewById(R.id.tv_sending_live_layout).getVisibility());

        settle(2000);
        // the order's status is reckoned when asked: now it is 配送中 for a while
        server.setOrderStepSeconds((System.currentTimeMillis() - placed) / 2000.0);
        // The finally block sets 60 again even if the wait fails, so later orders and steps start
        // slow.
        try {
            pull(top(activity, R.id.pull_refresh_scrollview));
            waitFor("the order out for delivery", () -> orders.getChildCount() == 1
                    && orders.getChildAt(0).findViewById(R.id.tv_sending_live_layout).getVisibility() == View.VISIBLE);
        } finally {
            server.setOrderStepSeconds(60);
        }
        row = orders.getChildAt(0);
        assertEquals(blue, ((TextView) row.findViewById(R.id.tv_title_sending)).getCurrentTextColor());
        tap(row.findViewById(R.id.tv_sending_live));
        // Tapping the live-delivery link starts MapActivity.
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // that order has arrived: the list empties; a new order is listed again
        server.setOrderStepSeconds((System.currentTimeMillis() - placed) / 3500.0);
        try {
            pull(top(activity, R.id.pull_refresh_scrollview));
            waitFor("no orders on their way", () -> orders.getChildCount() == 0);
            order("13900003333", token, null);
            pull(top(activity, R.id.pull_refresh_scrollview));
            waitFor("the new order", () -> orders.getChildCount() == 1);
        } finally {
            server.setOrderStepSeconds(60);
        }

        // A token the server does not accept: the next refresh must log out, show the logged-out
        // name, remove the uid and hide the order list.
        SharePreferenceTools.putString("preference_token", "forgotten");
        pull(top(activity, R.id.pull_refresh_scrollview));
        waitForName(activity, "未登录，点此登录");
        assertFalse(SharePreferenceTools.isContains("preference_uid"));
        assertEquals(View.GONE, orders.getVisibility());

        // logged in again while this tab stays: its orders on their way show again
        logIn("13900003333");
        // The pull makes the tab check the new login, since this activity was not restarted.
        pull(top(activity, R.id.pull_refresh_scrollview));
        waitForName(activity, "139 0000 3333");
        waitFor("the orders on their way", () -> orders.getChildCount() > 0);
        assertEquals(View.VISIBLE, orders.getVisibility());
    }

    @Test
    public void loginCheckFailingOnTheNetworkStillSetsUpTheTab() {
        logIn("13900003434");
        NavigationActivity[] activity = new NavigationActivity[1];
        // The tab starts inside offline for the statuscheck query, and must still fill in the
        // version text.
        offline("statuscheck", () -> {
            activity[0] = mineTab();
            waitFor("the version", () -> "1.0.1".equals(text(activity[0], R.id.tv_currentversion)));
        });
        // After the failed check, a tap on the avatar brings up the phone editor.
        tap(top(activity[0], R.id.ll_user_avatar_layout));
        assertNotNull(top(activity[0], R.id.et_user_phone_editor));
    }

    /**
     * Builds an order with only an id, a status and goods images. The id joins "9", the status and
     * the goods count, so sending(3, 6) gives "936". The images are high/g0, high/g1, and so on.
     */
    private static OrderInfo sending(int status, int goods) {
        OrderInfo order = new OrderInfo();
        order.setId("9" + status + goods);
        order.setStatus(status);
        ArrayList<ChartItem> items = new ArrayList<>();
        for (int i = 0; i < goods; i++) {
            ChartItem item = new ChartItem();
            item.setImg(server.imageUrl() + "high/g" + i);
            items.add(item);
        }
        order.setItemList(items);
        return order;
    }

    @Test
    public void recycledOrderRowKeepsNothingOfTheOrderBefore() {
        NavigationActivity activity = startApp();
        ListView parent = new ListView(activity);
        // A row for status 3 with six goods shows the live-delivery layout and gives the fifth
        // image the sending-order background. The row is attached to the activity so its images
        // can load.
        View row = new UserOrderListAdapter(new ArrayList<>(List.of(sending(3, 6))), "u", "t").getView(0, null, parent);
        activity.addContentView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        NetworkImageView fifth = (NetworkImageView) row.findViewById(R.id.iv_order_list_img5);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_sending_live_layout).getVisibility());
        assertEquals(R.drawable.img_user_sending_order, shadowOf(fifth.getBackground()).getCreatedFromResId());

        // The same row is reused as convertView for status 1 with five goods. The live layout
        // hides, the sending title loses its blue, and the background changes. After 100 ms the
        // fifth image has a drawable.
        new UserOrderListAdapter(new ArrayList<>(List.of(sending(1, 5))), "u", "t").getView(0, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.tv_sending_live_layout).getVisibility());
        int blue = activity.getResources().getColor(R.color.text_color_changeColor);
        assertTrue(blue != ((TextView) row.findViewById(R.id.tv_title_sending)).getCurrentTextColor());
        assertTrue(shadowOf(fifth.getBackground()).getCreatedFromResId() != R.drawable.img_user_sending_order);
        settle(100);
        assertNotNull(fifth.getDrawable());

        // The row is reused once more for seven goods. Right after getView, the fifth image must
        // not still show the earlier order's bitmap; either no drawable or a drawable without a
        // bitmap passes.
        new UserOrderListAdapter(new ArrayList<>(List.of(sending(3, 7))), "u", "t").getView(0, row, parent);
        Drawable left = fifth.getDrawable();
        assertTrue("the fifth good of the order before", left == null || ((BitmapDrawable) left).getBitmap() == null);
    }

    @Test
    public void coupons() throws Exception {
        NavigationActivity activity = mineTab();
        waitForName(activity, "未登录，点此登录");
        tap(top(activity, R.id.ll_user_coupon_layout));
        // Logged out, the coupon entry opens the login screen, so the login is done there.
        typeAndVerify(activity, "13900004444");
        String token = SharePreferenceTools.getString("preference_token");
        JSONArray coupons = ask("qt=coupons&rgn=1&uid=13900004444&tkn=" + token).getJSONObject("data").getJSONArray("coupons");
        // Places an order with the first coupon before the coupon list is opened.
        order("13900004444", token, coupons.getJSONObject(0).getString("id"));
        waitForName(activity, "139 0000 4444");
        tap(top(activity, R.id.ll_user_coupon_layout));
        ListView list = (ListView) top(activity, R.id.lv_coupon_list);
        // Of the three cards, only the third (index 2) has a due date ending in " 已过期" and its
        // price in gray #82858b, and its price reads "3".
        waitFor("three coupons", () -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            String due = ((TextView) list.getChildAt(i).findViewById(R.id.tv_coupon_due_text)).getText().toString();
            int color = ((TextView) list.getChildAt(i).findViewById(R.id.tv_coupon_price_text)).getCurrentTextColor();
            assertEquals(i == 2, due.endsWith(" 已过期"));
            assertEquals(i == 2, color == Color.parseColor("#82858b"));
        }
        assertEquals("3", ((TextView) list.getChildAt(2).findViewById(R.id.tv_coupon_price_text)).getText().toString());

        // a tap on a coupon here picks nothing and fails nowhere; a card that showed an
        // expired coupon takes taps again once it shows a usable one
        int errors = errors();
        tap(list.getChildAt(0));
        assertEquals(errors, errors());
        CouponLayout card = (CouponLayout) list.getChildAt(2);
        // Reusing the expired card for the first coupon must restore its click listener.
        card.setupItem((Coupon) list.getAdapter().getItem(0));
        assertTrue(card.hasOnClickListeners());

        // a coupon list the server refuses leaves no loading dialog behind
        tap(top(activity, R.id.iv_topbar_left_back));
        // Back on the tab, the token is replaced with one the server refuses before the list is
        // opened again.
        SharePreferenceTools.putString("preference_token", "forgotten");
        // The latest dialog before the tap, so that a newly shown loading dialog can be told apart
        // from it.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(top(activity, R.id.ll_user_coupon_layout));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading != before && loading instanceof InProgress);
        waitFor("the refused list", () -> !SharePreferenceTools.isContains("preference_uid"));
        // Once the refusal has removed the uid, the loading dialog must no longer be showing.
        assertFalse(loading.isShowing());
    }

    @Test
    public void share() throws Exception {
        NavigationActivity activity = mineTab();
        waitForName(activity, "未登录，点此登录");
        tap(top(activity, R.id.ll_user_share_layout));
        // The share text, with subject and link, comes from the server's template.
        Intent send = shareTo(activity, R.id.ll_user_wechat);
        assertEquals("邻里菜篮", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("新鲜蔬果，下单后很快送到家。\n" + server.baseUrl() + "page/share/app", send.getStringExtra(Intent.EXTRA_TEXT));

        Intent[] fallback = new Intent[1];
        // With sharetpl offline, leaving the tab and coming back builds the share popup again. The
        // QQ entry then gets the built-in fallback subject and text.
        offline("sharetpl", () -> {
            tap(activity.findViewById(R.id.homepage_layout));
            tap(activity.findViewById(R.id.mine_layout));
            tap(top(activity, R.id.ll_user_share_layout));
            fallback[0] = shareTo(activity, R.id.ll_user_qq);
        });
        send = fallback[0];
        assertEquals("来自示例商店", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("示例商店，一刻即享\nhttp://www.app.example", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static Intent shareTo(NavigationActivity activity, int platform) {
        PopupWindow[] popup = new PopupWindow[1];
        // The latest popup is stored while polling, so the one found showing is the one tapped.
        waitFor("the share popup", () -> (popup[0] = shadowOf(activity.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing());
        tap(popup[0].getContentView().findViewById(platform));
        // The popup is dismissed so that it is not left showing afterwards.
        popup[0].dismiss();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing starts a chooser, and the test inspects the send intent wrapped inside it.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void qrcodeServiceTermsAndContact() {
        String token = logIn("13900005555");
        NavigationActivity activity = mineTab();
        waitForName(activity, "139 0000 5555");
        tap(top(activity, R.id.img_qrcode));
        // The qrcode page URL carries the uid, the device id from SysOSAPI.getCuid and the token.
        // The back button then removes the web view.
        assertEquals("https://www.app.example/qrcode/?uid=13900005555&did=" + SysOSAPI.getCuid() + "&tkn=" + token,
                shadowOf((WebView) top(activity, R.id.web_qrcode)).getLastLoadedUrl());
        tap(top(activity, R.id.iv_topbar_left_back));
        assertNull(top(activity, R.id.web_qrcode));

        tap(top(activity, R.id.ll_serverterms_layout));
        assertEquals("http://www.shopsite.example/leagal/?from=android",
                shadowOf((WebView) top(activity, R.id.service_terms_webview)).getLastLoadedUrl());
        // Back leaves the terms page, and the looper is idled before checking that its web view is
        // gone.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(top(activity, R.id.service_terms_webview));

        tap(top(activity, R.id.ll_user_contact_layout));
        Intent call = shadowOf(activity).getNextStartedActivity();
        // The contact entry starts a call to a fixed number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void events() {
        NavigationActivity activity = mineTab();
        LinearLayout rows = (LinearLayout) top(activity, R.id.ll_user_event_layout);
        waitFor("two events", () -> rows.getChildCount() == 2);
        tap(rows.getChildAt(1));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The second event opens WebActivity with shareid appended, and the page served at that
        // URL must contain the event's text.
        assertEquals(server.baseUrl() + "page/event/2/?shareid=2", web.getStringExtra("url"));
        assertTrue(page(web).contains("周末满减"));

        tap(rows.getChildAt(0));
        // The first event needs a login, so a logged-out tap starts nothing and brings up the
        // login screen that typeAndVerify fills.
        assertNull(shadowOf(activity).getNextStartedActivity());
        typeAndVerify(activity, "13900006666");
        waitForName(activity, "139 0000 6666");
        LinearLayout loggedIn = (LinearLayout) top(activity, R.id.ll_user_event_layout);
        waitFor("two events", () -> loggedIn.getChildCount() == 2);
        tap(loggedIn.getChildAt(0));
        web = shadowOf(activity).getNextStartedActivity();
        // Once logged in, the same event's URL also carries the uid and token.
        assertEquals(server.baseUrl() + "page/event/1/?shareid=1&uid=13900006666&tkn="
                + SharePreferenceTools.getString("preference_token"), web.getStringExtra("url"));
        assertTrue(page(web).contains("新人注册即送优惠券三张。"));
        // Only that one activity was started by the tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
