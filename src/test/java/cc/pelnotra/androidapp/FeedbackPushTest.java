/*
 * Exercises the home screen's feedback form, push message handling and location reporting under
 * Robolectric. Results are checked through the test server, shown dialogs, toasts and EventBus.
 * Each app started through open() is kept so close() can pause and stop it after the test. Push
 * dialogs are matched to their screen by the dialog's base context. Push traffic is simulated by
 * broadcasting the push library's intents to this app's package, and location by a LocationClient
 * subclass together with Robolectric's last known location.
 */
package cc.pelnotra.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import cc.pelnotra.androidapp.activity.FeekbackFragment;
import cc.pelnotra.androidapp.activity.StartFragment;
import cc.pelnotra.androidapp.customview.PushContentDialog;
import cc.pelnotra.androidapp.event.LocationReceivedEvent;
import cc.pelnotra.androidapp.utils.LocationManager;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.location.LocationClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FeedbackPushTest extends ShopTestBase {

    /**
     * Controllers of every app this test opened, in launch order.
     */
    private final List<ActivityController<NavigationActivity>> started = new ArrayList<>();

    /** Starts the app as startApp does, keeping it to be paused (and so unsubscribed) afterwards. */
    private NavigationActivity open() {
        started.add(Robolectric.buildActivity(NavigationActivity.class).setup());
        // Runs queued main-thread work, so posts made during startup have run before the test
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return started.get(started.size() - 1).get();
    }

    @After
    public void close() {
        for (ActivityController<NavigationActivity> app : started) {
            app.pause().stop();
        }
    }

    private NavigationActivity home() {
        NavigationActivity activity = open();
        TextView title = (TextView) activity.findViewById(R.id.tv_homepager_title);
        waitFor("the home area", () -> title.getText().toString().endsWith("附近"));
        return activity;
    }

    /** The push dialog shown on this screen after the first `seen` dialogs. */
    private static Dialog pushDialog(NavigationActivity screen, int seen) {
        Dialog[] found = new Dialog[1];
        // Skips the first `seen` dialogs so ones from earlier steps are ignored. A dialog counts
        // only if it is a PushContentDialog, still showing and built on this screen, and the last
        // match wins.
        waitFor("the push dialog", () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = seen; i < shown.size(); i++) {
                if (shown.get(i) instanceof PushContentDialog && shown.get(i).isShowing()
                        && ((ContextWrapper) shown.get(i).getContext()).getBaseContext() == screen) {
                    found[0] = shown.get(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void send(Intent intent) {
        // Limiting the broadcast to this package delivers it only to the app's own receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void feedbackReachesTheServerAndConfirmReturnsHome() {
        logIn("13800000701");
        NavigationActivity activity = home();
        tap(activity.findViewById(R.id.btn_Tofeedback));
        EditText input = (EditText) activity.findViewById(R.id.Feedback_edittext);
        // The server's last feedback before sending, used to prove that refused sends reach no
        // server.
        String kept = server.lastFeedback();
        tap(activity.findViewById(R.id.tv_feekback_send));
        assertEquals("您还没输入意见呢", toast());
        // Whitespace alone is treated as empty.
        input.setText("   ");
        tap(activity.findViewById(R.id.tv_feekback_send));
        assertEquals("您还没输入意见呢", toast());
        assertEquals(kept, server.lastFeedback());

        // Spaces, & and # must survive the request: the server records the text unchanged, after
        // the phone and a colon.
        input.setText("送货 很快 & 准时 #1，谢谢");
        int seen = ShadowDialog.getShownDialogs().size();
        tap(activity.findViewById(R.id.tv_feekback_send));
        Dialog dialog = pushDialog(activity, seen);
        assertEquals("13800000701: 送货 很快 & 准时 #1，谢谢", server.lastFeedback());
        assertEquals("已发送", text(dialog, R.id.tv_title));
        assertTrue(text(dialog, R.id.push_contnet).startsWith("感谢您的意见"));

        // Confirming closes both the dialog and the progress dialog, and leaves StartFragment at
        // the top of the fragment list.
        tap(dialog.findViewById(R.id.Promot_comfirm));
        assertFalse(dialog.isShowing());
        assertFalse(FeekbackFragment.inProgress.isShowing());
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        Fragment top = fragments.get(fragments.size() - 1);
        assertTrue(top instanceof StartFragment);
        TextView title = (TextView) top.getView().findViewById(R.id.tv_homepager_title);
        waitFor("the home title", () -> title.getText().toString().endsWith("附近"));
        assertTrue(title.isShown());
    }

    @Test
    public void refusedFeedbackLetsGoOfItsDialogAndBackLeavesTheBus() {
        logIn("13800000703");
        // Logging in twice and restoring the first token leaves the app with a token the server
        // refuses.
        String stale = SharePreferenceTools.getString("preference_token");
        logIn("13800000703");
        SharePreferenceTools.putString("preference_token", stale);
        NavigationActivity activity = home();
        tap(activity.findViewById(R.id.btn_Tofeedback));
        ((EditText) activity.findViewById(R.id.Feedback_edittext)).setText("很好");
        tap(activity.findViewById(R.id.tv_feekback_send));
        waitFor("the refused feedback", () -> "发送失败，请稍后再试".equals(toast()));
        // The progress dialog is dismissed on failure as well.
        assertFalse(FeekbackFragment.inProgress.isShowing());

        FeekbackFragment screen = StartFragment.feekbackFragment;
        // Going back from the feedback fragment must unregister it from EventBus.
        activity.onBackPressed();
        assertFalse(EventBus.getDefault().isRegistered(screen));
    }

    @Test
    public void pushIdIsRegisteredOnceLoggedIn() {
        open();
        Intent bind = null;
        // Keeps the last bind broadcast sent while the app started; its channel id is the push id.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (PushMessageReceiver.ACTION_RECEIVE.equals(sent.getAction())) {
                bind = sent;
            }
        }
        String pushId = bind.getStringExtra(PushMessageReceiver.EXTRA_CHANNEL_ID);
        assertNotNull(pushId);
        // Before login, the push id must not reach the server.
        settle(1000);
        assertFalse(server.hasPushId(pushId));

        logIn("13800000702");
        // A second app start after login sends the id.
        open();
        waitFor("the push id at the server", () -> server.hasPushId(pushId));
    }

    @Test
    public void pushedMessageAndNotificationClickShowThePushDialog() {
        NavigationActivity activity = home();
        int seen = ShadowDialog.getShownDialogs().size();
        // A push message carries its title and description as JSON.
        send(new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, "{\"title\":\"到货通知\",\"description\":\"草莓到货了\"}"));
        Dialog message = pushDialog(activity, seen);
        assertEquals("到货通知", text(message, R.id.tv_title));
        assertEquals("草莓到货了", text(message, R.id.push_contnet));
        tap(message.findViewById(R.id.Promot_comfirm));
        assertFalse(message.isShowing());

        seen = ShadowDialog.getShownDialogs().size();
        // A notification click carries them as separate extras; both paths must show the same
        // dialog.
        send(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK)
                .putExtra(PushMessageReceiver.EXTRA_TITLE, "优惠").putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "满50减10"));
        Dialog click = pushDialog(activity, seen);
        assertEquals("优惠", text(click, R.id.tv_title));
        assertEquals("满50减10", text(click, R.id.push_contnet));
        tap(click.findViewById(R.id.Promot_comfirm));
        assertFalse(click.isShowing());
    }

    @Test
    public void promotAndFeekbackActivitiesOpenFromAnIntent() {
        Intent promot = new Intent(RuntimeEnvironment.getApplication(), PromotActivity.class);
        PromotActivity notice = Robolectric.buildActivity(PromotActivity.class, promot).setup().get();
        // PromotActivity hides the window title and has no action bar.
        assertTrue(notice.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertNull(notice.getActionBar());

        Intent feekback = new Intent(RuntimeEnvironment.getApplication(), FeekbackActivity.class);
        FeekbackActivity screen = Robolectric.buildActivity(FeekbackActivity.class, feekback).setup().get();
        assertNotNull(screen.getActionBar());
        // PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
        assertTrue(screen.onCreateOptionsMenu(menu));
        assertEquals("设置", menu.findItem(R.id.action_settings).getTitle().toString());
    }

    /**
     * Subscriber for the location test. Greenrobot EventBus finds public onEvent methods by name,
     * so the class and method stay public; last holds the latest event.
     */
    public static class Fixes {
        LocationReceivedEvent last;

        public void onEvent(LocationReceivedEvent event) {
            last = event;
        }
    }

    @Test
    public void startLocPostsTheLastKnownFixAndStops() {
        // Grants location permission so startLoc goes on to read the last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean[] stopped = {false};
        LocationManager locations = LocationManager.getInstance();
        locations.initialize(RuntimeEnvironment.getApplication());
        // Overrides stop() to record the call instead of stopping a real client.
        LocationClient client = new LocationClient(RuntimeEnvironment.getApplication()) {
            @Override
            public void stop() {
                stopped[0] = true;
            }
        };
        // The manager listens on this client and uses it when startLoc runs.
        client.registerLocationListener(locations);
        locations.setLocationClient(client);
        Fixes fixes = new Fixes();
        EventBus.getDefault().register(fixes);
        try {
            // With no last known location, startLoc still posts an event, at latitude 0, and
            // leaves the client running.
            locations.startLoc();
            assertEquals(0, fixes.last.entity.getLatitude(), 0);
            assertFalse(stopped[0]);

            Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(22.54);
            fix.setLongitude(114.06);
            fix.setTime(System.currentTimeMillis());
            shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.LOCATION_SERVICE))
                    .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
            // Once a GPS location is known, startLoc posts its coordinates and stops the client.
            locations.startLoc();
            assertEquals(22.54, fixes.last.entity.getLatitude(), 1e-9);
            assertEquals(114.06, fixes.last.entity.getLongitude(), 1e-9);
            assertTrue(stopped[0]);
        } finally {
            // Unregistering in finally keeps this subscriber from collecting events in later
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(fixes);
        }
    }
}
