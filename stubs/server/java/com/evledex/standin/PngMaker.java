package com.evledex.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in server part: draws the images the server hands out (icons, covers, banners, avatars).
 * Each is a PNG of one colour, computed from the image's address, with a lighter square in the
 * middle so it is seen as a picture.
 */
public final class PngMaker {

    private PngMaker() {
    }

    /** A width x height PNG whose colour comes from key (the same key gives the same image). */
    public static byte[] png(String key, int width, int height) {
        byte[] hash = Wire.md5(key);
        int r = 64 + (hash[0] & 127);
        int g = 64 + (hash[1] & 127);
        int b = 64 + (hash[2] & 127);
        byte[] raw = new byte[height * (1 + width * 3)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0;
            boolean midY = y >= height / 3 && y < height * 2 / 3;
            for (int x = 0; x < width; x++) {
                boolean mid = midY && x >= width / 3 && x < width * 2 / 3;
                raw[i++] = (byte) (mid ? Math.min(255, r + 80) : r);
                raw[i++] = (byte) (mid ? Math.min(255, g + 80) : g);
                raw[i++] = (byte) (mid ? Math.min(255, b + 80) : b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            idat.write(buffer, 0, n);
        }
        deflater.end();

        ByteBuffer ihdr = ByteBuffer.allocate(13);
        ihdr.putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        ByteBuffer b = ByteBuffer.allocate(12 + data.length);
        b.putInt(data.length).put(typeBytes).put(data).putInt((int) crc.getValue());
        out.write(b.array(), 0, b.capacity());
    }
}
