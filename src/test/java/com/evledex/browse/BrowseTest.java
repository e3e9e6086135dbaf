/*
 * Starts the app from its launcher intent on the device of StartTestBase and walks through the
 * browsing screens. These are the home feed and banners, the shortcuts, the module tab and its
 * paging, search, game detail with servers and screenshots, charging, the web page's JavaScript
 * bridge, the FAQ and sharing. Helpers find and tap only visible views by their text, the way a
 * user sees them. Every wait runs through device.run or device.runUntil, which gives the
 * StandInServer's replies and posted UI work time to arrive. Data comes from the server's seeded
 * catalogue; some tests add to it with StandInServer.seed before the app starts.
 */
package com.evledex.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.account.guild.AccountLoginHelper;
import com.evledex.account.guild.BindPhoneActivity;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.account.guild.PhoneLoginActivity;
import com.evledex.fragment.ForumJsInterface;
import com.evledex.net.ServerConfig;
import com.evledex.standin.AccountArea;
import com.evledex.standin.StandInServer;
import com.evledex.start.StartTestBase;
import com.evledex.ui.CommonSnapShotActivity;
import com.evledex.ui.DiscoverMoreGameActivity;
import com.evledex.ui.GameListActivity;
import com.evledex.ui.GameModuleMoreActivity;
import com.evledex.ui.ResLuckMoneyActivity;
import com.evledex.ui.MainActivity;
import com.evledex.ui.OpenServerActivity;
import com.evledex.ui.ProfitActivity;
import com.evledex.ui.ResDetailActivity;
import com.evledex.ui.SearchActivity;
import com.evledex.ui.WebActivity;
import com.evledex.ui.widget.CustomTabView;
import com.evledex.ui.widget.PullableListLayout;
import com.evledex.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home feed, shortcuts, module tab and "more", search, game detail, open servers,
 * screenshots, web page and its JS bridge, FAQ and customer service, share; from the app's start.
 */
public class BrowseTest extends StartTestBase {

    /**
     * Launches the app the way the launcher does. It then waits up to 5000 ms for MainActivity to
     * be on top, and again for "Hot games", so the caller gets a home screen whose feed has
     * loaded.
     */
    private MainActivity startToMain() {
        laterRun();
        device.launch(device.launcherIntent());
        device.runUntil(() -> device.top() instanceof MainActivity, 5000);
        MainActivity main = device.top(MainActivity.class);
        device.runUntil(() -> find(main, "Hot games") != null, 5000);
        return main;
    }

    /** The visible view showing exactly text, or null. */
    private static View find(Activity activity, String text) {
        // Searches the activity's own window from its decor view; dialogs, which have windows of
        // their own, are not included.
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree, so returning here skips all its children; only
        // text a user can see can match.
        if (!view.isShown()) {
            return null;
        }
        // The whole text must match exactly; a view whose text only contains it does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order, so if a text appears twice, the first one
            // in the tree wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing text (or its nearest clickable parent) and lets the app run. */
    private void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private void tap(View root, String text) {
        View view = find(root, text);
        // On failure, the message lists every visible text, which shows what was on screen
        // instead.
        assertNotNull(text + " not on screen: " + texts(root), view);
        // Text views often have no listener of their own, so the walk climbs to the nearest
        // ancestor that has one, or up to the root.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tapShown(view);
    }

    /** Taps the view as a user can: it is on screen with a size. */
    private void tapShown(View view) {
        // A view with zero width or height can be clicked from code but never by a user, so
        // tapping one fails the test.
        assertTrue(view + " not on screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        // Lets 100 ms of device time pass so the click is handled and anything it starts appears.
        device.run(100);
    }

    private void tapId(Activity activity, int id) {
        // Clicks by id with no visibility or size check, unlike tapShown.
        activity.findViewById(id).performClick();
        device.run(100);
    }

    private <T extends Activity> T await(Class<T> type) {
        // Fails after 5000 ms unless an activity of the type is on top by then.
        device.runUntil(() -> device.top(type) != null, 5000);
        return device.top(type);
    }

    private void awaitText(Activity activity, String text) {
        try {
            device.runUntil(() -> find(activity, text) != null, 5000);
        } catch (AssertionError e) {
            // Replaces the timeout error with the texts that are shown, so the mismatch can be
            // seen.
            throw new AssertionError(text + " not in " + texts(activity.getWindow().getDecorView()));
        }
    }

    private void awaitToast(String text) {
        device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private void login() {
        // Logs in as player1 through AccountLoginHelper, as the account tests do.
        new AccountLoginHelper(app).login("player1", "secret1");
        idleUntil(AccountSession::isLoggedIn);
    }

    /** Opens a game's detail the way a list row does. */
    private ResDetailActivity detail(long id) {
        Intent intent = new Intent(app, ResDetailActivity.class);
        // These are the extras a list row sets: the game id and resource type 5.
        intent.putExtra("id", id);
        intent.putExtra("resource_type", 5L);
        return (ResDetailActivity) device.launch(intent);
    }

    private WebActivity web(String url) {
        Intent intent = new Intent(app, WebActivity.class);
        // WebActivity reads these two extras: an empty title and the page URL.
        intent.putExtra("_title", "");
        intent.putExtra("_url", url);
        return (WebActivity) device.launch(intent);
    }

    /** Makes a bridge call as WebView does, on its own thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // WebView calls JavaScript interfaces on a background thread. Running the call on a new
        // thread and joining it copies that while keeping the test in order.
        Thread javaBridge = new Thread(call);
        javaBridge.start();
        javaBridge.join();
    }

    private static ForumJsInterface bridge(WebActivity web) {
        android.webkit.WebView view = findWebView(web.getWindow().getDecorView());
        // The bridge object registered on the page's WebView under the name "AndroidClient".
        return (ForumJsInterface) shadowOf(view).getJavascriptInterface("AndroidClient");
    }

    /**
     * Returns the first WebView found depth-first under view, or null.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheModulesAndBannersAndAGameOpensItsDetail() {
        MainActivity main = startToMain();
        // The feed lives in the fragment tagged "HomeFragment"; its texts include module titles
        // and game names.
        View home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
        List<String> shown = texts(home);
        assertTrue(shown.toString(), shown.contains("Hot games") && shown.contains("Discounts")
                && shown.contains("Kingdom Builder") && shown.contains("Speed Racer"));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager);
        com.evledex.adapter.AdvPagerAdapter<?> ads = (com.evledex.adapter.AdvPagerAdapter<?>) pager.getAdapter();
        assertEquals("Star Fleet season two", ads.getAdv(0).getTitle());
        // The first banner is a game ad and the second a URL ad.
        assertTrue(ads.getAdv(1).isUrlAd());

        // A tap on the first banner (a game ad) opens that game.
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        device.run(100);
        assertEquals(1001, await(ResDetailActivity.class).getIntent().getLongExtra("id", 0));
        // Closing the detail and running 1000 ms puts the home screen back on top before the next
        // tap.
        device.top().finish();
        device.run(1000);

        tap(main, "Kingdom Builder");
        ResDetailActivity detail = await(ResDetailActivity.class);
        assertEquals(1005, detail.getIntent().getLongExtra("id", 0));
        awaitText(detail, "Kingdom Builder");
    }

    @Test
    public void aReloadThatBringsMoreBannersShowsTheirIndicator() {
        StringBuilder banners = new StringBuilder();
        // Builds three banner objects joined by commas; the first seed keeps only the text before
        // the first ",{", which is one banner.
        for (int i = 1; i <= 3; i++) {
            banners.append(i > 1 ? "," : "").append("{\"id\": ").append(i).append(", \"title\": \"Banner ").append(i)
                    .append("\", \"picture\": \"https://img.gamecenter.example/banner/").append(i).append(".png\"}");
        }
        StandInServer.seed("{\"banners\": [" + banners.substring(0, banners.indexOf(",{")) + "]}");
        login();
        MainActivity main = startToMain();
        View home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
        View indicator = home.findViewById(R.id.indicator);
        // With a single banner, the page indicator stays hidden.
        assertFalse(indicator.isShown());

        // Logging out reloads the home page, which now has three banners.
        StandInServer.seed("{\"banners\": [" + banners + "]}");
        // Logout reloads the home feed, which now reads the three reseeded banners.
        AccountSession.logout(app);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager);
        // The test waits for the pager adapter to report 5 pages for the three banners, and only
        // then checks the indicator.
        device.runUntil(() -> pager.getAdapter().getCount() == 5, 5000);
        assertTrue(indicator.isShown());
    }

    @Test
    public void homeShortcutsOpenTheGuideAndTheWelfarePages() {
        MainActivity main = startToMain();
        tapId(main, R.id.layout_newer);
        WebActivity guide = await(WebActivity.class);
        // The newcomer shortcut opens the guide as a web page, identified by the end of its URL.
        assertTrue(guide.getIntent().getStringExtra("_url").endsWith("/static/discounts/newbie_guide.html"));
        tap(guide, app.getString(R.string.close));
        assertTrue(guide.isFinishing());
        device.run(100);
        // Clicked without running the device because only the recorded start is checked, not a
        // launched screen.
        main.findViewById(R.id.layout_welfare).performClick();
        Intent welfare = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfitActivity.class.getName(), welfare.getComponent().getClassName());
        // The welfare shortcut starts ProfitActivity at position 1.
        assertEquals(1, welfare.getIntExtra("position", -1));
    }

    @Test
    public void theModuleTabExplainsAModule() {
        MainActivity main = startToMain();
        // Index 1 of the bottom tabs is the module tab.
        tab(main, 1);
        awaitText(main, "Strategy");
        tapShown(main.getSupportFragmentManager().findFragmentByTag("GameModuleFragment").getView()
                .findViewById(R.id.img_type_info));
        // The info icon shows the module's description in a dialog.
        assertEquals("Plan and conquer", ((TextView) shownDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void theModuleTabPagesThroughAModuleToItsLastPage() {
        // 25 games in each module: a first page of 20, then the last page.
        StringBuilder games = new StringBuilder();
        // ids collects the 25 game ids, 3001 to 3025, that every module lists.
        StringBuilder ids = new StringBuilder();
        // Game 1's limited-time price ends in 50 hours; a client that is no guild's shows it.
        String limited = ", \"discount\": {\"status\": 1, \"guildFirstRaito\": 0.6, \"guildNormalRaito\": 0.8,"
                + " \"guildDeadlineStatus\": 1, \"deadlineEndTime\": " + (System.currentTimeMillis() + 50 * 3_600_000L) + "}";
        // Game i gets id 3000 + i and package 6000 + i; only game 1 carries the limited discount,
        // which ends 50 hours from now.
        for (int i = 1; i <= 25; i++) {
            games.append(i > 1 ? "," : "").append("{\"id\": ").append(3000 + i).append(", \"name\": \"Game ")
                    .append(i).append("\", \"resourceType\": 5, \"packages\": [{\"id\": ").append(6000 + i)
                    .append(", \"packageName\": \"com.example.g").append(i).append("\", \"versionCode\": 1}]")
                    .append(i == 1 ? limited : "").append("}");
            ids.append(i > 1 ? "," : "").append(3000 + i);
        }
        // Each kind of module row (icon row, background plate, list title) has its "more" link.
        String[] names = {"Strategy", "Tactics", "Classics"};
        // Each of the three modules uses a different plate type, so the "more" link of each row
        // kind gets tapped.
        String[] plates = {"HORIZONTAL_ICON", "HORIZONTAL_ICON_BACKGROUND", "VERTICAL_LIST"};
        StringBuilder modules = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            modules.append(i > 0 ? "," : "").append("{\"id\": ").append(11 + i).append(", \"displayType\": 2,")
                    .append(" \"name\": \"").append(names[i]).append("\", \"displayPlateType\": \"")
                    .append(plates[i]).append("\", \"games\": [").append(ids).append("]}");
        }
        // The seed is put in place before the app starts, so the first load already has these
        // games and modules.
        StandInServer.seed("{\"client\": {\"bizType\": 0}, \"games\": [" + games + "], \"modules\": [" + modules + "]}");
        laterRun();
        device.launch(device.launcherIntent());
        // The test launches without startToMain and goes straight to the module tab below.
        MainActivity main = await(MainActivity.class);
        ((CustomTabView) main.findViewById(R.id.home_bottom_tabs)).getChildAt(1).performClick();
        // The module list is read from the fragment's private listLayout field by reflection.
        ListView rows = org.robolectric.util.ReflectionHelpers.<PullableListLayout>getField(
                main.getSupportFragmentManager().findFragmentByTag("GameModuleFragment"), "listLayout").getListView();
        // More than three data items means the module rows have loaded; adapterCount leaves out
        // the headers.
        device.runUntil(() -> adapterCount(rows) > 3, 5000);
        GameModuleMoreActivity more = null;
        for (int i = 0; i < 3; i++) {
            // Brings row i into view; the header count shifts the position to the data rows.
            rows.setSelection(rows.getHeaderViewsCount() + i);
            awaitText(main, names[i]);
            // Each row has a "more" link with the same text, so the search is kept inside this
            // module's row.
            tap(row(main, names[i]), app.getString(R.string.module_more));
            more = await(GameModuleMoreActivity.class);
            assertEquals(names[i], more.getIntent().getStringExtra("title"));
            assertEquals(11 + i, more.getIntent().getIntExtra("id", 0));
            // The last "more" screen stays open for the paging checks that follow.
            if (i < 2) {
                more.finish();
                device.run(100);
                // A user takes longer than the app's rapid-click guard before the next tap.
                org.robolectric.util.ReflectionHelpers.setStaticField(com.evledex.util.AppUtils.class, "lastClickTime", 0L);
            }
        }
        ListView list = listLayout(more).getListView();
        // The first page holds 20 of the 25 games.
        device.runUntil(() -> adapterCount(list) == 20, 5000);
        // The deadline is 50 hours away, which shows as 2 days (48 hours) and 2 hours; getView
        // builds the first data row after the headers.
        assertEquals("Ends in 2 days 2 hours", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.tv_discount_time)).getText().toString());
        // Scrolling to the end loads the last page (5 more) and ends paging.
        list.setSelection(list.getCount() - 1);
        // The last page adds the remaining 5 games, for 25 in all.
        device.runUntil(() -> adapterCount(list) == 25, 5000);
        // No further page is asked for.
        assertFalse(org.robolectric.util.ReflectionHelpers.<Boolean>getField(listLayout(more), "loading"));
    }

    /** The list row that shows text. */
    private static View row(Activity activity, String text) {
        // Climbs from the text's view to the direct child of the ListView, which is the whole row.
        View view = find(activity, text);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static PullableListLayout listLayout(Activity activity) {
        // Reads the activity's private listLayout field by reflection.
        return org.robolectric.util.ReflectionHelpers.getField(activity, "listLayout");
    }

    private static int adapterCount(ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        // Unwraps the header wrapper so only data items are counted; a missing adapter counts as
        // 0.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    @Test
    public void searchSuggestsFindsAndKeepsAHistoryThatCanBeCleared() {
        MainActivity main = startToMain();
        tapShown(main.findViewById(R.id.img_search));
        SearchActivity search = await(SearchActivity.class);
        TextView input = (TextView) search.findViewById(R.id.input_auto_tv);
        // Typing starts the suggestions, and the game should appear among them.
        input.setText("dragon");
        awaitText(search, "Dragon Quest Online");
        tapId(search, R.id.search_tv);
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        // The search for "dragon" should find exactly one game.
        device.runUntil(() -> adapterCount(results) == 1, 5000);
        awaitText(search, "Dragon Quest Online");

        // Going back from the results shows the history, which now holds "dragon".
        search.onBackPressed();
        device.run(100);
        View history = search.findViewById(R.id.search_history_lv);
        awaitText(search, app.getString(R.string.search_history_title));
        assertTrue(texts(history).contains("dragon"));
        tapId(search, R.id.search_history_footerview);
        // Clearing asks first; the positive button confirms.
        Dialog ask = shownDialog();
        ask.findViewById(R.id.positive_button).performClick();
        device.run(100);
        assertFalse(texts(history).contains("dragon"));
        // The history is kept in preferences as a JSON array, which is empty after clearing.
        assertEquals("[]", PreferenceUtil.getInstance(app).getString("keySearchHistoryNew", "[]"));
    }

    @Test
    public void anEmptySearchUsesTheHintAndShowsTheEmptyResult() {
        // The advert text in preferences; the search hint is the word between its curly quotes,
        // "football".
        PreferenceUtil.getInstance(app).putString("KEY_ADV_TEXT", "Try \u201cfootball\u201d today");
        MainActivity main = startToMain();
        tapShown(main.findViewById(R.id.img_search));
        SearchActivity search = await(SearchActivity.class);
        TextView input = (TextView) search.findViewById(R.id.input_auto_tv);
        assertEquals("football", input.getHint().toString());
        tapId(search, R.id.search_tv);
        // An empty search falls back on the hint, which is written into the field as the query.
        assertEquals("football", input.getText().toString());
        device.runUntil(() -> search.findViewById(R.id.search_result_empty).isShown(), 5000);
        // Whitespace only does nothing.
        input.setText("  ");
        // Only spaces start no search, so the empty result stays visible.
        tapId(search, R.id.search_tv);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_empty).getVisibility());
    }

    @Test
    public void theDetailShowsTheGameAndOpensItsServersAndScreenshots() throws Exception {
        login();
        ResDetailActivity detail = detail(1001);
        awaitText(detail, "Star Fleet");
        List<String> shown = texts(detail.getWindow().getDecorView());
        // These texts come from the seeded detail of game 1001: a gift item and a server name.
        assertTrue(shown.toString(), shown.contains("60 crystals") && shown.contains("S3 Vega"));
        assertTrue(detail.findViewById(R.id.detail_bottom_layout).isShown());

        tapId(detail, R.id.res_detail_open_server_more);
        OpenServerActivity servers = await(OpenServerActivity.class);
        // The server list is opened with the game's id as app_id_key.
        assertEquals(1001, servers.getIntent().getLongExtra("app_id_key", 0));
        awaitText(servers, "S4 Lyra");
        servers.finish();
        device.run(100);

        View snaps = detail.findViewById(R.id.res_detail_viewpager);
        ((ViewGroup) ((ViewGroup) snaps).getChildAt(0)).getChildAt(1).performClick();
        // The click above was on the second thumbnail (index 1) of the screenshot strip.
        device.run(100);
        CommonSnapShotActivity gallery = await(CommonSnapShotActivity.class);
        // The gallery opens at the clicked screenshot's index.
        assertEquals(1, gallery.getIntent().getIntExtra("index", -1));
        // The pager fills the screen and shows the picture once it is loaded.
        View pager = gallery.findViewById(R.id.viewpager_snapshot);
        // The gallery's pager must be as tall as the content area.
        assertEquals(gallery.findViewById(android.R.id.content).getHeight(), pager.getHeight());
        View page = gallery.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_snapshot + ":1").getView();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this is
        // the page of screenshot 1.
        assertEquals(pager.getHeight(), page.getHeight());
        // The progress bar hides once the picture has loaded.
        device.runUntil(() -> !page.findViewById(R.id.progress_bar).isShown(), 5000);
        android.graphics.drawable.Drawable picture = ((android.widget.ImageView) page.findViewById(R.id.image)).getDrawable();
        // A crossfade wraps the result in a TransitionDrawable whose layer 1 is the loaded
        // picture.
        if (picture instanceof android.graphics.drawable.TransitionDrawable) {
            picture = ((android.graphics.drawable.TransitionDrawable) picture).getDrawable(1);
        }
        assertTrue(String.valueOf(picture), picture instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable);
        tap(gallery, app.getString(R.string.snapshot_save));
        // The first save writes the file and reports where it was saved.
        device.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Image saved to"), 5000);
        tap(gallery, app.getString(R.string.snapshot_save));
        // Saving the same picture again is reported as a repeat.
        awaitToast(app.getString(R.string.img_repeat));
    }

    @Test
    public void chargingNeedsADiscountAndALogin() {
        // Game 1003 has no discount, so its charge button is disabled.
        ResDetailActivity plain = detail(1003);
        awaitText(plain, "Puzzle Garden");
        assertFalse(((com.evledex.ui.widget.ResDetailBottomLayout) plain.findViewById(R.id.detail_bottom_layout))
                .getChargeView().isEnabled());
        ResDetailActivity discounted = detail(1002);
        awaitText(discounted, "Dragon Quest Online");
        View charge = ((com.evledex.ui.widget.ResDetailBottomLayout) discounted.findViewById(R.id.detail_bottom_layout))
                .getChargeView();
        assertTrue(charge.isEnabled());
        charge.performClick();
        // With no one logged in, the enabled charge button opens the phone login with FROM_WHERE
        // 0.
        assertEquals(0, await(PhoneLoginActivity.class).getIntent().getIntExtra("FROM_WHERE", -1));
    }

    @Test
    public void aGameWhoseDetailHasNoResourceTypeStillOpens() {
        // This game has no resourceType field, which the detail must still handle.
        StandInServer.seed("{\"games\": [{\"id\": 1007, \"name\": \"Tower Siege\", \"packages\": [{\"id\": 5007,"
                + " \"packageName\": \"com.example.towersiege\", \"versionCode\": 1}]}]}");
        ResDetailActivity detail = detail(1007);
        awaitText(detail, "Tower Siege");
        assertTrue(detail.findViewById(R.id.detail_bottom_layout).isShown());
    }

    @Test
    public void anUnknownGameIsNotFound() {
        ResDetailActivity detail = detail(9999);
        // For an unknown id, a toast appears and the loading view stays.
        awaitToast(app.getString(R.string.detail_not_found));
        assertTrue(detail.findViewById(R.id.detail_loading).isShown());
    }

    @Test
    public void theWebBridgeAsksForLoginAndReloadsWithTheToken() throws InterruptedException {
        WebActivity web = web("https://api.example/activity/lottery.html");
        ForumJsInterface bridge = bridge(web);
        // Called on the main thread directly, unlike the fromPage calls.
        bridge.doLogin();
        PhoneLoginActivity phone = await(PhoneLoginActivity.class);
        // A login asked for by the bridge opens with FROM_WHERE 4.
        assertEquals(4, phone.getIntent().getIntExtra("FROM_WHERE", 0));
        ((TextView) phone.findViewById(R.id.ed_register_phone)).setText("13900000009");
        tapId(phone, R.id.tv_get_code);
        idleUntil(() -> server().sms.lastCode("13900000009", AccountArea.LOGIN_BUSINESS) != null);
        ((TextView) phone.findViewById(R.id.ed_register_code)).setText(
                server().sms.lastCode("13900000009", AccountArea.LOGIN_BUSINESS));
        tapId(phone, R.id.tv_register);
        // After login, the web screen comes back on top and reloads the page.
        device.runUntil(() -> device.top() == web, 5000);
        String reloaded = shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(reloaded, reloaded.contains("lottery.html"));

        // The copy runs on the bridge thread; its toast and clipboard write must still take
        // effect.
        fromPage(() -> bridge.copy("GIFT-CODE-1", "Code copied"));
        awaitToast("Code copied");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bridge.openChargeGame("com.example.notinstalled");
        // The package is not installed, so the page's charge call only shows the install hint.
        awaitToast(app.getString(R.string.install_tips_this));
        bridge.checkGameBalance();
        device.run(50);
        // checkGameBalance starts a screen at position 2.
        assertEquals(2, device.top().getIntent().getIntExtra("position", -1));
        device.top().finish();
        device.run(100);
        // The page passes the id and the resource type as strings.
        bridge.toResDetail("1002", "5");
        assertEquals(1002, await(ResDetailActivity.class).getIntent().getLongExtra("id", 0));
    }

    @Test
    public void theWebBridgeChecksAndStartsAppsDownloadsBindsAndCloses() {
        login();
        WebActivity web = web("https://api.example/activity/lottery.html");
        ForumJsInterface bridge = bridge(web);
        // A game installed with a launcher screen: the page sees it and starts it.
        assertFalse(bridge.isAppInstalled("com.example.starfleet"));
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.starfleet";
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName launcher = new ComponentName("com.example.starfleet", "com.example.starfleet.Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter lets the package's launch intent resolve to this activity.
        packages.addIntentFilterForActivity(launcher, filter);
        assertTrue(bridge.isAppInstalled("com.example.starfleet"));
        bridge.startApp("com.example.starfleet");
        // Pops one record from the web screen's queue; the launch itself is checked on the
        // application's queue.
        shadowOf(web).getNextStartedActivityForResult();
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

        bridge.bindPhone();
        device.run(50);
        // bindPhone opens the bind screen, which is closed again at once.
        await(BindPhoneActivity.class).finish();
        device.run(100);

        // The page's download button queues the game's package (after the quick install offer).
        bridge.download("1005", "5");
        // The download first offers a dialog; the negative button declines the quick install, and
        // the package is queued.
        device.runUntil(() -> shownDialog() != null, 5000);
        shownDialog().findViewById(R.id.negative_button).performClick();
        // The expected URL goes through ServerConfig.url, which gives the form the download row
        // stores.
        String url = ServerConfig.url("https://dl.gamecenter.example/game/com.example.kingdombuilder-108.apk");
        idleUntil(() -> {
            // Polls the downloads provider for exactly one row with that URL; the cursor is closed
            // on every poll.
            Cursor row = app.getContentResolver().query(DownloadInfoTable.CONTENT_URI, null,
                    DownloadInfoTable.URL + "=?", new String[]{url}, null);
            try {
                return row.getCount() == 1;
            } finally {
                row.close();
            }
        });

        bridge.closeDialog();
        device.run(100);
        // closeDialog finishes the web screen.
        assertTrue(web.isFinishing());
    }

    private void tab(MainActivity main, int position) {
        ((CustomTabView) main.findViewById(R.id.home_bottom_tabs)).getChildAt(position).performClick();
        // Clicks the bottom tab at position and gives the app 100 ms.
        device.run(100);
    }

    @Test
    public void myGamesListTheGamesTheUserToppedUp() {
        // Two orders for 10001 are seeded: C1 for game 1002 with payStatus 3 and C2 for game 1004
        // with payStatus 1; only the first game is expected in the list.
        StandInServer.seed("{\"charge\": {\"orders\": [{\"id\": \"C1\", \"mid\": 10001, \"appId\": 1002,"
                + " \"amount\": 10, \"payStatus\": 3}, {\"id\": \"C2\", \"mid\": 10001, \"appId\": 1004,"
                + " \"amount\": 6, \"payStatus\": 1}]}}");
        MainActivity main = startToMain();
        login();
        // Index 3 of the bottom tabs is the personal tab.
        tab(main, 3);
        tapId(main, R.id.layout_personal_game);
        Activity games = await(GameListActivity.class);
        awaitText(games, "Dragon Quest Online");
        // Speed Racer, game 1004 of order C2, must not be listed.
        assertNull(find(games, "Speed Racer"));
    }

    @Test
    public void theLuckyMoneyAndDiscoverListsShowTheirGames() {
        // Nothing in the app opens these two lists; they are opened as their code reads them.
        Activity lucky = device.launch(new Intent(app, ResLuckMoneyActivity.class));
        // The lucky-money list should show Dragon Quest Online and Star Fleet but not Puzzle
        // Garden.
        awaitText(lucky, "Dragon Quest Online");
        assertNotNull(find(lucky, "Star Fleet"));
        assertNull(find(lucky, "Puzzle Garden"));
        // The discover list is opened with a module id and a title, the extras it reads.
        Activity discover = device.launch(new Intent(app, DiscoverMoreGameActivity.class)
                .putExtra("id", 21).putExtra("title", "Strategy picks"));
        awaitText(discover, "Kingdom Builder");
        assertNull(find(discover, "Dragon Quest Online"));
    }

    @Test
    public void theFaqOffersTheCustomerServiceContacts() {
        MainActivity main = startToMain();
        tab(main, 3);
        tapId(main, R.id.tv_personal_faq);
        WebActivity faq = await(WebActivity.class);
        assertTrue(faq.getIntent().getStringExtra("_url").endsWith("/faq/index.html"));
        // The service button becomes enabled only once the page is ready.
        device.runUntil(() -> faq.findViewById(R.id.btn_service).isEnabled(), 5000);
        tapId(faq, R.id.btn_service);
        // The contact dialog is a DialogFragment found by its TAG.
        android.support.v4.app.DialogFragment service = (android.support.v4.app.DialogFragment)
                faq.getSupportFragmentManager().findFragmentByTag(com.evledex.fragment.CustomerServiceDialog.TAG);
        List<String> shown = texts(service.getDialog().getWindow().getDecorView());
        // The dialog should show both contacts.
        assertTrue(shown.toString(), shown.contains("800012345") && shown.contains("400-800-1234"));
    }

    @Test
    public void aLoggedInUserSharesTheInviteLinkFromHome() throws InterruptedException {
        login();
        MainActivity main = startToMain();
        // The share button shows only for a logged-in user, after the home feed has loaded.
        device.runUntil(() -> main.findViewById(R.id.home_share_app_btn).isShown(), 5000);
        tapId(main, R.id.home_share_app_btn);
        WebActivity invite = await(WebActivity.class);
        String link = invite.getIntent().getStringExtra("_url");
        // The invite link carries the user's invite code as a query parameter.
        assertTrue(link, link.contains("/invite?code="));
        // The page is on the app's own host (the setting points it at the stand-in): it gets the
        // bridge, and each link it shares is the one shared.
        ForumJsInterface bridge = bridge(invite);
        // The first share comes from the page thread, as a real page call would.
        fromPage(() -> bridge.share(link));
        device.run(100);
        tap(shownDialog().getWindow().getDecorView(), app.getString(R.string.share_wx));
        // This share option needs an app that is not installed on the device, so it only shows the
        // install hint.
        awaitToast(app.getString(R.string.install_tips_wx));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link must be exactly the one shared, tried with and without an extra
        // parameter.
        for (String shared : new String[]{link, link + "&from=home"}) {
            bridge.share(shared);
            device.run(100);
            tap(shownDialog().getWindow().getDecorView(), app.getString(R.string.share_copy_link));
            awaitToast(app.getString(R.string.copy_success));
            assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }
}
