/*
 * Download states, each pairing a label with a numeric state. Every label is read from the app's
 * string resources once, when the enum class initializes. The application instance must therefore
 * exist before the enum is first touched, and later locale changes do not update the labels.
 * fromState turns downloader status codes into these constants.
 */
package com.evledex.data.enums;

import com.evledex.R;
import com.evledex.SygApp;

/**
 * 下载的各种状态的定义
 */
public enum DownloadStatus {

    /**
     * These six constants all carry state 0, so getState alone cannot tell them apart. PRE_INSTALL
     * takes its label from the cancel string.
     */
    UNPUBLISH(SygApp.getInstance().getString(R.string.status_unpublish), 0),
    UNKNOWN(SygApp.getInstance().getString(R.string.status_unknow), 0),
    INITING(SygApp.getInstance().getString(R.string.status_initing), 0),
    UNINSTALLED(SygApp.getInstance().getString(R.string.status_uninstalled), 0),
    PRE_INSTALL(SygApp.getInstance().getString(R.string.cancel), 0),
    UNUPGRADABLE(SygApp.getInstance().getString(R.string.status_unupgradeable), 0),
    /**
     * 未下载
     */
    UNDOWNLOADED(SygApp.getInstance().getString(R.string.status_undownloaded), 1),
    /**
     * 下载中
     */
    DOWNLOADING(SygApp.getInstance().getString(R.string.status_downloading), 2),
    /**
     * 下载完成
     */
    DOWNLOADED(SygApp.getInstance().getString(R.string.status_downloaded), 3),
    /**
     * 已完成
     */
    COMPLETED(SygApp.getInstance().getString(R.string.status_completed), 4),
    /**
     * 已安装
     */
    INSTALLED(SygApp.getInstance().getString(R.string.status_installed), 5),
    /**
     * 可升级
     */
    UPGRADABLE(SygApp.getInstance().getString(R.string.status_upgradable), 6),
    /**
     * 已经下载完成升级包
     */
    UPGRADING_DOWNLOADED(SygApp.getInstance().getString(R.string.status_upgradeing_downloaded), 7),
    /**
     * 安装中
     */
    INSTALLING(SygApp.getInstance().getString(R.string.status_installing), 8),
    /**
     * 下载出错
     */
    DOWNLOADERROR(SygApp.getInstance().getString(R.string.status_paused), 9),
    /**
     * 暂停
     */
    PAUSED(SygApp.getInstance().getString(R.string.status_paused), 10),
    /**
     * 等待
     */
    WAITING(SygApp.getInstance().getString(R.string.status_waiting), 11),
    /**
     * 重试
     */
    RETRY(SygApp.getInstance().getString(R.string.status_retry), 12),
    /**
     * 连接中
     */
    CONNECTING(SygApp.getInstance().getString(R.string.status_connecting), 13),
    /**
     * 已删除
     */
    DELETED(SygApp.getInstance().getString(R.string.status_deleted), 14);

    private String label;
    /**
     * The 0 initializer is always overwritten by the constructor.
     */
    private int state = 0;

    DownloadStatus(String label, int state) {
        this.label = label;
        this.state = state;
    }

    public final String getLabel() {
        return label;
    }

    public final int getState() {
        return state;
    }


    /**
     * 将下载器的状态码转换为下载状态：
     * 80 完成，1 连接中，2 下载中，3 已删除，4 暂停，5 等待，6 重试，其余为下载出错
     */
    public static DownloadStatus fromState(int state){
        // Downloader codes differ from getState values: fromState(4) gives PAUSED, whose getState
        // is 10, and fromState(1) gives CONNECTING, whose state is 13. Do not feed getState
        // results back in. The first if has no else, but because each branch returns, the chain
        // behaves the same.
        if(80 == state){
            return COMPLETED;
        }if(1 == state){
            return CONNECTING;
        }if(3 == state){
            return DELETED;
        }else if(4 == state){
            return PAUSED;
        }else if(6 == state){
            return RETRY;
        }else if(2 == state){
            return DOWNLOADING;
        }else if(5 == state){
            return WAITING;
        }else if(7 == state){
            return DOWNLOADERROR;
        }else if(state > 100 && state < 1000){
            return DOWNLOADERROR;
        }
        return DOWNLOADERROR;
    }
}
