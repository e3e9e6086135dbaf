/*
 * Holds one piece of message content that Gson fills from JSON and Android can pass between
 * components as a Parcelable: a title, a text, an icon string and a nested ResourceTO. The JSON
 * keys title, content and picUrl map onto the renamed fields, while resource keeps its own name.
 * The Parcel constructor must read the four values in the same order that writeToParcel writes
 * them.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MessageResTO implements Parcelable {

    @SerializedName("title")
    private String messageTitle;
    @SerializedName("content")
    private String messageText;
    @SerializedName("picUrl")
    private String messageIcon;
    private ResourceTO resource;

    /**
     * Gson needs this reflective Type to deserialize a JSON array into List<MessageResTO>, because
     * a plain List.class would lose the element type.
     */
    public static Type getTypeToken(){
        return new TypeToken<List<MessageResTO>>(){}.getType();
    }

    public MessageResTO(){}

    public MessageResTO(Parcel in) {
        messageTitle = in.readString();
        messageText = in.readString();
        messageIcon = in.readString();
        resource = in.readParcelable(ResourceTO.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageTitle);
        dest.writeString(messageText);
        dest.writeString(messageIcon);
        dest.writeParcelable(resource, flags);
    }

    /**
     * Returns an empty string instead of null so callers can display or concatenate the title
     * directly; getMessageText does the same, but the icon and resource getters pass null through.
     */
    public String getMessageTitle() {
        if(messageTitle == null){
            return "";
        }
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageText() {
        if(messageText == null){
            return "";
        }
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageIcon() {
        return messageIcon;
    }

    public void setMessageIcon(String messageIcon) {
        this.messageIcon = messageIcon;
    }

    public ResourceTO getResource() {
        return resource;
    }

    public void setResource(ResourceTO resource) {
        this.resource = resource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageResTO> CREATOR = new Creator<MessageResTO>() {
        @Override
        public MessageResTO createFromParcel(Parcel in) {
            return new MessageResTO(in);
        }

        @Override
        public MessageResTO[] newArray(int size) {
            return new MessageResTO[size];
        }
    };

    @Override
    public String toString(){
        // serializeNulls keeps unset fields in the output, so a fresh object prints
        // {"title":null,"content":null,"picUrl":null,"resource":null} under the JSON key names.
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        return builder.create().toJson(this);
    }
}
