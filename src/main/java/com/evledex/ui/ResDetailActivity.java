/*
 * Shows the detail page for one resource picked by the intent's id and resource_type extras.
 * loadFromIntent asks the server for the detail. On success its listener stores guildDetail,
 * resourceDetail and appId, fills the top, content and bottom widgets, and starts the gift and
 * custom-gift requests, which later refill the gift view and the visible indicator tabs. The
 * scroll view and the indicator follow each other: scrolling into a section selects its tab, and
 * tapping a tab scrolls to the section tagged with its index. Reward, login and logout events from
 * EventBus reload the whole detail from the current intent, gift-change events reload only the
 * gift lists, and download-status changes rebind the bottom button.
 */
package com.evledex.ui;

import com.evledex.net.ServerConfig;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.accountshare.UserTO;
import com.evledex.download.action.DownloadActions;
import com.evledex.d.model.LogoutEvent;
import com.evledex.d.model.GiftChangedEvent;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.d.model.RewardSucceededEvent;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.to.CustomGiftTo;
import com.evledex.data.api.to.CutomGlfitListTo;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.GiftListTO;
import com.evledex.data.api.to.GiftTO;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.ResGuildDetailTO;
import com.evledex.data.api.to.ResourceDetailTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.image.ImageLoader;
import com.evledex.libcore.util.AppConfig;
import com.evledex.provider.NotifyUris;
import com.evledex.ui.widget.LoadingView;
import com.evledex.ui.widget.NoChildFocusStickyScrollView;
import com.evledex.ui.widget.ResDetailBottomLayout;
import com.evledex.ui.widget.ResDetailContent;
import com.evledex.ui.widget.ResDetailIndicator;
import com.evledex.ui.widget.ResDetailTopLayout;
import com.evledex.util.ActivityTracker;
import com.evledex.util.Navigator;
import com.evledex.util.StatsReporter;
import com.evledex.util.SystemUtil;
import com.evledex.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class ResDetailActivity extends BaseActivity implements View.OnClickListener,
        NoChildFocusStickyScrollView.OnScrollDistanceListener {

    private Context context;
    NoChildFocusStickyScrollView scrollRoot;
    ResDetailTopLayout topLayout;
    ResDetailIndicator indicator;
    ResDetailContent contentLayout;
    ResDetailBottomLayout bottomLayout;
    private boolean autoDownload;
    /**
     * Tab index to open after the first good load, read from the position extra. A value of 0 or
     * less opens no tab, and it is set back to 0 after the jump, so later reloads keep the current
     * section.
     */
    int position;
    LoadingView loadingView;
    /**
     * Both detail fields are replaced on every successful response and stay null until the first
     * one arrives, so every reader checks them first.
     */
    ResourceDetailTO resourceDetail;
    ResGuildDetailTO guildDetail;

    /**
     * Set from resourceDetail on each successful detail response, or 0 when it is missing. The
     * gift requests and the open-server link read it, so they only make sense after the detail has
     * loaded.
     */
    long appId;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_res_detail);
        setTitle(R.string.detail);
        EventBus.getDefault().register(this);
        this.context = this;
        loadingView = (LoadingView) findViewById(R.id.detail_loading);
        // Retry reloads from the current intent and shows the loading state again while the
        // request runs.
        loadingView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFromIntent(getIntent());
                ResDetailActivity.this.loadingView.setVisibility(View.VISIBLE);
                ResDetailActivity.this.loadingView.showLoading();
            }
        });
        scrollRoot = (NoChildFocusStickyScrollView) findViewById(R.id.detail_root);
        topLayout = (ResDetailTopLayout) findViewById(R.id.detail_top_layout);
        indicator = (ResDetailIndicator) findViewById(R.id.detail_content_indicator);
        contentLayout = (ResDetailContent) findViewById(R.id.detail_content_layout);
        bottomLayout = (ResDetailBottomLayout) findViewById(R.id.detail_bottom_layout);
        scrollRoot.setOnSectionChangeListener(new NoChildFocusStickyScrollView.OnSectionChangeListener() {
            @Override
            public void onSectionChange(int pos) {
                ResDetailActivity.this.indicator.selectTab(pos);
            }
        });
        ResDetailIndicator.OnTabSelectedListener onTabSelectedListener = new ResDetailIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // Halts any scroll in progress, then jumps to the section whose tag is the tab
                // index as a string, so tab 2 goes to tag "2".
                scrollRoot.stopScroll();
                scrollRoot.scrollToTag(String.valueOf(index));
            }
        };
        indicator.setOnTabSelectedListener(onTabSelectedListener);
        scrollRoot.setOnScrollDistanceListener(this);
        bottomLayout.getChargeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTracker.getCurrentActivity();
                UserTO userTO = AccountSession.getUser();
                // A missing user or an empty token counts as logged out and opens phone login.
                // Otherwise the charge page opens with guildDetail, and the stats event is sent
                // only when the resource is known.
                if (userTO == null || TextUtils.isEmpty(userTO.getToken())) {
                    Navigator.openPhoneLogin(ResDetailActivity.this, 0);
                } else {
                    Navigator.openChargeGuild(ActivityTracker.getCurrentActivity(),guildDetail,0.0);
                    if (guildDetail != null && guildDetail.getResourceTO() != null) {
                        StatsReporter.reportEvent200101(guildDetail.getResourceTO().getAppId());
                    }
                }
            }
        });
        // Extras are read only here, so a later intent passed to onNewIntent reloads the detail
        // but does not change position.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            autoDownload = extra.getBoolean("autoDownload");
            position = extra.getInt("position");
        }
        loadFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Retry and the reload events read getIntent(), so it is replaced first.
        setIntent(intent);
        loadFromIntent(intent);
    }

    @Override
    protected boolean hasGoDownloadingBtn() {
        return true;
    }

    @Override
    protected Uri getStatusUri() {
        return NotifyUris.getMgmtListStatusUri();
    }

    @Override
    protected void onStatusChanged() {
        // A status change can arrive before the layout is bound or before the first detail
        // response, so nothing is bound until both exist.
        if (bottomLayout != null && resourceDetail != null) {
            DownloadActions.bindDetailButton(resourceDetail, bottomLayout);
        }
    }

    /**
     * With no extras nothing is requested and the loading view is left as it is. A missing id or
     * resource_type is sent as 0, which the server reply then decides, usually through
     * showNotFound.
     */
    private void loadFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        long id = bundle.getLong("id", 0);
        long resourceType = bundle.getLong("resource_type", 0);
        StatsReporter.reportGameEvent100110(id, resourceType);
        Map<String, String> params = new HashMap<>(1);
        params.put("appId", String.valueOf(id));
        params.put("resource_type", String.valueOf(resourceType));
        TypedRequest<DataTO<ResGuildDetailTO>> request = new TypedRequest<DataTO<ResGuildDetailTO>>(
                getApplicationContext(), ApiUrls.getResDetailUrl(), params,
                new TypeToken<DataTO<ResGuildDetailTO>>() {
                }.getType()
        );
        request.addListener(new LoginExpiredListener<DataTO<ResGuildDetailTO>>(getApplicationContext()) {
            @Override
            public void onResponse(DataTO<ResGuildDetailTO> googleDetailTODataTO) {
                // Hands the response to handleResponse, which first lets LoginExpiredListener
                // process it and then binds the page.
                this.handleResponse(googleDetailTODataTO);
            }

            private void handleResponse(DataTO<ResGuildDetailTO> response) {
                super.onResponse(response);
                // A null response, null data or an already destroyed activity ends in the
                // not-found state.
                if (response == null || response.getData() == null || hasDestroyed()) {
                    showNotFound();
                    return;
                }
                guildDetail = response.getData();
                resourceDetail = response.getData().getResourceTO();
                appId = resourceDetail == null ? 0 : resourceDetail.getAppId();
                // Regular gifts load only when the resource reports gifts, but custom gifts load
                // for any non-null resource. Both start before the id check below, so they also
                // run for a resource with id 0.
                if (resourceDetail != null && resourceDetail.isHasGift()) {
                    loadGifts();
                }
                if (resourceDetail != null) {
                    loadCustomGifts();
                }
                // An id of 0 is treated as not found, the same as a missing resource.
                if (resourceDetail == null || resourceDetail.getId() == 0) {
                    showNotFound();
                    return;
                }
                loadingView.setVisibility(View.GONE);
                topLayout.setName(resourceDetail.getName());
                topLayout.bindInfo(guildDetail.getDiscountInfo(),resourceDetail);
                ImageLoader.displayWithPlaceholder(ResDetailActivity.this,topLayout.getIconView(),
                        resourceDetail.getIconUrl(), SystemUtil.mapCategory(resourceDetail.getCornerIconType()));
                topLayout.getIconView().invalidate();
                contentLayout.getIntroView().setSnapshots(guildDetail.getSnapShotAndVideos());
                contentLayout.getGiftView().setIntroText(guildDetail.getResourceTO().getStripDescription());
                contentLayout.getGiftView().bindOpenServers(guildDetail.getNetMemorabiliaDetailTOList());
                contentLayout.getGiftView().getOpenServerMoreView().setOnClickListener(ResDetailActivity.this);

                contentLayout.getGiftView().bindVipPrices(guildDetail);
                contentLayout.getGiftView().bindRedPackets(guildDetail.getVoucherRewards(),guildDetail.getGuildRedBagActivityTOs(),guildDetail.getRedBagActivityTO());
                contentLayout.getGiftView().getRedPacketInfo().setOnClickListener(ResDetailActivity.this);

                contentLayout.getGiftView().bindPackageInfo(resourceDetail);
                // Tabs are built and shown from the gift view's current section flags. The gift
                // callbacks call showTabs again once their sections are filled.
                indicator.buildTabs();
                indicator.showTabs(contentLayout.getGiftView().getSectionFlags());
                // The 200 ms delay gives the content time to be laid out before the tab click
                // scrolls to it.
                if (ResDetailActivity.this.position > 0) {
                    // jump to the requested tab once the content has been laid out
                    SygApp.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ResDetailActivity.this.indicator.clickTab(ResDetailActivity.this.position);
                            position = 0;
                        }
                    }, 200);
                }
                // The charge button is enabled only when discount info exists. Without it the
                // button is disabled and gets the shape_detail_charge_enable_bg background.
                if (guildDetail != null && guildDetail.getDiscountInfo() == null) {
                    bottomLayout.getChargeView().setEnabled(false);
                    bottomLayout.getChargeView().setBackgroundResource(R.drawable.shape_detail_charge_enable_bg);
                } else {
                    bottomLayout.getChargeView().setEnabled(true);
                    bottomLayout.getChargeView().setBackgroundResource(R.drawable.shape_detail_charge_bg);
                }
                // Binds the download button state now. onStatusChanged rebinds it after each later
                // status change.
                DownloadActions.bindDetailButton(resourceDetail, bottomLayout);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // After destroy the error is dropped. Otherwise the loading view shows the error
                // with its retry button.
                if (hasDestroyed())
                    return;
                loadingView.showVolleyError(volleyError);
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        request.load();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a toast and the loading view's error type 0, whose retry calls loadFromIntent again.
     */
    void showNotFound() {
        ToastHelper.getInstance(this).showToast(R.string.detail_not_found);
        loadingView.showErrorType(0);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends appId with the page parameters from buildPageParams(true), so it must run after appId
     * is set. Errors are ignored, which leaves the gift section as it was.
     */
    public void loadGifts() {
        Map<String, String> params = ApiUrls.buildPageParams(true);
        params.put("appId", String.valueOf(appId));
        PagedRequest<GiftListTO, GiftTO> request =
                new PagedRequest<GiftListTO, GiftTO>(context,
                        ApiUrls.getResGiftListUrl(), params,
                        new TypeToken<PagedDataTO<GiftListTO, GiftTO>>() {
                        }.getType());
        request.addListener(new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                PagedDataTO<GiftListTO, GiftTO> response =
                        (PagedDataTO<GiftListTO, GiftTO>) o;
                if (hasDestroyed() || response == null) {
                    return;
                }
                if (response.getData() != null) {
                    GiftListTO giftList = response.getData();
                    // Binds the list into the gift view and then refreshes the tabs, since the
                    // filled gift section can change the section flags.
                    contentLayout.getGiftView().bindGifts(ResDetailActivity.this.appId,giftList);
                    indicator.showTabs(contentLayout.getGiftView().getSectionFlags());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        request.load();
    }

    /**
     * Same flow as loadGifts, but against the custom gift URL and binding through bindCustomGifts.
     * It also reads appId and ignores errors.
     */
    public void loadCustomGifts() {
        Map<String, String> params = ApiUrls.buildPageParams(true);
        params.put("appId", String.valueOf(appId));
        PagedRequest<CutomGlfitListTo, CustomGiftTo> request =
                new PagedRequest<CutomGlfitListTo, CustomGiftTo>(context,
                        ApiUrls.getCustomGiftUrl(), params,
                        new TypeToken<PagedDataTO<CutomGlfitListTo, CustomGiftTo>>() {
                        }.getType());
        request.addListener(new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                PagedDataTO<CutomGlfitListTo, CustomGiftTo> response =
                        (PagedDataTO<CutomGlfitListTo, CustomGiftTo>) o;
                if (hasDestroyed() || response == null) {
                    return;
                }
                if (response.getData() != null) {
                    CutomGlfitListTo giftList = response.getData();
                    contentLayout.getGiftView().bindCustomGifts(ResDetailActivity.this.appId,giftList);
                    indicator.showTabs(contentLayout.getGiftView().getSectionFlags());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        request.load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_packet_info:
                Navigator.openWeb(context,"",ServerConfig.url("https://api.vendor.example/static/discounts/luck_money_introduce.html"));
                break;
            case R.id.res_detail_open_server_more:
                // The open-server page opens only once a positive appId has been loaded, and
                // receives it under app_id_key.
                if (this.appId > 0) {
                    Intent intent = new Intent(context, OpenServerActivity.class);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    intent.putExtra("app_id_key", appId);
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(RewardSucceededEvent event) {
        // Only an event with reload set triggers a reload. One with it cleared is ignored.
        if (event.reload) {
            loadFromIntent(getIntent());
        }
    }

    public void onEventMainThread(GiftChangedEvent event) {
        if (event == null || resourceDetail == null) {
            return;
        }
        // customApplied 0 reloads the regular gifts when the resource has them. Any other value,
        // or a resource without gifts, reloads the custom gifts.
        if (resourceDetail.isHasGift() && event.customApplied == 0) {
            loadGifts();
        } else {
            loadCustomGifts();
        }
    }

    public void onEventMainThread(LoginSucceededEvent event) {
        // Only these three fromWhere values trigger a reload of the detail.
        if (event.fromWhere == 7 || event.fromWhere == 100
                || event.fromWhere == 0) {
            loadFromIntent(getIntent());
        }
    }

    public void onEventMainThread(LogoutEvent event) {
        // Any non-null logout event reloads the detail for the current intent.
        if (event != null) {
            loadFromIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no event handler runs after the activity is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void updateToolbarElevation(int topDistance) {
        // Elevation is set only on Lollipop and later. With a 300 px top layout, a distance of 320
        // sets 1.0 and a distance of 100 sets 36.0.
        if(AppConfig.isLollipopOrLater()){
            // flatten the toolbar once the top layout has scrolled out of view
            if(topDistance >= topLayout.getHeight()){
                mToolbar.setElevation(1.0F);
            }else{
                mToolbar.setElevation(36.0F);
            }
        }
    }
}
