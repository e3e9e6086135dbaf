/*
 * Shows a success dialog built on CustomAlertDialog, with a fixed title and a gift layout as its
 * content view, whose account text and copy button are filled by setGiftAccount. Clicking the copy
 * button puts the account string on the clipboard and shows a toast.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.GiftAccountTO;
import com.evledex.util.AppUtils;
import com.evledex.util.ToastHelper;

public final class GiftSuccessDialog extends CustomAlertDialog {
    private Context context;
    private View contentView2;

    public GiftSuccessDialog(Context context) {
        super(context);
        this.context = context;
        setTitle(R.string.gift_grab_success);
        contentView2 = LayoutInflater.from(context).inflate(
                R.layout.dialog_alert_gift, null);
        // No message is set yet, so the base class adds no top padding; the layout is added into
        // the dialog when it is created.
        setContentView(contentView2);
    }

    public final void setGiftAccount(GiftAccountTO giftAccountTO) {
        // A null account leaves the layout untouched. The views are looked up in the held layout,
        // so this works before or after showing.
        if (giftAccountTO == null) {
            return;
        }
        TextView tvAccount1 = (TextView) contentView2
                .findViewById(R.id.gift_account_1);
        tvAccount1.setText(giftAccountTO.getAccount());
        TextView tvCopy1 = (TextView) contentView2
                .findViewById(R.id.gift_copy_button_1);
        // The account travels as the button's tag and is read back, cast to String, in the click
        // handler.
        tvCopy1.setTag(giftAccountTO.getAccount());
        tvCopy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard((String) v.getTag());
                ToastHelper.getInstance(context)
                        .showToast(R.string.copy_to_clipboard);
            }
        });
    }
}
