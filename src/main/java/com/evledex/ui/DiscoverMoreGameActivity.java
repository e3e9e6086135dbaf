/*
 * Shows the full, paged list of games for one discover module, with its title taken from the
 * launching intent. createDataSource builds the request for the module named by the intent's "id"
 * extra and parses each page as a DiscoverMoreTo, PageParamsProvider supplies page parameters, and
 * PagedResourceAdapter shows the resources; tapping a row opens that resource's detail screen.
 */
package com.evledex.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.adapter.PagedResourceAdapter;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DiscoverMoreTo;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.ParamsProvider;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;

import java.lang.reflect.Type;
import java.util.Map;

public class DiscoverMoreGameActivity extends BaseDragListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));

        listLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A rapid second click is ignored.
                if (AppUtils.isRapidClick()) {
                    return;
                }
                // The cast assumes the adapter holds ResourceTO items; a null item does nothing.
                ResourceTO rst = (ResourceTO) adapterView.getItemAtPosition(i);
                if (rst != null) {
                    Navigator.openResourceDetailById(DiscoverMoreGameActivity.this, rst.getResourceType().longValue(),
                            rst.getAppId());
                }
            }
        });
    }

    @Override
    protected final PagedRequest<? extends Pageable<?>, ?> createDataSource() {
        // The anonymous TypeToken subclass keeps the generic arguments at runtime, letting Gson
        // parse the body into a PagedDataTO of DiscoverMoreTo and ResourceTO.
        Type type = new TypeToken<PagedDataTO<DiscoverMoreTo, ResourceTO>>() {
        }.getType();
        Map params = ApiUrls.buildPageParams(true);
        // The module id comes from the "id" int extra as a string: an extra of 12 sends
        // modelId=12, and a missing extra sends 0.
        params.put("modelId", String.valueOf(getIntent().getIntExtra("id", 0)));
        // The endpoint is API_BASE with DISCOVER_MORE appended as a path segment.
        PagedRequest request = new PagedRequest<>(this, Uri.withAppendedPath(ApiConfig.API_BASE,
                ApiConfig.DISCOVER_MORE.toString()).toString(), params, type);
        request.addListener(new LoginExpiredListener(this));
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
}
