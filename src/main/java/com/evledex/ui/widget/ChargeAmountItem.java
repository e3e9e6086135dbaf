package com.evledex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;

import java.text.DecimalFormat;

/**
 * A preset charge amount tile. It shows its amount and, once a discount ratio is set, the price
 * actually paid for it. The amount comes from the "amount" attribute in the layout.
 */
public class ChargeAmountItem extends LinearLayout {

    private final int amount;
    private final TextView amountView;
    private final TextView priceView;
    private final DecimalFormat priceFormat = new DecimalFormat("######0.00");

    public ChargeAmountItem(Context context) {
        this(context, null);
    }

    public ChargeAmountItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bg_charge_amount_item);
        LayoutInflater.from(context).inflate(R.layout.layout_charge_amount_item, this);
        amountView = (TextView) findViewById(R.id.charge_amount_text);
        priceView = (TextView) findViewById(R.id.charge_amount_price);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChargeAmountItem);
        amount = a.getInt(R.styleable.ChargeAmountItem_amount, 0);
        a.recycle();
        amountView.setText(context.getString(R.string.charge_amount_item, amount));
        reset();
    }

    /**
     * Shows the price of this amount at the given ratio, e.g. 500 at 0.95 shows 475.00.
     */
    public final void setRatio(float ratio) {
        priceView.setText(getContext().getString(R.string.selling_price,
                priceFormat.format(ratio * amount)));
        priceView.setVisibility(VISIBLE);
    }

    public final void select() {
        setSelected(true);
    }

    public final void deselect() {
        setSelected(false);
    }

    /**
     * Back to the state with no game chosen: only the amount is shown.
     */
    public final void reset() {
        priceView.setVisibility(GONE);
    }
}
