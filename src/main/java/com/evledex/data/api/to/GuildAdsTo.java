/*
 * Bundles four pieces of ad data: a banner list, a recommended-game list, a game-list ad list, and
 * the count held in gameSplitCount. An instance is either built empty for JSON mapping or rebuilt
 * from a Parcel. When rebuilt, the typed banner list and the two untyped lists are read back in
 * the order writeToParcel uses.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 公会首页广告TO
 */

public class GuildAdsTo implements Parcelable {
    //轮播广告
    private List<IndexAdvTO> banners;

    //推荐广告
    private List<AdResourceTo> recommentGames;

    //每N个游戏一个广告
    private int gameSplitCount = 5;
    //游戏列表广告
    private List<AdResourceTo> gameListRecomment;

    /**
     * The field initializer sets gameSplitCount to 5 whenever this constructor runs. An object
     * built here keeps 5 until setGameSplitCount or parsed data replaces it.
     */
    public GuildAdsTo(){}

    /**
     * Reads banners, gameSplitCount, recommentGames, then gameListRecomment, which differs from
     * declaration order. The two ad lists are read into fresh ArrayLists using the AdResourceTo
     * class loader, so writeToParcel must keep this same order.
     */
    protected GuildAdsTo(Parcel in) {
        banners = in.createTypedArrayList(IndexAdvTO.CREATOR);
        gameSplitCount = in.readInt();

        recommentGames = new ArrayList<>();
        in.readList(recommentGames, AdResourceTo.class.getClassLoader());

        gameListRecomment = new ArrayList<>();
        in.readList(gameListRecomment, AdResourceTo.class.getClassLoader());
    }

    public List<IndexAdvTO> getBanners() {
        return banners;
    }

    public void setBanners(List<IndexAdvTO> banners) {
        this.banners = banners;
    }

    public List<AdResourceTo> getRecommentGames() {
        return recommentGames;
    }

    public void setRecommentGames(List<AdResourceTo> recommentGames) {
        this.recommentGames = recommentGames;
    }

    public List<AdResourceTo> getGameListRecomment() {
        return gameListRecomment;
    }

    public int getGameSplitCount() {
        return gameSplitCount;
    }

    public void setGameSplitCount(int gameSplitCount) {
        this.gameSplitCount = gameSplitCount;
    }

    public void setGameListRecomment(List<AdResourceTo> gameListRecomment) {
        this.gameListRecomment = gameListRecomment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(banners);
        dest.writeInt(gameSplitCount);

        dest.writeList(recommentGames);
        dest.writeList(gameListRecomment);
    }

    public static final Creator<GuildAdsTo> CREATOR = new Creator<GuildAdsTo>() {
        @Override
        public GuildAdsTo createFromParcel(Parcel in) {
            return new GuildAdsTo(in);
        }

        @Override
        public GuildAdsTo[] newArray(int size) {
            return new GuildAdsTo[size];
        }
    };
}
