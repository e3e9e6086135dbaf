/*
 * Renders a home-style list of mixed game modules. Each module's type string chooses one of six
 * view types, and getView hands the module to the binder for that type. The binders are the advert
 * holder, GameModuleView, ResourceItemView, ModuleTitleView, a plain divider, and
 * HorizontalGameModuleHolder for anything unrecognised. Because ListView recycles views per type,
 * each binder receives only views it created itself.
 */
package com.evledex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evledex.R;
import com.evledex.data.api.to.GameModuleTO;
import com.evledex.ui.widget.GameModuleView;
import com.evledex.ui.widget.ModuleTitleView;
import com.evledex.ui.widget.ResourceItemView;
import com.evledex.ui.widget.item.GameModuleItemHolder;
import com.evledex.ui.widget.item.HorizontalGameModuleHolder;

import java.util.List;

public final class ModuleAdapter extends BaseAdapter {

    private Context context;
    private List<GameModuleTO> modules;

    public ModuleAdapter(Context context, List<GameModuleTO> modules) {
        this.context = context;
        this.modules = modules;
    }

    @Override
    public int getCount() {
        // The module list must be non-null; its size is read directly.
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return getModule(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView expects view types from 0 to count minus 1, so 6 covers the values 0 through 5
        // returned by getItemViewType.
        return 6;
    }

    private GameModuleTO getModule(int position) {
        return modules.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        String type = modules.get(position).getType();
        // A switch on a String calls equals on it, so a module with a null type throws here.
        switch (type) {
            case "ONE_ADV":
                return 1;
            case "DISCOUNT":
            case "HORIZONTAL_ICON_BACKGROUND":
                // DISCOUNT and HORIZONTAL_ICON_BACKGROUND share one layout and binder.
                return 2;
            case "VERTICAL_ITEM":
                return 3;
            case "MODULE_TITLE":
                return 4;
            case "VERTICAL_ITEM_DIVIDER":
                return 5;
        }
        // Any unlisted type string maps to view type 0, which getView renders with
        // HorizontalGameModuleHolder.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type decides the binder, and ListView only passes a recycled view from a row of
        // the same type, so each branch can reuse convertView as its own layout.
        int type = getItemViewType(position);
        GameModuleTO module = getModule(position);
        if (type == 1) {
            GameModuleItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_index_adv, null);
                // The holder is kept in the view tag, so recycled advert rows skip inflation and
                // view lookup.
                holder = new GameModuleItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GameModuleItemHolder) convertView.getTag();
            }
            holder.bind(module);
            return convertView;
        } else if (type == 2) {
            return GameModuleView.bind(context, convertView, module);
        } else if (type == 3) {
            return ResourceItemView.bindView(context, convertView, module);
        } else if (type == 4) {
            return ModuleTitleView.bind(context, convertView, module);
        } else if (type == 5) {
            // Divider rows carry no data, so a recycled divider is returned unchanged.
            return convertView == null ? View.inflate(context, R.layout.layout_index_divider, null) : convertView;
        }
        return HorizontalGameModuleHolder.bindView(context, convertView, module);
    }

    /**
     * 根据position判断是否在首屏栏目以下
     */
    public static boolean isAfterFirstBlock(int position) {
        // Positions 0 to 6 fall within the first block; 7 and above return true.
        return position >= 7;
    }
}
