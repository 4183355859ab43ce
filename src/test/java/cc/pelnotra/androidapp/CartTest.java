/*
 * Robolectric tests of the shopping cart, driven through the real screens. They cover plus and
 * minus on catalogue rows, the home screen's count badge, the cart screen's rows, total and pay
 * button, and what survives a relaunch. They also check DBManager's table rules and price
 * formatting directly. Rows and texts are read with CatalogueTest's static helpers. A row's own
 * count changes at the tap, but the badge and total catch up later, so assertions on them wait.
 */
package cc.pelnotra.androidapp;

import static cc.pelnotra.androidapp.CatalogueTest.image;
import static cc.pelnotra.androidapp.CatalogueTest.launch;
import static cc.pelnotra.androidapp.CatalogueTest.row;
import static cc.pelnotra.androidapp.CatalogueTest.shown;
import static cc.pelnotra.androidapp.CatalogueTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cc.pelnotra.androidapp.activity.BindAddressActivity;
import cc.pelnotra.androidapp.activity.CheckoutActivity;
import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.customview.ItemLayout;
import cc.pelnotra.androidapp.model.ChartModel;
import cc.pelnotra.androidapp.sqlite.DBManager;
import cc.pelnotra.androidapp.utils.Util;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Add to cart from the catalogue, the badge, the cart screen; the cart table's rules. */
@Config(qualifiers = "w360dp-h900dp")
public class CartTest extends ShopTestBase {

    /**
     * The badge is part of the activity window rather than of any row, so it is read from the
     * decor view.
     */
    private static String badge(ActivityController<NavigationActivity> app) {
        return text(app.get().getWindow().getDecorView(), R.id.tv_chart_count);
    }

    /**
     * Catalogue rows are ItemLayout and cart rows are not, so the row's class picks the button id;
     * each pass of the loop is one plus press.
     */
    private static void add(View row, int times) {
        for (int i = 0; i < times; i++) {
            tap(row.findViewById(row instanceof ItemLayout
                    ? R.id.iv_item_add : R.id.iv_chart_item_add));
        }
    }

    private static void remove(View row) {
        tap(row.findViewById(row instanceof ItemLayout
                ? R.id.iv_item_remove : R.id.iv_chart_item_remove));
    }

    /** Taps the cart button and opens the cart screen it asks for, the home screen going behind it. */
    private static ActivityController<ShoppingCartActivity> openCart(ActivityController<NavigationActivity> app) {
        // Robolectric records the cart intent instead of starting it, so the test takes it, checks
        // its target and builds the cart activity from that same intent.
        tap(app.get().findViewById(R.id.navigation_img_shoppingcart));
        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the home screen stands for it going behind the cart, so that
        // backHome can restart it.
        app.pause().stop();
        ActivityController<ShoppingCartActivity> cart = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup();
        settle(100);
        return cart;
    }

    /** The cart screen closes and the home screen comes back to the front. */
    private static void backHome(ActivityController<ShoppingCartActivity> cart, ActivityController<NavigationActivity> app) {
        // The cart is destroyed before the home screen restarts and resumes, and that restart is
        // when home shows counts changed on the cart screen.
        cart.pause().stop().destroy();
        app.restart().resume();
        settle(100);
    }

    private static View cartRow(ShoppingCartActivity cart, String name) {
        ListView list = (ListView) cart.findViewById(R.id.lv_ShoppingCart_content);
        // The search covers the rows currently drawn; the null check skips children that have no
        // name field.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.tv_chart_item_name) != null && text(child, R.id.tv_chart_item_name).equals(name)) {
                return child;
            }
        }
        throw new AssertionError("no cart row " + name);
    }

    private static String total(ActivityController<ShoppingCartActivity> cart) {
        return text(cart.get().getWindow().getDecorView(), R.id.tv_shoppingCarts_check_payment_price);
    }

    @Test
    public void plusAndMinusPutGoodsInTheCartAndTheBadgeSumsThem() {
        // On cabbage's first plus, the row shows 1 and its minus button at once, but the badge
        // reads 1 only after a short settle.
        ActivityController<NavigationActivity> app = launch();
        View cabbage = row(app.get(), "小白菜");
        add(cabbage, 1);
        assertEquals("1", text(cabbage, R.id.tv_item_count));
        assertEquals(View.VISIBLE, shown(cabbage, R.id.iv_item_remove));
        settle(100);
        assertEquals("1", badge(app));
        // The second plus shows 2 on the row straight away while the badge still reads 1, which is
        // why the badge is waited for.
        add(cabbage, 1);
        assertEquals("2", text(cabbage, R.id.tv_item_count));
        assertEquals("1", badge(app));
        waitFor("the count written", () -> badge(app).equals("2"));

        View potato = row(app.get(), "土豆");
        // Four taps on the potato stop at 3, and its plus icon turns to add_item_nor at that
        // limit.
        add(potato, 4);
        assertEquals("3", text(potato, R.id.tv_item_count));
        assertEquals(R.drawable.add_item_nor, image(potato, R.id.iv_item_add));
        View cucumber = row(app.get(), "黄瓜");
        add(cucumber, 1);
        // The badge sums 2 cabbage + 3 potato + 1 cucumber = 6. The cucumber's minus then takes it
        // to 5 and hides that row's minus button.
        waitFor("the badge", () -> badge(app).equals("6"));
        remove(cucumber);
        assertEquals(View.INVISIBLE, shown(cucumber, R.id.iv_item_remove));
        waitFor("the badge", () -> badge(app).equals("5"));

        // A fresh launch reads the cart back: 2 cabbage, the potato still at its limit, no
        // cucumber, and a badge of 5.
        app.pause().stop().destroy();
        ActivityController<NavigationActivity> again = launch();
        assertEquals("2", text(row(again.get(), "小白菜"), R.id.tv_item_count));
        assertEquals(R.drawable.add_item_nor, image(row(again.get(), "土豆"), R.id.iv_item_add));
        assertEquals(View.INVISIBLE, shown(row(again.get(), "黄瓜"), R.id.iv_item_remove));
        assertEquals("5", badge(again));
    }

    @Test
    public void cartScreenChangesCountsAndTotalAndPayAsksForAnAddress() {
        ActivityController<NavigationActivity> app = launch();
        tap(app.get().findViewById(R.id.navigation_img_shoppingcart));
        assertEquals("您的购物车还是空的", toast());
        add(row(app.get(), "小白菜"), 2);
        add(row(app.get(), "西红柿"), 1);
        waitFor("the badge", () -> badge(app).equals("3"));

        ActivityController<ShoppingCartActivity> cart = openCart(app);
        View cabbage = cartRow(cart.get(), "小白菜");
        assertEquals("2", text(cabbage, R.id.tv_chart_item_count));
        // The row price is the unit price, 2.5, not the row total. The screen total is 2 × 2.5 +
        // 3.8 for the tomato = 8.8.
        assertEquals("2.5元", text(cabbage, R.id.tv_chart_item_price));
        assertEquals("8.8", total(cart));
        add(cartRow(cart.get(), "西红柿"), 1);
        // One more tomato makes the total 5.0 + 2 × 3.8 = 12.6.
        waitFor("the total", () -> total(cart).equals("12.6"));
        remove(cartRow(cart.get(), "小白菜"));
        remove(cartRow(cart.get(), "小白菜"));
        // Two minus presses take cabbage to 0, which drops its row and leaves 2 × 3.8 = 7.6.
        waitFor("the row gone", () -> total(cart).equals("7.6"));
        assertEquals(2, ((ListView) cart.get().findViewById(R.id.lv_ShoppingCart_content)).getChildCount());

        // quick − − + on a row: it listens from its new first add until the list is redrawn
        View tomato = cartRow(cart.get(), "西红柿");
        tomato.findViewById(R.id.iv_chart_item_remove).performClick();
        tomato.findViewById(R.id.iv_chart_item_remove).performClick();
        tomato.findViewById(R.id.iv_chart_item_add).performClick();
        assertTrue(EventBus.getDefault().isRegistered(tomato));
        // A different view under the same name means the list has rebuilt its rows. The old view's
        // registration is read before and after that rebuild.
        waitFor("the redrawn list", () -> cartRow(cart.get(), "西红柿") != tomato);
        assertFalse(EventBus.getDefault().isRegistered(tomato));
        // The sequence 2 − 1 − 1 + 1 leaves one tomato, so the total is 3.8.
        waitFor("the total", () -> total(cart).equals("3.8"));

        // Without a login, pay goes to the address screen; the next test shows that a logged-in
        // user goes to checkout.
        tap(cart.get().findViewById(R.id.bt_shoppingcarts_check_pay));
        assertEquals(BindAddressActivity.class.getName(),
                shadowOf(cart.get()).getNextStartedActivity().getComponent().getClassName());
        backHome(cart, app);
        assertEquals("1", badge(app));
        assertEquals("1", text(row(app.get(), "西红柿"), R.id.tv_item_count));
    }

    @Test
    public void loggedInPayChecksOutAndEmptyingTheCartClosesIt() {
        // This login makes pay open CheckoutActivity instead of BindAddressActivity.
        logIn("13900000004");
        ActivityController<NavigationActivity> app = launch();
        add(row(app.get(), "小白菜"), 1);
        add(row(app.get(), "黄瓜"), 1);
        waitFor("the badge", () -> badge(app).equals("2"));
        ActivityController<ShoppingCartActivity> cart = openCart(app);
        tap(cart.get().findViewById(R.id.bt_shoppingcarts_check_pay));
        assertEquals(CheckoutActivity.class.getName(),
                shadowOf(cart.get()).getNextStartedActivity().getComponent().getClassName());
        // Tapping the list's third child, below the two goods rows, finishes the cart screen. The
        // badge of 0 and the hidden cabbage minus button show that it also emptied the cart.
        tap(((ListView) cart.get().findViewById(R.id.lv_ShoppingCart_content)).getChildAt(2));
        assertTrue(cart.get().isFinishing());
        backHome(cart, app);
        assertEquals("0", badge(app));
        assertEquals(View.INVISIBLE, shown(row(app.get(), "小白菜"), R.id.iv_item_remove));

        add(row(app.get(), "黄瓜"), 1);
        waitFor("the badge", () -> badge(app).equals("1"));
        ActivityController<ShoppingCartActivity> last = openCart(app);
        // Removing the last good from the cart closes the cart screen by itself, after a delay.
        remove(cartRow(last.get(), "黄瓜"));
        waitFor("the cart closed", () -> last.get().isFinishing());
    }

    /**
     * Builds a cart entry outside the UI, with its name made from the iid, as in "good 1".
     */
    private static ChartItem good(String iid, float price, int count) {
        ChartItem item = new ChartItem();
        item.setIid(iid);
        item.setName("good " + iid);
        item.setPrice(price);
        item.setCount(count);
        return item;
    }

    @Test
    public void cartTableKeepsCountsPricesAndTotals() {
        DBManager db = DBManager.getInstance();
        db.addItem(good("1", 2.5f, 2));
        db.addItem(good("2", 3.8f, 1));
        assertEquals(5.0f, db.getItemTotalPrice("1"), 0.001f);
        // Adding an iid already in the table replaces its count, giving 4 rather than 2 + 4 = 6.
        db.addItem(good("1", 2.5f, 4));
        assertEquals(4, db.getItemCount("1"));
        db.updateItemCount("1", 3);
        db.updateItemPrice("1", 3.0f);
        // After count 3 and price 3.0, the total is 3 × 3.0 = 9.0.
        assertEquals(9.0f, db.getItemTotalPrice("1"), 0.001f);
        // Updating an iid that is not in the table adds no row, so the table still holds two
        // items.
        db.updateItemCount("9", 5);
        assertEquals(2, db.getAllItemInChart().size());
        ChartModel model = new ChartModel(RuntimeEnvironment.getApplication());
        settle(50);
        // The model's total is read after a settle: 9.0 + 3.8 = 12.8.
        assertEquals(12.8f, model.getTotalPrice(), 0.001f);

        db.removeItem("2");
        assertEquals(0f, db.getItemPrice("2"), 0f);
        db.updateItemCount("1", 0);
        db.updateItemPrice("1", 9.0f);
        // Once item 1's count is 0, it keeps its price of 3.0 after the update to 9.0, and adding
        // it again leaves the count at 0.
        assertEquals(3.0f, db.getItemPrice("1"), 0f);
        db.addItem(good("1", 2.5f, 1));
        assertEquals(0, db.getItemCount("1"));
        db.clearTable();
        assertTrue(db.getAllItemInChart().isEmpty());
    }

    @Test
    public void pricesShowOneOrTwoDecimals() {
        // Whole numbers keep one decimal, 3.8 × 2 prints as 7.6, and 10 / 3 stops at two decimals,
        // giving 3.33.
        assertEquals("0.0", Util.formatPrice(0));
        assertEquals("12.0", Util.formatPrice(12));
        assertEquals("7.6", Util.formatPrice(3.8f * 2));
        assertEquals("3.33", Util.formatPrice(10f / 3));
    }
}
