/*
 * Lists more games for one home-page module in a paged list. It sends the module id from the
 * intent's id extra as modelId to the INDEX_MODULES_GAMES endpoint. The create overrides give
 * BaseDragListActivity its request, page parameter provider and resource adapter, and tapping an
 * item opens that resource's detail screen.
 */
package com.evledex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.adapter.PagedResourceAdapter;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.GameModuleMoreTO;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.ParamsProvider;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;

import java.lang.reflect.Type;
import java.util.Map;

public class GameModuleMoreActivity extends BaseDragListActivity {

    // retrieve more games of a module
    @Override
    protected final PagedRequest<? extends Pageable<?>, ?> createDataSource() {
        Intent intent = getIntent();
        Type type = new TypeToken<PagedDataTO<GameModuleMoreTO, ResourceTO>>() {
        }.getType();
        Map<String, String> map = ApiUrls.buildPageParams(true);
        // A missing id extra gives 0, which is still sent as modelId=0.
        int id = intent.getIntExtra("id", 0);
        map.put("modelId", String.valueOf(id));

        PagedRequest<GameModuleMoreTO, ResourceTO> request = new PagedRequest<>(this,
                Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.INDEX_MODULES_GAMES.toString()).toString(), map,
                type);
        // Lets the shared listener react to the responses of this paged request.
        LoginExpiredListener listener = new LoginExpiredListener(this);
        request.addListener(listener);
        return request;
    }

    @Override
    protected final ParamsProvider<? extends Pageable<?>> createDataLoader() {
        return new PageParamsProvider<>();
    }

    @Override
    protected final PagedListAdapter<? extends Pageable<?>, ?> createListAdapter() {
        return new PagedResourceAdapter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // The title comes from the intent's title extra and is set after super.onCreate.
        setTitle(title);

        // Supplies the white blank layout as the list's blank view.
        listLayout.addBlankView(View.inflate(this, R.layout.layout_white_blank, null));
        listLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeat taps are dropped before the item is looked up.
                if (AppUtils.isRapidClick()) return;

                ResourceTO info = (ResourceTO) parent.getItemAtPosition(position);
                if (info != null) {
                    // Passes the whole ResourceTO, unlike GameListActivity, which opens details by
                    // type and app id.
                    Navigator.openResourceDetail(GameModuleMoreActivity.this, info);
                }
            }
        });
    }

}
