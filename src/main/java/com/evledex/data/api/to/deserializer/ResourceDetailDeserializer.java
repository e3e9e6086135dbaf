/*
 * Gson deserializer that maps detail JSON into ResourceDetailTO with its own Gson instance and
 * then post-processes the result. It calls getInstallNotes, and when a description is present it
 * stores an HTML-stripped copy. The private Gson has no adapters registered, so parsing through it
 * does not call back into this class.
 */
package com.evledex.data.api.to.deserializer;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.evledex.data.api.to.ResourceDetailTO;
import com.evledex.util.HtmlUtils;

import java.lang.reflect.Type;

/**
 * app详情内容的格式化
 */
public final class ResourceDetailDeserializer implements JsonDeserializer {

    private Gson gson;

    public ResourceDetailDeserializer() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // serializeNulls affects only what this Gson writes; parsing is unchanged.
        gsonBuilder.serializeNulls();
        gson = gsonBuilder.create();
    }


    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        ResourceDetailTO detailTO = gson.fromJson(json, ResourceDetailTO.class);
        // If Gson yields null, for example for a JSON null, that null is returned as is.
        if (detailTO != null) {
            // 安装说明格式化
            detailTO.getInstallNotes();

            // 应用简介去掉html标签
            String html = detailTO.getDescription();
            // A null or empty description leaves the stripped description unset.
            if (!TextUtils.isEmpty(html)) {
                detailTO.setStripDescription(HtmlUtils.stripHtml(html));
            }
        }
        return detailTO;
    }
}
