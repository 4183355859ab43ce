/*
 * Checks that the JsonParser parse methods fill their models and the shared preferences from
 * server replies, and that they return false and write nothing on refused replies. Replies come
 * either from the test server through ask or, for statuses and data the server does not send, from
 * the local reply helper. One extra test drives the mine tab's login screen to check the case of a
 * code typed before any code was requested.
 */
package cc.pelnotra.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import cc.pelnotra.androidapp.beans.Coupon;
import cc.pelnotra.androidapp.beans.Event;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.androidapp.model.CouponModel;
import cc.pelnotra.androidapp.model.EventModel;
import cc.pelnotra.androidapp.model.RegisterModel;
import cc.pelnotra.androidapp.model.StatusCheckModel;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MineRulesTest extends ShopTestBase {

    /**
     * Builds a reply with the fields the parser reads: an integer result, a timestamp and a data
     * object. The data text may use unquoted keys and single quotes, since org.json's parser
     * accepts them.
     */
    private static JSONObject reply(int result, String data) throws Exception {
        return new JSONObject().put("result", result).put("timestamp", 1).put("data", new JSONObject(data));
    }

    /**
     * Robolectric's application, used as the Context for every model built here.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void fetchCodeAndVerifyReplies() throws Exception {
        RegisterModel model = new RegisterModel(app());
        // The ten-digit uid gives a reply the parser rejects, and the model's uid stays null. So a
        // failed fetch leaves the model as it was.
        assertFalse(JsonParser.parseFetchCodeResponse(ask("qt=fetchcode&rgn=1&uid=1390000777"), model));
        assertNull(model.getUid());
        assertTrue(JsonParser.parseFetchCodeResponse(ask("qt=fetchcode&rgn=1&uid=13900007777"), model));
        assertEquals("13900007777", model.getUid());

        String code = server.lastCode("13900007777");
        // Chooses a code that always differs from the real one: "1111" if the sent code is "0000",
        // otherwise "0000".
        String wrong = code.equals("0000") ? "1111" : "0000";
        assertFalse(JsonParser.parseVerifyResponse(ask("qt=verifycode&rgn=1&uid=13900007777&code=" + wrong), model));
        // A failed verify writes nothing: neither the token key nor the uid key exists afterwards.
        assertFalse(SharePreferenceTools.isContains("preference_token"));
        assertFalse(SharePreferenceTools.isContains("preference_uid"));
        JSONObject verified = ask("qt=verifycode&rgn=1&uid=13900007777&code=" + code);
        assertTrue(JsonParser.parseVerifyResponse(verified, model));
        assertEquals(verified.getJSONObject("data").getString("token"), SharePreferenceTools.getString("preference_token"));
        assertEquals("13900007777", SharePreferenceTools.getString("preference_uid"));

        // the uid stored is the one the reply names, not whatever the model held before
        ask("qt=fetchcode&rgn=1&uid=13900007778");
        // The model still holds uid 13900007777 here, because the fetch for 13900007778 was sent
        // through ask but never parsed into it.
        JSONObject other = ask("qt=verifycode&rgn=1&uid=13900007778&code=" + server.lastCode("13900007778"));
        assertTrue(JsonParser.parseVerifyResponse(other, model));
        assertEquals("13900007778", SharePreferenceTools.getString("preference_uid"));
    }

    @Test
    public void codeBeforePhoneAsksForANewCode() {
        NavigationActivity activity = MineTabTest.mineTab();
        MineTabTest.waitForName(activity, "未登录，点此登录");
        tap(MineTabTest.top(activity, R.id.ll_user_avatar_layout));
        ((EditText) MineTabTest.top(activity, R.id.et_user_fetch_editor)).setText("1234");
        // Submitting a four-digit code when no code was ever requested must produce this toast.
        tap(MineTabTest.top(activity, R.id.bt_user_fetch_submit));
        assertEquals("请重新获取验证码", toast());
    }

    @Test
    public void statusCheckReplies() throws Exception {
        String token = logIn("13900008888");
        StatusCheckModel model = new StatusCheckModel(app());
        // The current token parses to login 1. A token the server does not know ("old") still
        // parses successfully but reports login 0.
        assertTrue(JsonParser.parseStatusCheckResponse(ask("qt=statuscheck&uid=13900008888&tkn=" + token), model));
        assertEquals(1, model.getLogin());
        assertTrue(JsonParser.parseStatusCheckResponse(ask("qt=statuscheck&uid=13900008888&tkn=old"), model));
        assertEquals(0, model.getLogin());
        // Login is reset to 1 before the bad replies. A 400 result and a 200 result with empty
        // data both make the parse return false.
        model.setLogin(1);
        assertFalse(JsonParser.parseStatusCheckResponse(reply(400, "{}"), model));
        assertFalse(JsonParser.parseStatusCheckResponse(reply(200, "{}"), model));
    }

    @Test
    public void couponReplies() throws Exception {
        String token = logIn("13900009999");
        CouponModel model = new CouponModel(app());
        JSONObject reply = ask("qt=coupons&rgn=1&uid=13900009999&tkn=" + token);
        // The first coupon is read from the raw reply before parsing, and serves as the expected
        // value for the model's entry with the same id.
        JSONObject first = reply.getJSONObject("data").getJSONArray("coupons").getJSONObject(0);
        assertTrue(JsonParser.parseCouponResponse(reply, model));
        assertEquals(3, model.getCouponCount());
        Coupon coupon = model.getCoupon(first.getString("id"));
        assertEquals(first.getString("des"), coupon.getDes());
        assertEquals(first.getString("due"), coupon.getDue());
        assertEquals(1, coupon.getStatus());
        // The value is compared as a float with zero tolerance, matching the float the Coupon
        // returns.
        assertEquals((float) first.getDouble("value"), coupon.getValue(), 0);

        // A second parse replaces the earlier coupons instead of adding to them, so the count
        // drops from 3 to 1.
        assertTrue(JsonParser.parseCouponResponse(reply(200,
                "{coupons:[{id:'9',des:'满10元可用',due:'2020-01-01',status:0,value:2.5}]}"), model));
        assertEquals(1, model.getCouponCount());
        assertEquals(0, model.getCoupon("9").getStatus());
        assertEquals(2.5f, model.getCoupon("9").getValue(), 0);
        // A reply for a stale token makes the coupon parse return false.
        assertFalse(JsonParser.parseCouponResponse(ask("qt=coupons&rgn=1&uid=13900009999&tkn=old"), model));
    }

    @Test
    public void eventReplies() throws Exception {
        EventModel model = new EventModel(app());
        assertTrue(JsonParser.parseEventResponse(ask("qt=events&rgn=1"), model));
        // The same reply is parsed twice, yet there are still 2 events, so each parse replaces the
        // list.
        assertTrue(JsonParser.parseEventResponse(ask("qt=events&rgn=1"), model));
        assertEquals(2, model.getEventList().size());
        Event event = model.getEventList().get(0);
        assertEquals(server.baseUrl() + "page/event/1", event.getUrl());
        assertEquals(server.baseUrl() + "img/high/e1", event.getIcon());
        assertEquals("1", event.getId());
        assertEquals(1, event.getNeedLogin());
        assertEquals(0, model.getEventList().get(1).getNeedLogin());

        // A hand-built 200 reply whose only event carries just title, url, id and needlogin is
        // rejected, and so is a 400 reply with empty data.
        assertFalse(JsonParser.parseEventResponse(reply(200, "{events:[{title:'t',url:'u',id:'3',needlogin:0}]}"), model));
        assertFalse(JsonParser.parseEventResponse(reply(400, "{}"), model));
    }
}
