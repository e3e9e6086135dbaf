/*
 * Shows a list of strings as tags, one inflated TextView per entry, with no view reuse.
 */
package com.evledex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.R;

import java.util.List;

public final class TagAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> items;

    public TagAdapter(Context context, List<String> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is read directly.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String getItemAt(int position) {
        // Out-of-range positions throw from the list rather than returning null.
        return items.get(position);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, which is what the
        // lint suppression covers. The layout's root must be a TextView for the cast below.
        convertView = inflater.inflate(R.layout.item_games_tag, null);
        TextView tag = (TextView) convertView;
        tag.setText(getItemAt(position));
        return convertView;
    }

}
