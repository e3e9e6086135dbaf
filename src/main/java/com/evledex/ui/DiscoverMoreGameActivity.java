package com.evledex.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.evledex.a.n;
import com.evledex.a.q;
import com.evledex.data.a.g;
import com.evledex.data.api.to.DiscoverMoreTo;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.util.ai;

import java.lang.reflect.Type;
import java.util.Map;

public class DiscoverMoreGameActivity extends BaseDragListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));

        // Items are ResourceTO because DiscoverMoreTo.getList unwraps module entries into
        // resources.
        a_5.a(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // While ai.f() is true the click is ignored.
                if (ai.f()) {
                    return;
                }
                ResourceTO rst = (ResourceTO) adapterView.getItemAtPosition(i);
                // A null item at the clicked position does nothing.
                if (rst != null) {
                    com.evledex.util.a_2.a(DiscoverMoreGameActivity.this, rst.getResourceType().longValue(),
                            rst.getAppId());
                }
            }
        });
    }

    @Override
    protected final g<? extends com.evledex.data.api.to.e<?>, ?> a() {
        // The anonymous subclass keeps the generic type for Gson, which erasure would drop.
        Type type = new TypeToken<com.evledex.data.api.to.c<DiscoverMoreTo, ResourceTO>>() {
        }.getType();
        Map params = com.evledex.data.a_2.a(true);
        // The module id comes from the "id" extra and defaults to 0 when absent.
        params.put("modelId", String.valueOf(getIntent().getIntExtra("id", 0)));
        g request = new g<>(this, Uri.withAppendedPath(com.evledex.data.api.a_2.a,
                com.evledex.data.api.a_2.DISCOVER_MORE.toString()).toString(), params, type);
        request.a(new com.evledex.data.a.b(this));
        return request;
    }

    @Override
    protected final com.evledex.data.a.d<? extends com.evledex.data.api.to.e<?>> b() {
        return new com.evledex.data.a.c<>();
    }

    @Override
    protected final n<? extends com.evledex.data.api.to.e<?>, ?> c() {
        return new q(this);
    }
}
