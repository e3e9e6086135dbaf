/*
 * Coupon list screen: a header with coupon counts read from preferences and a radio switch between
 * usable and unusable coupons sit above a paged list. The list view comes from the parent class's
 * onCreateView; createLoader, createDataHolder and createAdapter supply its request, page
 * parameters and CouponAdapter. The adapter is also kept in couponAdapter so the switch can mark
 * it enabled or disabled. Switching tabs clears the list and reloads page 1 with the new type
 * through the shared loader.
 */
package com.evledex.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.adapter.CouponAdapter;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.CouponListTO;
import com.evledex.data.api.to.CouponTO;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.ParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;
import com.evledex.util.PreferenceUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CouponFragment extends PagedListFragment {

    /**
     * Assigned in createAdapter and null until then, which is why the switch handler checks it.
     */
    CouponAdapter couponAdapter;
    /**
     * Sent as the "type" parameter: 1 for the default list, 2 when the rb_coupon_disable button is
     * checked.
     */
    int couponType = 1;
    private TextView amountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The parent's list view is built before listLayout is used below.
        View listContentView = super.onCreateView(inflater, container, savedInstanceState);
        // The header is inflated into the vertical layout before the list is added, so it sits
        // above the list.
        inflater.inflate(R.layout.fragment_coupon_top, layout);
        layout.addView(listContentView);
        listLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppUtils.isRapidClick()) {
                    return;
                }
                Object item = parent.getItemAtPosition(position);
                if (item != null && item instanceof CouponTO) {
                    CouponTO couponTO = (CouponTO) item;
                    Navigator.openCoupon(getActivity(), couponTO.getId());
                }
            }
        });
        listLayout.setEmptyGravity(Gravity.CENTER);
        amountText = (TextView) layout.findViewById(R.id.tv_coupon_amount);
        // Both counts come from preferences and default to 0 when no value is stored.
        int total = PreferenceUtil.getInstance(getActivity()).getInt("coupon_total", 0);
        int unUsed = PreferenceUtil.getInstance(getActivity()).getInt("coupon_valid", 0);
        String amountHtml = getString(R.string.coupon_amount, total, unUsed);
        SpannableString partRed = new SpannableString(amountHtml);
        // The first red span runs from just after '共' to the first '张', and the second from just
        // after '（' to the last '张'. In text such as 共12张（3张 the spans cover "12" and "3".
        partRed.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), amountHtml.indexOf('共') + 1,
                amountHtml.indexOf('张'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        partRed.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), amountHtml.indexOf('（') + 1,
                amountHtml.lastIndexOf('张'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountText.setText(partRed);
        RadioGroup rgCoupon = (RadioGroup) layout.findViewById(R.id.rg_coupon);
        rgCoupon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The old tab's rows are cleared and the adapter notified before loading, so
                // entries of the other type do not stay visible while the new page loads.
                listLayout.reset();
                listLayout.getAdapter().clearItems();
                listLayout.getAdapter().notifyDataSetChanged();
                // Any checked id other than rb_coupon_disable maps to type 1.
                couponType = checkedId == R.id.rb_coupon_disable ? 2 : 1;
                if (couponAdapter != null) {
                    // Enabled only when rb_coupon_enable is checked, so rows in the unusable tab
                    // are shown as disabled.
                    couponAdapter.setEnabled(checkedId == R.id.rb_coupon_enable);
                }
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(couponType));
                params.put("pn", "1");
                params.put("ps", "10");
                // The new map replaces the loader's parameters, and the request starts again from
                // page 1 with 10 items per page.
                loader.setParams(params);
                loader.load();
            }
        });
        // With no coupons at all the switch is hidden, and only the list and its empty view
        // remain.
        if (total == 0) {
            layout.findViewById(R.id.ll_coupon_switch).setVisibility(View.GONE);
        }
        return layout;
    }

    @Override
    protected final PagedRequest<? extends Pageable<?>, ?> createLoader() {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can parse each
        // page into CouponListTO holding CouponTO items.
        Type type = new TypeToken<PagedDataTO<CouponListTO, CouponTO>>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        // Uses couponType as it is when the loader is built, 1 on first creation, with the same
        // keys and page size as the switch handler.
        params.put("type", String.valueOf(couponType));
        params.put("pn", "1");
        params.put("ps", "10");
        // The endpoint path is appended to ApiConfig.API_BASE.
        String url = Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.COUPON_LIST.toString()).toString();
        PagedRequest<PagedDataTO<CouponListTO, CouponTO>, ?> requester =
                new PagedRequest<>(getActivity(), url, params, type);
        // LoginExpiredListener is attached to this request as a listener, built with the current
        // activity.
        requester.addListener(new LoginExpiredListener(getActivity()));
        return requester;
    }

    @Override
    protected final ParamsProvider<? extends Pageable<?>> createDataHolder() {
        return new PageParamsProvider();
    }

    @Override
    protected final PagedListAdapter createAdapter() {
        // The adapter is kept in a field as well as returned, so the switch handler can change its
        // enabled state.
        couponAdapter = new CouponAdapter(getActivity());
        return couponAdapter;
    }
}
