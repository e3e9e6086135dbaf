/*
 * Shows the user's recharge and refund orders as a paged, pull-to-load list. BaseDragListActivity
 * drives loading through three factory hooks: a paged request to the user-orders URL with
 * discount=false, a page-parameter provider, and OrderAdapter, which renders each MineOrderTO. The
 * activity is registered with EventBus from onCreate until onDestroy, so a LogoutEvent closes the
 * screen while it exists.
 */
package com.evledex.account.guild;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.d.model.LogoutEvent;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.to.MineOrderTO;
import com.evledex.data.api.to.OrderListTO;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.ParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.ui.BaseDragListActivity;
import com.evledex.util.DateUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

public class OrderManagerActivity extends BaseDragListActivity {

    public OrderManagerActivity() {
        super();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus finds onEventMainThread by its name and runs it on the main thread. This
        // registration must be paired with the unregister in onDestroy.
        EventBus.getDefault().register(OrderManagerActivity.this);

        setTitle(R.string.personal_order_manager);
        // The padding is given as 8 dp, converted to pixels, and applied equally to all four sides
        // of the list container.
        int padding = SygApp.dp2px(OrderManagerActivity.this, 8.0F);
        listLayout.setPadding(padding, padding, padding, padding);
    }

    /**
     * Any LogoutEvent delivered here closes the screen. The event itself is not read.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final LogoutEvent event) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(OrderManagerActivity.this);
    }

    @Override
    protected final PagedRequest<? extends Pageable<?>, ?> createDataSource() {
        String url = ApiUrls.getUserOrdersUrl();
        Map<String, String> params = ApiUrls
                .buildPageParams(true);
        // The extra "discount" flag is added on top of the standard page parameters before the
        // request is built.
        params.put("discount", "false");
        Type type = new TypeToken<PagedDataTO<OrderListTO, MineOrderTO>>() {
        }.getType();
        // The type token lets the response be parsed into the paged wrapper, with MineOrderTO as
        // the item type.
        PagedRequest pagedRequest = new PagedRequest<PagedDataTO<OrderListTO, MineOrderTO>, MineOrderTO>(OrderManagerActivity.this, url, params,
                type);
        pagedRequest.addListener(new LoginExpiredListener<PagedDataTO>(this));
        return pagedRequest;
    }

    @Override
    protected final ParamsProvider<? extends Pageable<?>> createDataLoader() {
        return new PageParamsProvider();
    }

    @Override
    protected final PagedListAdapter<? extends Pageable<?>, ?> createListAdapter() {
        return new OrderAdapter(OrderManagerActivity.this);
    }

    private static final class OrderAdapter extends PagedListAdapter<PagedDataTO<OrderListTO, MineOrderTO>, MineOrderTO> {

        OrderAdapter(Context context) {
            super(context);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated only when no recycled view is supplied. The ViewHolder stored in
            // the tag avoids repeating the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_order_manager, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MineOrderTO order = getItemAt(position);

            Context items_context = holder.itemView.getContext();

            // A refund status of 0 marks a plain recharge row: pay status 3 shows success, and any
            // other value shows failure. Any non-zero refund status marks a refund row: 1 shows
            // success, and any other value (for example 2) shows refund failed.
            if (order.getRefundStatus() == 0) {
                if (order.getPayStatus() == 3) {
                    holder.payStatusView.setText(R.string.pay_success);
                    holder.payStatusView.setTextColor(items_context.getResources().getColor(R.color.order_status_success));
                } else {
                    holder.payStatusView.setText(R.string.pay_failed);
                    holder.payStatusView.setTextColor(items_context.getResources().getColor(R.color.order_status_failed));
                }
                holder.payTypeView.setText(R.string.order_recharge_title);
            } else {
                if (order.getRefundStatus() == 1) {
                    holder.payStatusView.setText(R.string.refund_success);
                    holder.payStatusView.setTextColor(items_context.getResources().getColor(R.color.order_status_success));
                } else {
                    holder.payStatusView.setText(R.string.refund_failed);
                    holder.payStatusView.setTextColor(items_context.getResources().getColor(R.color.order_status_failed));
                }
                holder.payTypeView.setText(R.string.order_recharge_refund);
            }
            // "#0.00" always prints two decimals with at least one integer digit, e.g. 5 gives
            // "5.00" and 0.5 gives "0.50".
            DecimalFormat df = new DecimalFormat("#0.00");
            holder.payPriceView.setText(items_context.getString(R.string.pay_price, df.format
                    (order.getChargeAmount())));

            holder.orderNumView.setText(order.getId());

            holder.orderTimeView.setText(DateUtils.formatDate(order
                    .getCreateTime(), "yyyy-MM-dd HH:mm:ss"));

            holder.gameNameView.setText(order.getGameName());
            //折扣
            BigDecimal discount = BigDecimal.valueOf(order.getSaleDiscount()).add(BigDecimal.valueOf(order.getPayChannelRate()));
            float discount_ratio = discount.floatValue();
            discount_ratio = 1 < discount_ratio ? 1 : discount_ratio;
            DecimalFormat df1 = new DecimalFormat("#0.0");
            DecimalFormat df2 = new DecimalFormat("#0.00");
            String discount_str = df1.format(discount_ratio * 10);

            String discount_price = null;
            // With no red-pocket amount the shorter text shows amount and discount. Otherwise a
            // longer text also includes the red-pocket amount.
            if (order.getRedPocketAmount() == 0) {
                discount_price = items_context.getString(R.string.order_discount_info, df2.format(order.getAmount()), discount_str);
            } else {
                String str_red_price = df2.format(order.getRedPocketAmount());
                discount_price = items_context.getString(R.string.order_discount_info_more, df2.format(order.getAmount()), discount_str, str_red_price);
            }
            holder.discountView.setText(discount_price);

            String order_way = null;
            // The payment-way label depends on the red-pocket and charge amounts. With no red
            // pocket, the channel name is shown. With a red pocket and a zero charge amount, the
            // balance-only label is shown. With a red pocket and a non-zero charge, the
            // guild-balance label is combined with the channel name.
            if (order.getRedPocketAmount() == 0) {
                order_way = order.getPcTypeName();
            } else {
                if (order.getChargeAmount() == 0) {
                    order_way = items_context.getString(R.string.order_way_balance);
                } else {
                    order_way = items_context.getString(R.string.order_way_guild_balance, order.getPcTypeName());
                }
            }
            holder.payWayView.setText(order_way);


            return convertView;
        }

        /**
         * Holds the row's views, looked up once per inflated row and reused while the row is
         * recycled for other positions.
         */
        private static final class ViewHolder {
            View itemView;
            TextView payTypeView;
            TextView payStatusView;
            TextView payPriceView;
            TextView discountView;
            TextView orderNumView;
            TextView orderTimeView;
            TextView gameNameView;
            TextView payWayView;

            public ViewHolder(View itemView) {
                this.itemView = itemView;

                payTypeView = (TextView) itemView.findViewById(R.id.tv_pay_type);
                payStatusView = (TextView) itemView.findViewById(R.id.tv_pay_status);
                payPriceView = (TextView) itemView.findViewById(R.id.tv_pay_price);
                discountView = (TextView) itemView.findViewById(R.id.tv_pay_discount);
                orderNumView = (TextView) itemView.findViewById(R.id.tv_order_num);
                orderTimeView = (TextView) itemView.findViewById(R.id.tv_order_time);
                gameNameView = (TextView) itemView.findViewById(R.id.tv_order_game_name);
                payWayView = (TextView) itemView.findViewById(R.id.tv_order_pay_way);
            }
        }
    }
}
