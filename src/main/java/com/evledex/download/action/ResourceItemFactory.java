package com.evledex.download.action;

import android.content.Context;
import android.view.View;

import com.evledex.SygApp;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.image.ImageLoader;
import com.evledex.ui.widget.item.ResListItem;
import com.evledex.util.DiscountViews;

/**
 * Builds and binds the list row of one game: icon, name, tags, size, marks, discount and the
 * download button.
 */
public final class ResourceItemFactory {

    private ResourceItemFactory() {
    }

    /**
     * Binds res into convertView when it is a row made here, otherwise into a new row, and returns
     * the row. Every field is set on each bind, since rows are recycled.
     */
    public static View bindResourceItem(Context context, View convertView, ResourceTO res) {
        ResListItem item = convertView instanceof ResListItem
                ? (ResListItem) convertView : new ResListItem(context);
        item.setGameName(res.getName());
        item.setCategory(res.getTagName());
        DiscountViews.setFileSize(item.getSizeText(), res);
        item.setGiftMarkVisible(res.isHasGift());
        item.setCouponMarkVisible(res.isHasVoucher());
        item.setLuckyMoneyVisible(res.hasLuckyMoney());
        // Guild mode shows no discount.
        item.setDiscountInfo(SygApp.isGuildMode() ? null : res.getDiscountInfo());
        ImageLoader.display(context, item.getCoverIcon(), res.getIconUrl());
        DownloadActions.bindListButton(res, item.progressButton, item.getCoverIcon());
        return item;
    }
}
