/*
 * Binds each PayItem of the list to a row view. getView inflates the row layout only when the list
 * gives no view to recycle, keeps the three TextViews in a MessageViewHolder set as the row's tag,
 * and on every call rewrites all three texts from the item at that position. getItem and getItemAt
 * read the same list, and item ids are plain positions.
 */
package pay.winner.cn.paylibrary.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pay.winner.cn.paylibrary.model.PayItem;
import pay.winner.cn.paylibrary.utils.MResource;

/**
 * List adapter for messages: title, text and time of each row. It keeps the caller's list, so
 * pages appended to it show after notifyDataSetChanged.
 */
public class MessageAdapter extends BaseAdapter
{
    /**
     * The empty list set here is replaced by the constructor's argument. A null argument makes
     * getCount throw NullPointerException.
     */
    private List<PayItem> items = new ArrayList<>();
    private Activity activity;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public MessageAdapter(Activity activity, List<PayItem> items)
    {
        this.activity=activity;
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
        // Ids follow positions, so a row's id changes when rows are inserted or removed before it.
        return position;
    }

    public class MessageViewHolder{

        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessageViewHolder holder;
        if(convertView==null){

            convertView= LayoutInflater.from(activity).inflate(MResource.getResourceId(activity,"layout","pay_main_msg_item"), parent, false);
            holder=new MessageViewHolder();
            holder.titleView=convertView.findViewById(MResource.getResourceId(activity,"id","payMsgItemTitle"));
            holder.contentView=convertView.findViewById(MResource.getResourceId(activity,"id","payMsgItemContent"));
            holder.timeView=convertView.findViewById(MResource.getResourceId(activity,"id","payMsgItemTime"));
            convertView.setTag(holder);

        }else{

            // Only this adapter builds rows for its list, so a recycled row's tag holds a
            // MessageViewHolder.
            holder=(MessageViewHolder)convertView.getTag();
        }

        // All three fields are set on every bind, because a recycled row still shows the texts of
        // the item it last displayed.
        holder.titleView.setText(items.get(position).getTitle());
        holder.contentView.setText(items.get(position).getContent());
        holder.timeView.setText(items.get(position).getTime());

        return convertView;
    }
}
