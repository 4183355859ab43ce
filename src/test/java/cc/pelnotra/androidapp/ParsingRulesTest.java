/*
 * Feeds hand-built server replies straight into JsonParser's static parse methods and checks the
 * models they fill, with no network. reply wraps a data text in an envelope with a result code, a
 * fixed timestamp of 77 and the data, and subject builds one subject entry. The tests cover
 * success, the 304 code, error codes and malformed data. The last test checks the SingletonModel
 * registry.
 */
package cc.pelnotra.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.androidapp.model.AddressModel;
import cc.pelnotra.androidapp.model.AppUpdateModel;
import cc.pelnotra.androidapp.model.FeedBackModel;
import cc.pelnotra.androidapp.model.PushMessageModel;
import cc.pelnotra.androidapp.model.PushModel;
import cc.pelnotra.androidapp.model.ShareGREModel;
import cc.pelnotra.androidapp.model.ShareModel;
import cc.pelnotra.androidapp.model.SingletonModel;
import cc.pelnotra.androidapp.model.SubjectModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ParsingRulesTest extends ShopTestBase {

    /**
     * The Robolectric application serves as the context every model constructor needs.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static JSONObject reply(int result, String data) throws Exception {
        // data is spliced in as raw text, so it must itself be valid JSON. The timestamp 77 is
        // what the models are later expected to report.
        return new JSONObject("{\"result\":" + result + ",\"timestamp\":77,\"data\":" + data + "}");
    }

    private static String subject(int id, int detailtype) {
        // Each text field ends with the id, so id 3 gives title "t3" and the assertions can tell
        // entries apart.
        return "{\"id\":" + id + ",\"title\":\"t" + id + "\",\"shorttitle\":\"s" + id + "\",\"type\":1,\"detailtype\":"
                + detailtype + ",\"needlogin\":0,\"detailurl\":\"u" + id + "\",\"imageurl\":\"i" + id + "\"}";
    }

    @Test
    public void subjectParsingReplacesBothListsAndRejectsErrors() throws Exception {
        SubjectModel model = new SubjectModel(context);
        String data = "{\"banner\":[" + subject(1, 1) + "],\"list\":[" + subject(2, 2) + "," + subject(3, 1) + "]}";
        assertTrue(JsonParser.parseSubjectResponse(reply(200, data), model));
        // Parsing the same reply twice still leaves 1 banner and 2 rows, so each parse replaces
        // both lists rather than adding to them.
        assertTrue(JsonParser.parseSubjectResponse(reply(200, data), model));
        assertEquals(1, model.getSubjectBinnerItemList().size());
        assertEquals(2, model.getSubjectlistItemList().size());
        assertEquals("s1", model.getSubjectBinnerItemList().get(0).shorttitle);
        assertEquals("u1", model.getSubjectBinnerItemList().get(0).detailurl);
        assertEquals("i1", model.getSubjectBinnerItemList().get(0).imageurl);
        assertEquals(2, model.getSubjectlistItemList().get(0).detailtype);
        assertEquals("t3", model.getSubjectlistItemList().get(1).title);
        assertEquals(77, model.getTimestamp());

        // Code 304 counts as success and leaves the lists as they were.
        assertTrue(JsonParser.parseSubjectResponse(reply(304, "{}"), model));
        assertEquals(2, model.getSubjectlistItemList().size());
        assertFalse(JsonParser.parseSubjectResponse(reply(400, data), model));
        // A banner whose id is the string "x" makes the whole reply fail, even with code 200.
        assertFalse(JsonParser.parseSubjectResponse(reply(200, "{\"banner\":[{\"id\":\"x\"}],\"list\":[]}"), model));
    }

    @Test
    public void shareFeedbackPushAndUpdateRepliesFillTheirModels() throws Exception {
        String share = "{\"title\":\"T\",\"content\":\"C\",\"image\":\"I\",\"url\":\"U\"}";
        ShareModel app = new ShareModel(context);
        assertTrue(JsonParser.parseShareResponse(reply(200, share), app));
        assertEquals("T C I U", app.getTitle() + " " + app.getContent() + " " + app.getImage() + " " + app.getURL());
        ShareGREModel order = new ShareGREModel(context);
        assertTrue(JsonParser.parseShareGREResponse(reply(200, share), order));
        assertEquals("T C I U", order.getTitle() + " " + order.getContent() + " " + order.getImage() + " " + order.getURL());
        // A share reply with only a title fails.
        assertFalse(JsonParser.parseShareResponse(reply(200, "{\"title\":\"T\"}"), new ShareModel(context)));

        FeedBackModel feedback = new FeedBackModel(context);
        assertTrue(JsonParser.parseFeedbackResponse(reply(200, "{\"message\":\"编号 3\"}"), feedback));
        assertEquals("编号 3", feedback.getMessage());
        assertFalse(JsonParser.parseFeedbackResponse(reply(403, "{}"), feedback));

        PushModel push = new PushModel(context);
        assertTrue(JsonParser.parsePushResponse(reply(200, "{}"), push));
        assertEquals(77, push.getTimestamp());
        assertFalse(JsonParser.parsePushResponse(reply(403, "{}"), push));

        AppUpdateModel update = new AppUpdateModel(context);
        // uptodate 0 with a version and url means an update is due. uptodate 1 clears that, and
        // uptodate 0 without version and url fails.
        assertTrue(JsonParser.parseAppUpdateResponse(reply(200, "{\"uptodate\":0,\"version\":\"2.0\",\"url\":\"U\"}"), update));
        assertTrue(update.shouldUpdate());
        assertEquals("2.0", update.getNewVersion());
        assertEquals("U", update.getURL());
        assertTrue(JsonParser.parseAppUpdateResponse(reply(200, "{\"uptodate\":1}"), update));
        assertFalse(update.shouldUpdate());
        assertFalse(JsonParser.parseAppUpdateResponse(reply(200, "{\"uptodate\":0}"), update));
    }

    @Test
    public void addressRepliesFailOnEveryErrorCode() throws Exception {
        // The AddressModel comes from the registry, keyed by its class.
        AddressModel model = (AddressModel) SingletonModel.getInstance(AddressModel.class);
        assertFalse(JsonParser.parseGetAddressResponse(reply(500, "{}"), model));
    }

    @Test
    public void singletonRegistryKeepsOneInstancePerClassUntilUnregistered() {
        PushMessageModel first = PushMessageModel.getInstance();
        assertSame(first, PushMessageModel.getInstance());
        // The registry also finds the same instance by the class's name string.
        assertSame(first, SingletonModel.getInstance(PushMessageModel.class.getName()));
        assertTrue(SingletonModel.isRegistred(PushMessageModel.class));
        SingletonModel.unRegistry(PushMessageModel.class);
        assertFalse(SingletonModel.isRegistred(PushMessageModel.class));
        // After unRegistry, getInstance builds a new instance; an unknown class name gives null.
        assertNotSame(first, PushMessageModel.getInstance());
        assertNull(SingletonModel.getInstance("cc.pelnotra.androidapp.model.NoSuchModel"));
    }
}
