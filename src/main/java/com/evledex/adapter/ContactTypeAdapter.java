/*
 * Supplies the contact-type options of the feedback form to a spinner-style widget: the closed
 * view and each drop-down row inflate the same item layout and show the string at that position.
 * The closed view hides the divider and the check mark. Drop-down rows show the mark only on the
 * row matching selectedPosition, which callers keep current through setSelectedPosition.
 */
package com.evledex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.util.ViewUtils;

import java.util.List;

/**
 *反馈-联系方式-类型
 */
public class ContactTypeAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    /**
     * Defaults to 0, so the first row is marked until a caller sets another index; nothing here
     * checks it against the list size.
     */
    private int selectedPosition;

    public ContactTypeAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_contact,null);
        }
        TextView textView = (TextView) ViewUtils.findView(convertView,R.id.tv_type);
        textView.setText(items.get(i));
        ViewUtils.findView(convertView,R.id.v_divider).setVisibility(View.GONE);
        View imageView = ViewUtils.findView(convertView,R.id.img_choose);
        imageView.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_contact,null);
        }
        TextView textView = (TextView) ViewUtils.findView(convertView,R.id.tv_type);
        textView.setText(items.get(position));
        View imageView = ViewUtils.findView(convertView,R.id.img_choose);
        // INVISIBLE rather than GONE keeps the mark's space in every row, so the text lines up
        // whether or not a row is the chosen one.
        int visible = (position == selectedPosition) ? View.VISIBLE : View.INVISIBLE;
        imageView.setVisibility(visible);
        return convertView;
    }
}
