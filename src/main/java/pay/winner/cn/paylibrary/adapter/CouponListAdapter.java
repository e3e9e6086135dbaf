/*
 * Supplies coupon rows for a list view from a caller-supplied PayItem list. Each row shows the
 * item's money, subheading, name and time texts, plus a radio image that follows the item's
 * selected flag. Rows are recycled through a holder kept in the view tag, and resources are
 * resolved by name through MResource. The adapter handles no clicks itself.
 */
package pay.winner.cn.paylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pay.winner.cn.paylibrary.model.PayItem;
import pay.winner.cn.paylibrary.utils.MResource;

public class CouponListAdapter extends BaseAdapter
{
    private List<PayItem> items = new ArrayList<>();
    private Context context;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public CouponListAdapter(Context context, List<PayItem> items)
    {
        this.context=context;
        // The caller's list itself is stored, so later changes to it show once the owner calls
        // notifyDataSetChanged; a null list makes getCount throw.
        this.items=items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public PayItem getItemAt(int i){
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public class CouponViewHolder{

        public TextView moneyView;
        public TextView subheadingView;
        public TextView nameView;
        public TextView timeView;
        public ImageView iconView;
        public View lineView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CouponViewHolder holder;
        // Only a new row pays for inflation and the six id lookups; a recycled row gets its holder
        // back from the tag.
        if(convertView==null){

            convertView= LayoutInflater.from(context).inflate(MResource.getResourceId(context,"layout","pay_dialog_coupon_item"), null);
            holder=new CouponViewHolder();
            holder.moneyView=convertView.findViewById(MResource.getResourceId(context,"id","payDCouponMoney"));
            holder.subheadingView=convertView.findViewById(MResource.getResourceId(context,"id","payDCouponSubheading"));
            holder.nameView=convertView.findViewById(MResource.getResourceId(context,"id","payDCouponName"));
            holder.timeView=convertView.findViewById(MResource.getResourceId(context,"id","payDCouponTime"));
            holder.iconView=convertView.findViewById(MResource.getResourceId(context,"id","payDCouponIV"));
            holder.lineView=convertView.findViewById(MResource.getResourceId(context,"id","pay_coupon_line"));
            convertView.setTag(holder);

        }else{

            holder=(CouponViewHolder)convertView.getTag();
        }

        holder.moneyView.setText(items.get(position).getMoney());
        holder.subheadingView.setText(items.get(position).getSubheading());
        holder.nameView.setText(items.get(position).getName());
        holder.timeView.setText(items.get(position).getTime());
        // pay_bg_radio_yes is used when isSelected is true and pay_bg_radio_no otherwise; the
        // image is set on every bind, so recycled rows do not keep stale state.
        holder.iconView.setBackgroundResource(MResource.getResourceId(context,"mipmap",items.get(position).isSelected()?"pay_bg_radio_yes":"pay_bg_radio_no"));
        // The line view is visible only in row 0. For example, in a three-coupon list rows 1 and 2
        // have it gone, and because visibility is set both ways, recycled rows stay correct.
        holder.lineView.setVisibility(position==0?View.VISIBLE:View.GONE);

        return convertView;
    }
}
