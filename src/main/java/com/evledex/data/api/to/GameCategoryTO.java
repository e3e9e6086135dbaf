/*
 * Models one node of a game category tree: a type tag, display fields, a position and two end
 * markers, an optional list of child nodes of this same class, and links to CategoryTO objects.
 * All fields have plain getters and setters, and the whole node, children included, goes through a
 * Parcel. writeToParcel and the Parcel constructor use the same field order, and child nodes are
 * rebuilt by recursing through this class's own CREATOR.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class GameCategoryTO implements Parcelable {

    /**
     * Values allowed by the Type annotation; the chosen number is what gets written to the parcel
     * as the type.
     */
    public static final int TYPE_TAG = 0;
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_CATEGORY = 2;
    public static final int TYPE_COLLECTION_GAME = 3;
    public static final int TYPE_COLLECTION_CHOICE = 4;

    /**
     * With SOURCE retention, lint checks these values at compile time only; at runtime setType and
     * the Parcel constructor accept any int.
     */
    @IntDef({TYPE_TAG, TYPE_RECOMMEND, TYPE_COLLECTION_GAME, TYPE_CATEGORY, TYPE_COLLECTION_CHOICE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @Type
    private int type;
    private String cid;
    private String name;
    private String icon;
    private int recommendBg;
    private String desc;
    private int categoryPos;
    private boolean isEnd;
    private boolean isEndTag;
    private String resTypeId;
    /**
     * Nested nodes of this same class; a null list is carried through writeTypedList and
     * createTypedArrayList as null.
     */
    private List<GameCategoryTO> subList;
    private CategoryTO extraCategory;
    private CategoryTO parentCategory;
    private List<CategoryTO> allCategory;

    @Type
    public int getType() {
        return type;
    }

    public void setType(@Type int type) {
        this.type = type;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getRecommendBg() {
        return recommendBg;
    }

    public void setRecommendBg(int recommendBg) {
        this.recommendBg = recommendBg;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public List<GameCategoryTO> getSubList() {
        return subList;
    }

    public void setSubList(List<GameCategoryTO> subList) {
        this.subList = subList;
    }

    public int getCategoryPos() {
        return categoryPos;
    }

    public void setCategoryPos(int categoryPos) {
        this.categoryPos = categoryPos;
    }

    public boolean isEndTag() {
        return isEndTag;
    }

    public void setEndTag(boolean endTag) {
        isEndTag = endTag;
    }

    public CategoryTO getExtraCategory() {
        return extraCategory;
    }

    public void setExtraCategory(CategoryTO extraCategory) {
        this.extraCategory = extraCategory;
    }

    public CategoryTO getParentCategory() {
        return parentCategory;
    }

    public void setParentCategory(CategoryTO parentCategory) {
        this.parentCategory = parentCategory;
    }

    public List<CategoryTO> getAllCategory() {
        return allCategory;
    }

    public void setAllCategory(List<CategoryTO> allCategory) {
        this.allCategory = allCategory;
    }

    public String getResTypeId() {
        return resTypeId;
    }

    public void setResTypeId(String resTypeId) {
        this.resTypeId = resTypeId;
    }

    public GameCategoryTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here fixes the layout: ints and strings first, then the two flag bytes, the
     * resTypeId string, the child list, two single CategoryTO objects and the CategoryTO list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.cid);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeInt(this.recommendBg);
        dest.writeString(this.desc);
        dest.writeInt(this.categoryPos);
        dest.writeByte(this.isEnd ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEndTag ? (byte) 1 : (byte) 0);
        dest.writeString(this.resTypeId);
        // writeTypedList calls writeToParcel on each child, so a deep tree is written recursively.
        dest.writeTypedList(this.subList);
        // writeParcelable also records the class name, which is why the reading side passes a
        // class loader for CategoryTO.
        dest.writeParcelable(this.extraCategory, flags);
        dest.writeParcelable(this.parentCategory, flags);
        dest.writeTypedList(this.allCategory);
    }

    /**
     * Must read in exactly the order writeToParcel wrote; one mismatched read shifts every later
     * field.
     */
    protected GameCategoryTO(Parcel in) {
        this.type = in.readInt();
        this.cid = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.recommendBg = in.readInt();
        this.desc = in.readString();
        this.categoryPos = in.readInt();
        // Any nonzero byte reads back as true.
        this.isEnd = in.readByte() != 0;
        this.isEndTag = in.readByte() != 0;
        this.resTypeId = in.readString();
        // Uses this class's CREATOR, so each child node runs this same constructor and
        // grandchildren are rebuilt the same way.
        this.subList = in.createTypedArrayList(CREATOR);
        this.extraCategory = in.readParcelable(CategoryTO.class.getClassLoader());
        this.parentCategory = in.readParcelable(CategoryTO.class.getClassLoader());
        // Needs CategoryTO to expose a CREATOR, because a typed list stores no class names.
        this.allCategory = in.createTypedArrayList(CategoryTO.CREATOR);
    }

    public static final Creator<GameCategoryTO> CREATOR = new Creator<GameCategoryTO>() {
        @Override
        public GameCategoryTO createFromParcel(Parcel source) {
            return new GameCategoryTO(source);
        }

        @Override
        public GameCategoryTO[] newArray(int size) {
            return new GameCategoryTO[size];
        }
    };
}
