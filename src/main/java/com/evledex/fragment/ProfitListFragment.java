/*
 * Shows a list of coupon entries supplied from outside through showItems, keeping a loading view
 * until the first non-empty list arrives. The view is inflated once and reused. The fragment
 * registers on EventBus when its view is created and unregisters in onDestroy, and it redraws the
 * list when a RewardTakenEvent with action 2 is posted.
 */
package com.evledex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evledex.R;
import com.evledex.adapter.VoucherGameAdapter;
import com.evledex.ui.widget.LoadingView;
import com.evledex.d.model.RewardTakenEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 可提现列表
 */
public class ProfitListFragment extends UriObserverFragment {

    private View rootView;
    private ListView listView;
    private VoucherGameAdapter adapter;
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
            listView.setPadding(0, 0, 0, 0);
        }
        // Guarded because onCreateView can run more than once for one instance, and EventBus
        // rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    public final void showItems(@Nullable List<VoucherGameAdapter.CouponInfo> items) {
        // A null or empty list shows error type 0 while the loading view still exists; once it is
        // removed, an empty list changes nothing.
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
            // The adapter is built once; later non-empty lists do not replace the data already
            // shown.
            if (adapter == null) {
                adapter = new VoucherGameAdapter(getActivity(), items);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(RewardTakenEvent event) {
        // Only action 2 redraws the list, and the adapter must exist by then.
        if (event.action == 2) {
            adapter.notifyDataSetChanged();
        }
    }
}
