/*
 * Shows reward records supplied through showItems, keeping a loading view until the first
 * non-empty list arrives. The first list creates the adapter and later lists replace its contents
 * in place. The view is inflated once and reused.
 */
package com.evledex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evledex.R;
import com.evledex.adapter.ProfitTaskAdapter;
import com.evledex.data.api.to.RedBagTO;
import com.evledex.ui.widget.LoadingView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 可提现列表
 */
public class ProfitRecordFragment extends UriObserverFragment {

    private View rootView;
    private ListView listView;
    private ProfitTaskAdapter adapter;
    private LoadingView loadingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated once; later onCreateView calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profit, null);
            listView = (ListView) rootView.findViewById(R.id.lv_list_fp);
            loadingView = (LoadingView) rootView.findViewById(R.id.load_fp);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public final void showItems(@Nullable List<RedBagTO> items) {
        // A null or empty list shows error type 0 while the loading view still exists; after it is
        // removed, an empty list leaves the old rows showing.
        if (items == null || items.isEmpty()) {
            if (loadingView != null) {
                loadingView.showErrorType(0);
            }
        } else {
            // The first non-empty list removes the loading view for good.
            if (loadingView != null) {
                ((ViewGroup) rootView).removeView(loadingView);
                loadingView = null;
            }
            // The first list creates the adapter; later ones clear and refill the list returned by
            // getTasks, then refresh the rows.
            if (adapter == null) {
                adapter = new ProfitTaskAdapter(getActivity(), items);
                listView.setAdapter(adapter);
            } else {
                adapter.getTasks().clear();
                adapter.getTasks().addAll(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
