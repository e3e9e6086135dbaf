/*
 * Backs up and restores app data and APK copies. runTarBackup and restoreArchive build shell
 * commands around an "atar" binary in the app's files directory and run them as root through
 * RootInstaller. installAtarTool places that binary, so it has to run before either of them.
 * copyAndDelete writes a file behind a random-length header, and copyStripHeader reads that header
 * and skips it. savePackageInfo records package metadata in a "<package>.cfg" properties file.
 */
package com.evledex.mgmt.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import com.evledex.SygApp;
import com.evledex.libcore.storage.StoragePaths;
import com.evledex.util.RootInstaller;
import com.evledex.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class ApkBackupManager {

    /**
     * Maps a package name to absolute paths under the storage base directory, loaded lazily from
     * the "white_list" asset and shared by all callers under the class lock in getWhiteList.
     */
    private static final Map<String,List<String>> whiteListCache = new HashMap<>();
    
    /**
     * 使用atar将应用数据打包到归档目录,完成后删除tarFilePath
     * 
     * @param packageName 应用包名
     * @param filePath 需要打包的路径
     * @param tarFilePath 需要打包的路径,打包后删除
     */
    public static void runTarBackup(Context context, String packageName,
                                    String filePath, String tarFilePath) {
        File archiveDir = StorageUtil.resolveLegacyFile(StorageUtil.getArchiveDir(context));
        // The app's external data directory, "<root>/Android/data/<packageName>", is the default
        // backup source.
        String backupSourcePath = String.format(StorageUtil.getRootDir(context).getAbsolutePath() + "/Android/data/%s",packageName);
        String property = "";
        //判断上述路径下的文件夹是否超过30M
        File backupSourceFile = new File(backupSourcePath);
        long fileSize = StorageUtil.getSizeOf(backupSourceFile);
        // 30*1024*1024 is 31,457,280 bytes, so a 40 MB data directory takes the whitelist branch
        // and a 10 MB one backs up the whole directory.
        if(fileSize > 30*1024*1024){
            List<String> paths = getWhiteList(context,packageName);
            // With no whitelist entry for a large package, nothing runs at all, so tarFilePath is
            // not removed either.
            if(paths == null || paths.isEmpty()){
                return;
            }
            //超过30M,则只打包白名单里存在的路径
            StringBuffer sb = new StringBuffer();
            // atar receives filePath, then tarFilePath, then the source paths, each single-quoted
            // and separated by spaces.
            sb.append(shellQuote(filePath));
            sb.append(" ");
            sb.append(shellQuote(tarFilePath));
            sb.append(" ");
            for (int i = 0; i < paths.size(); i++) {
                File file  = new File(paths.get(i));
                // Whitelisted paths that do not exist are dropped. If none exist, atar gets only
                // the two leading arguments.
                if (file.exists()) {
                    sb.append(shellQuote(paths.get(i)));
                    sb.append(" ");
                }
            }
            property = sb.toString();
        }else{
            StringBuffer sb = new StringBuffer();
            sb.append(shellQuote(filePath));
            sb.append(" ");
            sb.append(shellQuote(tarFilePath));
            sb.append(" ");
            // A missing data directory likewise leaves only filePath and tarFilePath as arguments.
            if(backupSourceFile.exists()){
                sb.append(shellQuote(backupSourceFile.getAbsolutePath()));
                sb.append(" ");
            }
            property = sb.toString();
        }
        // Runs "atar -b <pkg> <archiveDir>/<pkg>.tar <args>; rm <tarFilePath>;". Because of the
        // ";", tarFilePath is removed whatever atar's exit status is.
        RootInstaller.runWithRoot(context, String.format("%s -b %s %s %s;" +
                        " rm %s;",
                shellQuote(context.getFilesDir().getAbsolutePath() + "/atar"), shellQuote(packageName),
                shellQuote(archiveDir.getPath() + "/" + packageName + ".tar"), property, shellQuote(tarFilePath)));
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * it as literal text. For example, a'b becomes 'a'\''b', and null becomes 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
    /**
     * Keys in the asset are treated as package names, and the lookup returns null for a package
     * that has no entry.
     */
    private static synchronized List<String> getWhiteList(Context context,String packageName){
        // The asset is read again on every call while the cache is empty, for example after a load
        // failure or when every value in the asset was empty.
        if(ApkBackupManager.whiteListCache.isEmpty()){
            //加载白名单配置
            try {
                InputStream ins = SygApp.getInstance().getAssets().open("white_list");
                Properties properties = new Properties();
                properties.load(ins);
                Set<Object> keySet = properties.keySet();
                
                for(Object key:keySet){
                    String className = String.valueOf(key);
                    if(!ApkBackupManager.whiteListCache.containsKey(className)){
                        String str = properties.getProperty(className);
                        // Keys with empty values are skipped, so they behave like absent packages.
                        if(!TextUtils.isEmpty(str)){
                            String[] splitPaths = str.split(",");
                            List<String> list = new ArrayList<String>();
                            for (int i = 0; i < splitPaths.length; i++) {
                                //拼接成完整目录
                                list.add(StoragePaths.getBaseDir(context).getAbsolutePath() 
                                        + File.separator 
                                        + splitPaths[i]);
                            }
                            ApkBackupManager.whiteListCache.put(className, list);
                        }
                    }
                }
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ApkBackupManager.whiteListCache.get(packageName);
    }
    /**
     * 拷贝文件并删除删源文件
     */
    public static long copyAndDelete(String fromPath, String toPath) {
        // Returns 0 when the source is missing, the destination length on success, and -1 on an
        // I/O error.
        File fromfile = new File(fromPath);
        if (!fromfile.exists()) {
            return 0;
        }
        File tofile = new File(toPath);
        InputStream fosfrom = null;
        OutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromfile);
            fosto = new FileOutputStream(tofile);

            // The destination starts with a 4-byte length, then that many random bytes, then the
            // source content. This is the layout copyStripHeader undoes.
            byte[] randomPadding = randomPadding();
            byte[] bt = new byte[1024*8];
            fosto.write(randomPadding);
            int c;
            while ((c = fosfrom.read(bt)) >= 0) {
                fosto.write(bt, 0, c);
            }
            fosto.flush();
            fosfrom.close();
            // The length includes the header: a 1000-byte source with 30 padding bytes gives 4 +
            // 30 + 1000 = 1034.
            return tofile.length();//返回目标文件长度来告知文件复制成功
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
		    try {
    			if (fosfrom != null) {
    				fosfrom.close();
    			}
    			if (fosto != null) {
    				fosto.close();
    			}
			    // The finally block also runs after a successful return, so the source is deleted
			    // on success and on failure. If a close throws, the deletion is skipped.
			    StorageUtil.deleteFileOrDir(new File(fromPath));
	    	} catch (IOException e) {
    		}
        }
        return -1;//默认失败 并且删除源文件
    }

    // 4字节的填充长度头 + 随机填充字节
    private static byte[] randomPadding() {
        // Math.random() * 48 + 16 lies in [16, 64), so the cast yields 16 to 63 padding bytes.
        int paddingLen = (int) (Math.random() * 48 + 16);
        // The length is big-endian: 20 becomes 00 00 00 14, and the whole array is then 24 bytes.
        byte[] paddingLenArr = new byte[] { (byte) ((paddingLen >> 24) & 0xFF),
                (byte) ((paddingLen >> 16) & 0xFF),
                (byte) ((paddingLen >> 8) & 0xFF), (byte) ((paddingLen) & 0xFF) };
        byte[] tempArr = new byte[paddingLen + paddingLenArr.length];
        System.arraycopy(paddingLenArr, 0, tempArr, 0, paddingLenArr.length);
        for (int index = paddingLenArr.length; index < tempArr.length; index++) {
            // Math.random() * 255 truncates to 0..254, so padding bytes never take the value 255.
            tempArr[index] = (byte) (Math.random() * 255);
        }
        return tempArr;
    }

    /**
     * 使用atar恢复tar包,完成后删除tar包与对应的cfg文件
     * 
     * @param packageName 应用的包名
     * @param tarFilePath tar包的路径
     * @return 命令返回0时为true
     */
    public static boolean restoreArchive(Context context, String packageName, String tarFilePath) {
        File folder = new File(tarFilePath);
        // For "/sdcard/bak/app.tar" and package "com.foo", this gives "/sdcard/bak/com.foo.cfg".
        String configFilePath =  folder.getParent().concat("/").concat(packageName).concat(".cfg");
        // The "&&" means the tar and cfg files are removed only when atar exits with 0.
        int res = RootInstaller.runWithRoot(context, String.format("%s -r %s %s && rm %s %s;", 
                shellQuote(context.getFilesDir().getAbsolutePath() + "/atar"), shellQuote(packageName),
                shellQuote(tarFilePath), shellQuote(tarFilePath), shellQuote(configFilePath)));
        return res == 0 ? true : false;//0表示恢复成功
    }

    /**
     * 跳过原包头部的随机填充后拷贝到目标包
     * 
     * @param fromPath 原包
     * @param toPath 目标包
     * @return 成功时返回toPath字符串的长度,否则返回-1
     */
    public static int copyStripHeader(String fromPath, String toPath) {
        File fromfile = new File(fromPath);
        File tofile = new File(toPath);
        InputStream fosfrom = null;
        OutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromfile);
            fosto = new FileOutputStream(tofile);

            byte[] paddingLenArr = new byte[4];
            int paddingLen = 0;
            int paddingRealLen;
            // The first four bytes are decoded big-endian. If fewer than four can be read,
            // paddingLen stays 0 and nothing is skipped.
            if ((paddingRealLen = fosfrom.read(paddingLenArr)) >= paddingLenArr.length) {
                // For example, the header 00 00 00 14 gives 20, so 20 padding bytes are skipped.
                paddingLen = ((paddingLenArr[0] << 24) + ((paddingLenArr[1] & 0xFF) << 16)
                        + ((paddingLenArr[2] & 0xFF) << 8) + (paddingLenArr[3] & 0xFF));
            }
            fosfrom.skip(paddingLen);

            byte[] bt = new byte[1024 * 8];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosto.flush();
            fosto.close();
            fosfrom.close();
            // Only -1 signals failure, because the success value depends on the length of the path
            // string and not on the file.
            return toPath.length();
        } catch (Exception e) {

        } finally {
            try {
                if (fosto != null) {
                    fosto.close();
                }
                if (fosfrom != null) {
                    fosfrom.close();
                }
            } catch (IOException e) {
            }
        }
        return -1;
    }

    /**
     * Stores package name, title, source and data directories, version and signatures as a
     * properties file named "<packageName>.cfg". This is the same name restoreArchive deletes next
     * to a tar. Returns false if the file cannot be opened or written.
     */
    public static boolean savePackageInfo(PackageInfo packageInfo, String storePath, String title) {
        Properties property = new Properties();
        property.put("pkgName", packageInfo.packageName);
        property.put("title",title);
        property.put("sourceDir", packageInfo.applicationInfo.sourceDir);
        property.put("dataDir", packageInfo.applicationInfo.dataDir);
        property.put("versionCode", String.valueOf(packageInfo.versionCode));
        property.put("versionName", packageInfo.versionName);
        List<String> results = new ArrayList<>();
        // packageInfo.signatures must be non-null; signatures are joined with commas in their
        // character-string form.
        for (Signature sig : packageInfo.signatures) {
            results.add(sig.toCharsString());
        }
        property.put("signatures", TextUtils.join(",", results));

        // storePath is prefixed directly, so it needs a trailing separator to name a directory.
        try (FileOutputStream out = new FileOutputStream(storePath + packageInfo.packageName + ".cfg")) {
            property.store(out, "");
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    public static void installAtarTool(Context context) {
        File f = context.getFilesDir();
        if (!f.exists()) {
            f.mkdirs();
        }

        File atarFile = new File(f, "atar");

        // The asset is copied only when no "atar" file exists yet, so an existing copy is kept as
        // it is.
        if (!atarFile.exists()) {
            String abi = Build.CPU_ABI;
            String real_abi = "";
            // Any ABI containing "armeabi" or "arm64" uses the armeabi build, and everything else uses x86.
            // The asset path is atar/<abi>/atar.
            if (abi.toLowerCase(Locale.getDefault()).contains("armeabi")
                    || abi.toLowerCase(Locale.getDefault()).contains("arm64")) {
                real_abi = "armeabi";
            } else {
                real_abi = "x86";
            }

            String assetsPath = "";

            assetsPath = "atar".concat("/").concat(real_abi).concat("/").concat("atar");

            StorageUtil.copyAsset(context, atarFile.getAbsolutePath(), assetsPath);

        }

        // This runs on every call, so the root shell remounts the block device read-write and
        // applies chmod 755 to atar even when the file was already present.
        RootInstaller.runWithRoot(context, String.format(
                "mount -o remount,rw /dev/block/mtdblock3 /system; chmod 755 %s", atarFile.getAbsolutePath()));

    }

}
