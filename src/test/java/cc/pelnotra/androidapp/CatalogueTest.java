/*
 * Robolectric tests of the home tab against a stub shop server. They cover launch and tab
 * switching, the area title, the type list and goods grid, the row badges, pull to reload and the
 * update prompt. They also run the area, type and item parsers on the server's answers. launch
 * builds the home screen and waits for the goods, and row, text, shown and image read views by id;
 * CartTest uses the same helpers. Tests that edit the server's data put it back in a finally
 * block, so later tests see the usual catalogue.
 */
package cc.pelnotra.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.pelnotra.androidapp.customview.ItemLayout;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.androidapp.model.AreaModel;
import cc.pelnotra.androidapp.model.ItemModel;
import cc.pelnotra.androidapp.model.TypeModel;
import cc.pelnotra.baseframe.util.CusProgress;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ShopServer;

/** The home tab: launch, catalogue, pull to reload, app update; the area/type/item parsers. */
@Config(qualifiers = "w360dp-h900dp")
public class CatalogueTest extends ShopTestBase {

    static ActivityController<NavigationActivity> launch() {
        ActivityController<NavigationActivity> app = Robolectric.buildActivity(NavigationActivity.class).setup();
        GridView grid = (GridView) app.get().findViewById(R.id.type_content);
        // Goods arrive after setup, so launch waits until the grid has at least one child.
        waitFor("the goods", () -> grid.getChildCount() > 0);
        return app;
    }

    /** The catalogue row showing the good of this name. */
    static ItemLayout row(NavigationActivity activity, String name) {
        GridView grid = (GridView) activity.findViewById(R.id.type_content);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Row names read like "小白菜  500克", so matching the name plus a space keeps one name
            // from matching a longer name that begins with it.
            if (text(grid.getChildAt(i), R.id.tv_item_name).startsWith(name + " ")) {
                return (ItemLayout) grid.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int shown(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    static int image(View parent, int id) {
        // Returns the drawable resource id the image was created from, so tests can compare it
        // with R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int colour(ListView types, int position) {
        return ((TextView) types.getChildAt(position).findViewById(R.id.tv_typename)).getCurrentTextColor();
    }

    private static void pick(ListView types, int position) {
        // Clicks the type at this position as the list would, passing the position as the id too,
        // then settles 100 ms.
        types.performItemClick(types.getChildAt(position), position, position);
        settle(100);
    }

    @Test
    public void launchShowsTheHomeTabAndAnEmptyCart() {
        NavigationActivity activity = startApp();
        View screen = activity.getWindow().getDecorView();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationManager);
        // The first checks come straight after start: the home icon pressed, the subject icon not,
        // the title showing and a badge of 0.
        assertEquals(R.drawable.homepage_press, image(screen, R.id.homepage_icon));
        assertEquals(R.drawable.subject_normal, image(screen, R.id.subject_icon));
        assertTrue(activity.findViewById(R.id.tv_homepager_title).isShown());
        assertEquals("0", text(screen, R.id.tv_chart_count));

        // Switching to the subject tab swaps the two icons and hides the home title; going back
        // restores both.
        tap(activity.findViewById(R.id.subject_icon));
        assertEquals(R.drawable.subject_press, image(screen, R.id.subject_icon));
        assertFalse(activity.findViewById(R.id.tv_homepager_title).isShown());
        tap(activity.findViewById(R.id.homepage_icon));
        assertEquals(R.drawable.homepage_press, image(screen, R.id.homepage_icon));
        assertTrue(activity.findViewById(R.id.tv_homepager_title).isShown());
    }

    @Test
    public void homeTabShowsTheAreaItsTypesAndTheFirstTypesGoods() {
        NavigationActivity activity = launch().get();
        ListView types = (ListView) activity.findViewById(R.id.type);
        GridView grid = (GridView) activity.findViewById(R.id.type_content);
        // The title is the area's name followed by 附近; the parser test shows that area 1 is named
        // 桂园.
        assertEquals("桂园附近", text(activity.getWindow().getDecorView(), R.id.tv_homepager_title));
        assertEquals(3, types.getChildCount());
        assertEquals("时令水果", text(types.getChildAt(1), R.id.tv_typename));
        int highlight = activity.getResources().getColor(R.color.text_color_changeColor);
        // The first type is highlighted, and its goods fill the grid with 5 rows.
        assertEquals(highlight, colour(types, 0));
        assertEquals(5, grid.getChildCount());

        ItemLayout cabbage = row(activity, "小白菜");
        assertEquals("小白菜  500克", text(cabbage, R.id.tv_item_name));
        assertEquals("2.5", text(cabbage, R.id.tv_item_price));
        // A good with no original price shows no original price and no badge.
        assertEquals(View.INVISIBLE, shown(cabbage, R.id.tv_item_ori_price));
        assertEquals(View.INVISIBLE, shown(cabbage, R.id.iv_item_sell));
        ItemLayout tomato = row(activity, "西红柿");
        // The tomato has an original price of 4.5 against a price of 3.8, so it shows that price
        // and the sell badge. The potato's limit shows img_limit instead.
        assertEquals("4.5元", text(tomato, R.id.tv_item_ori_price));
        assertEquals(R.drawable.sell, image(tomato, R.id.iv_item_sell));
        assertEquals(R.drawable.img_limit, image(row(activity, "土豆"), R.id.iv_item_sell));
        ItemLayout mushroom = row(activity, "香菇");
        // A sold-out good shows its sold-out label and removes its count controls from the layout.
        assertEquals(View.VISIBLE, shown(mushroom, R.id.tv_item_soldout));
        assertEquals(View.GONE, shown(mushroom, R.id.tv_item_layout));

        pick(types, 1);
        waitFor("the fruit", () -> text(grid.getChildAt(0), R.id.tv_item_name).startsWith("红富苹果"));
        // cabbage was captured before the switch, so this checks a view that the fruit list
        // replaced.
        assertFalse("a row gone from the grid still listens", EventBus.getDefault().isRegistered(cabbage));
        assertEquals(highlight, colour(types, 1));
        assertFalse(highlight == colour(types, 0));
        Object shownGoods = grid.getAdapter();
        // Picking the type already chosen keeps the same adapter even after 500 ms, so no reload
        // happens.
        pick(types, 1);
        settle(500);
        assertSame(shownGoods, grid.getAdapter());
    }

    @Test
    public void anAreaWithNoTypesLiftsTheLoadingCover() throws Exception {
        // The server data is edited in place, so the region's types are saved here and put back in
        // finally.
        JSONObject area = serverData().getJSONArray("regions").getJSONObject(0);
        JSONArray types = area.getJSONArray("types");
        area.put("types", new JSONArray());
        try {
            NavigationActivity activity = startApp();
            TextView title = (TextView) activity.findViewById(R.id.tv_homepager_title);
            // The title ends with 附近 once the area has loaded; the later settle gives any type
            // request time to finish.
            waitFor("the area", () -> title.getText().toString().endsWith("附近"));
            settle(500);
            assertEquals(0, ((ListView) activity.findViewById(R.id.type)).getCount());
        } finally {
            area.put("types", types);
        }
        // No CusProgress may still be showing after an area with an empty type list.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof CusProgress && dialog.isShowing());
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void originalPriceStaysClearOfTheRowControlsOnANarrowScreen() {
        NavigationActivity activity = launch().get();
        // One plus makes the tomato's minus button visible.
        tap(row(activity, "西红柿").findViewById(R.id.iv_item_add));
        settle(100);
        // The row is looked up again after the tap so its measurements come from the new layout.
        ItemLayout tomato = row(activity, "西红柿");
        Rect price = new Rect();
        Rect remove = new Rect();
        tomato.findViewById(R.id.tv_item_ori_price).getGlobalVisibleRect(price);
        tomato.findViewById(R.id.iv_item_remove).getGlobalVisibleRect(remove);
        assertEquals(View.VISIBLE, shown(tomato, R.id.iv_item_remove));
        assertFalse(price + " under " + remove, Rect.intersects(price, remove));
        // A visible width equal to the text's line width, within 1 px, shows the price is drawn
        // whole and not clipped.
        assertEquals(((TextView) tomato.findViewById(R.id.tv_item_ori_price)).getLayout().getLineWidth(0), price.width(), 1);
    }

    @Test
    public void pullingDownReloadsTheGoods() {
        NavigationActivity activity = launch().get();
        PullToRefreshScrollView pull = (PullToRefreshScrollView) activity.findViewById(R.id.pull_refresh_scrollview);
        GridView grid = (GridView) activity.findViewById(R.id.type_content);
        Object before = grid.getAdapter();
        // The drag is built by hand: down at y 20, a move every 20 px up to y 420, then up. That
        // makes a 400 px pull, with each event timed by its y.
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 420; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, x, 420, 0));
        // Refreshing must already be on when the finger lifts, before any wait.
        assertTrue(pull.isRefreshing());
        // A new adapter with refreshing off marks the reload as done; the grid then holds the same
        // 5 goods.
        waitFor("the reload", () -> grid.getAdapter() != before && !pull.isRefreshing());
        assertEquals(5, grid.getChildCount());
    }

    @Test
    public void newerVersionAsksToUpdateAndOkOpensItsPage() throws Exception {
        newProcess(false);
        NavigationActivity activity = startApp();
        // The server offers 1.1 as the latest version, which the message quotes.
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新", shadowOf(dialog).getTitle().toString());
        assertEquals("检测到新版本1.1\n是否要前往更新？", shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // OK opens the server's page/app address with a view intent and closes the dialog.
        assertEquals(server.baseUrl() + "page/app", view.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateIsAskedOncePerProcessAndNotWhenUpToDate() throws Exception {
        newProcess(false);
        startApp();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After one decline, relaunching in the same process shows no new dialog, because the
        // latest dialog is still this one.
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        launch();
        settle(500);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // The stub's data is private, so reflection is used to lower latest to 1.0 for one fresh
        // process.
        Field data = ShopServer.class.getDeclaredField("mData");
        data.setAccessible(true);
        JSONObject version = ((JSONObject) data.get(server)).getJSONObject("version");
        version.put("latest", "1.0");
        try {
            newProcess(false);
            launch();
            settle(500);
            // It is still the same dialog, so with latest at 1.0 no newer version is offered.
            assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            version.put("latest", "1.1");
        }
    }

    @Test
    public void parsersFillOn200PassOtherCodesAndFailOnErrors() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AreaModel area = new AreaModel(context);
        // An areas answer fills the current area, id 1 named 桂园; without current, the parser
        // returns false.
        assertTrue(JsonParser.parseAreaResponse(ask("qt=areas"), area));
        assertEquals("1", area.getCurrentID());
        assertEquals("桂园", area.getCurrentAreaName());
        JSONObject noCurrent = ask("qt=areas");
        noCurrent.getJSONObject("data").remove("current");
        assertFalse(JsonParser.parseAreaResponse(noCurrent, new AreaModel(context)));

        TypeModel types = new TypeModel(context);
        // A 304 result counts as success but leaves the model untouched, so the type list stays
        // empty.
        JSONObject notChanged = ask("qt=types&rgn=1").put("result", 304);
        assertTrue(JsonParser.parseTypeResponse(notChanged, types));
        assertTrue(types.getTypeIdList().isEmpty());
        // Region 2 fills two types, 201 and 202; a 403 result makes the parser return false.
        assertTrue(JsonParser.parseTypeResponse(ask("qt=types&rgn=2"), types));
        assertEquals("[201, 202]", types.getTypeIdList().toString());
        assertEquals("零食饮品", types.getTypeName("202"));
        assertFalse(JsonParser.parseTypeResponse(ask("qt=types&rgn=1").put("result", 403), types));

        ItemModel items = new ItemModel(context);
        assertTrue(JsonParser.parseItemResponse(ask("qt=items&rgn=1&type=101"), items));
        assertEquals(5, items.getItemList().size());
        // Item 1 has price 3.8 and original 4.5, item 0 has no original price and reads 0, item 3
        // has a limit of 3, and item 4 is sold out.
        assertEquals(3.8f, items.getItemList().get(1).price, 0.001f);
        assertEquals(4.5f, items.getItemList().get(1).originalPrice, 0.001f);
        assertEquals(0f, items.getItemList().get(0).originalPrice, 0f);
        assertEquals(3, items.getItemList().get(3).limit);
        assertEquals(1, items.getItemList().get(4).soldout);
        // The image url joins the server's image base, high/ and g10101.
        assertEquals(server.imageUrl() + "high/g10101", items.getItemList().get(0).img_url);
        // An unknown type 999, and a good missing its price, each make the item parser return
        // false.
        assertFalse(JsonParser.parseItemResponse(ask("qt=items&rgn=1&type=999"), items));
        JSONObject noPrice = ask("qt=items&rgn=1&type=102");
        noPrice.getJSONObject("data").getJSONArray("list").getJSONObject(0).remove("price");
        assertFalse(JsonParser.parseItemResponse(noPrice, items));
    }
}
