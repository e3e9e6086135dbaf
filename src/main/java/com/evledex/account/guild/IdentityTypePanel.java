/*
 * Shows a popup the full width of the screen, containing a vertical RecyclerView of strings such
 * as identity types. The panel and its TypeAdapter share one list object. setTypes replaces that
 * list's contents in place and then notifies the adapter. Row clicks are passed to an
 * AdapterView.OnItemClickListener with the row position.
 */
package com.evledex.account.guild;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public final class IdentityTypePanel extends BasePopupWindow {
    /**
     * This list is handed to the adapter by reference, so it must be changed in place and never
     * reassigned.
     */
    private List<String> types = new ArrayList<>();
    private final TypeAdapter adapter;

    @Override
    protected final int getPopupWidth() {
        return SystemUtil.getScreenWidth(context);
    }

    public IdentityTypePanel(Context context, View parentView) {
        super(context, parentView);
        // popupView and context come from BasePopupWindow, so its constructor must set them before
        // this lookup.
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_types);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        adapter = new TypeAdapter(this.context, types);
        recyclerView.setAdapter(adapter);
    }

    public final void setTypes(List<String> types) {
        // Clearing and refilling keeps the adapter's reference valid. notifyDataSetChanged then
        // rebinds every row.
        this.types.clear();
        this.types.addAll(types);
        adapter.notifyDataSetChanged();
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    private static final class TypeViewHolder extends RecyclerView.ViewHolder {
        TextView typeView;

        TypeViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }

    static final class TypeAdapter extends RecyclerView.Adapter {
        private List<String> types;
        private Context context;
        AdapterView.OnItemClickListener itemClickListener;

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TypeViewHolder typeViewHolder = (TypeViewHolder) holder;
            typeViewHolder.typeView.setText(types.get(position));
            // The position is stored as a tag on the row view. The click handler reads the row's
            // current tag rather than the position captured when the handler was created.
            typeViewHolder.itemView.setTag(position);
            typeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    // The listener is checked when the click happens, so it can be set after rows
                    // are bound. A null listener makes clicks do nothing.
                    if (itemClickListener != null) {
                        // No AdapterView exists here, so the parent argument is null and the
                        // position is also passed as the id.
                        itemClickListener.onItemClick(null, view, pos, pos);
                    }
                }
            });
        }

        public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            itemClickListener = listener;
        }

        TypeAdapter(Context context, List<String> types) {
            this.context = context;
            this.types = types;
        }

        @Override
        public final int getItemCount() {
            return types.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
                viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            return new TypeViewHolder(LayoutInflater.from(context).inflate(R.layout
                    .item_identity_type, parent, false));
        }
    }
}
