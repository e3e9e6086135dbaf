/*
 * Shows the user's account balance above a paged, pull-to-refresh list of balance records loaded
 * from the mine-balance API. The base class builds the list layout and drives the request, adapter
 * and page parameters that the three factory methods supply. A header view shows the balance
 * cached in preferences and opens the charge screen. An event-bus subscription, registered when
 * the view is created and removed when it is destroyed, refreshes that header and retries the list
 * whenever a BalancesCachedEvent arrives.
 */
package com.evledex.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.adapter.MineBalanceAdapter;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.MineBalanceListTO;
import com.evledex.data.api.to.MineBalanceTO;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.ParamsProvider;
import com.evledex.d.model.BalancesCachedEvent;
import com.evledex.util.Navigator;
import com.evledex.util.PreferenceUtil;

import java.lang.reflect.Type;

import de.greenrobot.event.EventBus;

/**
 * 余额详情fragment
 */
public class BalanceFragment extends PagedListFragment {

    private TextView balanceText;
    private View balanceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call must come first because it creates listLayout, which the header is added
        // to below.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent and then added as a list header, so the balance scrolls with the
        // records.
        balanceView = inflater.inflate(R.layout.layout_account_balance, null);
        listLayout.addHeaderView(balanceView);
        // Paired with the unregister in onDestroyView, so events only reach a fragment whose views
        // exist.
        EventBus.getDefault().register(this);
        balanceText = ((TextView) balanceView.findViewById(R.id.tv_balance));
        // Shows the balance string saved under "account_balance", or "0" if none is stored yet.
        balanceText.setText(getString(R.string.red_packet_money,
                PreferenceUtil.getInstance(getActivity()).getString("account_balance", "0")));
        balanceView.findViewById(R.id.tv_use_balance).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the charge screen with no target and an amount of zero.
                        Navigator.openChargeGuild(getActivity(), null, 0d);
                    }
                }
        );
        return v;
    }

    /**
     * Runs on the main thread, so it may touch views; the text and adapter are null-checked
     * because the event can arrive before they exist.
     */
    public void onEventMainThread(BalancesCachedEvent event) {
        if (balanceText != null) {
            balanceText
                    .setText(getString(R.string.red_packet_money, PreferenceUtil.getInstance(getActivity())
                            .getString("account_balance", "0")));
        }
        if (adapter != null) {
            // Retrying the adapter reloads the list so records match the newly cached balance.
            adapter.retry();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A half-dp divider; dp2px converts it to pixels for this screen's density.
        listLayout.setDividerHeight(
                SygApp.dp2px(getActivity(), 0.5F)
        );
    }

    @Override
    protected boolean isPullable() {
        return true;
    }

    @Override
    protected PagedRequest<? extends Pageable<?>, ?> createLoader() {
        // The anonymous TypeToken subclass keeps the full generic type, which erasure would
        // otherwise drop, so the JSON can be parsed into paged balance records.
        Type type = new TypeToken<PagedDataTO<MineBalanceListTO, MineBalanceTO>>() {
        }.getType();
        PagedRequest<? extends Pageable<?>, ?> req = new PagedRequest<>(
                getActivity(),
                Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.MINE_BALANCE.toString()).toString(),
                ApiUrls.buildPageParams(true),
                type);
        // Attaches handling for an expired login to the request.
        req.addListener(new LoginExpiredListener(getActivity()));
        return req;
    }

    @Override
    protected ParamsProvider<? extends Pageable<?>> createDataHolder() {
        return new PageParamsProvider<>();
    }

    @Override
    protected PagedListAdapter<? extends Pageable<?>, ?> createAdapter() {
        return new MineBalanceAdapter(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
