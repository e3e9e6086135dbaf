/*
 * Turns each PayItem into a detail row. getView inflates the row layout only when no view is
 * recycled, keeps the title, value and dot views in a DetailViewHolder tagged on the row, and
 * records the value view's layout text size and colours at that moment. Each bind then applies the
 * item's own size and colour or restores those recorded defaults, so a recycled row never carries
 * styling from the item it showed before.
 */
package pay.winner.cn.paylibrary.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pay.winner.cn.paylibrary.model.PayItem;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ParamUtils;

/**
 * List adapter for the order detail rows: a title on the left and the value on the right, in the
 * row's own text size and colour, with an optional red dot.
 */
public class OrderDetailAdapter extends BaseAdapter
{
    /**
     * Replaced by the constructor's list. A null list makes getCount throw NullPointerException.
     */
    private List<PayItem> items = new ArrayList<>();
    private Context context;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public OrderDetailAdapter(Context context, List<PayItem> items)
    {
        this.context=context;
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
        return position;
    }

    public class DetailViewHolder{

        public TextView titleView;
        public TextView valueView;
        public View dotView;
        public float defaultTextSize;
        public ColorStateList defaultTextColors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DetailViewHolder holder;
        if(convertView==null){

            convertView= LayoutInflater.from(context).inflate(MResource.getResourceId(context,"layout","pay_order_detail_item"), parent, false);
            holder=new DetailViewHolder();
            holder.titleView=convertView.findViewById(MResource.getResourceId(context,"id","payODItemTitle"));
            holder.valueView=convertView.findViewById(MResource.getResourceId(context,"id","payODItemValue"));
            holder.dotView=convertView.findViewById(MResource.getResourceId(context,"id","payODItemDot"));
            // Saved while the view still has the layout's styling, before any item changes it.
            // getTextSize gives pixels.
            holder.defaultTextSize=holder.valueView.getTextSize();
            holder.defaultTextColors=holder.valueView.getTextColors();
            convertView.setTag(holder);

        }else{

            holder=(DetailViewHolder)convertView.getTag();
        }

        PayItem item=items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.valueView.setText(item.getValue());
        // A size of 16 is applied as 16sp. A size of 0 or below restores the saved default.
        if(item.getTextSize()>0){

            holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP,item.getTextSize());
        }else{

            // The saved size is already in pixels, so it is set back in pixels and is not scaled a
            // second time.
            holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.defaultTextSize);
        }
        // Color.parseColor takes strings such as #FF0000 and throws IllegalArgumentException on
        // one it cannot parse. This method does not catch it.
        if(!ParamUtils.isEmpty(item.getTextColor())){

            holder.valueView.setTextColor(Color.parseColor(item.getTextColor()));
        }else{

            holder.valueView.setTextColor(holder.defaultTextColors);
        }
        // GONE rather than INVISIBLE, so a row without the dot leaves no empty space for it.
        holder.dotView.setVisibility(item.isShowRedDot()?View.VISIBLE:View.GONE);

        return convertView;
    }
}
