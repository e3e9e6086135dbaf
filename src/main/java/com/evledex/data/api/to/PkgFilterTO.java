/*
 * Rule that marks a system package name as a game or not, parsed with Gson as a list and passed
 * between components as a Parcelable. The fields carry no SerializedName, so Gson matches JSON
 * keys to the names packageName and isGame as written.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 安装包过滤规则实体
 */
public class PkgFilterTO implements Parcelable {
    /**
     * 系统包名
     */
    String packageName;
    /**
     * 是否是游戏：0不是，1是
     */
    int isGame;

    public PkgFilterTO() {
    }

    public PkgFilterTO(Parcel in) {
        this.packageName = in.readString();
        this.isGame = in.readInt();
    }

    public static final Parcelable.Creator<PkgFilterTO> CREATOR = new Parcelable.Creator<PkgFilterTO>() {
        @Override
        public PkgFilterTO createFromParcel(Parcel source) {
            return new PkgFilterTO(source);
        }

        @Override
        public PkgFilterTO[] newArray(int size) {
            return new PkgFilterTO[size];
        }
    };

    /**
     * 识别类型
     */
    public static Type getTypeToken() {
        // The anonymous TypeToken subclass keeps List<PkgFilterTO> past erasure, for parsing a
        // JSON array of rules.
        return new TypeToken<List<PkgFilterTO>>() {
        }.getType();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor: name first, then the 0/1 flag.
        dest.writeString(packageName);
        dest.writeInt(isGame);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getIsGame() {
        return isGame;
    }

    public void setIsGame(int isGame) {
        this.isGame = isGame;
    }

}
