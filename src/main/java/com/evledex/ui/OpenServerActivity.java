/*
 * Shows a game's server-opening schedule. onCreate reads the app id from the "app_id_key" extra
 * and sends a single request with it as the appId parameter. It then hands the returned list to
 * the inner OpenServerAdapter, which styles each row by its memorabilia type. The loading view is
 * shown before the request and hidden on both success and error. Each callback checks
 * hasDestroyed() before touching views, so a late response does not update a destroyed screen.
 */
package com.evledex.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.OpenServerTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.ui.widget.LoadingView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenServerActivity extends BaseActivity{

    private RecyclerView recyclerView;
    LoadingView loadingView;
    OpenServerAdapter adapter;
    private LinearLayoutManager layoutManager;
    private long appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_server);
        setTitle(getResources().getString(R.string.game_open_server));
        recyclerView = (RecyclerView) findViewById(R.id.open_server_recycler_view);
        loadingView = (LoadingView)findViewById(R.id.loading);
        adapter = new OpenServerAdapter();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // When the extra is missing, -1 is sent as the appId.
        appId = getIntent().getLongExtra("app_id_key", -1);
        loadingView.setVisibility(View.VISIBLE);
        // The capacity is 1 because appId is the only parameter.
        Map<String, String> params = new HashMap<>(1);
        params.put("appId", String.valueOf(appId));

        String url = Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.OPEN_SERVER.toString()).toString();
        // This is the Gson target type: a DataTO wrapping the list of OpenServerTO rows.
        Type type = new TypeToken<DataTO<List<OpenServerTO>>>() {}.getType();
        TypedRequest request = new TypedRequest<>(getApplicationContext(), url, params, type);
        request.addListener(new LoginExpiredListener<DataTO<List<OpenServerTO>>>(getApplicationContext()) {
            @Override
            public void onResponse(DataTO<List<OpenServerTO>> response) {
                // super runs first, so the base listener handles the response before this screen
                // updates its views.
                super.onResponse(response);
                if (!hasDestroyed())
                    loadingView.setVisibility(View.GONE);
                // A null response leaves the list as it was. If getData() returns null, the
                // adapter treats it as zero rows.
                if (response != null) {
                    if (!hasDestroyed())
                        adapter.setItems(response.getData());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (!hasDestroyed()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        request.load();
    }

    /**
     * Holds the list by reference and redraws every row on each setItems call. Each row shows the
     * time text and info text, coloured by the memorabilia type.
     */
    final class OpenServerAdapter extends RecyclerView.Adapter {
        private List<OpenServerTO> items;

        public final void setItems(List<OpenServerTO> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_server, parent, false);
            return new OpenServerViewHolder(itemView);
        }

        @Override
        public final int getItemCount() {
            // A null list, whether before data arrives or after a null getData(), counts as zero
            // rows.
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            OpenServerViewHolder vh = (OpenServerViewHolder)holder;
            vh.timeView.setText(items.get(position).getActivityTimeFormat());
            vh.statusView.setText(items.get(position).getInfo());
            // Type 2 shows the check icon. Types 3 and 1 hide it but keep its space, because
            // INVISIBLE is used rather than GONE. Each of the three types gives the time and
            // status texts its own shared colour.
            if(items.get(position).getMemorabiliaType() == 2){
                vh.checkView.setVisibility(View.VISIBLE);
                vh.timeView.setTextColor(Color.parseColor("#e43636"));
                vh.statusView.setTextColor(Color.parseColor("#e43636"));
            } else if(items.get(position).getMemorabiliaType() == 3) {
                vh.checkView.setVisibility(View.INVISIBLE);
                vh.timeView.setTextColor(Color.parseColor("#0a9b03"));
                vh.statusView.setTextColor(Color.parseColor("#0a9b03"));
            } else if(items.get(position).getMemorabiliaType() == 1) {
                vh.checkView.setVisibility(View.INVISIBLE);
                vh.timeView.setTextColor(Color.parseColor("#9B9B9B"));
                vh.statusView.setTextColor(Color.parseColor("#9B9B9B"));
            }
        }

        /**
         * Looks up the three child views of item_open_server once per holder, so binding a row
         * does not repeat findViewById.
         */
        final class OpenServerViewHolder extends RecyclerView.ViewHolder {
            TextView timeView;
            TextView statusView;
            ImageView checkView;
            public OpenServerViewHolder(View itemView) {
                super(itemView);
                timeView = (TextView) itemView.findViewById(R.id.open_server_time);
                statusView = (TextView) itemView.findViewById(R.id.open_server_status);
                checkView = (ImageView) itemView.findViewById(R.id.open_server_check);
            }
        }
    }
}
