/*
 * Turns a space-separated text command into a response object, serializes it and hands the bytes
 * to a ResponseSink. dispatch splits the command into words and picks a response class from the
 * first word (the verb), the second word (a target or flag) and later arguments. When nothing
 * matches or a required argument is empty, it falls back to an error response with code 404. A
 * failure while serializing is replaced by an error response with code 500.
 */
package com.evledex.usbproxy;

import android.content.Context;
import android.text.TextUtils;

import com.evledex.data.enums.StorageType;
import com.evledex.usbproxy.xml.ArchiveBackupCommand;
import com.evledex.usbproxy.xml.ArchiveResponse;
import com.evledex.usbproxy.xml.AppDetailCommand;
import com.evledex.usbproxy.xml.AppListCommand;
import com.evledex.usbproxy.xml.AudioListCommand;
import com.evledex.usbproxy.xml.BaseResponse;
import com.evledex.usbproxy.xml.BatteryInfoCommand;
import com.evledex.usbproxy.xml.DeviceInfoCommand;
import com.evledex.usbproxy.xml.ErrorCommand;
import com.evledex.usbproxy.xml.HeartbeatCommand;
import com.evledex.usbproxy.xml.ImageListCommand;
import com.evledex.usbproxy.xml.MediaAddCommand;
import com.evledex.usbproxy.xml.MediaDeleteCommand;
import com.evledex.usbproxy.xml.StorageResponse;
import com.evledex.usbproxy.xml.VideoListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommandDispatcher {

    private Context context;
    private ResponseSink responder;

    public CommandDispatcher(Context context, final ResponseSink responder) {
        this.context = context;
        this.responder = responder;
    }

    /**
     * 根据命令分发处理
     */
    public final void dispatch(String xmlCommand) {
        // The class [' '] matches an apostrophe or a space, so any run of them collapses to one
        // space; e.g. "list  apps -s" becomes "list apps -s" and splits into three words. A
        // leading space leaves an empty first word, which matches no verb.
        Pattern p = Pattern.compile("[' ']+");
        Matcher m = p.matcher(xmlCommand);
        String cmd = m.replaceAll(" ");
        String[] cmdArray = cmd.split(" ");
        String op = getArg(cmdArray, 0);//操作一级命令，通常为动词
        String par = getArg(cmdArray, 1);//参数命令，通常为名称

        // Stays null when no branch matches or a required argument is missing, which leads to the
        // 404 reply below.
        BaseResponse response = null;
        if ("get".equals(op)) {
            if ("device-info".equals(par)) {
                response = new DeviceInfoCommand(this.context);
            } else if ("app-detail".equals(par)) {
                // An empty or absent third word leaves response null.
                String appCondition = getArg(cmdArray, 2);
                if (!TextUtils.isEmpty(appCondition)) {
                    response = new AppDetailCommand(this.context, appCondition);
                }
            } else if ("battery-info".equals(par)) {
                response = new BatteryInfoCommand(this.context);
            }
        } else if ("list".equals(op)) {
            if ("apps".equals(par)) {
                // Filter -a passes a null source list, -s passes only ROM and -i passes PHONE plus
                // SDCARD; any other filter gives 404.
                String filter = getArg(cmdArray, 2);
                if ("-a".equals(filter)) {//所有
                    response = new AppListCommand(this.context, null);
                } else if ("-s".equals(filter)) {//系统应用
                    List<StorageType> sources = new ArrayList<StorageType>();
                    sources.add(StorageType.ROM);
                    response = new AppListCommand(this.context, sources);
                } else if ("-i".equals(filter)) {//内部应用
                    List<StorageType> sources = new ArrayList<StorageType>();
                    sources.add(StorageType.PHONE);
                    sources.add(StorageType.SDCARD);
                    response = new AppListCommand(this.context, sources);
                }
            } else if ("storages".equals(par)) {
                response = new StorageResponse(this.context);
            }
        } else if ("archive".equals(op)) {
            // Word 2 is the package name for both -b and -r; -r also needs the archive file in
            // word 3, and ArchiveResponse receives the file first and the package second.
            String packageName = getArg(cmdArray, 2);
            if ("-b".equals(par)) {
                if (!TextUtils.isEmpty(packageName)) {
                    response = new ArchiveBackupCommand(this.context, packageName);
                }
            } else if ("-r".equals(par)) {
                String archiveFile = getArg(cmdArray, 3);
                if (!TextUtils.isEmpty(archiveFile) && !TextUtils.isEmpty(packageName)) {
                    response = new ArchiveResponse(this.context, archiveFile, packageName);
                }
            }
        } else if ("media".equals(op)) {
            // Word 2 selects the media kind; for delete and add it maps -i, -v and -a to the type
            // codes 1, 2 and 3.
            String mediaFlag = getArg(cmdArray, 2);
            if ("list".equals(par)) {
                if ("-i".equals(mediaFlag)) {//获取所有图片
                    response = new ImageListCommand(this.context);
                } else if ("-v".equals(mediaFlag)) {//获取所有视频
                    response = new VideoListResponse(this.context);
                } else if ("-a".equals(mediaFlag)) {//获取所有音乐
                    response = new AudioListCommand(this.context);
                }
            } else if ("delete".equals(par)) {//删除多媒体
                //命令  media delete -i|-v|-a
                String ids = getArg(cmdArray, 3);
                // ids and path are passed as read, so they are null when word 3 is absent.
                if ("-i".equals(mediaFlag)) {//图片
                    response = new MediaDeleteCommand(this.context, ids, 1);
                } else if ("-v".equals(mediaFlag)) {//视频
                    response = new MediaDeleteCommand(this.context, ids, 2);
                } else if ("-a".equals(mediaFlag)) {//音乐
                    response = new MediaDeleteCommand(this.context, ids, 3);
                }
            } else if ("add".equals(par)) {
                //命令  media add -i|-v|-a
                String path = getArg(cmdArray, 3);
                if ("-i".equals(mediaFlag)) {//图片
                    response = new MediaAddCommand(this.context, path, 1);
                } else if ("-v".equals(mediaFlag)) {//视频
                    response = new MediaAddCommand(this.context, path, 2);
                } else if ("-a".equals(mediaFlag)) {//音乐
                    response = new MediaAddCommand(this.context, path, 3);
                }
            } else if ("set".equals(par)) {

            }
        } else if ("heartbeat".equals(op)) {
            // Any further words after heartbeat are ignored.
            response = new HeartbeatCommand(this.context);
        }

        // 404 covers unknown verbs, unknown targets and missing required arguments.
        if (response == null) {
            response = new ErrorCommand(this.context, "404");
        }
        byte[] rcode = null;
        // If serializing the chosen response throws, a 500 error is serialized instead; an
        // exception thrown by that error response propagates out of dispatch without anything
        // being sent.
        try {
            rcode = response.toBytes();
        } catch (Exception e) {
            e.printStackTrace();
            BaseResponse r = new ErrorCommand(this.context, "500");
            rcode = r.toBytes();
        }
        // One payload per dispatch; framing is left to the sink.
        this.responder.send(rcode);

    }

    /**
     * Returns null instead of throwing for a missing word, so equals checks fail and
     * TextUtils.isEmpty treats it as empty.
     */
    private static String getArg(String[] values, int index) {
        String ret = null;
        if (values != null && index >= 0 && index < values.length) {
            ret = values[index];
        }
        return ret;
    }

}
