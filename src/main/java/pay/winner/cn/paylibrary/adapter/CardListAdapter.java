/*
 * Shows a caller-supplied list of PayItem rows in a list view, reusing rows through a holder kept
 * in each view's tag. Layouts and ids are looked up by name through MResource. Each row shows the
 * item's name, a selected or unselected circle, and an unbind control whose taps go to the
 * CardSelectDialog.CardSelectListener with the row position.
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

import pay.winner.cn.paylibrary.dialog.CardSelectDialog;
import pay.winner.cn.paylibrary.model.PayItem;
import pay.winner.cn.paylibrary.utils.MResource;

public class CardListAdapter extends BaseAdapter
{
    private List<PayItem> items = new ArrayList<>();
    private Context context;
    private CardSelectDialog.CardSelectListener listener;


    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public CardListAdapter(Context context, List<PayItem> items, CardSelectDialog.CardSelectListener listener)
    {
        // The caller's list is kept by reference in place of the empty default list, so a null
        // argument makes getCount throw.
        this.items=items;
        this.context=context;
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
        // Every row reports 0, so ids cannot tell rows apart and callers must use the position.
        return 0;
    }

    public class CardViewHolder{

        public TextView nameView;
        public ImageView checkView;
        public ImageView iconView;
        public TextView unbindView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CardViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder stored as its tag
        // saves the four findViewById lookups on later reuse.
        if(convertView==null){

            convertView= LayoutInflater.from(context).inflate(MResource.getResourceId(context,"layout","pay_dialog_add_card"), null);
            holder=new CardViewHolder();
            holder.nameView=convertView.findViewById(MResource.getResourceId(context,"id","payDCardName"));
            holder.unbindView=convertView.findViewById(MResource.getResourceId(context,"id","payDCardUnbind"));
            holder.checkView=convertView.findViewById(MResource.getResourceId(context,"id","payDCardIVOne"));
            holder.iconView=convertView.findViewById(MResource.getResourceId(context,"id","payDCardIV"));
            convertView.setTag(holder);

        }else{

            holder=(CardViewHolder)convertView.getTag();
        }

        holder.nameView.setText(items.get(position).getName());
        holder.nameView.setTextColor(context.getResources().getColor(MResource.getResourceId(context,"color","pay_color_333333")));
        // The selection is read from the item on every bind, so a recycled row never keeps the
        // circle of the item it showed before.
        holder.checkView.setBackgroundResource(MResource.getResourceId(context,"mipmap",items.get(position).isSelected()?"pay_dialog_circle_yes":"pay_dialog_circle_no"));
        holder.checkView.setVisibility(View.VISIBLE);
        holder.iconView.setVisibility(View.GONE);
        // The unbind control is hidden for any item whose name contains 支付 and shown for every
        // other item.
        holder.unbindView.setVisibility(items.get(position).getName().contains("支付")?View.GONE:View.VISIBLE);
        // The listener is replaced on each bind, so a recycled row reports its current position
        // rather than the one it was created for.
        holder.unbindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onUnbindClick(position);
            }
        });

        return convertView;
    }
}
