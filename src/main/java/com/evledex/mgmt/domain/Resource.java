/*
 * A Parcelable catalogue resource whose identity is the three ids resourceId, resourceTypeId and
 * packageId. toString builds a key from these ids and caches it in value, and both equals and
 * hashCode use that key. As a result, two resources with the same ids are equal whatever their
 * names, URLs or versions. The setters for the three ids drop the cached key, and all other
 * setters leave it in place.
 */
package com.evledex.mgmt.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Resource implements Parcelable {
    private long resourceTypeId;
    private long resourceId;
    private long packageId;
    private long channelId;
    private String packageName;
    private int versionCode;
    private String versionName;
    private String name;
    private String icon;
    private String url;
    private long size;
    private String firstSpell;
    private long createdDate;
    private int netArchiveCount;
    private String extension;
    /**
     * Defaults to true and is parceled as int 1 or 0.
     */
    private boolean isOriginal = true;

    /**
     * Holds the toString key. It is not written to the parcel, so a rebuilt Resource computes it
     * again on first use.
     */
    private String value;
    private String httpsUrl;

    public long getResourceTypeId() {
        return resourceTypeId;
    }

    public void setResourceTypeId(long resourceTypeId) {
        this.resourceTypeId = resourceTypeId;
        // Cleared because the key includes resourceTypeId; the resourceId and packageId setters do
        // the same.
        value = null;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
        value = null;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
        value = null;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        // channelId is not part of the key, so changing it leaves equality and the hash unchanged.
        this.channelId = channelId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFirstSpell() {
        return firstSpell;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public int getNetArchiveCount() {
        return netArchiveCount;
    }

    public void setNetArchiveCount(int netArchiveCount) {
        this.netArchiveCount = netArchiveCount;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public void setOriginal(boolean original) {
        isOriginal = original;
    }

    public String getHttpsUrl() {
        return httpsUrl;
    }

    public void setHttpsUrl(String httpsUrl) {
        this.httpsUrl = httpsUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel exactly, because Parcel reads are positional.
        dest.writeLong(resourceTypeId);
        dest.writeLong(resourceId);
        dest.writeLong(packageId);
        dest.writeLong(channelId);
        dest.writeString(packageName);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeLong(size);
        dest.writeString(firstSpell);
        dest.writeLong(createdDate);
        dest.writeInt(netArchiveCount);
        dest.writeString(extension);
        dest.writeInt(isOriginal?1:0);
        dest.writeString(httpsUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * For example, a Resource with resourceId 42, resourceTypeId 3 and packageId 7 equals the
     * String "42_3_7".
     */
    @Override
    public boolean equals(Object o) {
        // null is never equal. Any object whose toString equals this key counts as equal.
        return o != null && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        // Matches equals, since both use the key. Changing any of the three ids while the object
        // is in a HashMap or HashSet changes its hash, so remove it before the change and reinsert
        // it afterwards.
        return toString().hashCode();
    }

    /**
     * Example: resourceId 42, resourceTypeId 3 and packageId 7 give "42_3_7".
     */
    @Override
    public String toString() {
        // Computed on the first call and then kept. Changing an id clears it, so it is rebuilt.
        if(TextUtils.isEmpty(value))
            value = new StringBuffer().append(resourceId).append("_").append(resourceTypeId).append("_").append(packageId).toString();
        return value;
    }

    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            // Built through the setters, so the key stays unset until the first toString call.
            Resource resource = new Resource();
            resource.setResourceTypeId(in.readLong());
            resource.setResourceId(in.readLong());
            resource.setPackageId(in.readLong());
            resource.setChannelId(in.readLong());
            resource.setPackageName(in.readString());
            resource.setVersionCode(in.readInt());
            resource.setVersionName(in.readString());
            resource.setName(in.readString());
            resource.setIcon(in.readString());
            resource.setUrl(in.readString());
            resource.setSize(in.readLong());
            resource.setFirstSpell(in.readString());
            resource.setCreatedDate(in.readLong());
            resource.setNetArchiveCount(in.readInt());
            resource.setExtension(in.readString());
            // Any int other than 1 reads as false.
            resource.setOriginal(in.readInt()==1?true:false);
            resource.setHttpsUrl(in.readString());
            return resource;
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
