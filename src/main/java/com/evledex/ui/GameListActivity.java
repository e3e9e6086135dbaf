/*
 * Shows a paged list of resources loaded from the URL in the intent's requestUrl extra, with extra
 * query parameters taken from its map extra. The three create overrides supply the paged request,
 * the page parameter provider and the resource adapter to BaseDragListActivity. Tapping an item
 * opens its detail page by type and app id, and any LogoutEvent from EventBus closes the screen.
 */
package com.evledex.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.adapter.PagedResourceAdapter;
import com.evledex.data.ApiUrls;
import com.evledex.data.ParcelableMap;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.ResourceListTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.ParamsProvider;
import com.evledex.d.model.LogoutEvent;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;

import java.lang.reflect.Type;
import java.util.Map;

public class GameListActivity extends BaseDragListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is read before super.onCreate but applied only after it.
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        super.onCreate(savedInstanceState);

        setTitle(title);
        // Registered here and unregistered in onDestroy, so LogoutEvent is delivered only while
        // this screen exists.
        EventBus.getDefault().register(this);
        listLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int id, long index) {
                if (AppUtils.isRapidClick()) return;

                ResourceTO info = (ResourceTO) adapterView.getItemAtPosition(id);
                if (info != null) {
                    // The detail screen is opened from the resource type and app id rather than
                    // the whole object.
                    Navigator.openResourceDetailById(
                            GameListActivity.this, info.getResourceType(), info.getAppId());
                }
            }
        });
    }

    /**
     * Any LogoutEvent closes this screen as if back were pressed.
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
        // init parameters
        String url = getIntent().getStringExtra("requestUrl");
        ParcelableMap obj = getIntent().getParcelableExtra("map");
        // The intent map is added after the default page parameters, so its entries overwrite any
        // default with the same key.
        Map<String, String> params = ApiUrls.buildPageParams(true);
        if (obj != null) {
            params.putAll(obj.getMap());
        }

        Type type = new TypeToken<PagedDataTO<ResourceListTO, ResourceTO>>() {
        }.getType();
        PagedRequest<ResourceListTO, ResourceTO> request =
                new PagedRequest<>(this, url, params, type);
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


    /**
     * This screen does not show the go-to-downloads button.
     */
    @Override
    protected boolean hasGoDownloadingBtn() {
        return false;
    }

}
