/*
 * Renders each balance record of a paged list as a row showing title, creation time and a signed
 * amount. Loading, paging and item storage come from PagedListAdapter, and this class only fills
 * the row views, using the red-packet row layout.
 */
package com.evledex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.MineBalanceListTO;
import com.evledex.data.api.to.MineBalanceTO;
import com.evledex.util.DateUtils;
import com.evledex.util.ViewUtils;

public final class MineBalanceAdapter extends PagedListAdapter<PagedDataTO<MineBalanceListTO, MineBalanceTO>, MineBalanceTO> {

    public MineBalanceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list offers no recycled view; a recycled row is refilled
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_red_packet, null);
        }

        TextView name = (TextView) ViewUtils.findView(convertView, R.id.tv_red_packet_name);
        TextView time = (TextView) ViewUtils.findView(convertView, R.id.tv_red_packet_time);
        TextView money = (TextView) ViewUtils.findView(convertView, R.id.tv_red_packet_money);

        MineBalanceTO t = getItemAt(position);
        Context c = convertView.getContext();
        name.setText(t.getTitle());
        // Creation time is formatted with a 24-hour date-time pattern down to seconds.
        time.setText(DateUtils.formatDate(t.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        // Pay type 0 shows as an addition through add_something in green; every other value shows
        // as a reduction in red. Both branches set text and colour, so a recycled row never keeps
        // the colour of its previous item.
        if (t.getPayType() == 0) {
            money.setText(c.getResources().getString(R.string.add_something, String.valueOf(t.getAmount())));
            money.setTextColor(c.getResources().getColor(R.color.text_green));
        } else {
            money.setText(c.getResources().getString(R.string.reduce_something, String.valueOf(t.getAmount())));
            money.setTextColor(c.getResources().getColor(R.color.red));
        }
        return convertView;
    }
}
