package com.evledex.welfare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evledex.account.AccountTestBase;
import com.evledex.data.api.ApiConfig;
import com.evledex.standin.WelfareArea;
import com.evledex.ui.widget.PullableListLayout;

import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the welfare tests: screens opened with the extras the app passes, list rows,
 * dialogs, and the welfare state the server keeps.
 */
public abstract class WelfareTestBase extends AccountTestBase {

    protected static WelfareArea welfare() {
        return server().area(WelfareArea.class);
    }

    /**
     * Opens a screen (as AccountTestBase.open) with the app's request queue held until it is up.
     * On a device a new window is laid out, and a pager makes its pages, before any reply is
     * handled; under Robolectric a fast reply can come first and find the pages missing.
     */
    protected <T extends Activity> T openHeld(Class<T> type, Intent intent) {
        RequestQueue queue = ApiConfig.getInstance(app).getParams().getVolleyQueue();
        queue.stop();
        try {
            return open(type, intent);
        } finally {
            queue.start();
        }
    }

    /** Clicks a view after the app's 500 ms guard against rapid double taps (AppUtils.isRapidClick). */
    protected static void tap(View view) {
        pause();
        view.performClick();
    }

    private static void pause() {
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list of the screen's paged list, once it shows at least the given number of rows. */
    protected static ListView list(Activity activity, int rows) {
        return list(activity.getWindow().getDecorView(), rows);
    }

    protected static ListView list(View root, int rows) {
        PullableListLayout list = find(root, PullableListLayout.class);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
        return list.getListView();
    }

    /** A plain list under the view, once it shows at least the given number of rows. */
    protected static ListView plainList(View root, int rows) {
        ListView list = find(root, ListView.class);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
        return list;
    }

    /** The page of the screen's tabs that is a fragment of the type. */
    protected static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** A fresh view of a row, as the list's adapter builds it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Taps a row after the 500 ms guard against rapid double taps. */
    protected static void clickRow(ListView list, int position) {
        pause();
        int index = position + list.getHeaderViewsCount();
        list.performItemClick(row(list, position), index, list.getAdapter().getItemId(index));
    }

    /** The latest dialog once it holds a view with the id. */
    protected static Dialog dialogWith(int id) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }
}
