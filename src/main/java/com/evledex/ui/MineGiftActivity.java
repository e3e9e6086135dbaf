/*
 * Lists the user's gifts in a paged list. The three create overrides give the base list activity a
 * paged request to the MINE_GIFT endpoint, a page-parameter provider and a MineGiftAdapter.
 * Tapping a gift opens its detail screen with the gift's sale setting id. A LogoutEvent closes the
 * screen, and the EventBus registration is paired between onCreate and onDestroy.
 */
package com.evledex.ui;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.adapter.MineGiftAdapter;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.d.model.LogoutEvent;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.MineGiftListTO;
import com.evledex.data.api.to.MineGiftTO;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.ParamsProvider;
import com.evledex.util.AppUtils;

import java.lang.reflect.Type;

public class MineGiftActivity extends BaseDragListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_mine_gift);
        EventBus.getDefault().register(this);

        // Adds 10 dp of spacing between items, converted to pixels for the device density.
        listLayout.setDividerHeight(SygApp.dp2px(this, 10.0F));
        listLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Repeated taps in quick succession are dropped, so one tap opens only one detail
                // screen.
                if (AppUtils.isRapidClick()) return;
                MineGiftTO item = (MineGiftTO) parent.getItemAtPosition(position);
                // A null item and an item whose sale setting id is -1 are both ignored; any other
                // id is passed as "gift_id".
                if (item != null && item.getSaleSettingId() != -1) {
                    Context context = MineGiftActivity.this;
                    int saleSettingId = item.getSaleSettingId();
                    Intent intent = new Intent(context, GiftDetailActivity.class);
                    intent.putExtra("gift_id", saleSettingId);
                    // The context here is always this activity, so this branch never adds the
                    // NEW_TASK flag.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Any LogoutEvent closes this screen; the event's contents are ignored.
     */
    public void onEventMainThread(LogoutEvent event) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected final PagedRequest<? extends Pageable<?>, ?> createDataSource() {
        // The anonymous TypeToken subclass keeps the full generic type, so the response can be
        // parsed into a paged list of MineGiftTO items.
        Type type = new TypeToken<PagedDataTO<MineGiftListTO, MineGiftTO>>() {
        }.getType();
        // The request URL is the API base with the MINE_GIFT path appended, and ApiUrls supplies
        // the paging parameters.
        PagedRequest request = new PagedRequest<>(
                this,
                Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.MINE_GIFT.toString()).toString(),
                ApiUrls.buildPageParams(true),
                type);
        request.addListener(new LoginExpiredListener(this));
        return request;
    }

    @Override
    protected final ParamsProvider<? extends Pageable<?>> createDataLoader() {
        return new PageParamsProvider<>();
    }

    @Override
    protected final PagedListAdapter<? extends Pageable<?>, ?> createListAdapter() {
        return new MineGiftAdapter(this);
    }
}
