/*
 * Builds and rebinds one list row that shows a game module: a background image, a title, an info
 * icon, a "more" link and a horizontal strip of game cards. bind inflates the row on first use and
 * stores this holder in the row's tag, and later calls reuse that holder for a new module. The
 * holder's games list is the same instance its GameItemAdapter reads, so bind refills it in place
 * and then notifies the adapter. The holder also listens to the strip's scrolling and fades the
 * title area as the strip moves right.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.adapter.ModuleAdapter;
import com.evledex.data.api.to.GameModuleTO;
import com.evledex.data.api.to.GameResourceTO;
import com.evledex.data.api.to.ResDisCountInfoTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.image.ImageLoader;
import com.evledex.libcore.util.AppConfig;
import com.evledex.util.AppUtils;
import com.evledex.util.DiscountViews;
import com.evledex.util.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏模块
 *
 */
public final class GameModuleView extends RecyclerView.OnScrollListener {
    /**
     * Inflated row view; bind returns it as the convertView and keeps this object in its tag.
     */
    private View root;
    private View moduleLayout;
    private ImageView bgImage;
    /**
     * Measured size of the background image, zero until the first layout pass; bind asks Glide for
     * an exact size only once both are positive.
     */
    private int imageWidth;
    private int imageHeight;
    private TextView typeText;
    private ImageView infoIcon;
    private View shade;
    private View divider;

    private RecyclerView gamesView;

    Context context;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled but never replaced.
     */
    private List<GameResourceTO> games = new ArrayList<>();
    private GameItemAdapter adapter;

    /**
     * Created by SubNameClickListener on the first info-icon tap and reused on later taps.
     */
    CustomAlertDialog confirmDialog;
    /**
     * Running horizontal scroll distance in pixels, summed from onScrolled deltas and reset to
     * zero on each bind.
     */
    private int scrollOffset = 0;

    private GameModuleView(@NonNull Context context) {
        this.context = context;
        root = View.inflate(this.context, R.layout.item_index_bg, null);
        moduleLayout = root.findViewById(R.id.layout_module);
        bgImage = root.findViewById(R.id.img_bg);
        typeText = root.findViewById(R.id.tv_module_type);
        infoIcon = root.findViewById(R.id.img_type_info);
        shade = root.findViewById(R.id.v_shade);
        divider = root.findViewById(R.id.v_divider);
        gamesView = root.findViewById(R.id.recycler_games);
        gamesView.setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new GameItemAdapter(context, games);
        gamesView.setAdapter(adapter);
        // Registering this object lets onScrolled drive the title-area fade.
        gamesView.addOnScrollListener(this);

        //获取背景图片的宽高
        bgImage.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public final void onGlobalLayout() {
                                GameModuleView.this.imageWidth = bgImage.getMeasuredWidth();
                                GameModuleView.this.imageHeight = bgImage.getMeasuredHeight();
                                // The listener removes itself after the first layout so the size
                                // is read once; the newer removal method exists only from Jelly
                                // Bean on, and older releases use the older method name.
                                if (AppConfig.isJellyBeanOrLater()) {
                                    bgImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    bgImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // dx is positive when the strip scrolls right and negative when it scrolls back, so the
        // sum tracks the current offset.
        scrollOffset = scrollOffset + dx;
        // Alpha falls linearly from 1 to 0 over the 80dp fade distance; if dp2px returns 160, a
        // 40px offset gives 1 - 40/160 = 0.75.
        float alpha = 1 - ((float) scrollOffset) / SygApp.dp2px(context, 80);
        // Clamped so that scrolling past the fade distance keeps the title area fully transparent.
        if (alpha < 0) {
            alpha = 0;
        }
        moduleLayout.setAlpha(alpha);
    }

    /**
     * convertView must be null or a view this method returned before, since its tag is cast to
     * GameModuleView; the returned view is the one the list should show.
     */
    public static View bind(Context context, View convertView, GameModuleTO module) {
        GameModuleView moduleView;
        if (convertView == null) {
            moduleView = new GameModuleView(context);
            convertView = moduleView.root;
            convertView.setTag(moduleView);
        } else {
            moduleView = (GameModuleView) convertView.getTag();
        }
        if (moduleView.root == null) {
            return convertView;
        }
        // Returns before touching any child view, so a recycled row keeps showing the previous
        // module's content.
        if (module == null || module.getPage() == null) {
            return convertView;
        }

        moduleView.divider.setVisibility(module.isNotEnd() ? View.VISIBLE : View.GONE);

        // Only the exact type "DISCOUNT" turns on discount rendering for every card; calling
        // equals on the literal makes a null type give false.
        boolean showDiscount = "DISCOUNT".equals(module.getModulesGameType());
        moduleView.adapter.setShowDiscount(showDiscount);

        moduleView.typeText.setText(module.getName());
        View moreTxt = moduleView.root.findViewById(R.id.tv_more);

        // Before the first layout the size is still zero, so the image goes through ImageLoader
        // without a fixed size.
        if (moduleView.imageWidth > 0 && moduleView.imageHeight > 0) {
            Glide.with(moduleView.context)
                    .load(module.getImgUrl())
                    .override(moduleView.imageWidth, moduleView.imageHeight)
                    .error(R.drawable.default_media_icon)
                    .placeholder(R.drawable.default_media_icon)
                    .into(moduleView.bgImage);
        } else {
            ImageLoader.displayWithOptions(
                    moduleView.context,
                    moduleView.bgImage,
                    module.getImgUrl(),
                    false,
                    R.drawable.default_media_icon);
        }
        if (TextUtils.isEmpty(module.getSubName())) {
            moduleView.infoIcon.setVisibility(View.GONE);
        } else {
            moduleView.infoIcon.setVisibility(View.VISIBLE);
        }
        // Listeners are recreated on each bind so that they capture the current module, not the
        // one the row first showed.
        moduleView.infoIcon.setOnClickListener(new SubNameClickListener(moduleView, module));
        // Reset to match the strip being moved back to its first item below.
        moduleView.scrollOffset = 0;
        List<GameResourceTO> games = module.getPage().getList();
        boolean showMore = false;
        // Both branches clear the shared list, so an empty or null page leaves an empty strip
        // instead of the previous module's games.
        if (games != null && games.size() > 0) {
            moduleView.games.clear();
            moduleView.games.addAll(games);
            moduleView.adapter.notifyDataSetChanged();
            // Whether the game count justifies a "more" link is decided by
            // ModuleAdapter.isAfterFirstBlock.
            showMore = ModuleAdapter.isAfterFirstBlock(games.size());
        } else {
            moduleView.games.clear();
            moduleView.adapter.notifyDataSetChanged();
        }
        moduleView.gamesView.scrollToPosition(0);
        // With the "more" link shown, the title is limited to one line; otherwise it may use two.
        if (showMore) {
            moduleView.typeText.setMaxLines(1);
            moreTxt.setVisibility(View.VISIBLE);
        } else {
            moduleView.typeText.setMaxLines(2);
            moreTxt.setVisibility(View.GONE);
        }
        moreTxt.setOnClickListener(new MoreClickListener(moduleView, module));

        return convertView;
    }

    /**
     * Adapter over the holder's shared games list; the showDiscount flag applies to every card and
     * takes effect on the next bind, which the notifyDataSetChanged in GameModuleView.bind
     * triggers.
     */
    public static final class GameItemAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<GameResourceTO> games;
        private boolean showDiscount;

        GameItemAdapter(Context context, List<GameResourceTO> games) {
            this.context = context;
            this.games = games;
        }

        public final void setShowDiscount(boolean showDiscount) {
            this.showDiscount = showDiscount;
        }

        @Override
        public final int getItemCount() {
            return games.size();
        }

        @Override
        @NonNull
        public final RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            return new GameItemHolder(View.inflate(context, R.layout.item_res_bg_game, null));
        }

        @Override
        public final void onBindViewHolder(
                @NonNull RecyclerView.ViewHolder holder, int position) {
            ((GameItemHolder) holder).bind(games.get(position).getResourceTO(), showDiscount);
        }
    }

    /**
     * Caches one game card's child views so that bind only fills them from a ResourceTO.
     */
    static final class GameItemHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private final TextView limitTimeText;
        private final TextView nameText;
        private final View discountLayout;
        private final TextView discountText;
        private final TextView balanceText;
        private final TextView oldBalanceText;
        private final ImageView iconImage;

        GameItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            limitTimeText = itemView.findViewById(R.id.tv_limit_time);
            nameText = itemView.findViewById(R.id.tv_game_name);
            discountLayout = itemView.findViewById(R.id.layout_discount);
            discountText = itemView.findViewById(R.id.tv_discount);
            balanceText = itemView.findViewById(R.id.tv_balance);
            oldBalanceText = itemView.findViewById(R.id.tv_old_balance);
            iconImage = itemView.findViewById(R.id.img_game_icon);
        }

        /**
         * resource must be non-null because its name is read before any check; a tap on the icon
         * opens the resource detail unless AppUtils reports a rapid repeat click.
         */
        final void bind(final ResourceTO resource, boolean showDiscount) {
            if (itemView == null
                    ) {
                return;
            }
            final Context context = itemView.getContext();
            nameText.setText(resource.getName());
            ImageLoader.display(context, iconImage, resource.getIconUrl());
            iconImage.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            if (AppUtils.isRapidClick()) {
                                return;
                            }
                            Navigator.openResourceDetail(context, resource);
                        }
                    });

            ResDisCountInfoTO discountInfo = resource.getDiscountInfo();
            // In guild mode the discount info is dropped, so neither the discount block nor the
            // discount label appears.
            if (SygApp.isGuildMode()) {
                discountInfo = null;
            }
            // Discount modules with discount info show the price block and deadline; every other
            // case hides both and shows only the compact discount label, and only when info
            // exists.
            if (showDiscount && discountInfo != null) {
                limitTimeText.setVisibility(View.VISIBLE);
                discountText.setVisibility(View.GONE);

                DiscountViews.bindDiscount(
                        discountInfo, discountLayout, balanceText, oldBalanceText);

                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) limitTimeText.getLayoutParams();
                // When isLimitBalance is true, the deadline is left-aligned in white; otherwise a
                // centered red "ended" label replaces it.
                if (discountInfo.isLimitBalance()) {
                    lp.gravity = Gravity.LEFT;
                    limitTimeText.setTextColor(Color.WHITE);
                    DiscountViews.highlightDeadline(limitTimeText, discountInfo);
                } else {
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    limitTimeText.setTextColor(Color.RED);
                    limitTimeText.setText("已结束");
                }
                // Setting the params back is what applies the gravity change, because editing the
                // object alone does not request a new layout.
                limitTimeText.setLayoutParams(lp);

            } else {
                limitTimeText.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);

                if (discountInfo == null) {
                    discountText.setVisibility(View.GONE);
                } else {
                    discountText.setVisibility(View.VISIBLE);
                    DiscountViews.showDiscount(context, discountText, discountInfo);
                }
            }
        }
    }
}
