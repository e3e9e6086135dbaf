/*
 * Renders each gift the user holds as a row with game icon, name, expiry and code, plus a tap
 * target that copies the code. Data loading and item storage come from PagedListAdapter. getView
 * only binds one row from the item returned by getItemAt.
 */
package com.evledex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.MineGiftListTO;
import com.evledex.data.api.to.MineGiftTO;
import com.evledex.image.ImageLoader;
import com.evledex.util.AppUtils;
import com.evledex.util.ToastHelper;
import com.evledex.util.ViewUtils;

public final class MineGiftAdapter extends PagedListAdapter<PagedDataTO<MineGiftListTO, MineGiftTO>, MineGiftTO> {

    public MineGiftAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when no recycled row is offered; otherwise the recycled row is refilled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_gift, null);
        }
        ImageView game = (ImageView) ViewUtils.findView(convertView, R.id.img_game_icon);
        TextView name = (TextView) ViewUtils.findView(convertView, R.id.tv_gift_name);
        TextView validateDate = (TextView) ViewUtils.findView(convertView, R.id.tv_validate_date);
        TextView code = (TextView) ViewUtils.findView(convertView, R.id.tv_gift_code);
        TextView copyCode = (TextView) ViewUtils.findView(convertView, R.id.tv_copy_code);

        final Context c = convertView.getContext();
        // Declared final so that the click listener below can capture both the item and the
        // context.
        final MineGiftTO t = getItemAt(position);
        // The icon loads through ImageLoader with icon_null as the fallback drawable.
        ImageLoader.displayWithOptions(c, game, t.getIcon(), true, R.drawable.icon_null);
        name.setText(t.getItemName());
        validateDate.setText(c.getString(R.string.gift_validate_date, t.getExpireDate()));
        code.setText(c.getString(R.string.gift_code, t.getAccount()));
        // A new listener is set on every bind and replaces the one from the row's previous item. A
        // recycled row therefore always copies the code of the item it now shows.
        copyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The account field is both shown as the gift code and copied to the clipboard.
                AppUtils.copyToClipboard(t.getAccount());
                ToastHelper.getInstance(c).showToast(R.string.copy_code_to_clipboard);
            }
        });

        return convertView;
    }
}
