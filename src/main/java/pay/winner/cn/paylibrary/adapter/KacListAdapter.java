/*
 * Binds PayItem names into rows of pay_main_kac_item and turns taps on each row's details and
 * receive areas into KacItemListener calls carrying that row's position. The list and the listener
 * come from the constructor. Rows are reused through a holder stored as the view tag.
 */
package pay.winner.cn.paylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pay.winner.cn.paylibrary.model.PayItem;
import pay.winner.cn.paylibrary.utils.MResource;

public class KacListAdapter extends BaseAdapter
{
    private List<PayItem> items = new ArrayList<>();
    private Context context;
    private KacItemListener listener;

    /**
     * The position passed to each method indexes the adapter's list, so getItemAt(position) gives
     * the tapped item.
     */
    public interface KacItemListener{

        void onReceiveClick(int position);
        void onDetailsClick(int position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public KacListAdapter(Context context, List<PayItem> items,KacItemListener listener)
    {
        this.items=items;
        this.context=context;
        // Taps call the listener directly, so a null listener throws on the first tap.
        this.listener=listener;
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
        // Constant 0 for every row.
        return 0;
    }

    public class KacViewHolder{

        public TextView nameView;
        public FrameLayout detailsView;
        public FrameLayout receiveView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        KacViewHolder holder;
        // Inflation and the three id lookups happen only for a new row.
        if(convertView==null){

            convertView= LayoutInflater.from(context).inflate(MResource.getResourceId(context,"layout","pay_main_kac_item"), null);
            holder=new KacViewHolder();
            holder.nameView=convertView.findViewById(MResource.getResourceId(context,"id","payKACName"));
            holder.detailsView=convertView.findViewById(MResource.getResourceId(context,"id","payKACDetails"));
            holder.receiveView=convertView.findViewById(MResource.getResourceId(context,"id","payKACReceive"));
            convertView.setTag(holder);

        }else{

            holder=(KacViewHolder)convertView.getTag();
        }

        holder.nameView.setText(items.get(position).getName());
        // Both listeners are reattached on each bind and capture the final position parameter, so
        // a recycled row always reports the position it currently shows.
        holder.detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onDetailsClick(position);
            }
        });
        holder.receiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onReceiveClick(position);
            }
        });

        return convertView;
    }
}
