/*
 * Renders each red-packet record of a paged list as a row with title, creation time and a signed
 * money amount. PagedListAdapter handles loading, paging and the item list, and getView binds one
 * row from the item returned by getItemAt.
 */
package com.evledex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.MineRedPacketListTO;
import com.evledex.data.api.to.MineRedPacketTO;
import com.evledex.util.DateUtils;
import com.evledex.util.ViewUtils;

public final class MineRedPacketAdapter extends
        PagedListAdapter<PagedDataTO<MineRedPacketListTO, MineRedPacketTO>, MineRedPacketTO> {

    public MineRedPacketAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when the list offers no recycled row; a recycled row is refilled below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_red_packet, null);
        }

        TextView name = (TextView) ViewUtils.findView(convertView, R.id.tv_red_packet_name);
        TextView time = (TextView) ViewUtils.findView(convertView, R.id.tv_red_packet_time);
        TextView money = (TextView) ViewUtils.findView(convertView, R.id.tv_red_packet_money);

        // The item comes from the accumulated pages held by PagedListAdapter.
        MineRedPacketTO t = getItemAt(position);
        Context c = convertView.getContext();
        name.setText(t.getTitle());
        // The time is formatted with a 24-hour pattern down to seconds.
        time.setText(DateUtils.formatDate(t.getCreatedTime(),
                "yyyy-MM-dd HH:mm:ss"));
        // Type 0 shows as a green addition through add_something; every other type shows as a red
        // reduction. Each branch sets both text and colour, so a recycled row keeps nothing from
        // its previous item.
        if (t.getType() == 0) {
            money.setText(c.getResources().getString(R.string.add_something,
                    String.valueOf(t.getMoney())));
            money.setTextColor(c.getResources().getColor(R.color.text_green));
        } else {
            money.setText(c.getResources().getString(R.string.reduce_something,
                    String.valueOf(t.getMoney())));
            money.setTextColor(c.getResources().getColor(R.color.red));
        }
        return convertView;
    }
}
