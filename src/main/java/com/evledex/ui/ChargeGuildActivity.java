/*
 * Lets the user pick a game and a charge amount, shows the discounted price, and hands the choice
 * to ChargeDetailActivity. A game comes from the launching intent, from a fuzzy search typed into
 * searchEdit, or from a row of up to three recent orders; these paths fill appId, gameName and
 * discountInfo, then call checkFirstCharge, whose server reply sets firstCharge and reapplies the
 * first-charge or normal ratio. The amount comes from one of four preset ChargeAmountItem views or
 * from amountEdit, and both routes write chargeAmount, which the confirm button checks together
 * with appId before starting the detail screen. EventBus login events refresh the user id and
 * first-charge status until onDestroy unregisters.
 */
package com.evledex.ui;

import com.evledex.net.ServerConfig;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.accountshare.UserTO;
import com.evledex.account.AccountSession;
import com.evledex.adapter.ChargeListAdapter;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.ChargeOrderListTO;
import com.evledex.data.api.to.ChargeOrderTO;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.IsAppChargedTO;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.ResDisCountInfoTO;
import com.evledex.data.api.to.ResGuildDetailTO;
import com.evledex.data.api.to.ResourceDetailTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.api.to.SearchResultTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.TypedRequest;
import com.evledex.fragment.ChargeGuideDialog;
import com.evledex.image.ImageLoader;
import com.evledex.libcore.util.AppConfig;
import com.evledex.libcore.util.NetworkUtils;
import com.evledex.ui.widget.AtMostListView;
import com.evledex.ui.widget.ChargeAmountItem;
import com.evledex.ui.widget.FooterLoadingView;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.StatsReporter;
import com.evledex.util.SystemUtil;
import com.evledex.util.ToastHelper;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the TextWatcher for searchEdit and as the click listener for the action bar buttons, the
 * preset amounts, search, close, change-user and confirm views.
 */
public class ChargeGuildActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * -1 means no game is chosen; the confirm button and checkFirstCharge treat any value of 0 or
     * below as unset.
     */
    long appId=-1;
    String gameName;
    /**
     * Amount in the same units as the presets (100, 500, 1000, 2000); 0 means none is chosen,
     * which the confirm button rejects.
     */
    double chargeAmount;
    /**
     * Ratios of the selected game; null makes applyRatio and updatePrice fall back to a ratio of
     * 1.
     */
    ResDisCountInfoTO discountInfo;
    ResGuildDetailTO guildDetail;
    /**
     * Set from the first-charge check; search and recent-order selections and resetCharge set it
     * back to false until that reply arrives.
     */
    private boolean firstCharge;
    /**
     * Set when the recent-orders request returns at least one order, so setLayoutVisibility
     * reveals the recent row only when it has content.
     */
    boolean hasRecentCharges;


    private TextView chargeUserIdText;
    private EditText searchEdit;
     EditText amountEdit;
    private ImageView searchButton;
    ImageView gameIcon;
    TextView gameNameText;
     AtMostListView searchResultList;
    private ChargeListAdapter searchResultAdapter;
     LinearLayout recentLayout;
    private FooterLoadingView footerView;
    Context context;

    /**
     * Two decimal places for the discounted price, e.g. 1234.5 is shown as 1234.50.
     */
    private DecimalFormat priceFormat;

    View chooseGameView;

    private View searchView;
    /**
     * Key of the last search sent; searchGames skips a key equal to it, and resetCharge clears it
     * so the same key can be searched again.
     */
    private String lastSearchKey;

    /**
     * Created lazily by searchGames and reused for every later search and for the footer's retry
     * tap.
     */
    PagedRequest<PagedDataTO<SearchResultTO, ResourceTO>, ResourceTO> searchRequest;
    private TextView gameInfoText;

    private ChargeAmountItem amountItem100;
    private ChargeAmountItem amountItem500;
    private ChargeAmountItem amountItem1000;
    private ChargeAmountItem amountItem2000;
    private TextView realityPriceText;
    private TextView effectiveDaysText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_guild);

        // register for account change events (see onEventMainThread)
        EventBus.getDefault().register(this);

        context = this;

        priceFormat = new DecimalFormat("######0.00");

        Intent intent = getIntent();

        // A game passed in by the caller skips the search step; amount_to optionally presets the
        // amount, defaulting to 0.
        guildDetail = intent.getParcelableExtra("game_to");
        chargeAmount = intent.getDoubleExtra("amount_to", 0);

        // appId and gameName stay unset when the passed game has no discount info, so such a game
        // cannot be confirmed until the user chooses one another way.
        if (guildDetail != null && guildDetail.getDiscountInfo() != null) {
            discountInfo = guildDetail.getDiscountInfo();
            ResourceDetailTO resourceTO = guildDetail.getResourceTO();
            if (resourceTO != null) {
                appId = resourceTO.getAppId();
                gameName = resourceTO.getName();
            }
        }

        // title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View v = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_charge,
                    null);
            if (!AppConfig.isActionBarDividerHidden())
                v.findViewById(R.id.action_bar_divider).setVisibility(View.VISIBLE);
            v.findViewById(R.id.charge_up).setOnClickListener(this);
            v.findViewById(R.id.charge_newbie_guide).setOnClickListener(this);

            actionBar.setCustomView(v);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            setStatusBarColor(getResources().getColor(R.color.app_status_color));
        }

        chargeUserIdText = (TextView) findViewById(R.id.charge_user_id);
        searchEdit = (EditText) findViewById(R.id.game_charge_search_edit);
        amountEdit = (EditText) findViewById(R.id.game_charge_amount_edit);
        searchView = findViewById(R.id.game_charge_search_view);
        chooseGameView = findViewById(R.id.charge_game_choose);
        gameIcon = (ImageView) findViewById(R.id.game_charge_icon);
        gameInfoText = (TextView) findViewById(R.id.game_charge_info);
        gameNameText = (TextView) findViewById(R.id.game_charge_name);
        searchResultList = (AtMostListView) findViewById(R.id.game_charge_search_result_lv);
        searchButton = (ImageView) findViewById(R.id.game_charge_search);
        recentLayout = (LinearLayout) findViewById(R.id.charge_game_recent);
        effectiveDaysText = (TextView) findViewById(R.id.game_charge_effective_days);
        amountItem100 = (ChargeAmountItem) findViewById(R.id.game_charge_amount_100);
        amountItem500 = (ChargeAmountItem) findViewById(R.id.game_charge_amount_500);
        amountItem1000 = (ChargeAmountItem) findViewById(R.id.game_charge_amount_1000);
        amountItem2000 = (ChargeAmountItem) findViewById(R.id.game_charge_amount_2000);
        amountItem100.setOnClickListener(this);
        amountItem500.setOnClickListener(this);
        amountItem1000.setOnClickListener(this);
        amountItem2000.setOnClickListener(this);
        realityPriceText = (TextView) findViewById(R.id.game_charge_amount_reality);

        findViewById(R.id.charge_change_user).setOnClickListener(this);
        findViewById(R.id.game_charge_choose_close).setOnClickListener(this);
        findViewById(R.id.game_charge_confirm_btn).setOnClickListener(this);
        TextView explainText = (TextView)findViewById(R.id.game_charge_explain_text);
        explainText.setText(Html.fromHtml(getString(R.string.game_charge_explain_detail)));

        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);

        // The footer shows loading and no-data states under the search results; a tap retries the
        // current search only when the network is up and a search exists.
        footerView = new FooterLoadingView(getApplicationContext());
        footerView.setLoadingClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(ChargeGuildActivity.this) && searchRequest != null) {
                    searchRequest.reload();
                } else {
                    ToastHelper.getInstance(SygApp.getInstance().getApplicationContext()).showToast(R.string.toast_no_network);
                }
            }
        });

        searchResultList.addFooterView(footerView);
        searchResultAdapter = new ChargeListAdapter(this);
        searchResultList.setAdapter(searchResultAdapter);
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps on the footer row yield no ResourceTO, so the instanceof check ignores
                // them.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof ResourceTO) {
                    ResourceTO resourceTO = (ResourceTO) item;
                    chooseGameView.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.GONE);
                    gameNameText.setText(resourceTO.getName());
                    ImageLoader.display(context,gameIcon, resourceTO.getIconUrl());

                    // Fills the same state as the intent and recent-order paths: presets preview
                    // the first-charge ratio, the typed amount is repriced, and checkFirstCharge
                    // later sets the ratio from the server's answer.
                    showDiscountInfo(resourceTO.getDiscountInfo());
                    discountInfo = resourceTO.getDiscountInfo();
                    appId = resourceTO.getAppId();
                    firstCharge = false;
                    gameName = resourceTO.getName();
                    applyRatio(true);

                    String amount = amountEdit.getText().toString();
                    if (!TextUtils.isEmpty(amount)) {
                        updatePrice(Double.valueOf(amount));
                    }

                    checkFirstCharge();
                    // Hides the search box and recent row while a game is chosen; resetCharge
                    // shows them again.
                    setLayoutVisibility(View.GONE);
                }

            }
        });

        amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the typed amount deselects the presets; an empty field also drops a
                // preset's amount so a deselected preset cannot be submitted.
                if (hasFocus) {
                    resetAmountItems();
                    if (TextUtils.isEmpty(amountEdit.getText())) {
                        chargeAmount = 0;
                    }
                }
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the programmatic clear in selectAmount, rewrites
                // chargeAmount; an empty field sets 0 and updatePrice(0) hides the price.
                if (!TextUtils.isEmpty(s.toString())) {
                    chargeAmount = Double.valueOf(s.toString());
                    updatePrice(chargeAmount);
                } else {
                    chargeAmount = 0;
                    updatePrice(0);
                }
            }
        });

        if (SygApp.isGuildMode())
            gameInfoText.setVisibility(View.GONE);
        else
            gameInfoText.setVisibility(View.VISIBLE);

        // With a game passed in, the search box is hidden and the chosen-game card is shown at
        // once.
        if (guildDetail != null) {
            searchView.setVisibility(View.GONE);
            chooseGameView.setVisibility(View.VISIBLE);
            gameNameText.setText(guildDetail.getResourceTO().getName());
            ImageLoader.display(context,gameIcon, guildDetail.getResourceTO().getIconUrl());

            showDiscountInfo(guildDetail.getDiscountInfo());
            applyRatio(true);

        } else {
            searchView.setVisibility(View.VISIBLE);
        }

        // Only the integer part is shown, e.g. 150.75 becomes "150"; setText fires the amount
        // watcher, which sets chargeAmount to 150.0 before the price is updated here.
        if (chargeAmount > 0) {
            amountEdit.setText(String.valueOf(Double.valueOf(chargeAmount).intValue()));
            updatePrice(chargeAmount);
        }

        showUserId();

        // The guide dialog opens until the key_charge_guide preference is true; looking it up by
        // tag first avoids adding a second copy when the activity is recreated, and
        // commitAllowingStateLoss lets the commit go through even after state was saved.
        if (!hasDestroyed() && !PreferenceUtil.getInstance(SygApp.getInstance()).getBoolean("key_charge_guide", false)) {
            ChargeGuideDialog fragment = (ChargeGuideDialog)
                    getSupportFragmentManager().findFragmentByTag("tag_charge_guide");
            if (fragment == null) {
                fragment = ChargeGuideDialog.newInstance();
            }
            if (!fragment.isVisible()) {
                if (!fragment.isAdded()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(fragment, "tag_charge_guide");
                    ft.commitAllowingStateLoss();
                } else if (fragment.getDialog() != null) {
                    fragment.getDialog().show();
                }
            }
        }

        // Has an effect only when the intent supplied a game, since checkFirstCharge returns early
        // while appId is -1.
        checkFirstCharge();
        // Requests the first page of the current account's orders, filtered by the discount flag
        // and identified by its mid.
        Map<String,String> map = ApiUrls.buildPageParams(true);
        map.put("discount","1");
        map.put("mid", AccountSession.getMidString());
        Type type = new TypeToken<PagedDataTO<ChargeOrderListTO, ChargeOrderTO>>() {}.getType();
        PagedRequest<PagedDataTO<ChargeOrderListTO, ChargeOrderTO>, ChargeOrderTO> request = new PagedRequest<>(getApplicationContext(),
                ApiUrls.getUserOrdersUrl(),map, type);
        request.setParamsProvider(new PageParamsProvider());
        request.addListener(new LoginExpiredListener<PagedDataTO<ChargeOrderListTO, ChargeOrderTO>>(getApplicationContext()) {
            @Override
            public void onResponse(PagedDataTO<ChargeOrderListTO, ChargeOrderTO> response) {
                super.onResponse(response);
                if (hasDestroyed())
                    return;

                // A non-empty list marks recent charges and shows the row; an empty or missing
                // list, or an error, hides it.
                if (response.getData() != null && response.getData().getList() != null && response.getData().getList().size() > 0) {
                    hasRecentCharges = true;
                    recentLayout.setVisibility(View.VISIBLE);
                    List<ChargeOrderTO> chargeOrderList = response.getData().getList();
                    //解决三个游戏在一行显示，都是同一个游戏的情景
                    for(int i=0;i<chargeOrderList.size()-1;i++){
                        for (int j=chargeOrderList.size()-1;j>i;j--){
                            if ((chargeOrderList.get(j).getAppId())==(chargeOrderList.get(i).getAppId())){
                                chargeOrderList.remove(j);
                            }
                        }
                    }
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParam.setMargins(SygApp.dp2px(context, 8), 0, 0, 0);
                    // Adds at most three links; each selects that order's game through
                    // ChargeOrderClickListener.
                    for (int i = 0; i < chargeOrderList.size() && i != 3; i++) {
                        TextView recentText = new TextView(context);
                        recentText.setTextColor(Color.parseColor("#00a4ff"));
                        recentText.setLayoutParams(layoutParam);
                        recentText.setTextSize(12);
                        recentText.setText(chargeOrderList.get(i).getGameName());
                        recentText.setOnClickListener(new ChargeOrderClickListener(chargeOrderList.get(i)));
                        recentLayout.addView(recentText);
                    }
                } else {
                    recentLayout.setVisibility(View.GONE);
                }
                // The recent row may have just been made visible, so with a passed-in game it is
                // hidden again along with the search box.
                if (guildDetail != null) {
                    setLayoutVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                recentLayout.setVisibility(View.GONE);
            }
        });
        request.load();

    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Toggles the search box every time, and the recent row only when it has orders, so showing
     * the layout never reveals an empty recent row.
     */
    private void setLayoutVisibility(int visibility) {
        if (hasRecentCharges) {
            recentLayout.setVisibility(visibility);
        }
        searchView.setVisibility(visibility);
    }

    /**
     * Hides the info line for a null discount or one that ratioIsZero reports as zero; otherwise
     * it builds the text, but keeps the line hidden in guild mode.
     */
    private void showDiscountInfo(ResDisCountInfoTO discountTO) {
        if(discountTO != null){
            if (ResDisCountInfoTO.ratioIsZero(discountTO)){
                gameInfoText.setVisibility(View.GONE);
                return;
            }else{
                if (SygApp.isGuildMode())
                    gameInfoText.setVisibility(View.GONE);
                else
                    gameInfoText.setVisibility(View.VISIBLE);
            }

            String discount;
            if(discountTO != null){
                // Equal first and normal ratios need one value; different ones show both,
                // formatted by AppUtils.formatDiscount with 1 and 2.
                if(discountTO.getGuildFirstRaito() == discountTO.getGuildNormalRaito()){
                    discount = String.format(getResources().getString(R.string.game_charge_discount_info_2_color),AppUtils.formatDiscount(1,discountTO));
                }else{
                    discount = String.format(getResources().getString(R.string.game_charge_discount_info_color),AppUtils.formatDiscount(1,discountTO),
                            AppUtils.formatDiscount(2,discountTO));
                }
            }else{
                discount = "NO DISCOUNT INFO";
            }

            gameInfoText.setText(Html.fromHtml(discount));
        }else{
            gameInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the ratio every preset item uses; with no discount info, or both ratios 0, it is 1.
     * Callers pass true to preview the first-charge ratio right after a game is chosen, and
     * checkFirstCharge passes the server's answer.
     */
    private void applyRatio(boolean firstCharge) {
        float ratio = 1;
        if (discountInfo != null && (discountInfo.getGuildFirstRaito() != 0 || discountInfo.getGuildNormalRaito() != 0)) {
            if (firstCharge) {
                ratio = discountInfo.getGuildFirstRaito();
            } else {
                ratio = discountInfo.getGuildNormalRaito();
            }
        }
        amountItem100.setRatio(ratio);
        amountItem500.setRatio(ratio);
        amountItem1000.setRatio(ratio);
        amountItem2000.setRatio(ratio);
    }

    /**
     * Shows ratio times amount, choosing the ratio from the firstCharge field by the same rule as
     * applyRatio. E.g. amount 500 with a normal ratio of 0.9 gives 450.00; an amount of 0 or less
     * hides the price.
     */
    private void updatePrice(double amount) {
    	if (amount <= 0) {
    		realityPriceText.setVisibility(View.INVISIBLE);
    		return;
    	}
    	
    	float ratio = 1;
        if (discountInfo != null && (discountInfo.getGuildFirstRaito() != 0 || discountInfo.getGuildNormalRaito() != 0)) {
            if (firstCharge) {
                ratio = discountInfo.getGuildFirstRaito();
            } else {
                ratio = discountInfo.getGuildNormalRaito();
            }
        }
        
        double realityAmount = ratio * amount;
        realityPriceText.setText(context.getString(R.string.selling_price, priceFormat.format(realityAmount)));
        realityPriceText.setVisibility(View.VISIBLE);
    }

    /**
     * Selects one preset and deselects the other three; callers pass the other items in any order.
     */
    private void selectAmount(ChargeAmountItem selectedItem, ChargeAmountItem item2, ChargeAmountItem item3, ChargeAmountItem
	        item4) {
		selectedItem.select();
		item2.deselect();
		item3.deselect();
		item4.deselect();

        SystemUtil.hideKeyboard(getCurrentFocus());
		// Clearing the field fires its watcher, which sets chargeAmount to 0, so onClick assigns
		// the preset amount only after this call.
		if (amountEdit.hasFocus() || !TextUtils.isEmpty(amountEdit.getText())) {
		    amountEdit.clearFocus();
		    amountEdit.setText("");
		}
	}

    /**
     * Deselects all presets without touching chargeAmount; the amount field's focus listener
     * relies on this.
     */
    final void resetAmountItems() {
        amountItem100.deselect();
        amountItem500.deselect();
        amountItem1000.deselect();
        amountItem2000.deselect();
    }


    /**
     * Returns the screen to its starting state: presets deselected and reset, game card hidden,
     * search and recent row shown, typed amount and results cleared, and selection state back to
     * values the confirm button rejects.
     */
    private void resetCharge() {
        resetAmountItems();
        amountItem100.reset();
        amountItem500.reset();
        amountItem1000.reset();
        amountItem2000.reset();

        chooseGameView.setVisibility(View.GONE);
        setLayoutVisibility(View.VISIBLE);

        if (amountEdit.hasFocus() || !TextUtils.isEmpty(amountEdit.getText())) {
            amountEdit.clearFocus();
            amountEdit.setText("");
        }

        if (searchResultList.getVisibility() == View.VISIBLE) {
            searchResultAdapter.clear();
            searchResultList.setVisibility(View.GONE);
        }

        // Set after clearing amountEdit so that, whatever its watcher did, the amount ends at 0
        // and the price is hidden.
        chargeAmount = 0;
        updatePrice(0);
        appId = -1;
        firstCharge = false;
        gameName = null;
        discountInfo = null;
        lastSearchKey = null;
    }

    /**
     * Sends a fuzzy discount search for the text in searchEdit, skipping an empty key or a repeat
     * of lastSearchKey.
     */
    private void searchGames() {
        final String key = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(key) && !TextUtils.equals(lastSearchKey, key)) {
            if (searchRequest == null) {
                Type type = new TypeToken<PagedDataTO<SearchResultTO, ResourceTO>>() {}.getType();
                Uri searchUri = Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.SEARCH_DISCOUNT_FUZZY.toString());
                searchRequest = new PagedRequest<>(SygApp.getInstance(),
                        searchUri.toString(), null, type);
            }

            // Cancels a search still in flight before the new key is sent.
            if (searchRequest.isLoading()) {
                searchRequest.cancel();
            }

            // Asks for page 1 with 5 results per page.
            Map<String, String> params = new HashMap<>();
            params.put("pn", "1");
            params.put("ps", "5");
            params.put("key", key);
            searchRequest.setParams(params);
            lastSearchKey = key;

            // Results take the recent row's place on screen.
            recentLayout.setVisibility(View.GONE);
            searchResultList.setVisibility(View.VISIBLE);

            // A previous successful search removed the footer, so it is added back to show the
            // loading state.
            if (searchResultList.getFooterViewsCount() <= 0) {
                searchResultList.addFooterView(footerView);
            }
            footerView.showLoading();

            // Each search installs a new listener that captures its own key and hands it to the
            // adapter with the results.
            searchRequest.setResponseListener(new LoginExpiredListener<PagedDataTO<SearchResultTO, ResourceTO>>(SygApp.getInstance()) {
                @Override
                public void onResponse(PagedDataTO<SearchResultTO, ResourceTO> response) {
                    super.onResponse(response);
                    if (hasDestroyed() || response == null)
                        return;

                    SearchResultTO data = response.getData();

                    if(data != null){
                        List<ResourceTO> dataList = data.getList();
                        if (dataList != null && !dataList.isEmpty()) {
                            // Results replace the footer; an empty or missing list leaves the
                            // footer showing no data.
                            searchResultAdapter.setResults(data.getList(), key);
                            searchResultList.removeFooterView(footerView);
                        }else{
                            footerView.showNoData();
                        }
                    }else {
                        footerView.showNoData();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // Errors show a toast with the error text and leave the footer as it was.
                    ToastHelper.getInstance(SygApp.getInstance()).showToast("error : " + error.toString());
                }
            });
            searchRequest.load();
        }
    }

    /**
     * Emptying searchEdit drops the chosen game, the amount and the results via resetCharge.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            resetCharge();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each non-empty change starts a search, so results follow the user's typing, subject to the
     * repeat check in searchGames.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s)) {
            searchGames();
        }
    }

    /**
     * Shows the user's mid only for a logged-in user with a token; otherwise the text is left
     * unchanged.
     */
    private void showUserId() {
        UserTO userTO = AccountSession.getUser();
        if (userTO != null && !TextUtils.isEmpty(userTO.getToken())) {
            chargeUserIdText.setText(String.valueOf(userTO.getMid()));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.charge_change_user:
                // Logs out before opening the phone login; a later login success event refreshes
                // this screen through onEventMainThread.
                AccountSession.logout(context);
                Navigator.openPhoneLogin(this, 0);
                break;
            case R.id.charge_up:
                finish();
                break;
            case R.id.charge_newbie_guide:
                StatsReporter.reportEvent200105();
                Navigator.openWeb(ChargeGuildActivity.this, getString(R.string.charge_guide), ServerConfig.url("https://api.gamecharge.example/static/discounts/recharge2.html"));
                break;
            case R.id.game_charge_search:
                searchGames();
                break;
            case R.id.game_charge_amount_100:
                // Each preset sets chargeAmount after selectAmount, because selectAmount may clear
                // amountEdit, whose watcher sets chargeAmount to 0.
                selectAmount(amountItem100, amountItem2000, amountItem500, amountItem1000);
                chargeAmount = 100;
                break;
            case R.id.game_charge_amount_500:
                selectAmount(amountItem500, amountItem100, amountItem2000, amountItem1000);
                chargeAmount = 500;
                break;
            case R.id.game_charge_amount_1000:
                selectAmount(amountItem1000, amountItem100, amountItem500, amountItem2000);
                chargeAmount = 1000;
                break;
            case R.id.game_charge_amount_2000:
                selectAmount(amountItem2000, amountItem100, amountItem500, amountItem1000);
                chargeAmount = 2000;
                break;
            case R.id.game_charge_choose_close:
                resetCharge();
                break;
            case R.id.game_charge_confirm_btn:
                // Both a game and a positive amount are required; each missing one shows its own
                // toast and nothing opens.
                if (appId <= 0) {
                    ToastHelper.getInstance(context).showToast(getResources().getString(R.string.game_charge_incomplete_game));
                    return;
                }
                if(chargeAmount <= 0){
                	ToastHelper.getInstance(context).showToast(getResources().getString(R.string.game_charge_incomplete_amount));
                    return;
                }
                
                StatsReporter.reportEvent200103(appId);

                // The detail screen receives the game, amount, first-charge flag and discount info
                // as extras.
                intent = new Intent(context, ChargeDetailActivity.class);
                bundle = new Bundle();
                bundle.putLong("charge_pay_appid", appId);
                bundle.putString("charge_pay_appName", gameName);
                bundle.putDouble("charge_pay_amount", chargeAmount);
                bundle.putBoolean("charge_pay_first_charge", firstCharge);
                bundle.putParcelable("charge_pay_discount", discountInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Asks the server whether the chosen app has been charged; a no makes firstCharge true, which
     * switches presets and price to the first-charge ratio and shows the effective-days tip when
     * the days are above 0.
     */
    final void checkFirstCharge() {
        if (appId <= 0)
            return;

        String url = Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.PAY_IS_FIRST_CHARGE.toString()).toString();
        Map<String, String> paramsMap = new HashMap<>(1);
        paramsMap.put("appId", String.valueOf(appId));
        Type type = new TypeToken<DataTO<IsAppChargedTO>>() {}.getType();
        TypedRequest<DataTO<IsAppChargedTO>> request = new TypedRequest<>(context, url, paramsMap, type);
        request.addListener(new LoginExpiredListener<DataTO<IsAppChargedTO>>(context) {
            @Override
            public void onResponse(DataTO<IsAppChargedTO> data) {
                if (hasDestroyed())
                    return;

                if (data != null && data.getData() != null) {
                    firstCharge = !data.getData().isAppCharged;
                    int effectiveDays = data.getData().effectiveDays;

                    if (firstCharge && effectiveDays > 0) {
                        effectiveDaysText.setVisibility(View.VISIBLE);
                        effectiveDaysText.setText(Html.fromHtml(
                            context.getString(R.string.charge_effective_tips, effectiveDays)));
                    } else {
                        effectiveDaysText.setVisibility(View.GONE);
                    }

                    applyRatio(firstCharge);
                    // Repricing reads amountEdit rather than chargeAmount; a selected preset's
                    // shown price follows the ratio set by applyRatio instead.
                    String amount = amountEdit.getText().toString();
                    if (!TextUtils.isEmpty(amount)) {
                        updatePrice(Double.valueOf(amount));
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // failures are ignored
            }
        });
        request.load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result for request code 100 closes this screen as well.
        if (resultCode == RESULT_CANCELED && requestCode == 100) {
            finish();
        }
    }

    /**
     * EventBus calls this on the main thread after a login, so the user id and first-charge status
     * are refreshed for the new account.
     */
    public void onEventMainThread(LoginSucceededEvent event) {
        if (event != null) {
            showUserId();
            checkFirstCharge();
        }
    }


    /**
     * Click handler for a recent-order link; it selects that order's game the same way a search
     * result does.
     */
    private final class ChargeOrderClickListener implements View.OnClickListener{
        ChargeOrderTO chargeOrder ;

        ChargeOrderClickListener(ChargeOrderTO chargeOrder){
            this.chargeOrder = chargeOrder;
        }

        @Override
        public void onClick(View v) {
            chooseGameView.setVisibility(View.VISIBLE);
            gameNameText.setText(chargeOrder.getGameName());
            ImageLoader.display(context,gameIcon, chargeOrder.getIcon());

            // State is set before showDiscountInfo and applyRatio so the later repricing uses this
            // order's discount info.
            discountInfo = chargeOrder.getDiscountInfo();
            appId = chargeOrder.getAppId();
            firstCharge = false;
            gameName = chargeOrder.getGameName();

            showDiscountInfo(chargeOrder.getDiscountInfo());

            setLayoutVisibility(View.GONE);
            applyRatio(true);
            String amount = amountEdit.getText().toString();
            if (!TextUtils.isEmpty(amount)) {
                updatePrice(Double.valueOf(amount));
            }

            checkFirstCharge();
        }

    }
}
