/*
 * Builds and binds a list row with a module title, a horizontally scrolling strip of the module's
 * games and an optional link to the module's full list. bindView is the entry point: it creates a
 * holder on first use, keeps it in the row view's tag and reuses it for later rows. The holder's
 * games list is the same object the nested GameListAdapter reads, so bindView refills it in place
 * and then notifies the adapter. Each strip item is bound by GameItemViewHolder, which opens the
 * game's detail screen on tap.
 */
package com.evledex.ui.widget.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.adapter.ModuleAdapter;
import com.evledex.data.api.to.GameModuleTO;
import com.evledex.data.api.to.GameResourceTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.image.ImageLoader;
import com.evledex.util.AppUtils;
import com.evledex.util.DiscountViews;
import com.evledex.util.Navigator;

import java.util.ArrayList;
import java.util.List;

public final class HorizontalGameModuleHolder {
    /**
     * Shared by reference with the adapter; it must be changed in place and not replaced, or the
     * adapter would keep reading the old list.
     */
    private List<GameResourceTO> games = new ArrayList<>();
    private TextView allGamesText;
    private RecyclerView gamesList;
    private View divider;
    private TextView titleText;

    private GameListAdapter adapter;

    private View rootView;
    /**
     * Context the row was inflated with; the all-games link opens the next screen with it.
     */
    Context context;

    /**
     * Private: holders are created only by bindView, which also stores each one as its view's tag.
     */
    private HorizontalGameModuleHolder(Context context) {
        this.context = context;
        rootView = View.inflate(context, R.layout.item_res_normal, null);
        gamesList = rootView.findViewById(R.id.recycler_games);
        titleText = rootView.findViewById(R.id.tv_title_irn);
        allGamesText = rootView.findViewById(R.id.tv_all_game_irn);
        divider = rootView.findViewById(R.id.v_divider);
        adapter = new GameListAdapter(context, games);
        gamesList.setAdapter(adapter);
        // Horizontal, non-reversed layout, so the strip scrolls sideways starting from the first
        // game.
        gamesList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public final static View bindView(final Context context, View convertView,
                                final GameModuleTO module) {
        final HorizontalGameModuleHolder holder;
        if (convertView == null) {
            holder = new HorizontalGameModuleHolder(context);
            convertView = holder.rootView;
            // The tag links a reused view back to its holder; the cast below expects every
            // convertView passed in to have been created here.
            convertView.setTag(holder);
        } else {
            holder = (HorizontalGameModuleHolder) convertView.getTag();
        }
        // A null module leaves a reused row showing its previous content.
        if (module != null) {
            holder.divider.setVisibility(module.isNotEnd() ? View.VISIBLE : View.GONE);
            List<GameResourceTO> list = module.getPage().getList();
            // Clearing and refilling keeps the list object the adapter holds; the scroll reset
            // stops a reused row from keeping the previous module's scroll offset.
            holder.games.clear();
            holder.games.addAll(list);
            holder.adapter.notifyDataSetChanged();
            holder.gamesList.scrollToPosition(0);
            holder.allGamesText.setVisibility(
                    ModuleAdapter.isAfterFirstBlock(list.size()) ? View.VISIBLE : View.GONE);
            holder.titleText.setText(module.getName());
            // Replaced on every bind so the link uses the module currently bound, not the one the
            // view first showed.
            holder.allGamesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isRapidClick()) {
                        return;
                    }
                    // Opens the module's full game list, titled with its name.
                    Navigator.openGameModuleMore(holder.context, module.getName(), module.getId());
                }
            });
        }
        return convertView;
    }

    /**
     * Binds one game cell of the strip: its name, icon, tap-to-detail action and, outside guild
     * mode, a discount label.
     */
    static final class GameItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView balanceText;
        private ImageView iconImage;
        private View rowView;

        GameItemViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            nameText = itemView.findViewById(R.id.tv_name_irng);
            balanceText = itemView.findViewById(R.id.tv_balance);
            iconImage = itemView.findViewById(R.id.iv_icon_irng);
        }

        final void bind(final ResourceTO resource) {
            if (itemView == null) {
                return;
            }
            final Context context = itemView.getContext();
            nameText.setText(resource.getName());
            ImageLoader.display(context, iconImage, resource.getIconUrl());
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isRapidClick()) {
                        return;
                    }
                    Navigator.openResourceDetail(context, resource);
                }
            });
            // In guild mode the label is hidden; otherwise this branch sets no visibility itself
            // and leaves the label to DiscountViews.showDiscount.
            if (!SygApp.isGuildMode()) {
                DiscountViews.showDiscount(context, balanceText, resource.getDiscountInfo());
            } else {
                balanceText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Adapter over the holder's shared games list; it unwraps each GameResourceTO to its
     * ResourceTO for binding.
     */
    public final static class GameListAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<GameResourceTO> games;

        GameListAdapter(Context context, List<GameResourceTO> games) {
            this.context = context;
            this.games = games;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with a null root, so the layout_ parameters on the item's root element in
            // the XML are not applied.
            View itemView = View.inflate(context, R.layout.item_res_normal_game, null);
            return new GameItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((GameItemViewHolder) holder).bind(games.get(position).getResourceTO());
        }

        @Override
        public int getItemCount() {
            // Reads the live shared list, so the count follows each clear and addAll in bindView.
            return games.size();
        }
    }
}
