/*
 * Computes the byte size of a file or of a whole directory tree and formats it with a 1024-based
 * unit suffix. getFileSize picks recursion or a single length, and formatSize turns the total into
 * text.
 */
package com.evledex.util;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件大小工具类
 */
public final class FileSizeUtil {

    /**
     * 获取指定文件大小
     * 
     * @param filePath 文件或文件夹路径
     */
    public static String getFileSize(String filePath) {
        File file = new File(filePath);
        long size = 0;
        // Any exception leaves size at 0, so the result becomes "0B".
        try {
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else {
                size = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatSize(size);
    }

    /**
     * 获取文件大小，文件不存在时创建空文件
     * @throws IOException
     */
    private static long getFileLength(File file) throws IOException {
        long size = 0;
        // A missing path is created as an empty file and counts as 0 bytes, so measuring has that
        // side effect.
        if (file.exists()) {
            size = file.length();
        } else {
            file.createNewFile();
        }
        return size;
    }

    /**
     * 获取指定文件夹内文件的总大小
     * 
     * @throws IOException
     */
    private static long getDirectorySize(File file) throws IOException {
        long size = 0;
        File flist[] = file.listFiles();
        // listFiles returns null when the directory cannot be listed, which counts as 0.
        if (flist == null) {
            return size;
        }
        for (File f : flist) {
            if (f.isDirectory()) {
                size = size + getDirectorySize(f);
            } else {
                size = size + getFileLength(f);
            }
        }
        return size;
    }

    /**
     * 文件大小单位转换
     * 
     * @param size 单位字节
     */
    public static String formatSize(long size) {
        // Each threshold is a power of 1024; e.g. 1536 bytes is 1.5 KB and prints as "1.50KB",
        // while 512 prints as "512.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        if (0 == size) {
            return fileSizeString;
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }
}
