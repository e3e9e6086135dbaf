/*
 * Shows the module list from the index-modules endpoint in a PullableListLayout with load-more
 * disabled. One TypedRequest is built on the first loadModules call and reused through reload
 * afterwards. The same modules list object backs the ModuleAdapter, so results are cleared and
 * refilled in place. Loads start in onActivityCreated, on pull-to-refresh, on retry, and on login
 * and logout events from EventBus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.evledex.fragment;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.adapter.ModuleAdapter;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.to.GameModuleListTO;
import com.evledex.data.api.to.GameModuleTO;
import com.evledex.data.api.to.ModuleDataTO;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.d.model.LogoutEvent;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.ui.widget.PullableListLayout;
import com.evledex.util.DiscountViews;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameModuleFragment extends UriObserverFragment {

    private View rootView;
    /**
     * Created in the constructor and never replaced, so the adapter built in onActivityCreated
     * keeps seeing the changes made to it.
     */
    private List<GameModuleTO> modules;
    private ModuleAdapter adapter;
    /**
     * Package-private so that GameModuleRetryListener can reach it.
     */
    PullableListLayout listLayout;
    private TypedRequest<GameModuleListTO> request;

    public GameModuleFragment() {
        modules = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discover, null);
            listLayout = (PullableListLayout) rootView
                    .findViewById(R.id.list_layout);
            listLayout.getListView().setVerticalScrollBarEnabled(false);
            listLayout.disableLoadMore();
            listLayout.setRefreshCallback(new GameModuleRefreshListener(this));
            listLayout.setRetryListener(new GameModuleRetryListener(this));
        }
        // A reused root view may still be attached to its old container. Android throws if a view
        // that already has a parent is added again, so it is detached first.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before loadModules runs, because the response handler calls
        // notifyDataSetChanged on it.
        adapter = new ModuleAdapter(getActivity(), modules);
        listLayout.setListAdapter(adapter);
        loadModules();
    }

    final void loadModules() {
        // After the first call, the existing request, with its listener and parameters, is
        // reloaded instead of built again.
        if (request != null) {
            request.reload();
            return;
        }
        Type type = new TypeToken<GameModuleListTO>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        params.put("displayType", "2");
        request = new TypedRequest<>(getActivity(),
                ApiUrls.getIndexModulesUrl(), params, type);
        request.addListener(new ResponseListener<GameModuleListTO>() {
            @Override
            public final void onResponse(GameModuleListTO response) {
                // Responses that arrive after the fragment is detached are dropped.
                if (!isAdded()) {
                    return;
                }
                if (response == null || response.getData() == null) {
                    // A null body or null data goes through the same error path as a network
                    // failure, as a ParseError.
                    listLayout.onError(new com.android.volley.ParseError());
                    return;
                }
                ModuleDataTO data = response.getData();
                // When getModuleTo is null the old modules stay in place, and onResult is still
                // called.
                if (data.getModuleTo() != null) {
                    DiscountViews.expandVerticalLists(data.getModuleTo());
                    modules.clear();
                    modules.addAll(data.getModuleTo());
                    adapter.notifyDataSetChanged();
                }
                listLayout.onResult(false, true);
            }

            @Override
            public final void onErrorResponse(VolleyError error) {
                listLayout.onError(error);
            }
        });
        request.load();
    }

    /**
     * EventBus delivers this on the main thread; both login and logout fetch the modules again.
     */
    public void onEventMainThread(LoginSucceededEvent event) {
        if (event != null) {
            loadModules();
        }
    }

    public void onEventMainThread(LogoutEvent event) {
        if (event != null) {
            loadModules();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
