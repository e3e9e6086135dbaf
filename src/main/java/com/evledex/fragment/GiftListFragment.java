/*
 * Paged list of custom gifts for one app, whose id is read from the "id" argument. It gives
 * PagedListFragment its request, PageParamsProvider and CustomGiftAdapter, and it wires item
 * clicks, pull-to-refresh and retry on the base's listLayout. Login, logout and GiftChangedEvent
 * notifications from EventBus, registered in onCreate and unregistered in onDestroy, all call
 * reload, which reloads the base loader when it exists.
 */
package com.evledex.fragment;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.evledex.SygApp;
import com.evledex.adapter.CustomGiftAdapter;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.to.CustomGiftTo;
import com.evledex.data.api.to.CutomGlfitListTo;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.ParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.d.model.GiftChangedEvent;
import com.evledex.d.model.LogoutEvent;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.ui.widget.pullableview.OnPullListener;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GiftListFragment extends PagedListFragment {

    private View rootView;
    /**
     * Written by createLoader and read by the item click handler; it stays 0 until createLoader
     * runs.
     */
    private long appId = 0;

    @Override
    protected final PagedRequest<? extends Pageable<?>, ?> createLoader() {
        Map<String, String> params = new HashMap<>();
        params.put("pn", "1");
        params.put("ps", "20");
        // getArguments must be non-null, and a missing "id" key yields 0. The request starts with
        // pn "1" and ps "20".
        appId = getArguments().getLong("id");
        params.put("appId", String.valueOf(appId));
        Type type = new TypeToken<PagedDataTO<CutomGlfitListTo, CustomGiftTo>>() {
        }.getType();
        return new PagedRequest<>(context, ApiUrls.getCustomGiftUrl(), params,
                type);
    }

    @Override
    protected final ParamsProvider<? extends Pageable<?>> createDataHolder() {
        return new PageParamsProvider<PagedDataTO<CutomGlfitListTo, CustomGiftTo>>();
    }

    @Override
    protected final PagedListAdapter createAdapter() {
        return new CustomGiftAdapter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Listeners are attached only on first creation. Later calls reuse the view and only
        // detach it from any old parent, since Android will not add a view that already has one.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container,
                    savedInstanceState);
            listLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks that AppUtils.isRapidClick rejects are ignored, and a null item opens
                    // nothing.
                    if (AppUtils.isRapidClick()) {
                        return;
                    }
                    CustomGiftTo gift = (CustomGiftTo) parent.getItemAtPosition(position);
                    if (gift != null) {
                        Navigator.openCustomGiftDetail(context, appId, gift);
                    }
                }
            });
            // The divider height is 1 dp converted to pixels.
            listLayout.setDividerHeight(SygApp.dp2px(getActivity(), 1.0F));
            listLayout.setRefreshCallback(new OnPullListener() {
                @Override
                public final void onRefresh() {
                    reload();
                }
            });
            listLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Retry first resets the layout to its request-start state, then reloads.
                    listLayout.onRequestStart();
                    reload();
                }
            });
        }
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    public void onEventMainThread(LoginSucceededEvent event) {
        if (event != null) {
            reload();
        }
    }

    public void onEventMainThread(LogoutEvent event) {
        if (event != null) {
            reload();
        }
    }

    public void onEventMainThread(GiftChangedEvent refreshEvent) {
        if (refreshEvent != null) {
            reload();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public final void reload() {
        // loader comes from the base class; before it exists, reload does nothing.
        if (loader != null) {
            loader.reload();
        }
    }
}
