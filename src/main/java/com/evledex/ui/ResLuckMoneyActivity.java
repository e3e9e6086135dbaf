/*
 * Shows a paged list of resources from the lucky-money resource endpoint, topped by a header image
 * that opens the lucky-money rules page. It supplies the base drag-list activity with a paged
 * request, a page-parameter provider and a resource adapter. Tapping a row opens that resource's
 * detail.
 */
package com.evledex.ui;

import com.evledex.net.ServerConfig;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.adapter.PagedResourceAdapter;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.api.to.ResourceListTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.ParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;

import java.lang.reflect.Type;
import java.util.Map;

public class ResLuckMoneyActivity extends BaseDragListActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before super.onCreate, so it is already set if the base class calls
        // the create methods below during its own onCreate.
        context = this;
        super.onCreate(savedInstanceState);
        ImageView headerView = new ImageView(context);
        // The header height is one third of the screen width, so a 1080 px wide screen gives a 360
        // px header.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SygApp.screenWidth / 3));
        headerView.setImageResource(R.drawable.luck_money_list_header);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that AppUtils.isRapidClick flags as too quick are dropped, so one tap
                // opens only one page.
                if (AppUtils.isRapidClick()) {
                    return;
                }
                Navigator.openWeb(context, context.getString(R.string.sale_rules), ServerConfig.url("https://api.vendor.example/static/discounts/luck_money_introduce.html"));
            }
        });
        listLayout.addHeaderView(headerView);
        listLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppUtils.isRapidClick()) {
                    return;
                }
                ResourceTO resource = (ResourceTO) parent.getItemAtPosition(position);
                // Positions with no ResourceTO item are skipped instead of opening a detail.
                if (resource != null) {
                    Navigator.openResourceDetail(context, resource);
                }
            }
        });
        setTitle(R.string.lucky_money_resource_list);
    }

    @Override
    protected PagedRequest<? extends Pageable<?>, ?> createDataSource() {
        Map<String, String> params = ApiUrls.buildPageParams(true);
        Type type = new TypeToken<PagedDataTO<ResourceListTO, ResourceTO>>() {
        }.getType();
        // The URL is API_BASE with the LUCKY_MONEY_RES_LIST path appended. The first page is
        // requested at once, and the request is also stored in the dataSource field.
        String url = Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.LUCKY_MONEY_RES_LIST.toString()).toString();
        dataSource = new PagedRequest<ResourceListTO, ResourceTO>(context, url,
                params, type);
        dataSource.load();
        return dataSource;
    }

    @Override
    protected ParamsProvider<? extends Pageable<?>> createDataLoader() {
        ParamsProvider<ResourceListTO> dataLoader = new PageParamsProvider<ResourceListTO>();
        return dataLoader;
    }

    @Override
    protected PagedListAdapter<? extends Pageable<?>, ?> createListAdapter() {
        return new PagedResourceAdapter(context);
    }
}
