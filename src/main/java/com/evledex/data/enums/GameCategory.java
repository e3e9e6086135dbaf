package com.evledex.data.enums;

import com.evledex.R;

/**
 * The local game categories, each given as the placeholder drawable shown for a game of that
 * category while its icon loads. SystemUtil.mapCategory maps the server's category codes onto
 * these.
 */
public final class GameCategory {

    public static final int ARPG = R.drawable.placeholder_category_arpg;
    public static final int CLASSIC = R.drawable.placeholder_category_classic;
    public static final int MAZE = R.drawable.placeholder_category_maze;
    public static final int WEAPON = R.drawable.placeholder_category_weapon;
    public static final int CASUAL = R.drawable.placeholder_category_casual;
    public static final int ESPORTS = R.drawable.placeholder_category_esports;
    public static final int STRATEGY = R.drawable.placeholder_category_strategy;
    public static final int SIMULATION = R.drawable.placeholder_category_simulation;
    public static final int MMO = R.drawable.placeholder_category_mmo;
    public static final int COMPETITIVE = R.drawable.placeholder_category_competitive;

    private GameCategory() {
    }
}
