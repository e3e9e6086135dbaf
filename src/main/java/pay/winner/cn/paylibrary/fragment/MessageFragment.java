/*
 * Shows the user's messages as a paged list with a detail overlay. Request 21 asks for the current
 * page with 20 items; the first page is loaded from onCreateView and on retry, and further pages
 * are requested whenever scrolling stops with the last row fully in view while hasMore is true.
 * onDataReceived clears the list only for page 1, appends each item, and sets hasMore to false
 * once a page brings fewer than 20 items or none; onFailed undoes the page step for later pages or
 * shows the failure layout for page 1. An optional OnLoadedListener is told after each page that
 * brings items.
 */
package pay.winner.cn.paylibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pay.winner.cn.paylibrary.adapter.MessageAdapter;
import pay.winner.cn.paylibrary.base.PayBaseFragment;
import pay.winner.cn.paylibrary.model.PayItem;
import pay.winner.cn.paylibrary.request.ServerRequest;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.OnLoadedListener;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.PrefUtils;
import pay.winner.cn.paylibrary.utils.ToastUtils;

public class MessageFragment extends PayBaseFragment {

    private View rootView = null;
    private MessageAdapter adapter;
    private ListView messageList;
    private TextView emptyView;
    private OnLoadedListener listener;

    private List<PayItem> messages = new ArrayList<>();
    /**
     * Page number of the last request, starting at 1; reset to 1 before each fresh load and
     * incremented by the scroll listener.
     */
    private int page = 1;
    /**
     * Cleared when a page brings fewer than 20 items or none; while false, reaching the bottom
     * shows the load_end toast instead of sending a request.
     */
    private boolean hasMore = true;

    private LinearLayout detailsContainer;
    private TextView detailTitle, detailContent, detailTime;

    public void setListener(OnLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(MResource.getResourceId(getActivity(), "layout", "pay_fragment_msg"), container, false);
        messageList = (ListView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "PayMsgListView"));
        detailsContainer = (LinearLayout) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payMsgDetails"));
        detailTitle = (TextView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payMsgTitle"));
        detailContent = (TextView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payMsgContent"));
        detailTime = (TextView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payMsgTime"));
        emptyView = (TextView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "noMsg"));
        bindLoadingViews(rootView);
        bindFailView(rootView);
        bindCloseListeners();
        page = 1;
        loadMessages(true);
        return rootView;
    }

    private void bindCloseListeners() {
        rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payMsgClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsContainer.setVisibility(View.GONE);
            }
        });
        // The empty listener makes the overlay clickable, so taps on it are consumed by it rather
        // than passing to the views behind.
        detailsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void showDetail(PayItem message) {
        detailsContainer.setVisibility(View.VISIBLE);
        detailTitle.setText(message.getTitle());
        detailContent.setText(message.getContent());
        detailTime.setText(message.getTime());
    }

    @Override
    public void onRetry(View v) {
        super.onRetry(v);
        page = 1;
        loadMessages(true);
    }

    private void loadMessages(boolean showLoading) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uId", PrefUtils.getValue(getActivity(), "uId"));
            jsonObject.put("page", page);
            // This page size must match the 20 that onDataReceived compares against to decide
            // hasMore.
            jsonObject.put("size", 20);
            ServerRequest.sendUserRequest(21, getActivity(), "game/getSDKMassage", jsonObject, setOptions(showLoading, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initList() {
        // The adapter and its listeners are created whenever the current list view lacks this
        // adapter, as after a new onCreateView; otherwise a notify is enough.
        if (adapter == null || messageList.getAdapter() != adapter) {
            adapter = new MessageAdapter(getActivity(), messages);
            messageList.setAdapter(adapter);
            messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // For example, with 45 messages pages 1 and 2 bring 20 each and keep hasMore
                    // true, page 3 brings 5 and clears it, so the next stop at the bottom only
                    // toasts load_end.
                    if (scrollState == SCROLL_STATE_IDLE && isAtBottom(view)) {
                        if (hasMore) {
                            page++;
                            loadMessages(true);
                        } else {
                            ToastUtils.showToast(getActivity(), getString(MResource.getResourceId(getActivity(), "string", "load_end")));
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position < messages.size()) {
                        showDetail(messages.get(position));
                    }
                }
            });
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataReceived(JSONObject resp, String data, int what, String result) {
        super.onDataReceived(resp, data, what, result);
        if (21 == what) {
            if ("00".equals(result)) {
                messageList.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                // Page 1 replaces the list and later pages append to it.
                if (page == 1) {
                    messages.clear();
                }
                JSONArray list = resp.optJSONArray("data");
                if (list.length() > 0) {
                    hasMore = true;
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject tmp = list.optJSONObject(i);
                        messages.add(new PayItem().setTitle(tmp.optString("title")).setContent(tmp.optString("msg")).setTime(tmp.optString("time")));
                    }
                    initList();
                    // hasMore was set true above and is cleared here for a short page; 12 items
                    // against a size of 20 means there is no further page.
                    if (list.length() < 20) {
                        hasMore = false;
                    }
                    if (page == 1 && messages.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // The listener is only told when a page brought items, and the msgcheck
                    // preference is set to "0" just before.
                    if (listener != null) {
                        PrefUtils.putString(getActivity(), "msgcheck", "0");
                        listener.onLoaded();
                    }
                } else {
                    // An empty page ends paging; load_end is toasted only when respMsg is empty,
                    // because a non-empty respMsg has already been toasted by the base class.
                    hasMore = false;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (ParamUtils.isEmpty(resp.optString("respMsg"))) {
                        ToastUtils.showToast(getActivity(), getString(MResource.getResourceId(getActivity(), "string", "load_end")));
                    }
                    // The empty text appears only when the first page brings nothing; an empty
                    // later page keeps the loaded messages on screen.
                    if (page == 1 && messages.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            } else {
                messageList.setVisibility(View.INVISIBLE);
                failLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailed(int what, com.b.a.f.h response) {
        super.onFailed(what, response);
        // A failed first page replaces the list with the failure layout; a failed later page only
        // steps page back, so the next stop at the bottom asks for the same page again.
        if (21 == what && page == 1) {
            messageList.setVisibility(View.INVISIBLE);
            failLayout.setVisibility(View.VISIBLE);
        } else if (21 == what) {
            page--;
        }
    }

    /**
     * 列表是否到达底部
     */
    public boolean isAtBottom(AbsListView list) {
        boolean result;
        // Counts as the bottom only when the last adapter item is visible and its view ends within
        // the list height, so a partly shown last row does not trigger loading; getChildAt needs
        // the index among visible children, hence last minus first.
        if (list.getLastVisiblePosition() == list.getCount() - 1) {
            final View bottomChildView = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
            result = (list.getHeight() >= bottomChildView.getBottom());
        } else {
            result = false;
        }
        return result;
    }
}
