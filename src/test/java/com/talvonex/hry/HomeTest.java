/*
 * Drives the home screen end to end under Robolectric against a local stub API server. Each test
 * builds MainActivity, most wait with waitFor until the server's answers have been delivered and
 * bound, and then they tap views and check texts, visibility, adapter counts and started intents.
 * Tests that need other server data write an edited copy through useData, and the @After method
 * drops it again, so the next test reads the default data.
 */
package com.talvonex.hry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import apistub.ApiServer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvonex.hry.adapter.HomeRecyAdapter;
import com.talvonex.hry.network.MQuery;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.ui.MainActivity;
import com.talvonex.hry.ui.MessageActivity;
import com.talvonex.hry.ui.MipcaCaptureActivity;
import com.talvonex.hry.ui.SearchActivity;
import com.talvonex.hry.ui.WebActivity;
import com.talvonex.hry.ui.limit.LimitTimeActivity;
import com.talvonex.hry.ui.newbrand.BrandNewActivity;
import com.talvonex.hry.utils.DensityUtil;
import com.talvonex.hry.utils.SPUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The host on which the tests build the urls they expect.
     */
    private static final String HOST = "http://www.api-host.example/";

    /**
     * One stub server serves the whole class; it starts once, before the first test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    /**
     * Clears api.data so that the next test reads the default stub data again.
     */
    @After
    public void defaultData() {
        System.clearProperty("api.data");
    }

    /**
     * Runs the main looper, 20 ms of its clock a step, until condition holds. A step runs at most 100
     * tasks, as the pull-to-refresh header's scroller posts itself until its clock has moved on.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 200 steps, about 4 s of looper clock, run before the final assertion.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            for (int task = 0; task < 100 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
            // Moving the clock on releases delayed posts, such as the scroller's next frame.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            // Real time passes as well, so Volley's worker threads can finish and post their
            // answers to the main looper.
            Thread.sleep(30);
        }
        // Fails when the condition never held within the step limit.
        assertTrue(condition.getAsBoolean());
    }

    /** Serves the default data, changed by edit, from a file of its own. */
    private static void useData(Consumer<JSONObject> edit) throws Exception {
        // The default data is read afresh on each call, so edits never pile up.
        JSONObject data = JSON.parseObject(Files.readString(Paths.get("stubs/api/data.json")));
        edit.accept(data);
        Path file = Files.createTempFile("data", ".json");
        Files.writeString(file, data.toJSONString());
        // Pointing api.data at the new file is what makes the edited data served.
        System.setProperty("api.data", file.toString());
    }

    /**
     * A set recycler adapter and a non-empty rob title mean the home requests have been answered
     * and bound.
     */
    private static MainActivity home() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> list(activity).getAdapter() != null && text(activity.findViewById(R.id.today_rob_title)).length() > 0);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The tabs are the children of the hot_radio group, in order.
     */
    private static RadioButton tab(Activity activity, int index) {
        return (RadioButton) ((RadioGroup) activity.findViewById(R.id.hot_radio)).getChildAt(index);
    }

    /**
     * A tab counts as selected when its text color equals the red resource.
     */
    private static boolean isRed(RadioButton tab) {
        return tab.getCurrentTextColor() == tab.getResources().getColor(R.color.red);
    }

    /**
     * Takes the next started intent and asserts that it targets the given screen.
     */
    private static Intent opened(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String openedUrl(Activity activity, Class<?> screen) {
        return opened(activity, screen).getStringExtra("url");
    }

    /**
     * The latest popup shown anywhere in the application, or null before any has been shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The loaded home shows four category tabs, 22 adapter items (the header, 20 goods and the
     * footer) and the default search hint.
     */
    @Test
    public void startShowsTheLoadedHomeScreen() throws Exception {
        MainActivity activity = home();
        assertEquals(4, ((RadioGroup) activity.findViewById(R.id.hot_radio)).getChildCount());
        waitFor(() -> list(activity).getAdapter().getItemCount() == 22);
        assertEquals("搜淘宝/天猫宝贝，最高返80%", text(activity.findViewById(R.id.high_fy_search)));
    }

    /**
     * Page 0 of the banner opens its url in WebActivity, and five seconds of idle main looper turn
     * the pager to page 1.
     */
    @Test
    public void bannerTurnsEveryFiveSecondsAndOpensItsUrl() throws Exception {
        MainActivity activity = home();
        // The banner's pager is the first child of the banner view.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getChildCount() > 0 && pager.getCurrentItem() == 0);
        pager.getChildAt(0).performClick();
        assertEquals(HOST + "s1", openedUrl(activity, WebActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * The icon pager shows two pages with a dot each inside a 170 dp area, and a tapped icon opens
     * its url.
     */
    @Test
    public void iconGridPagesItsDotsAndOpensAnIcon() throws Exception {
        MainActivity activity = home();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        ViewGroup dots = activity.findViewById(R.id.ll_dot);
        waitFor(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getChildCount() > 0);
        assertEquals(2, dots.getChildCount());
        assertEquals(DensityUtil.dip2px(activity, 170), activity.findViewById(R.id.ry).getLayoutParams().height);
        pager.setCurrentItem(1);
        assertEquals(R.drawable.page_indicator_unfocused,
                shadowOf(dots.getChildAt(1).findViewById(R.id.v_dot).getBackground()).getCreatedFromResId());
        ((GridView) pager.getChildAt(0)).getChildAt(0).performClick();
        // The first icon on page 0 opens its url in WebActivity.
        assertEquals(HOST + "i1", openedUrl(activity, WebActivity.class));
    }

    /**
     * Tab 0 starts checked and red; tapping tab 2 reloads the list with that category, giving 4
     * adapter items, and moves the red to tab 2.
     */
    @Test
    public void tabLoadsItsCategoryAndTurnsRed() throws Exception {
        MainActivity activity = home();
        assertTrue(tab(activity, 0).isChecked() && isRed(tab(activity, 0)));
        tab(activity, 2).performClick();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 4);
        assertTrue(isRed(tab(activity, 2)) && !isRed(tab(activity, 0)));
    }

    /**
     * Picking category 2 in the pop-up grid closes the pop-up, turns tab 2 red and loads its
     * goods; the close image also dismisses a reopened pop-up.
     */
    @Test
    public void categoryPopupPicksACategoryOrCloses() throws Exception {
        MainActivity activity = home();
        activity.findViewById(R.id.change_item).performClick();
        PopupWindow popup = popup();
        GridView grid = popup.getContentView().findViewById(R.id.high_return_popgrid);
        // performItemClick with position 2 and id 2 stands for a tap on the third category.
        grid.performItemClick(grid, 2, 2);
        assertFalse(popup.isShowing());
        assertTrue(isRed(tab(activity, 2)));
        waitFor(() -> list(activity).getAdapter().getItemCount() == 4);
        activity.findViewById(R.id.change_item).performClick();
        popup().getContentView().findViewById(R.id.change_img).performClick();
        assertFalse(popup().isShowing());
    }

    /**
     * Covers opening a goods row, loading the next page at the end of the list, and hiding the
     * list title for an empty category.
     */
    @Test
    public void goodsListPagesOpensARowAndHidesItsTitleWhenEmpty() throws Exception {
        MainActivity activity = home();
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        // Adapter position 1 is the first goods row, since position 0 is the header.
        list.scrollToPosition(1);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(HOST + "item5001", openedUrl(activity, WebActivity.class));
        // The row's fnuo_id has been stored by the time the detail page opens.
        assertEquals("5001", SPUtils.getPrefString(activity, "fnuo_id", ""));
        StringBuilder changes = new StringBuilder();
        // The observer records the notifications sent while the next page loads.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.append(" inserted ").append(start).append('+').append(count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                changes.append(" removed ").append(start);
            }
        });
        // Scrolls to the footer at position 21; the wait ends once the footer has been switched
        // off.
        list.smoothScrollToPosition(21);
        waitFor(() -> !((HomeRecyAdapter) list.getAdapter()).isShowFooter());
        list.scrollToPosition(21);
        waitFor(() -> list.findViewHolderForAdapterPosition(21) != null);
        assertEquals("数据线", text(list.findViewHolderForAdapterPosition(21).itemView.findViewById(R.id.title)));
        // The footer at 21 was removed and one new goods row inserted in its place, leaving 22
        // items and no footer.
        assertEquals(" removed 21 inserted 21+1", changes.toString());
        tab(activity, 3).performClick();
        // Tab 3's category is expected to hide the list title block.
        waitFor(() -> activity.findViewById(R.id.ll_high_jx_title).getVisibility() == View.GONE);
    }

    /**
     * The ad picture opens its url; after a pull-to-refresh with a new tile title and an empty ad
     * image, the title updates and the ad is hidden.
     */
    @Test
    public void pullToRefreshReloadsTheTilesAndTheAdPicture() throws Exception {
        MainActivity activity = home();
        View advert = activity.findViewById(R.id.home_adv);
        waitFor(() -> advert.getVisibility() == View.VISIBLE);
        advert.performClick();
        assertEquals(HOST + "ad", openedUrl(activity, WebActivity.class));
        // Changes the first tile's title and blanks the first picture's image before the refresh.
        useData(data -> {
            data.getJSONArray("gettuwen").getJSONObject(0).put("title", "今日秒杀");
            data.getJSONArray("getpic").getJSONObject(0).put("img", "");
        });
        ((PtrFrameLayout) activity.findViewById(R.id.rotate_header_grid_view_frame)).autoRefresh();
        waitFor(() -> text(activity.findViewById(R.id.today_rob_title)).equals("今日秒杀")
                && advert.getVisibility() == View.GONE);
    }

    /**
     * The new-goods tile shows its count with a plus sign and opens its url, and the brand tile
     * opens BrandNewActivity with its title.
     */
    @Test
    public void tilesShowTheirCountsAndOpenTheirScreens() throws Exception {
        MainActivity activity = home();
        assertEquals("+36", text(activity.findViewById(R.id.today_new_num)));
        activity.findViewById(R.id.ll_today_new).performClick();
        assertEquals(HOST + "new", openedUrl(activity, WebActivity.class));
        activity.findViewById(R.id.ll_brand_to).performClick();
        assertEquals("品牌返到家", opened(activity, BrandNewActivity.class).getStringExtra("title"));
    }

    /**
     * Runs twice: once with an end time 3661 s ahead, and once with end time 0, which is already
     * past.
     */
    @Test
    public void countdownShowsTheTimeLeftAndStopsAtZero() throws Exception {
        for (long end : new long[]{System.currentTimeMillis() / 1000 + 3661, 0}) {
            useData(data -> data.getJSONArray("gettuwen").getJSONObject(0).put("activity_time", end + ""));
            View timer = home().findViewById(R.id.rob_red_time);
            // The timer text parses as hh:mm:ss into seconds left.
            int left = LocalTime.parse(text(timer)).toSecondOfDay();
            // A future end allows up to a minute of slack for the loading time; a past end shows
            // zero.
            assertTrue(end == 0 ? left == 0 : left > 3600 && left <= 3661);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // One second later the count has dropped by one, while zero stays zero.
            assertEquals(Math.max(0, left - 1), LocalTime.parse(text(timer)).toSecondOfDay());
        }
    }

    /**
     * Scrolling down fades in the title bar and shows the sticky tab bar; scrolling back up shows
     * the top button, which returns the list to the header.
     */
    @Test
    public void scrollingFadesTheTitleShowsTheTabBarAndTheTopButton() throws Exception {
        MainActivity activity = home();
        RecyclerView list = list(activity);
        View top = activity.findViewById(R.id.top_btn);
        waitFor(() -> list.getAdapter().getItemCount() == 22 && list.getChildCount() > 0);
        list.scrollBy(0, 100);
        // The alpha grows with the scroll offset over 221 px: 100 px gives 100 * 255 / 221 = 115,
        // within 1.
        assertEquals(100 * 255 / 221, ((ColorDrawable) activity.findViewById(R.id.pop_main).getBackground()).getAlpha(), 1);
        list.scrollBy(0, 2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.return_title).getVisibility());
        // While the list scrolls down, the top button stays hidden.
        assertEquals(View.GONE, top.getVisibility());
        list.scrollBy(0, -50);
        // An upward scroll brings the top button in.
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
    }

    /**
     * The update pop-up's ok button starts a view intent on the apk url. Ticking the check box and
     * cancelling stores 2 as my_version, and after that a new home shows no new pop-up.
     */
    @Test
    public void updatePopupOpensTheDownloadOrIsPutOff() throws Exception {
        MainActivity activity = home();
        waitFor(() -> popup() != null);
        popup().getContentView().findViewById(R.id.ok).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(HOST + "app.apk", download.getDataString());
        PopupWindow first = popup();
        // A second home screen shows a fresh update pop-up listing two changes.
        home();
        waitFor(() -> popup() != first);
        assertEquals(2, ((ListView) popup().getContentView().findViewById(R.id.update_list)).getAdapter().getCount());
        popup().getContentView().findViewById(R.id.update_check).performClick();
        popup().getContentView().findViewById(R.id.cancel).performClick();
        assertEquals("2", SPUtils.getPrefString(activity, "my_version", ""));
        PopupWindow putOff = popup();
        // The same pop-up object still being the latest after a full load shows that no new one
        // was made.
        MainActivity again = home();
        waitFor(() -> list(again).getAdapter().getItemCount() == 22);
        assertSame(putOff, popup());
    }

    /**
     * The search hint comes from the stored app_seach_str preference without waiting for the
     * network, and each title bar button opens its screen; search passes type 2.
     */
    @Test
    public void titleBarShowsTheStoredHintAndItsButtonsOpenTheirScreens() throws Exception {
        SPUtils.setPrefString(RuntimeEnvironment.getApplication(), "app_seach_str", "搜同款");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("搜同款", text(activity.findViewById(R.id.high_fy_search)));
        activity.findViewById(R.id.ll_brand_to).performClick();
        opened(activity, BrandNewActivity.class);
        activity.findViewById(R.id.message_icon).performClick();
        opened(activity, MessageActivity.class);
        activity.findViewById(R.id.scan_img).performClick();
        opened(activity, MipcaCaptureActivity.class);
        activity.findViewById(R.id.search_ly).performClick();
        assertEquals("2", opened(activity, SearchActivity.class).getStringExtra("type"));
    }

    /**
     * A refused connection toasts the network error message, and a server answer without success 1
     * toasts the server's msg and makes isSuccess false.
     */
    @Test
    public void failedOrRefusedRequestToastsAndLoadsNothing() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 gets a free port, and closing it at once leaves nothing listening there,
        // so the proxied requests are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", closed.getLocalPort() + "");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "网络错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The proxy port is restored before the second request.
        System.setProperty("http.proxyPort", port);
        boolean[] success = {true};
        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1");
        // A sign that cannot match, so the server answers with its sign error message.
        params.put("sign", "bad");
        new MQuery(activity).request().setParams(params).byPost(HOST + "?act=api&ctrl=checkversion",
                (ok, result, error, flag) -> success[0] = NetResult.isSuccess(activity, ok, result, error));
        waitFor(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(success[0]);
    }

    /**
     * The rob tile opens LimitTimeActivity. Built from that intent, the activity lists two rows,
     * the first without its coupon block; the second row's go button stores its fnuo_id and opens
     * its detail.
     */
    @Test
    public void limitTimeTileListsRowsByCouponAndOpensTheDetail() throws Exception {
        MainActivity activity = home();
        activity.findViewById(R.id.ll_today_rob).performClick();
        Activity limit = Robolectric.buildActivity(LimitTimeActivity.class, opened(activity, LimitTimeActivity.class))
                .setup().get();
        // The ListView is the only child that the activity set as its content.
        ListView rows = (ListView) ((ViewGroup) limit.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("到手价", text(rows.getChildAt(0).findViewById(R.id.type_price)));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.ll_lq).getVisibility());
        assertEquals("券后价", text(rows.getChildAt(1).findViewById(R.id.type_price)));
        rows.getChildAt(1).findViewById(R.id.go).performClick();
        assertEquals("6032", SPUtils.getPrefString(limit, "fnuo_id", ""));
        assertEquals(HOST + "item6032", openedUrl(limit, WebActivity.class));
    }
}
