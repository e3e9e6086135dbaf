/*
 * Shows the user's game balances in a list fetched by one TypedRequest to the balance endpoint
 * under ApiConfig.API_BASE. The root view is inflated once and reused. Each onCreateView shows the
 * loading state and starts a fetch, and pull-to-refresh starts another. A response with data gets
 * a fresh GameBalanceAdapter, an empty one shows LoadingView's error type 0, and a failed request
 * shows the Volley error; every path stops the refresh spinner.
 */
package com.evledex.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.adapter.GameBalanceAdapter;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.GameBalanceListTo;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.ui.widget.LoadingView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏余额
 */

public class GameBalanceFragment extends UriObserverFragment {
    private View rootView;

    private LoadingView loadingView;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Views are looked up only on first inflation, and later calls reuse the same fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_game_balance, null);

            listView = (ListView) rootView.findViewById(R.id.lv_list);
            loadingView = (LoadingView) rootView.findViewById(R.id.load);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh);
        }

        loadingView.showLoading();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                loadBalances();
            }
        });

        loadBalances();

        return rootView;
    }

    private void loadBalances() {
        // Each call builds a new request object with the same fixed pn "1" and ps "100"
        // parameters.
        Type type = new TypeToken<GameBalanceListTo>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        params.put("pn", "1");
        params.put("ps", "100");
        TypedRequest<GameBalanceListTo> request = new TypedRequest<>(getActivity(), Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.USER_MY_GAMES_BALANCE.toString()).toString(), params,
                type);
        request.addListener(new ResponseListener<GameBalanceListTo>() {
            @Override
            public final void onResponse(GameBalanceListTo response) {

                // The response's data is passed as a raw List straight to the adapter.
                List data = response.getData();

                if (data == null || data.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.showErrorType(0);
                } else {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    // A new adapter replaces the old one on each successful load rather than
                    // updating it.
                    GameBalanceAdapter adapter = new GameBalanceAdapter(getActivity(), data);
                    listView.setAdapter(adapter);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public final void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showVolleyError(error);
            }
        });
        request.load();
    }

}
