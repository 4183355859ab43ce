package cc.pelnotra.androidapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import cc.pelnotra.androidapp.activity.StartFragment;
import cc.pelnotra.androidapp.model.AddressModel;
import cc.pelnotra.androidapp.model.SellInfoModel;
import cc.pelnotra.androidapp.model.SingletonModel;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

/**
 * Starts the shop server replacement once and points the app at it, before the app's
 * HttpClientWrapper is first made. Helpers drive the app the way a person would and wait on
 * the main looper while requests are on their way.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected static final ShopServer server = new ShopServer(0);

    static {
        try {
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("pelnotra.server", server.baseUrl());
        System.setProperty("pelnotra.image.server", server.imageUrl());
    }

    /**
     * Robolectric runs this before it creates the app for the first test, so the static block
     * above has set the addresses by then. Every Robolectric test extends this class.
     */
    @BeforeClass
    public static void serverFirst() {
    }

    /**
     * Stands for a new process before each test: screens left by earlier tests stay on the old
     * event bus, the shared models are made anew, and the update check counts as asked.
     */
    @Before
    public void newProcess() throws Exception {
        newProcess(true);
    }

    protected static void newProcess(boolean updateAsked) throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field asked = StartFragment.class.getDeclaredField("mIsModelInitialized");
        asked.setAccessible(true);
        asked.set(null, updateAsked);
        SingletonModel.unRegistry(SellInfoModel.class);
        SingletonModel.unRegistry(AddressModel.class);
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets queued and delayed work and requests already on their way finish. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static NavigationActivity startApp() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Asks the server itself (not through the app), e.g. "qt=types&rgn=1". */
    protected static JSONObject ask(String query) {
        try (InputStream in = new URL(server.baseUrl() + "?" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the steps while the app's requests for that qt fail on the network (a closed port). */
    protected static void offline(String qt, Runnable steps) {
        ProxySelector before = ProxySelector.getDefault();
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed.close();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return String.valueOf(uri.getQuery()).contains("qt=" + qt + "&")
                            ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closed.getLocalPort())))
                            : before.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            steps.run();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    /** The server's data (shop-data.json as loaded), which it reads on every request. */
    protected static JSONObject serverData() throws Exception {
        Field data = ShopServer.class.getDeclaredField("mData");
        data.setAccessible(true);
        return (JSONObject) data.get(server);
    }

    /** Logs a phone in at the server and stores its uid and token as the app does. */
    protected static String logIn(String phone) {
        try {
            String rgn = ask("qt=areas").getJSONObject("data").getString("current");
            ask("qt=fetchcode&uid=" + phone + "&rgn=" + rgn);
            JSONObject data = ask("qt=verifycode&uid=" + phone + "&code=" + server.lastCode(phone)
                    + "&rgn=" + rgn).getJSONObject("data");
            SharePreferenceTools.putString("preference_uid", data.getString("uid"));
            SharePreferenceTools.putString("preference_token", data.getString("token"));
            return data.getString("token");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
