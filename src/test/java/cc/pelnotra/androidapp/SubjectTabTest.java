/*
 * Drives the subject tab of NavigationActivity against the shop server. It compares banners and
 * rows with the server's subjects reply, pulls to reload, checks that a failed load closes the
 * loading dialog, and opens list-type, web-type and banner entries. openTab, or a test itself,
 * sets app, activity and list; the helpers row, tapRow, text and pull read them, so one of these
 * must run first. After each test close pauses and stops the activity, unless the test has
 * destroyed it and set app to null.
 */
package cc.pelnotra.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.pelnotra.androidapp.model.SubjectListItemInfo;
import cc.pelnotra.baseframe.util.InProgress;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SubjectTabTest extends ShopTestBase {

    private ActivityController<NavigationActivity> app;
    private NavigationActivity activity;
    private ListView list;

    @After
    public void close() {
        // app is null when no activity was built or when the test has already destroyed it.
        if (app != null) {
            app.pause().stop();
        }
    }

    private JSONObject subjects() throws Exception {
        // Fetches the subjects for the region the server marks as current, the same data the tab
        // should show.
        String rgn = ask("qt=areas").getJSONObject("data").getString("current");
        return ask("qt=subjects&rgn=" + rgn).getJSONObject("data");
    }

    private void openTab(boolean areaKnown) {
        // Clearing the area first lets the wait below see the home tab set it again.
        ApplicationManager.Area_CurrentID = null;
        app = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = app.get();
        waitFor("the home area", () -> ApplicationManager.Area_CurrentID != null);
        // With areaKnown false, the area is cleared again after the home tab set it, so the
        // subject tab opens without a known area.
        if (!areaKnown) {
            ApplicationManager.Area_CurrentID = null;
        }
        tap(activity.findViewById(R.id.subject_layout));
        list = (ListView) activity.findViewById(android.R.id.list);
        // Waits until the adapter holds more than its header and footer rows, meaning at least one
        // subject has arrived.
        waitFor("the subjects", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    /** A finger pulling the list down from its middle and letting go. */
    private void pull(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The finger starts at the view's centre in window coordinates, since the events go to the
        // decor view and are routed down from there.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View screen = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 30 px each, 10 ms apart, then the finger lifts 300 px below where it
            // started.
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 30, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 300, 0));
    }

    private int row(int detailtype) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The instanceof check skips header and footer items; the first subject with the given
            // detailtype wins.
            if (item instanceof SubjectListItemInfo && ((SubjectListItemInfo) item).detailtype == detailtype) {
                return i;
            }
        }
        throw new AssertionError("no row of detailtype " + detailtype);
    }

    private void tapRow(int position) {
        // The child index is the position less the first visible position, so the row must be on
        // screen.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsBannersAndSubjectsAndPullReloads() throws Exception {
        JSONObject data = subjects();
        openTab(false);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.viewGroup);
        int banners = data.getJSONArray("banner").length();
        // There is one pager page and one dot per banner.
        assertEquals(banners, pager.getAdapter().getCount());
        assertEquals(banners, dots.getChildCount());
        JSONArray rows = data.getJSONArray("list");
        ListAdapter adapter = list.getAdapter();
        assertEquals(rows.length(), adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals(rows.getJSONObject(0).getString("title"),
                ((TextView) first.findViewById(R.id.subject_lv_item_title)).getText().toString());
        // The banner timer is expected to turn the pager to its second page on its own.
        waitFor("the banner to advance", () -> pager.getCurrentItem() == 1);

        pull(activity.findViewById(R.id.pull_refresh_list));
        // A reload installs a new adapter, so the check compares by identity.
        waitFor("the reload", () -> list.getAdapter() != adapter);
        assertEquals(adapter.getCount(), list.getAdapter().getCount());

        // a reload with one banner more gives it a dot, and a page to turn to
        JSONArray shown = serverData().getJSONObject("subjects").getJSONArray("banner");
        // Appends a copy of the first banner to the data the server reads on every request. The
        // finally block removes that copy, at index banners, so later tests see the original data.
        shown.put(shown.getJSONObject(0));
        try {
            ListAdapter before = list.getAdapter();
            pull(activity.findViewById(R.id.pull_refresh_list));
            waitFor("the reload", () -> list.getAdapter() != before);
        } finally {
            shown.remove(banners);
        }
        assertEquals(banners + 1, dots.getChildCount());
        // The added banner is a real page the pager can move to.
        pager.setCurrentItem(banners);
        assertEquals(banners, pager.getCurrentItem());

        // the banner timer ends with the tab's view
        SubjectFragment tab = null;
        // Keeps the last SubjectFragment the fragment manager holds.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            tab = fragment instanceof SubjectFragment ? (SubjectFragment) fragment : tab;
        }
        Field timer = SubjectFragment.class.getDeclaredField("scheduledExecutorService");
        timer.setAccessible(true);
        // Destroying here, then nulling app, keeps close from pausing an activity that is already
        // gone.
        app.pause().stop().destroy();
        app = null;
        // The banner executor, read through reflection, must be shut down once the view is
        // destroyed.
        assertTrue(((ExecutorService) timer.get(tab)).isShutdown());
    }

    @Test
    public void aFailedSubjectLoadLiftsTheLoadingDialog() {
        // The tab is opened inside offline, not through openTab, because its first load has to
        // fail.
        app = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = app.get();
        waitFor("the home area", () -> ApplicationManager.Area_CurrentID != null);
        offline("subjects", () -> {
            tap(activity.findViewById(R.id.subject_layout));
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof InProgress);
            waitFor("the failed subjects", () -> !loading.isShowing());
        });
    }

    @Test
    public void subjectEntriesOpenTheirContentAndBackReturns() throws Exception {
        openTab(true);
        // A detailtype 1 row opens a goods grid, and a detailtype 2 row, used further down, opens
        // a web view.
        int goodsRow = row(1);
        SubjectListItemInfo goods = (SubjectListItemInfo) list.getAdapter().getItem(goodsRow);
        offline("subjectgoods", () -> {
            tapRow(goodsRow);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof InProgress);
            waitFor("the failed goods", () -> !loading.isShowing());
        });
        // Back leaves the failed goods screen, so the same row can be tapped again with the
        // network working.
        activity.onBackPressed();
        settle(100);
        tapRow(goodsRow);
        GridView grid = (GridView) activity.findViewById(R.id.subjecttype_content);
        // The part of detailurl after '?' is sent to the server directly to learn how many goods
        // the grid should show.
        int count = ask(goods.detailurl.substring(goods.detailurl.indexOf('?') + 1))
                .getJSONObject("data").getJSONArray("list").length();
        waitFor("the subject's goods", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        assertEquals(goods.shorttitle, text(R.id.subjectItemList_tv_title));
        settle(100);
        tap(grid.getChildAt(0).findViewById(R.id.iv_item_add));
        waitFor("the cart badge", () -> "1".equals(text(R.id.tv_chart_count)));
        activity.onBackPressed();
        settle(100);
        // After back, the goods grid is gone and the subject list shows again.
        assertNull(activity.findViewById(R.id.subjecttype_content));
        assertTrue(list.isShown());

        int webRow = row(2);
        SubjectListItemInfo web = (SubjectListItemInfo) list.getAdapter().getItem(webRow);
        tapRow(webRow);
        assertEquals(web.shorttitle, text(R.id.subjectItemWeb_tv_title));
        assertEquals(web.detailurl,
                shadowOf((WebView) activity.findViewById(R.id.subjectItemWeb_webview)).getLastLoadedUrl());
        activity.onBackPressed();
        settle(100);
        assertNull(activity.findViewById(R.id.subjectItemWeb_webview));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        JSONObject banner = subjects().getJSONArray("banner").getJSONObject(pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager child whose left edge equals the current page times the pager's width is
            // the page on screen.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                tap(pager.getChildAt(i));
                break;
            }
        }
        // The banner's detailtype decides which screen's title should show its short title.
        int titleId = banner.getInt("detailtype") == 1 ? R.id.subjectItemList_tv_title : R.id.subjectItemWeb_tv_title;
        assertEquals(banner.getString("shorttitle"), text(titleId));
    }
}
