/*
 * Describes one module of a game listing: its ids, a name and subtitle, a display type string, a
 * game-type string, an image, a page of game resources, a single ResourceTO and a game count. Gson
 * reads type from the JSON key "displayPlateType", and the string constants give named
 * display-type values to compare it with. notEnd starts true and changes only through setNotEnd or
 * unparcelling. The whole object passes through a Parcel in one fixed field order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GameModuleTO implements Parcelable {

    /**
     * 模块内容是否未结束
     */
    private boolean notEnd = true;

    /**
     * 模块type 横向带背景icon
     */
    public static final String HORIZONTAL_ICON_BACKGROUND = "HORIZONTAL_ICON_BACKGROUND";

    /**
     * 模块type 横向icon
     */
    public static final String HORIZONTAL_ICON = "HORIZONTAL_ICON";

    /**
     * 模块type 纵向单项
     */
    public static final String VERTICAL_ITEM = "VERTICAL_ITEM";

    /**
     * 模块type 纵向单项分割线
     */
    public static final String VERTICAL_ITEM_DIVIDER = "VERTICAL_ITEM_DIVIDER";

    /**
     * 模块type 纵向list
     */
    public static final String VERTICAL_LIST = "VERTICAL_LIST";

    /**
     * 模块type 模块title
     */
    public static final String MODULE_TITLE = "MODULE_TITLE";

    /**
     * 横向多拼版广告
     */
    public static final String HORIZONTAL_MULTIPLE_ADV = "HORIZONTAL_MULTIPLE_ADV";

    /**
     * 单个广告
     */
    public static final String ONE_ADV = "ONE_ADV";

    /**
     * 折扣
     */
    public static final String DISCOUNT = "DISCOUNT";

    private int categoryId;
    private int id;
    private String name;
    private String subName;
    /**
     * getType returns this string unchanged. Since the constants above are Strings, they must be
     * compared with equals rather than ==.
     */
    @SerializedName("displayPlateType")
    private String type;
    /**
     * 模块游戏类型
     */
    private String modulesGameType;
    private String imgUrl;
    /**
     * page wraps a list of GameResourceTO entries, while resourceTO holds one resource, and both
     * travel as nested Parcelables.
     */
    private GameResourceListTO page;
    private ResourceTO resourceTO;
    private int gameSize;

    /**
     * The field initializer sets it to true, so a module built with the no-arg constructor, or by
     * Gson from JSON that lacks a notEnd key, reports true until setNotEnd(false) is called.
     */
    public boolean isNotEnd() {
        return notEnd;
    }

    public void setNotEnd(boolean notEnd) {
        this.notEnd = notEnd;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModulesGameType() {
        return modulesGameType;
    }

    public void setModulesGameType(String modulesGameType) {
        this.modulesGameType = modulesGameType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public GameResourceListTO getPage() {
        return page;
    }

    public void setPage(GameResourceListTO page) {
        this.page = page;
    }

    public ResourceTO getResourceTO() {
        return resourceTO;
    }

    public void setResourceTO(ResourceTO resourceTO) {
        this.resourceTO = resourceTO;
    }

    public int getGameSize() {
        return gameSize;
    }

    public void setGameSize(int gameSize) {
        this.gameSize = gameSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eleven values are written in a fixed order, and the Parcel constructor reads them back the
        // same way. page and resourceTO go through writeParcelable, which stores their class
        // names, so either one may be null.
        dest.writeInt(this.categoryId);
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.subName);
        dest.writeString(this.type);
        dest.writeString(this.modulesGameType);
        dest.writeString(this.imgUrl);
        dest.writeParcelable(this.page, flags);
        dest.writeParcelable(this.resourceTO, flags);
        dest.writeInt(this.gameSize);
        // notEnd is stored as byte 1 or 0. The reader treats any nonzero byte as true, so false
        // survives only as 0.
        dest.writeByte(this.notEnd ? (byte) 1 : (byte) 0);
    }

    public GameModuleTO() {
    }

    /**
     * Reads in the write order, and each readParcelable call gets its nested type's class loader.
     * Adding a field in the middle of one method but not the other misreads every value after it.
     */
    protected GameModuleTO(Parcel in) {
        this.categoryId = in.readInt();
        this.id = in.readInt();
        this.name = in.readString();
        this.subName = in.readString();
        this.type = in.readString();
        this.modulesGameType = in.readString();
        this.imgUrl = in.readString();
        this.page = in.readParcelable(GameResourceListTO.class.getClassLoader());
        this.resourceTO = in.readParcelable(ResourceTO.class.getClassLoader());
        this.gameSize = in.readInt();
        this.notEnd = in.readByte() != 0;
    }

    public static final Creator<GameModuleTO> CREATOR = new Creator<GameModuleTO>() {
        @Override
        public GameModuleTO createFromParcel(Parcel source) {
            return new GameModuleTO(source);
        }

        @Override
        public GameModuleTO[] newArray(int size) {
            return new GameModuleTO[size];
        }
    };
}
