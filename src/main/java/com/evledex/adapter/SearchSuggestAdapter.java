/*
 * Backs the search screen list, which mixes vendors, matching resources and plain history strings
 * in one Object list. setSuggestions swaps in a list and keyword, and getView picks a style by
 * each item's runtime type. Only history rows show a delete button, and its tap is reported
 * through OnSuggestClickListener. A null list counts as empty in both getCount and getItem.
 */
package com.evledex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.SearchResourceTO;
import com.evledex.data.api.to.VendorTO;
import com.evledex.util.ViewUtils;

import java.util.List;

/**
 * 搜索界面适配器，支持搜索建议、搜索历史记录
 */
public final class SearchSuggestAdapter extends BaseAdapter {
    /**
     * Entries are VendorTO, SearchResourceTO or String; any other type would reach the String cast
     * in getView.
     */
    private List<Object> suggestions;
    private Context context;
    private LayoutInflater inflater;
    private OnSuggestClickListener listener;
    private String keyword;

    @Override
    public final Object getItem(int i) {
        if (suggestions == null) {
            return null;
        }
        return suggestions.get(i);
    }

    public SearchSuggestAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        if (suggestions == null) {
            return 0;
        }
        return suggestions.size();
    }

    /**
     * The list is held as given rather than copied. The keyword is stored alongside because
     * getView highlights resource names against it.
     */
    public final void setSuggestions(List<Object> list, String searchKey) {
        keyword = searchKey;
        suggestions = list;
        notifyDataSetInvalidated();
    }

    @Override
    public final View getView(int position, View view, ViewGroup mViewGroup) {
        View mView = view;
        if (mView == null) {
            mView = inflater.inflate(R.layout.search_recommend_item, null);
        }
        ImageView imageView = (ImageView) ViewUtils.findView(mView, R.id.suggest_type_iv);
        TextView textView = (TextView) ViewUtils.findView(mView, R.id.suggest_text_tv);
        ImageButton imageButton = (ImageButton) ViewUtils.findView(mView,
                R.id.suggest_delete_ib);
        // The delete button is hidden for the two typed items because a recycled row may still
        // show it from an earlier history entry.
        final Object item = suggestions.get(position);
        if (item instanceof VendorTO) {
            imageButton.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.search_btn_normal);
            textView.setTextColor(context.getResources().getColor(
                    R.color.search_suggest_vendor_color));
            textView.setText(context.getString(R.string.search_suggest_vendor,
                    ((VendorTO) item).getName()));
        } else if (item instanceof SearchResourceTO) {
            imageButton.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.search_btn_normal);
            textView.setTextColor(context.getResources().getColor(R.color.dialog_content_color));
            String name = ((SearchResourceTO) item).getName();
            // Highlights the first keyword occurrence. For the name "abcdef" and the keyword "cd",
            // start is 2 and end is 4.
            int start = name.indexOf(keyword);
            if (start != -1) {
                int end = keyword.length() + start;
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().
                                getColor(android.R.color.holo_blue_light)), start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                textView.setText(spannableStringBuilder);
            } else {
                textView.setText(name);
            }
        } else {
            textView.setTextColor(Color.BLACK);
            textView.setText((String) item);
            imageView.setImageResource(R.drawable.search_history_ic);
            imageButton.setVisibility(View.VISIBLE);
            // The listener field is read at tap time, so a listener set after binding still
            // receives the click, and with none set the tap is ignored.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSuggestClick(item);
                    }
                }
            });
        }
        return mView;
    }

    /**
     * Only the delete button on history rows triggers this listener, and it receives that row's
     * history string.
     */
    public final void setOnSuggestClickListener(OnSuggestClickListener onSuggestClickListener) {
        listener = onSuggestClickListener;
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    public interface OnSuggestClickListener {
        void onSuggestClick(Object obj);
    }
}
