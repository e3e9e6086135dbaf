/*
 * Lists an app's gift packs 30 per page, and a tapped row opens that gift's detail page together
 * with the app id. The view is built only once per fragment and cached in contentView; later
 * onCreateView calls detach it from any old parent and return it. EventBus registration runs from
 * onCreate to onDestroy. The event handlers, the pull-to-refresh callback and the empty-view tap
 * all go through refresh, which asks the loader to reload.
 */
package com.evledex.fragment;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.adapter.GiftAdapter;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.to.GiftListTO;
import com.evledex.data.api.to.GiftTO;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.ParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.d.model.LogoutEvent;
import com.evledex.d.model.GiftChangedEvent;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.ui.widget.pullableview.OnPullListener;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Paged gift list for the app whose id comes in the "id" argument. It reloads whenever a non-null
 * LoginSucceededEvent, LogoutEvent or GiftChangedEvent arrives.
 */
public class GiftFragment extends PagedListFragment {
    private View contentView;
    /**
     * Set from the "id" argument in createLoader and kept for detail navigation; it stays 0 until
     * the loader is created.
     */
    private long appId = 0;

    @Override
    protected final PagedRequest<? extends Pageable<?>, ?> createLoader() {
        final Map<String, String> params = new HashMap<>();
        params.put("pn", "1");
        params.put("ps", "30");
        // Bundle.getLong returns 0 when the "id" key is missing, and that 0 is then sent as the
        // appId.
        appId = getArguments().getLong("id");
        params.put("appId", String.valueOf(appId));
        // The anonymous TypeToken subclass keeps the generic type, so Gson can parse pages of
        // GiftTO items.
        final Type type = new TypeToken<PagedDataTO<GiftListTO, GiftTO>>() {}.getType();
        final PagedRequest<PagedDataTO<GiftListTO, GiftTO>, ?> load = new PagedRequest<>(
                context, ApiUrls.getResGiftListUrl(), params, type);
        return load;
    }

    @Override
    protected final ParamsProvider<? extends Pageable<?>> createDataHolder() {
        return new PageParamsProvider();
    }

    @Override
    protected final PagedListAdapter createAdapter() {
        // Uses the context field from the parent class, as createLoader does.
        return new GiftAdapter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps this instance subscribed across
        // view rebuilds, for as long as the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list and its listeners are set up only on the first call; later calls reuse the
        // cached view.
        if (contentView == null) {
            contentView = super.onCreateView(inflater, container, savedInstanceState);

            listLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (AppUtils.isRapidClick()) {
                        return;
                    }
                    Object item = parent.getItemAtPosition(position);
                    if (item != null) {
                        // The cast assumes every row in the adapter is a GiftTO.
                        GiftTO giftListInfo = (GiftTO) item;
                        Navigator.openGiftDetail(GiftFragment.this.context, giftListInfo.getId(), appId);
                    }
                }
            });
            listLayout.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.list_card_divider_height));
            listLayout.setRefreshCallback(new OnPullListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
            listLayout.setOnEmptyClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting the list first clears its empty state before the data is reloaded.
                    listLayout.reset();
                    refresh();
                }
            });
        }
        //缓存的contentView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个contentview已经有parent的错误。
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops events from reaching this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 注意，不可以删除下面三个方法，EvenBus的使用问题
     * @param userSession
     */
    public void onEventMainThread(LoginSucceededEvent event) {
        // Any non-null event refreshes the list, because login state can change which gifts are
        // shown.
        if (event != null) {
            refresh();
        }
    }

    /**
     * EventBus calls handlers named onEventMainThread on the main thread, so the reload starts
     * there.
     */
    public void onEventMainThread(LogoutEvent event) {
        if (event != null) {
            refresh();
        }
    }
    public void onEventMainThread(GiftChangedEvent event) {
        if (event != null) {
            refresh();
        }
    }

    /**
     * 更新礼包列表数据
     */
    public final void refresh() {
        // loader is null until createLoader has run; before that, events and pulls do nothing.
        if (loader != null) {
            loader.reload();
        }
    }

}
