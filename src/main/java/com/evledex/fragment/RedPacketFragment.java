/*
 * Lists the user's red packets in a pull-to-refresh paged list, with a header showing the balance
 * cached in preferences under "luck_money_balance". createLoader, createDataHolder and
 * createAdapter give the PagedListFragment base its paged request, parameter holder and row
 * adapter. The header's use button asks for confirmation and then posts the whole balance to the
 * withdrawals endpoint. A successful reply rewrites both cached balances and posts
 * BalancesCachedEvent, which this fragment also receives to refresh its header. EventBus
 * registration follows the view: it is added in onCreateView and removed in onDestroyView.
 */
package com.evledex.fragment;

import de.greenrobot.event.EventBus;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.adapter.MineRedPacketAdapter;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.LuckMoneyBalanceTO;
import com.evledex.data.api.to.MineRedPacketListTO;
import com.evledex.data.api.to.MineRedPacketTO;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.ParamsProvider;
import com.evledex.data.request.TypedRequest;
import com.evledex.d.model.BalancesCachedEvent;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.ToastHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的红包.
 */
public class RedPacketFragment extends PagedListFragment {
  private View headerView;
  private TextView redPacketText;
  /**
   * Holds the balance as a string from preferences, defaulting to "0". onEventMainThread refreshes
   * it, and it is read both when the button is tapped and when the withdrawal request is built.
   */
  String luckMoneyBalance;
  /**
   * Built on the first tap that passes the balance check and reused after that, so its buttons and
   * confirm listener are created once per fragment instance.
   */
  CustomAlertDialog balanceDialog;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The base class sets up listLayout in this call, so the header can only be added after it
    // returns.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    headerView = inflater.inflate(R.layout.layout_red_packet_header, null);
    listLayout.addHeaderView(headerView);
    // Registered on each view creation and paired with the unregister in onDestroyView, so a
    // recreated view registers again after the old one has unregistered.
    EventBus.getDefault().register(this);
    redPacketText = (TextView) headerView.findViewById(R.id.tv_red_packet);
    luckMoneyBalance = PreferenceUtil.getInstance(getActivity())
            .getString("luck_money_balance", "0");
    redPacketText
            .setText(getString(R.string.red_packet_money, luckMoneyBalance));
    headerView.findViewById(R.id.tv_use_red_packet).setOnClickListener(new
                                                                               View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A zero or negative balance stops here with a tips toast and no dialog. A value such as
        // "12.50" passes and goes on.
        if (Float.valueOf(luckMoneyBalance) <= 0) {
          ToastHelper.getInstance(getActivity()).showToast(R.string.no_trans_red_packet_tips);
          return;
        }
        // Captured in a final local for the dialog message.
        final String balance = luckMoneyBalance;
        // On later taps only the message is rebuilt with the current balance. The existing confirm
        // listener already reads the field when it runs.
        if (balanceDialog == null) {
          balanceDialog = new CustomAlertDialog(getActivity());
          balanceDialog.setTitle(R.string.dialog_trans_balance_title);
          balanceDialog.setMessage(Html.fromHtml(getString(R.string.dialog_trans_balance_msg,
                                                           balance)));
          balanceDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              Type type = new TypeToken<DataTO<LuckMoneyBalanceTO>>() {
              }.getType();
              Uri baseUrl = ApiConfig.API_BASE;
              Uri withL = Uri.withAppendedPath(baseUrl, ApiConfig.WITHDRAWALS.toString());
              Map<String, String> p = new HashMap<>();
              // The amount sent is the field's value at the moment confirm is pressed, the same
              // full balance the message showed.
              p.put("amount", luckMoneyBalance);
              TypedRequest<DataTO<LuckMoneyBalanceTO>> request = new
                      TypedRequest<DataTO<LuckMoneyBalanceTO>>(getActivity(), withL.toString(), p,
                                                               type);
              request.addListener(new LoginExpiredListener<DataTO<LuckMoneyBalanceTO>>
                                          (getActivity()) {
                @Override
                public void onResponse(DataTO<LuckMoneyBalanceTO> response) {
                  super.onResponse(response);
                  // Nothing is cached or posted when the reply or its data is null or isSuccess is
                  // false. The login-expired handling in super.onResponse still runs in every
                  // case.
                  if (response != null && response.getData() != null) {
                    if (response.isSuccess()) {
                      // Both balances are written before the next call.
                      // onEventMainThread(BalancesCachedEvent) reads luck_money_balance back from
                      // preferences.
                      PreferenceUtil.getInstance(getActivity())
                              .applyString("luck_money_balance",
                                          response.getData().getLuckyMoney());
                      PreferenceUtil.getInstance(getActivity())
                              .applyString("account_balance",
                                          response.getData().getBalanceMoney());
                      EventBus.getDefault().post(new BalancesCachedEvent());
                    }
                  }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                  super.onErrorResponse(error);
                }
              });
              request.execute();
            }
          });
          // Cancel gets no listener, so pressing it sends no request.
          balanceDialog.setNegativeButton(R.string.cancel, null);
        } else {
          balanceDialog
                  .setMessage(Html.fromHtml(getString(R.string.dialog_trans_balance_msg, balance)));
        }
        balanceDialog.show();
      }
    });
    return view;
  }

  /**
   * An EventBus main-thread subscriber. It reloads the balance from preferences rather than from
   * the event object. The null check skips the refresh while no header text view exists.
   */
  public void onEventMainThread(BalancesCachedEvent event) {
    if (redPacketText != null) {
      luckMoneyBalance = PreferenceUtil.getInstance(getActivity())
              .getString("luck_money_balance", "0");
      redPacketText
              .setText(getString(R.string.red_packet_money, luckMoneyBalance));
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The divider is set to the pixel value SygApp.dp2px returns for 0.5, here because listLayout
    // already exists at this point.
    listLayout.setDividerHeight(SygApp.dp2px(getActivity(), 0.5f));
  }

  @Override
  protected boolean isPullable() {
    // Returning true marks this list as pullable for PagedListFragment.
    return true;
  }

  @Override
  protected PagedRequest<? extends Pageable<?>, ?> createLoader() {
    // The anonymous TypeToken subclass captures the full generic type, so the response is parsed
    // as PagedDataTO of the list and item types, which erasure would otherwise lose.
    Type type = new TypeToken<PagedDataTO<MineRedPacketListTO, MineRedPacketTO>>() {
    }.getType();
    Uri baseUrl = ApiConfig.API_BASE;
    Uri withL = Uri.withAppendedPath(baseUrl, ApiConfig.MINE_RED_PACKET.toString());
    PagedRequest<PagedDataTO<MineRedPacketListTO, MineRedPacketTO>, MineRedPacketListTO> request =
            new PagedRequest<PagedDataTO<MineRedPacketListTO, MineRedPacketTO>, MineRedPacketListTO>(
            getActivity(), withL.toString(), ApiUrls.buildPageParams(true), type);
    // The listener is attached with no overrides, so only LoginExpiredListener's default handling
    // applies to page responses.
    request.addListener(
            new LoginExpiredListener<PagedDataTO<MineRedPacketListTO, MineRedPacketTO>>
                    (getActivity()));
    return request;
  }

  @Override
  protected ParamsProvider<? extends Pageable<?>> createDataHolder() {
    // The holder's type argument matches the PagedDataTO type that createLoader requests.
    return new PageParamsProvider<PagedDataTO<MineRedPacketListTO, MineRedPacketTO>>();
  }

  @Override
  protected PagedListAdapter<? extends Pageable<?>, ?> createAdapter() {
    // Rows are rendered by MineRedPacketAdapter, built on the hosting activity.
    return new MineRedPacketAdapter(getActivity());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }
}
