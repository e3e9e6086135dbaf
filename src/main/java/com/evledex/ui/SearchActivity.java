/*
 * Drives a search screen that swaps between a history/suggestion panel and a paged result panel,
 * with a text field in the action bar as its only input. Typing runs afterTextChanged, which
 * requests suggestions. The search button, the keyboard's search key, a list tap, voice input and
 * an incoming link all end in performSearch, which cancels pending requests, records the keyword
 * in historyKeys and starts a paged request whose listener fills the result list. The searching
 * flag blocks suggestions while a search is in flight, hasMore gates scroll-driven paging, and
 * displayedItems backs the history adapter for both history and suggestions. HistoryTask reads
 * history from preferences as JSON at creation and writes it back on pause and after the history
 * is cleared.
 */
package com.evledex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.adapter.ResourceListAdapter;
import com.evledex.adapter.SearchSuggestAdapter;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.api.to.SearchResourceTO;
import com.evledex.data.api.to.SearchResultTO;
import com.evledex.data.api.to.VendorTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.TypedRequest;
import com.evledex.libcore.util.AppConfig;
import com.evledex.libcore.util.NetworkUtils;
import com.evledex.provider.NotifyUris;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.ui.widget.FooterLoadingView;
import com.evledex.ui.widget.SearchCountHeader;
import com.evledex.ui.widget.SearchHistoryFooter;
import com.evledex.ui.widget.SearchHistoryHeader;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.ToastHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页采用三个页面切换的方式展示效果，同一时间只显示三个中的一个，分别是历史搜索、搜索提示、搜索结果
 */
public class SearchActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, SearchSuggestAdapter.OnSuggestClickListener {

    /**
     * True after an intent matched a search or details link; such searches are not recorded in
     * history, and back then leaves the activity instead of returning to the history panel.
     */
    private boolean fromDeepLink;

    /**
     * Recent keywords, newest first, capped at 10 by performSearch and HistoryTask; this is the
     * list that gets saved.
     */
    LinkedList<String> historyKeys = new LinkedList<>();
    /**
     * One list backs historyAdapter: it holds history Strings or SearchResourceTO suggestions, and
     * is cleared and refilled in place by each path that switches the panel.
     */
    LinkedList<Object> displayedItems = new LinkedList<>();

    // 历史搜索
    ListView historyList;
    /**
     * The same adapter shows history and suggestions; it is attached to historyList only when the
     * first history load or suggestion response arrives.
     */
    SearchSuggestAdapter historyAdapter;
    /**
     * Header and footer are shown only while plain history is listed (see
     * updateHistoryVisibility).
     */
    private SearchHistoryHeader historyHeader;
    private SearchHistoryFooter historyFooter;

    // 结果顶部提示
    private SearchCountHeader countHeader;

    // 搜索结果
    PagedRequest<PagedDataTO<SearchResultTO, ResourceTO>, ResourceTO> request;
    private ListView resultList;
    /**
     * Footer of the result list; it shows loading, end and error states, and a tap on it retries
     * the current request.
     */
    FooterLoadingView footerLoading;
    private LinearLayout emptyView;
    /**
     * Recreated by each performSearch, so a new search never shows rows from the previous one.
     */
    private ResourceListAdapter resultAdapter;

    // 输入框自动提示
    private TypedRequest<DataTO<List<SearchResourceTO>>> autoRequest;

    private EditText inputEdit;
    private ImageButton clearButton;
    private TextView searchButton;
    private Context context;

    /**
     * Which of these two layouts is visible decides the panel: onBackPressed and afterTextChanged
     * read their visibility to choose what to do.
     */
    FrameLayout suggestLayout;
    FrameLayout resultLayout;
    /**
     * Set from each page response; cleared when a search starts, on an empty first page and on
     * errors, so scrolling stops asking for pages.
     */
    boolean hasMore;
    /**
     * 当提交输入文字搜索时，该值暂设为true，禁止再加载自动提示的数据
     */
    boolean searching;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
        ActionBar actionBar = getSupportActionBar();
        // All input widgets come from this custom action bar layout; they are found only when an
        // action bar exists.
        if (actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View actionBarLayout = inflater.inflate(R.layout.layout_actionbar_search, null);
            if (!AppConfig.isActionBarDividerHidden()) {
                actionBarLayout.findViewById(R.id.action_bar_divider).setVisibility(View.VISIBLE);
            }
            actionBarLayout.findViewById(R.id.back_iv).setOnClickListener(this);
            inputEdit = (EditText) actionBarLayout.findViewById(R.id.input_auto_tv);
            inputEdit.addTextChangedListener(this);
            inputEdit.setOnEditorActionListener(this);
            // The hint is the quoted part of a stored advertising text, or empty when there is
            // none.
            String hint = "";
            String advText = PreferenceUtil.getInstance(SygApp.getInstance())
                    .getString("KEY_ADV_TEXT", "");
            if (!TextUtils.isEmpty(advText)) {
                // A curly opening quote is preferred, otherwise a straight one; the end is the
                // last matching closing quote. For example, with 'Search "bulbs" now', start is 7,
                // end is 13 and the hint is "bulbs".
                int start;
                if (advText.contains("“")) {
                    start = advText.indexOf('“');
                } else {
                    start = advText.indexOf('\"');
                }
                int end = advText.lastIndexOf(advText.contains("”") ? '”' : '\"');
                // Without a pair of quotes in the right order, the hint stays empty, and an empty
                // search then falls through to voice input.
                if (start != -1 && end > start) {
                    hint = advText.substring(start + 1, end);
                }
            }
            inputEdit.setHint(hint);
            inputEdit.requestFocus();
            clearButton = (ImageButton) actionBarLayout.findViewById(R.id.clear_input_ib);
            clearButton.setOnClickListener(this);
            searchButton = (TextView) actionBarLayout.findViewById(R.id.search_tv);
            searchButton.setOnClickListener(this);
            actionBar.setCustomView(actionBarLayout);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        suggestLayout = (FrameLayout) findViewById(R.id.search_suggest_fl);
        resultLayout = (FrameLayout) findViewById(R.id.search_result_fl);
        // init history
        historyList = (ListView) findViewById(R.id.search_history_lv);
        historyList.setOnItemClickListener(this);
        historyAdapter = new SearchSuggestAdapter(this);
        historyAdapter.setOnSuggestClickListener(this);
        historyHeader = new SearchHistoryHeader(this);
        historyFooter = new SearchHistoryFooter(this) ;
        // The id lets onClick recognise taps on the footer that clears history.
        historyFooter.setId(R.id.search_history_footerview) ;
        historyFooter.setOnClickListener(this);
        // Headers and footers are added before any adapter is set, which older Android versions
        // require.
        historyList.addHeaderView(historyHeader);
        historyList.addFooterView(historyFooter);

        // 搜索结果列表，滚动到底部时加载下一页
        resultList = (ListView) findViewById(R.id.search_result_list);
        footerLoading = new FooterLoadingView(getApplicationContext());  //底部加载
        footerLoading.setLoadingClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Retrying needs both network access and an existing request; otherwise only a
                // toast is shown.
                if (!NetworkUtils.isNetworkAvailable(SearchActivity.this) || request == null) {
                    ToastHelper.getInstance(
                            SygApp.getInstance().getApplicationContext())
                            .showToast(R.string.toast_no_network);
                } else {
                    request.retry();
                }
            }
        });
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            /**
             * 滑动到最后一项且还有更多数据时加载下一页
             */
            @Override
            public final void onScroll(AbsListView view, int firstVisible, int visibleCount,
                                       int totalItemCount) {
                // The next page loads only when the last list row, which is the footer, is visible
                // and the last response reported more data.
                if (request != null && hasMore
                        && view.getLastVisiblePosition() == totalItemCount - 1) {
                    footerLoading.showLoading();
                    request.reloadWithParams();
                }
            }
        });
        resultList.addFooterView(footerLoading);
        resultList.setDividerHeight(0);
        resultList.setOnItemClickListener(this);
        emptyView = (LinearLayout) findViewById(R.id.search_result_empty);
        // The count header is added only while the list has fewer than two headers, and stays
        // hidden until a non-empty page arrives.
        if (resultList.getHeaderViewsCount() < 2) {
            countHeader = new SearchCountHeader(this);
            resultList.addHeaderView(countHeader);
            countHeader.setVisibility(View.GONE);
        }
        // load history
        new HistoryTask().execute(true, true);
        // A launch intent with a URI starts a search right away; without one the history panel
        // stays.
        handleIntent(getIntent());
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(getIntent());
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.clear_input_ib:
                inputEdit.setText("");
                break;
            // After confirmation, history is emptied in memory, then saved; the empty save gives
            // HistoryTask a null result, so the panel clears and its header and footer hide.
            case R.id.search_history_footerview: {
                String message = getString(R.string.search_clear_history_message);
                CustomAlertDialog alertDialog = new CustomAlertDialog(this);
                alertDialog.setTitle(getString(R.string.dialog_title_prompt));
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(getString(R.string.dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                historyKeys.clear();
                                new HistoryTask().execute(false, true);
                                ToastHelper.getInstance(SearchActivity.this)
                                    .showToast(R.string.search_clear_success);
                            }
                        });
                alertDialog.setNegativeButton(getString(R.string.dialog_button_no), null);
                alertDialog.show();
                break;
            }
            // An empty field searches the hint text, copying it into the field. If the hint is
            // also empty, speech input is started, but only when some activity can handle
            // ACTION_RECOGNIZE_SPEECH.
            case R.id.search_tv: {
                String keyword = inputEdit.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    keyword = inputEdit.getHint().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        inputEdit.setText(keyword);
                        inputEdit.setSelection(keyword.length());
                        performSearch(keyword);
                    } else {
                        boolean isvalid = getPackageManager()
                                .queryIntentActivities(
                                        new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0)
                                .size() != 0;
                        if (isvalid) {
                            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            // 4660 is only the request code that onActivityResult checks to pick
                            // out this result.
                            startActivityForResult(intent, 4660);
                        }
                    }
                } else {
                    // Keywords made only of spaces trim to empty, and nothing is searched.
                    keyword = keyword.trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        // A typed search counts as a normal search again, so it is recorded in
                        // history and back returns to the history panel.
                        fromDeepLink = false;
                        performSearch(keyword);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // 持久化历史数据
        new HistoryTask().execute(false, false);
    }

    @Override
    public final void onBackPressed() {
        // Searches opened from a link close the activity right away on back.
        if (fromDeepLink) {
            super.onBackPressed();
        } else {
            // From the result panel, back returns to the history panel, rebuilt from historyKeys,
            // instead of closing; from any other state it finishes.
            if (resultLayout.isShown() && suggestLayout.getVisibility() == View.GONE) {
                // 结果时点击返回键，换成步骤两页面
                inputEdit.clearFocus();
                resultLayout.setVisibility(View.GONE);
                suggestLayout.setVisibility(View.VISIBLE);
                displayedItems.clear();
                displayedItems.addAll(historyKeys);
                updateHistoryVisibility(false);
                historyAdapter.setSuggestions(displayedItems, null);
            } else {
                finish();
            }
        }
    }

    /**
     * 从文本框输入搜索内容或点击自动提示的内容进行关键字搜索
     *
     * @param keyword keyword
     */
    private void performSearch(String keyword) {
        // A null or empty keyword does nothing; handleIntent relies on this when a link has no
        // usable query.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // The setText calls that come before performSearch fire afterTextChanged and may start a
        // suggestion request; cancelling it here keeps suggestions from covering the results.
        if (autoRequest != null) {// 取消自动提示请求
            autoRequest.cancel();
            autoRequest = null;
        }

        // Switches to the result panel and resets it to a visible, empty list before the new
        // request.
        countHeader.setVisibility(View.GONE);
        suggestLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);

        // 加载搜索结果
        if (request != null) {
            // The previous search request is cancelled, so its late pages cannot reach the new
            // adapter.
            request.cancel();
            request = null;
        }
        hasMore = false;
        // Page parameters come from ApiUrls and the keyword is sent as "key"; PageParamsProvider
        // supplies the values for later page loads.
        Map<String, String> params = ApiUrls.buildPageParams(true);
        params.put("key", keyword);
        Type token = new TypeToken<PagedDataTO<SearchResultTO, ResourceTO>>() {
        }.getType();
        final Context context = getApplicationContext();
        String url = Uri.withAppendedPath(ApiConfig.API_BASE,
                ApiConfig.SEARCH_FUZZY.toString()).toString();
        request = new PagedRequest<>(context, url, params, token);
        request.setParamsProvider(new PageParamsProvider());
        resultAdapter = new ResourceListAdapter(this);
        resultList.setAdapter(resultAdapter);
        // The footer shows loading until the first response replaces it with the end state, the
        // error state or nothing.
        footerLoading.showLoading();
        request.setResponseListener(new LoginExpiredListener<PagedDataTO<SearchResultTO, ResourceTO>>(context) {
            @Override
            public final void onResponse(PagedDataTO<SearchResultTO, ResourceTO> response) {
                super.onResponse(response);
                // Responses that come after the activity is destroyed are dropped before any view
                // is touched.
                if (hasDestroyed()) {
                    return;
                }
                SearchResultTO srto = response == null ? null : response.getData();
                // Clearing searching here lets typing request suggestions again.
                searching = false;
                if (srto != null) {
                    List<ResourceTO> resultList = srto.getList();
                    // An empty list on page 1 means no results, so the empty view replaces the
                    // list; an empty later page simply adds nothing.
                    if ((resultList == null || resultList.isEmpty())
                            && srto.getCurrentPage() == 1) {
                        SearchActivity.this.resultList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        hasMore = false;
                    } else if (resultList != null) {
                        countHeader.setVisibility(View.VISIBLE);
                        // More pages exist when this is not the last page and the page came back
                        // full. For example, page 2 of 5 with 20 of 20 items gives true.
                        hasMore = srto.getCurrentPage() != srto.getTotalPage()
                                && resultList.size() >= srto.getPageSize();
                        // The count shown is the exact size for a single page, otherwise an
                        // estimate of totalPage times pageSize. For example, 5 pages of 20 show
                        // 100, and 1 page of 7 shows 7.
                        int accurate = srto.getTotalPage() <= 1 ? resultList.size()
                                : srto.getTotalPage() * srto.getPageSize();
                        countHeader.setCount(accurate);
                    }
                    resultAdapter.addItems(resultList);
                    // On the last page, the footer hides when fewer than 9 rows are shown in all,
                    // so a short list has no end marker; longer lists show the end state. For
                    // example, 5 rows hide it.
                    if (!srto.hasNextPage()) {
                        // 判断单页返回个数
                        if (resultAdapter.getCount() < 9) {
                            footerLoading.setVisibility(View.GONE);
                        } else {
                            footerLoading.showEndState(true);
                        }
                    }
                } else {
                    // A missing body after rows already exist ends paging quietly; with no rows
                    // yet, the empty view appears.
                    if (resultAdapter.getCount() > 0) {
                        // 翻页加载时，失败的处理
                        footerLoading.showEndState(true);
                    } else {
                        // 第一次加载没有数据，页面展示空布局
                        emptyView.setVisibility(View.VISIBLE);
                        hasMore = false;
                    }
                }
                // The keyboard closes after each response so the results are not covered.
                hideKeyboard();
            }

            @Override
            public final void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (hasDestroyed()) {
                    return;
                }
                // On failure, searching and hasMore are both reset, so typing works again and
                // scrolling stops loading; the footer shows the error and a tap on it retries.
                searching = false;
                hasMore = false;
                footerLoading.showError(error);
            }
        });
        {
            // Setting searching before load makes suggestion responses that are still on their way
            // discard themselves.
            searching = true;
            if (!fromDeepLink) {
                // 添加搜索历史，过滤重复添加和超过数量限制
                if (historyKeys.contains(keyword)) {
                    // A repeated keyword is moved to the front instead of being listed twice; a
                    // new keyword pushes out the oldest once 10 are stored. For example, a new key
                    // with 10 stored drops the last one, leaving 10.
                    historyKeys.remove(keyword);
                } else if (historyKeys.size() >= 10) {
                    historyKeys.removeLast();
                }
                historyKeys.addFirst(keyword);
            }
            request.load();
        }
    }

    private void handleIntent(Intent intent) {
        // An intent without a URI, such as a plain launch, leaves the screen on history.
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String keyword;
        // A link matches when its last path segment or its host is "search" or "details".
        boolean matched = data != null && ((data.getLastPathSegment() != null &&
                (data.getLastPathSegment().equals("search") || data.getLastPathSegment()
                .equals("details"))) || (data.getHost() != null && (data.getHost().equals("search") || data
                .getHost().equals("details"))));
        if (matched) {
            // Details links search by id with the "pname:" prefix; a missing id gives a null
            // keyword, which performSearch ignores.
            if (data.getLastPathSegment() != null && (data.getLastPathSegment().equals("details")) ||
                    (data.getHost() != null && data.getHost().equals("details"))) {
                String id = data.getQueryParameter("id");
                keyword = id == null ? null : "pname:" + id;
            } else {
                // Search links carry the keyword in the "q" query parameter.
                keyword = data.getQueryParameter("q");
            }
            fromDeepLink = true;
        } else {
            // Any other URI is searched as its full string and treated like a typed search.
            keyword = data.toString();
            fromDeepLink = false;
        }
        performSearch(keyword);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the speech request started in onClick is handled.
        if (requestCode == 4660 && resultCode == RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognition result is used, with its spaces removed.
            if (result != null && result.get(0) != null && !result.get(0).equals("")) {
                String searchStr = result.get(0);
                StringBuilder sbuf = new StringBuilder();
                for (char c : searchStr.toCharArray()) {
                    if (c != ' ') {
                        sbuf.append(c);
                    }
                }
                searchStr = sbuf.toString();
                // Results longer than 30 characters are cut to their first 29. For example, a
                // 35-character phrase becomes 29 characters, while one of exactly 30 stays whole.
                if (searchStr.length() > 30) {
                    searchStr = searchStr.substring(0, 29);
                }
                // Filling the field before performSearch mirrors a typed search; the suggestion
                // request this triggers is cancelled by performSearch.
                inputEdit.setText(searchStr);
                inputEdit.setSelection(searchStr.length());
                performSearch(searchStr);
            }
        }
    }

    /**
     * Uses the input field's window token, so it only works once the action bar view is attached.
     */
    public final void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    @Override
    public final void afterTextChanged(Editable s) {
        final String key = s.toString();
        if (TextUtils.isEmpty(key)) {
            clearButton.setVisibility(View.GONE);
            // Clearing the field while no results are shown brings back plain history; with
            // results shown, the results stay.
            if (resultLayout.getVisibility() == View.GONE) {
                displayedItems.clear();
                displayedItems.addAll(historyKeys);
                updateHistoryVisibility(false);
                historyAdapter.setSuggestions(displayedItems, null);
            }
        } else {
            clearButton.setVisibility(View.VISIBLE);
            // While a search is in flight, no suggestions are requested.
            if (!searching) {
                // 加载自动提示
                if (autoRequest != null) {
                    autoRequest.cancel();
                    autoRequest = null;
                }
                Map<String, String> params = new HashMap<>();
                params.put("key", key);
                String url = Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.SEARCH_AUTO.toString()).toString();
                final Type type = new TypeToken<DataTO<List<SearchResourceTO>>>() {
                }.getType();
                autoRequest = new TypedRequest<>(getApplicationContext(), url, params, type);
                autoRequest.setResponseListener(new LoginExpiredListener<DataTO<List<SearchResourceTO>>>(getApplicationContext()) {
                    @Override
                    public final void onResponse(DataTO<List<SearchResourceTO>> response) {
                        super.onResponse(response);
                        // A search may have started after this request was sent; its suggestions
                        // are then ignored so they cannot hide the results.
                        if (searching) {
                            return;
                        }
                        // 处理自动提示
                        if (!hasDestroyed() && response != null) {
                            List<SearchResourceTO> resultList = response.getData();
                            if (resultList != null && !resultList.isEmpty()) {
                                // Suggestions replace whatever panel is shown, results included,
                                // but only when the list is non-empty; an empty response leaves
                                // the screen as it is.
                                resultLayout.setVisibility(View.GONE);
                                suggestLayout.setVisibility(View.VISIBLE);
                                if (!displayedItems.isEmpty()) {
                                    displayedItems.clear();
                                }

                                // Records without a name are skipped because the name is what gets
                                // shown and searched.
                                for (SearchResourceTO record : resultList) {
                                    if (!TextUtils.isEmpty(record.getName())) {
                                        displayedItems.add(record);
                                    }
                                }
                                // The history header and footer are hidden while suggestions are
                                // listed.
                                updateHistoryVisibility(true);
                                if (historyList.getAdapter() == null) {
                                    historyList.setAdapter(historyAdapter);
                                }
                                // The key is passed along with the items, unlike the history
                                // paths, which pass null.
                                historyAdapter.setSuggestions(displayedItems, key);
                            }
                        }
                    }

                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });
                autoRequest.load();
            }
        }
    }

    @Override
    public final void onSuggestClick(Object item) {
        if (item instanceof String && historyKeys.contains(item)) {
            historyKeys.remove(item);
            displayedItems.clear();
            displayedItems.addAll(historyKeys);
            updateHistoryVisibility(false);
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.search_history_lv:
                fromDeepLink = false;
                // The ListView's adapter takes the header into account, and the header and footer
                // rows, added without data, give null and are ignored.
                Object selection = historyList.getAdapter().getItem(position);
                if (selection == null) {
                    break;
                }
                int selectionStart, selectionEnd;
                String text;
                // A row may be a VendorTO, a suggestion record or a history String; each gives a
                // name to search with the cursor placed at its end.
                if (selection instanceof VendorTO) {
                    VendorTO vendor = (VendorTO) selection;
                    text = vendor.getName();
                    selectionStart = selectionEnd = text.length();
                } else if (selection instanceof SearchResourceTO) {
                    text = ((SearchResourceTO) selection).getName();
                    selectionStart = selectionEnd = text.length();
                } else {
                    text = (String) selection;
                    selectionStart = selectionEnd = text.length();
                }
                inputEdit.setText(text);
                inputEdit.setSelection(selectionStart, selectionEnd);
                // Searching from a row does the same as a typed search, history entry included.
                performSearch(text);
                break;
            case R.id.search_result_list:
                // Quick repeated taps are ignored so the detail screen does not open twice.
                if (AppUtils.isRapidClick()) {
                    return;
                }
                Object selection1 = resultList.getAdapter().getItem(position);
                // Only resource rows open details; the count header and the loading footer do
                // nothing.
                if (selection1 instanceof ResourceTO) {
                    Navigator.openResourceDetail(this, (ResourceTO) selection1);
                }
                break;
        }
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // With no IME action, only an Enter key event counts; otherwise only the search action
        // does.
        boolean result = actionId == EditorInfo.IME_ACTION_UNSPECIFIED ?
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER : actionId == EditorInfo.IME_ACTION_SEARCH;
        if (result) {
            // Keyboard submission reuses the search button's logic, including the hint and voice
            // fallbacks.
            searchButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The history header and footer show only for a non-empty history list; suggestions always
     * pass true to hide them.
     */
    private void updateHistoryVisibility(boolean ignoreHistory) {
        if (displayedItems.isEmpty() || ignoreHistory) {
            historyHeader.setVisibility(View.GONE);
            historyFooter.setVisibility(View.GONE);
        } else {
            historyHeader.setVisibility(View.VISIBLE);
            historyFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs one history job per instance: params[0] chooses load (true) or save (false), and
     * params[1] says whether the panel is refreshed afterwards.
     */
    final class HistoryTask extends AsyncTask<Boolean, Void, LinkedList<Object>> {

        private boolean updateUi;
        /**
         * A copy made on the main thread, so the background save does not iterate historyKeys
         * while the UI changes it.
         */
        private List<String> savedKeys;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            savedKeys = new ArrayList<>(historyKeys);
        }

        @Override
        protected final LinkedList<Object> doInBackground(Boolean... params) {
            // Kept in a field because onPostExecute runs on the main thread after this method and
            // needs the flag.
            updateUi = params[1];
            if (params[0]) {// get
                // get from preference, 从偏好设置中取字段key是keySearchHistoryNew
                String searchHistory = PreferenceUtil.getInstance(SygApp.getInstance())
                        .getString("keySearchHistoryNew", "");
                // Blank or missing stored history gives null, which onPostExecute treats as
                // "nothing loaded".
                if (TextUtils.isEmpty(searchHistory.trim())) {
                    return null;
                }
                LinkedList<Object> retList = new LinkedList<>();
                try {
                    JSONArray jsonArray = new JSONArray(searchHistory);
                    // At most the first 10 stored entries are read, matching the cap in
                    // performSearch.
                    for (int i = 0, len = jsonArray.length(); i < len && i != 10; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String searchKey = jsonObject.getString("searchKey");
                        retList.add(searchKey);
                        // Loading also fills historyKeys, in stored order, once back on the main
                        // thread.
                    }
                } catch (JSONException e) {
                    // On a malformed entry, the entries read before it are still returned.
                    e.printStackTrace();
                }
                return retList;
            } else { // save
                if (historyKeys != null) {
                    JSONArray array = new JSONArray();
                    JSONObject obj;
                    // Each key is stored as an object with a single "searchKey" field, the same
                    // shape the load branch reads.
                    for (String key : savedKeys) {
                        obj = new JSONObject();
                        try {
                            obj.put("searchKey", key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        array.put(obj);
                    }
                    // Saving always returns null, so a save with updateUi true leaves the panel
                    // empty.
                    PreferenceUtil.getInstance(SygApp.getInstance())
                            .applyString("keySearchHistoryNew", array.toString());
                }
                return null;
            }
        }

        @Override
        protected final void onPostExecute(LinkedList<Object> result) {
            super.onPostExecute(result);
            if (result != null) {
                for (Object key : result) {
                    // Loaded keys are appended after those already present and skipped if already
                    // there, keeping the cap of 10; searches made before the load finished stay in
                    // front.
                    if (!historyKeys.contains(key) && historyKeys.size() < 10) {
                        historyKeys.add((String) key);
                    }
                }
            }
            if (updateUi) {
                displayedItems.clear();
                // The panel shows the loaded list as stored, not the merged historyKeys.
                if (result != null && !result.isEmpty()) {
                    displayedItems.addAll(result);
                }
                updateHistoryVisibility(false);
                // The adapter is attached only here or on the first suggestion, so the list stays
                // empty until one of them happens.
                if (historyList.getAdapter() == null) {
                    historyList.setAdapter(historyAdapter);
                }
                historyAdapter.setSuggestions(displayedItems, null);
            }
        }
    }

    @Override
    protected final Uri getStatusUri() {
        return NotifyUris.getMgmtListStatusUri();
    }

    @Override
    protected void onStatusChanged() {
        super.onStatusChanged();
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }
}
