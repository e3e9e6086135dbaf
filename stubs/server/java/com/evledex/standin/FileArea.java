package com.evledex.standin;

import java.util.Arrays;
import java.util.Locale;

/**
 * Stand-in server area "files": whatever the app loads that is not an API call.
 * <ul>
 * <li>Images: a PNG drawn by PngMaker for any path ending in .png/.jpg/.jpeg/.gif/.webp, any
 * img.* host and the user-head URLs (userhead/...). Paths with "cover" are 360x640, with "banner"
 * 720x300, the rest 120x120.</li>
 * <li>APKs on dl.gamecenter.example (Catalogue.downloadUrl): client/PACKAGE-VERSIONCODE.apk for the
 * app's latest version (section "client") and game/PACKAGE-VERSIONCODE.apk for the catalogue's
 * packages, built by ApkMaker. "Range: bytes=N-" gets a 206 with the rest.</li>
 * </ul>
 */
public final class FileArea implements Area {

    private static final String[] IMAGE_SUFFIXES = {".png", ".jpg", ".jpeg", ".gif", ".webp"};

    @Override
    public void install(final ServerState state, Routes routes) {
        routes.fallback(new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return image(call);
            }
        });
        routes.fallback(new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return apk(state, call);
            }
        });
    }

    static Reply image(Call call) {
        String path = call.path().toLowerCase(Locale.US);
        boolean image = call.host().startsWith("img.") || path.startsWith("userhead/");
        for (String suffix : IMAGE_SUFFIXES) {
            image |= path.endsWith(suffix);
        }
        if (!image) {
            return null;
        }
        int width = 120;
        int height = 120;
        if (path.contains("cover")) {
            width = 360;
            height = 640;
        } else if (path.contains("banner")) {
            width = 720;
            height = 300;
        }
        String key = call.host() + "/" + call.path() + "?" + call.params();
        return Reply.bytes("image/png", PngMaker.png(key, width, height));
    }

    static Reply apk(ServerState state, Call call) {
        String path = call.path();
        if (!Catalogue.DOWNLOAD_HOST.equals(call.host()) || !path.endsWith(".apk")) {
            return null;
        }
        int slash = path.indexOf('/');
        String file = path.substring(slash + 1, path.length() - ".apk".length());
        int dash = file.lastIndexOf('-');
        if (slash < 0 || dash < 0) {
            return null;
        }
        String kind = path.substring(0, slash);
        String packageName = file.substring(0, dash);
        int versionCode;
        try {
            versionCode = Integer.parseInt(file.substring(dash + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        String[] found = "client".equals(kind) ? state.area(SystemArea.class).clientPackage(packageName, versionCode)
                : "game".equals(kind) ? state.catalogue.findPackage(packageName, versionCode) : null;
        if (found == null) {
            return null;
        }
        byte[] bytes = ApkMaker.apk(packageName, versionCode, found[1], found[0]);
        String type = "application/vnd.android.package-archive";
        String etag = "\"" + Wire.hex(Wire.md5(bytes)) + "\"";
        String range = call.header("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int start;
            try {
                start = Integer.parseInt(range.substring(6, range.length() - 1).trim());
            } catch (NumberFormatException e) {
                start = -1;
            }
            if (start >= 0 && start < bytes.length) {
                return Reply.bytes(206, type, Arrays.copyOfRange(bytes, start, bytes.length))
                        .header("Content-Range", "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length)
                        .header("Accept-Ranges", "bytes").header("ETag", etag);
            }
        }
        return Reply.bytes(type, bytes).header("Accept-Ranges", "bytes").header("ETag", etag);
    }
}
