/*
 * Decides whether the extracted plugin files (dex, res, config) can be reused. If they cannot, it
 * copies the bundled dat archive out of assets, extracts its entries into a staging directory,
 * validates them, and renames them into their live paths. A "live dirty" flag in shared
 * preferences is committed before the staging-to-live renames and cleared only after they all
 * succeed, so an interrupted promote makes hasPluginFile report the files as unusable on the next
 * run. checkLocalPluginInternal is the entry point and routes through preparePluginFile,
 * extractLocalPlugin, checkExtractPlugin and justExtractPlugin. runUnderFileLock serializes work
 * within the process through a monitor and across processes through a lock file. The remaining
 * methods read the config properties and report load results through PluginDownloadManager on the
 * RxJava io scheduler.
 */
package com.sy.core.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.plugin.sy.base.BuildConfig;
import com.plugin.sy.base.PluginConstant;
import com.plugin.sy.base.utils.DeviceUtil;
import com.solmeren.io.reactivex.rxjava3.schedulers.Schedulers;
import com.sy.core.lib.down.PluginDownloadManager;
import com.sy.core.lib.utils.FileUtil;
import com.sy.core.lib.utils.SpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginHelper {
    /**
     * In-process monitor for runUnderFileLock. A FileLock belongs to the whole JVM, so a second
     * thread calling tryLock on the same file would get OverlappingFileLockException; with this
     * monitor, threads of the same process wait in turn instead.
     */
    private static final Object PLUGIN_FILE_LOCK = new Object();
    private static final String FILE_LOCK_NAME = ".lock";
    /**
     * Each failed attempt is followed by a sleep, including the last one. Three attempts at 200 ms
     * therefore wait about 600 ms before the timeout exception is thrown.
     */
    private static final int FILE_LOCK_RETRY_TIMES = 3;
    private static final long FILE_LOCK_RETRY_WAIT_MS = 200L;

    /**
     * Builds a one-line diagnostic of every plugin path. A null context yields a fixed text
     * instead of throwing.
     */
    public static String buildPluginSnapshot(Context context) {
        if (context == null) return "context=null";
        File dir = new File(SdkPluginPath.getApkPluginPath(context));
        File dat = SdkPluginPath.getApkPluginPathFile(context);
        File res = SdkPluginPath.getApkPluginRes(context);
        File config = SdkPluginPath.getApkPluginConfig(context);
        File configLibs = SdkPluginPath.getApkPluginConfigLibs(context);
        List<File> dexList = SdkPluginPath.getApkPluginDexList(context);
        StringBuilder sb = new StringBuilder();
        sb.append("pluginDir=").append(formatFileState(dir));
        sb.append(", dat=").append(formatFileState(dat));
        // Dex entries are labelled sdk1, sdk2, … in list order, so the label is the index plus
        // one.
        for (int i = 0; i < dexList.size(); i++) {
            sb.append(", sdk").append(i + 1).append("=").append(formatFileState(dexList.get(i)));
        }
        sb.append(", res=").append(formatFileState(res));
        sb.append(", config=").append(formatFileState(config));
        sb.append(", libs=").append(formatFileState(configLibs));
        return sb.toString();
    }

    /**
     * Writes the same snapshot to both the LogUtils tag and the platform log, labelled with the
     * caller's stage name.
     */
    public static void logPluginSnapshot(Context context, String stage) {
        String snapshot = buildPluginSnapshot(context);
        LogUtils.dTag("sy-sdk-plugin", "插件文件快照(" + stage + ") -> " + snapshot);
        Log.e("sy-sdk-hotfix", "PluginSnapshot[" + stage + "] " + snapshot);
    }

    /**
     * A missing file reports len=-1, so it can be told apart from an existing empty file with
     * len=0.
     */
    private static String formatFileState(File file) {
        if (file == null) return "null";
        boolean exists = file.exists();
        long len = exists ? file.length() : -1L;
        return "{exists=" + exists + ", isFile=" + file.isFile()
                + ", isDir=" + file.isDirectory() + ", len=" + len
                + ", path=" + file.getAbsolutePath() + "}";
    }

    /**
     * 检查本地插件是否存在
     */
    public static boolean hasPluginFile(Context context) {
        // 软锁：promote 中途失败/进程被杀时 dirty 标记保留 → 视为半态 → 触发重新解压自愈
        String liveDirty = SpUtil.getSpValue(context, PluginConstant.SP_KEY_PLUGIN_LIVE_DIRTY, "");
        // The dirty flag is checked before any file. A promote that was cut short therefore counts
        // as no plugin even when all three files look complete.
        if (PluginConstant.VALUE_PLUGIN_LIVE_DIRTY.equals(liveDirty)) {
            Log.w("sy-sdk-hotfix", "hasPluginFile: live dirty marker set → 视为不可用，强制重新解压");
            return false;
        }
        // Only the first dex is required; any further dex files are optional and not checked here.
        File sdkPluginFile = SdkPluginPath.getApkPluginDexList(context).get(0);
        File apkPluginRes = SdkPluginPath.getApkPluginRes(context);
        File apkPluginConfig = SdkPluginPath.getApkPluginConfig(context);
        // Requiring a length above zero rejects zero-byte leftovers as well as missing files or
        // directories at these paths.
        boolean dexExists = sdkPluginFile.exists() && sdkPluginFile.isFile() && sdkPluginFile.length() > 0;
        boolean resExists = apkPluginRes.exists() && apkPluginRes.isFile() && apkPluginRes.length() > 0;
        boolean configExists = apkPluginConfig.exists() && apkPluginConfig.isFile() && apkPluginConfig.length() > 0;

        return dexExists && configExists && resExists;
    }

    /**
     * 在插件目录级文件锁保护下执行动作
     */
    public static <T> T runUnderFileLock(Context context, Callable<T> task) throws Exception {
        // The monitor is held for the whole call, including the retries and the task itself.
        // Threads of this process run their tasks strictly one after another.
        synchronized (PLUGIN_FILE_LOCK) {
            logPluginSnapshot(context, "runUnderFileLock-begin");
            File dir = new File(SdkPluginPath.getApkPluginPath(context));
            // A mkdirs failure is only logged. If the directory is still absent, opening the lock
            // file below throws, and that counts as a failed attempt.
            if (!dir.exists() && !dir.mkdirs()) {
                Log.w("sy-sdk-hotfix", "runUnderFileLock pluginDir mkdirs failed: " + dir.getAbsolutePath());
            }
            File lockFile = new File(dir, FILE_LOCK_NAME);
            for (int i = 0; i < FILE_LOCK_RETRY_TIMES; i++) {
                RandomAccessFile raf = null;
                FileChannel channel = null;
                FileLock lock = null;
                try {
                    // Mode "rw" creates the lock file if it is missing. tryLock returns null at
                    // once when another process holds the lock, rather than blocking.
                    raf = new RandomAccessFile(lockFile, "rw");
                    channel = raf.getChannel();
                    lock = channel.tryLock();
                } catch (OverlappingFileLockException e) {
                    Log.w("sy-sdk-hotfix", "runUnderFileLock overlapping file lock attempt=" + i);
                } catch (Throwable t) {
                    Log.w("sy-sdk-hotfix", "runUnderFileLock acquire file lock error attempt=" + i + ", err=" + t);
                }

                // The task runs only while the lock is held. Its result or exception goes straight
                // to the caller, and the finally block releases the lock and then closes the
                // channel and the file. Each close is guarded separately so a failure in one does
                // not skip the others.
                if (lock != null) {
                    try {
                        Log.e("sy-sdk-hotfix", "runUnderFileLock file lock acquired attempt=" + i);
                        return task.call();
                    } finally {
                        try { lock.release(); } catch (Throwable ignored) {}
                        try { if (channel != null) channel.close(); } catch (Throwable ignored) {}
                        try { if (raf != null) raf.close(); } catch (Throwable ignored) {}
                    }
                }

                // After a failed attempt the handles are closed before sleeping, so no descriptor
                // stays open across retries.
                try {
                    try { if (channel != null) channel.close(); } catch (Throwable ignored) {}
                    try { if (raf != null) raf.close(); } catch (Throwable ignored) {}
                    Thread.sleep(FILE_LOCK_RETRY_WAIT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.w("sy-sdk-hotfix", "runUnderFileLock lock-wait interrupted");
                    break;
                }
            }

            // Reached only when no attempt got the lock. The task never ran, and the caller
            // receives PluginLockTimeoutException.
            Log.w("sy-sdk-hotfix", "runUnderFileLock file lock timeout after " + FILE_LOCK_RETRY_TIMES + " attempts");
            throw new PluginLockTimeoutException("plugin file lock timeout: another process is holding the lock");
        }
    }

    /**
     * 检测本地dat包，无包走assets目录拿新包
     */
    static boolean checkLocalPluginInternal(Context context) {
        // 入口先清扫 .staging，避免上次残留
        cleanStagingDir(context, "checkLocalPlugin-entry");
        // Path of the dat archive, which is the source for every extraction in this class.
        File datFile = SdkPluginPath.getApkPluginPathFile(context);
        String status = SpUtil.getSpValue(context, PluginConstant.SP_KEY_PLUGIN_CANCEL_STATUS, "");
        Log.e("sy-sdk-hotfix", "checkLocalPluginInternal pluginStatus=" + status);
        logPluginSnapshot(context, "checkLocalPluginInternal-start");
        // 判度本地加载插件与是否存在dat文件、若不存在尝试拿assets目录的做替换
        if (!TextUtils.isEmpty(status) && status.equals(PluginConstant.VALUE_PLUGIN_CANCEL_STATUS)) {
            // Cancel status: the local dat is deleted, and checkExtractPlugin runs with
            // isLoadDefaultPlugin=true. That forces the bundled asset package to be copied and
            // extracted over whatever is live.
            FileUtil.delete(datFile);
            LogUtils.dTag("sy-sdk-plugin", "加载判断本地插件(checkLocalPlugin)--------" + "撤销插件并删除本地文件");
            Log.e("sy-sdk-hotfix", "PluginHelper checkLocalPlugin 撤销补丁");
            logPluginSnapshot(context, "after-cancel-delete");
            return checkExtractPlugin(context, datFile, true);
        } else {
            // A non-empty dat file is extracted directly. If there is none, checkExtractPlugin
            // either reuses the live files or falls back to the asset copy.
            boolean isPrepared = preparePluginFile(context, datFile);
            LogUtils.dTag("sy-sdk-plugin", "加载判断本地插件(checkLocalPlugin->preparePluginFile)--------" + "文件是否存在 =" + isPrepared);
            Log.e("sy-sdk-hotfix", "PluginHelper checkLocalPlugin isPrepared: " + isPrepared);
            return isPrepared ? extractLocalPlugin(context, datFile) : checkExtractPlugin(context, datFile, false);
        }
    }

    /**
     * PreparePluginFile
     *
     * @param context Context
     * @param datFile File
     */
    private static boolean preparePluginFile(Context context, File datFile) {
        Log.e("sy-sdk-hotfix", "preparePluginFile before -> " + formatFileState(datFile));
        boolean isPrepared;
        // A directory at the dat path is removed first, so the length and isFile checks below
        // describe a real file.
        if (datFile.isDirectory()) {
            FileUtil.delete(datFile);
        }
        // length() is 0 both for an empty file and for a missing one. The delete removes an empty
        // leftover and does nothing when the file is absent.
        if (datFile.length() == 0) {
            datFile.delete();
        }
        if (!datFile.exists() || !datFile.isFile()) {
            isPrepared = false;
        } else {
            isPrepared = true;
        }
        Log.e("sy-sdk-hotfix", "preparePluginFile after prepared=" + isPrepared + ", state=" + formatFileState(datFile));
        return isPrepared;
    }

    /**
     * 解压本地的dat文件
     */
    private static boolean extractLocalPlugin(Context context, File datFile) {
        Log.e("sy-sdk-hotfix", "extractLocalPlugin start, datState=" + formatFileState(datFile));
        // Passing false marks a successful extraction as a new, non-default plugin in the network
        // load status.
        boolean extractSuccess = justExtractPlugin(context, datFile, false);
        Log.e("sy-sdk-hotfix", "PluginHelper extractLocalPlugin extractSuccess: " + extractSuccess);
        logPluginSnapshot(context, "extractLocalPlugin-end");
        // If extraction fails, checkExtractPlugin decides next. It may reuse intact live files or
        // re-extract the bundled asset package. The boxed Boolean result is unboxed here.
        return extractSuccess || checkExtractPlugin(context, datFile, false);
    }

    /**
     * 检查SDK版本是否发生变化
     *
     * @param context 上下文
     * @return true表示SDK版本已变化，需要重新解压插件
     */
    private static boolean isSdkVersionChanged(Context context) {
        // An empty default means no version has been recorded yet, so it compares as a change.
        String lastSdkVersion = SpUtil.getSpValue(context, PluginConstant.SP_KEY_LAST_SDK_VERSION, "");
        // Any stored value other than this exact version counts as a change, including the empty
        // default on first run or after clearPluginCacheForSelfHeal. For example, a stored
        // "5.6.48" or "" returns true, and "5.6.49" returns false.
        boolean isChanged = !BuildConfig.SDK_VERSION.equals(lastSdkVersion);
        Log.w("sy-sdk-hotfix", "SDK: " + lastSdkVersion + " -> 5.6.49");
        return isChanged;
    }

    /**
     * 清除本地插件缓存
     *
     * @param context 上下文
     */
    public static void clearPluginCacheForSelfHeal(Context context) {
        // Deletes live and staging files, then clears the stored SDK version with a commit. The
        // next checkExtractPlugin therefore sees a version change and re-extracts; finally the
        // status keys are reset. Neither the dat file nor the dirty flag is touched here.
        Log.e("sy-sdk-hotfix", "clearPluginCacheForSelfHeal start");
        clearOldPluginFiles(context);
        // 清 lastSdkVersion（强制下次进 checkExtractPlugin 走 sdkVersionChanged 重新解压）
        SpUtil.setSpValueCommit(context, PluginConstant.SP_KEY_LAST_SDK_VERSION, "");
        // 清本地状态 SP
        resetPluginStatus(context);
        Log.e("sy-sdk-hotfix", "clearPluginCacheForSelfHeal done");
    }

    /**
     * 清理旧版本插件文件（文件级）
     */
    private static void clearOldPluginFiles(Context context) {
        // Each deletion runs only if its target exists. An exception stops the remaining deletions
        // but is caught and only logged, so callers never see it.
        try {
            LogUtils.dTag("sy-sdk-plugin", "开始清理旧插件文件");

            // 清理旧dex文件
            List<File> oldDexList = SdkPluginPath.getApkPluginDexList(context);
            // Every dex path in the list is cleared, optional ones included.
            for (File dexFile : oldDexList) {
                if (dexFile.exists()) {
                    boolean deleted = FileUtil.delete(dexFile);
                    LogUtils.dTag("sy-sdk-plugin", "清理dex文件: " + dexFile.getName() + ", 结果: " + deleted);
                }
            }

            // 清理旧res文件
            File oldResFile = SdkPluginPath.getApkPluginRes(context);
            if (oldResFile.exists()) {
                boolean deleted = FileUtil.delete(oldResFile);
                LogUtils.dTag("sy-sdk-plugin", "清理res文件, 结果: " + deleted);
            }

            // 清理旧config文件
            File oldConfigFile = SdkPluginPath.getApkPluginConfig(context);
            if (oldConfigFile.exists()) {
                boolean deleted = FileUtil.delete(oldConfigFile);
                LogUtils.dTag("sy-sdk-plugin", "清理config文件, 结果: " + deleted);
            }

            // 清理旧libs目录
            File oldLibsDir = SdkPluginPath.getApkPluginConfigLibs(context);
            if (oldLibsDir.exists()) {
                boolean deleted = FileUtil.delete(oldLibsDir);
                LogUtils.dTag("sy-sdk-plugin", "清理libs文件, 结果: " + deleted);
            }

            // staging 目录也一并清理（如有遗留）
            cleanStagingDir(context, "clearOldPluginFiles");

            LogUtils.dTag("sy-sdk-plugin", "清理旧插件文件完成");
            Log.e("sy-sdk-hotfix", "清理旧插件文件完成");

        } catch (Exception e) {
            LogUtils.dTag("sy-sdk-plugin", "清理旧插件文件失败: " + e.getMessage());
            Log.e("sy-sdk-hotfix", "清理旧插件文件失败", e);
        }
    }

    /**
     * 重置插件状态和标志
     */
    private static void resetPluginStatus(Context context) {
        // Clears five status keys to empty, including the cancel status. A cancel request is
        // therefore consumed once the default package has been handled.
        try {
            // 清除各种状态SP值
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_NETWORK_LOAD_STATUS, "");
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_LOAD_ID, "");
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_RECORD_ID, "");
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_CANCEL_STATUS, "");
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_CANCEL_LOAD_STATUS, "");

            Log.e("sy-sdk-hotfix", "重置插件状态完成");
        } catch (Exception e) {
            Log.e("sy-sdk-hotfix", "重置插件状态失败", e);
        }
    }

    /**
     * CheckLocalSDK
     */
    private static boolean checkExtractPlugin(Context context, File datFile, boolean isLoadDefaultPlugin) {
        try {
            // SDK版本变化检测
            boolean sdkVersionChanged = isSdkVersionChanged(context);
            // A forced re-extract happens when the SDK version changed or when the default package
            // was explicitly requested after a cancel.
            boolean needForceReExtract = sdkVersionChanged || isLoadDefaultPlugin;
            Log.e("sy-sdk-hotfix", "checkExtractPlugin sdkVersionChanged=" + sdkVersionChanged +
                    ", loadDefaultPlugin=" + isLoadDefaultPlugin +
                    ", shouldReExtract=" + needForceReExtract);
            logPluginSnapshot(context, "checkExtractPlugin-before");

            // 检测插件文件是否存在&SDK版本没有变化时,返回成功
            // isLoadDefaultPlugin=true 时必须强制重新解压覆盖本地
            if (hasPluginFile(context) && !needForceReExtract) {
                // Reuse requires complete live files with no dirty flag, no version change and no
                // default-package request.
                LogUtils.dTag("sy-sdk-plugin", "加载判断本地plugin(checkExtractPlugin)--------" + "本地已有插件存在且SDK版本未变化");
                Log.e("sy-sdk-hotfix", "PluginHelper checkExtractPlugin hasPluginFile and version not changed");
                logPluginSnapshot(context, "checkExtractPlugin-reuse-local");
                return true;
            }

            // 若SDK版本已变化，需要先清理旧插件文件、重置状态
            if (sdkVersionChanged) {
                // The dirty flag is committed before the old files are deleted. If the process
                // dies during the clean or the extraction, hasPluginFile rejects the leftovers on
                // the next start.
                LogUtils.dTag("sy-sdk-plugin", "检测到SDK版本变化，需要重新解压插件");
                Log.e("sy-sdk-hotfix", "SDK version changed, need to re-extract plugin");
                // provision 中途 kill 守护：先打 dirty=1（commit 同步刷盘），
                // 即使下面任意步骤被 SIGKILL，下次进程仍会走自愈分支。
                SpUtil.setSpValueCommit(context, PluginConstant.SP_KEY_PLUGIN_LIVE_DIRTY, PluginConstant.VALUE_PLUGIN_LIVE_DIRTY);
                clearOldPluginFiles(context);
                resetPluginStatus(context);
            }

            // 复制默认dat到外部路径
            if (copyApkByAssets(context, true)) {
                // The asset copy has overwritten the dat file. When the version did not change,
                // the status keys have not been reset yet, so they are reset here; on a version
                // change the reset above already did this.
                if (!sdkVersionChanged) {
                    resetPluginStatus(context);
                }
                // Trace for a cancel with an unchanged version: the reset clears CANCEL_STATUS,
                // then CANCEL_LOAD_STATUS is set to the cancel value. The next entry therefore
                // takes the normal path with the default package recorded.
                if (isLoadDefaultPlugin) {
                    SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_CANCEL_LOAD_STATUS, PluginConstant.VALUE_PLUGIN_CANCEL_STATUS);
                }
                LogUtils.dTag("sy-sdk-plugin", "加载判断本地plugin(checkExtractPlugin)--------" + "从Assets目录复制默认插件");
                Log.e("sy-sdk-hotfix", "PluginHelper checkExtractPlugin copyApkByAssets");
                logPluginSnapshot(context, "after-copyApkByAssets");
                // 使用默认插件包
                boolean extractSuccess = justExtractPlugin(context, datFile, true);
                // promote 成功才刷新 SP_KEY_LAST_SDK_VERSION：
                // 此时 staging 已挪到 live 且 dirty 已清，整事务到位后再写
                if (extractSuccess && sdkVersionChanged) {
                    // The stored version moves forward only after promote has succeeded. If
                    // extraction fails, the old value stays, and the next run repeats the
                    // version-change path.
                    SpUtil.setSpValueCommit(context, PluginConstant.SP_KEY_LAST_SDK_VERSION, BuildConfig.SDK_VERSION);
                    Log.e("sy-sdk-hotfix", "checkExtractPlugin promote 成功，推进 SP_KEY_LAST_SDK_VERSION → 5.6.49");
                }
                return extractSuccess;
            }
            // The asset copy failed. copyApkByAssets has already reported an IOException to the
            // server.
            return false;
        } catch (Exception e) {
            // Fallback for any exception above: it copies and extracts the asset package again,
            // but writes no stored SDK version. On a version change the next run therefore goes
            // through the clean-and-extract path once more.
            Log.e("sy-sdk-hotfix", "checkExtractPlugin exception", e);
            // 异常情况下，尝试降级处理
            try {
                if (copyApkByAssets(context, true)) {
                    LogUtils.dTag("sy-sdk-plugin", "异常降级处理，从Assets重新解压插件");
                    return justExtractPlugin(context, datFile, true);
                }
            } catch (Exception fallbackException) {
                Log.e("sy-sdk-hotfix", "降级处理也失败", fallbackException);
            }
            return false;
        }
    }

    /**
     * 直接解压，提供外部调用
     */
    private static Boolean justExtractPlugin(Context context, File pluginFile, boolean isReadFromDefaultAssets) {
        // Runs extract to staging, validate staging, mark dirty, promote, clear dirty, delete dat,
        // then record the status. Any failure before promote cleans staging and leaves the live
        // files as they were.
        LogUtils.dTag("sy-sdk-plugin", "解压文件(justExtractPlugin)-------" + "是否来自默认Assert目录读取=" + isReadFromDefaultAssets);
        Log.e("sy-sdk-hotfix", "justExtractPlugin start, fromAssets=" + isReadFromDefaultAssets +
                ", datState=" + formatFileState(pluginFile));
        logPluginSnapshot(context, "justExtractPlugin-start");

        // 插件DAT文件校验（文件有效、非空）
        if (pluginFile == null || !pluginFile.exists() || !pluginFile.isFile() || pluginFile.length() <= 0) {
            // A missing, directory or empty archive fails before staging is touched.
            Log.e("sy-sdk-hotfix", "插件DAT文件无效，无法解压: " + pluginFile);
            return false;
        }

        // 准备 staging 目录（先清再建，避免上次残留）
        File stagingDir = SdkPluginPath.getApkPluginStagingDir(context);
        // mkdirs returns false if the directory already exists. The isDirectory check accepts that
        // case and fails only when no directory is there.
        cleanStagingDir(context, "justExtractPlugin-prepare");
        boolean mkOk = stagingDir.mkdirs();
        if (!mkOk && !stagingDir.isDirectory()) {
            Log.e("sy-sdk-hotfix", "创建 .staging 目录失败: " + stagingDir.getAbsolutePath());
            return false;
        }

        // 解压所有 dex 到 staging
        List<File> stagingDexList = SdkPluginPath.getApkPluginStagingDexList(context);
        // Entry names are 1-based ("dex1", "dex2", …) to match the staging list order. Only dex1
        // is required. A later dex missing from the archive is simply not written, and promote
        // then deletes the live dex at that index.
        for (int i = 1; i <= stagingDexList.size(); i++) {
            File stagingDex = stagingDexList.get(i - 1);
            boolean extracted = releaseSDKItem(stagingDex, pluginFile, "dex" + i);
            Log.e("sy-sdk-hotfix", "justExtractPlugin staging dex" + i + " extracted=" + extracted + ", state=" + formatFileState(stagingDex));
            if (i == 1 && !extracted) {
                Log.e("sy-sdk-hotfix", "解压必需dex1失败（staging）");
                logPluginSnapshot(context, "justExtractPlugin-stagingDex1-failed");
                cleanStagingDir(context, "stagingDex1-failed");
                return false;
            }
        }

        // 解压 res 到 staging
        File stagingRes = SdkPluginPath.getApkPluginStagingRes(context);
        // The res entry is required; without it the staging directory is discarded.
        if (!releaseSDKItem(stagingRes, pluginFile, "res")) {
            Log.e("sy-sdk-hotfix", "解压必需res失败（staging）");
            logPluginSnapshot(context, "justExtractPlugin-stagingRes-failed");
            cleanStagingDir(context, "stagingRes-failed");
            return false;
        }
        Log.e("sy-sdk-hotfix", "justExtractPlugin staging res extracted, state=" + formatFileState(stagingRes));

        // 解压 config.properties 到 staging
        File stagingConfig = SdkPluginPath.getApkPluginStagingConfig(context);
        // The config.properties entry is required too; it supplies the version fields read below.
        if (!releaseSDKItem(stagingConfig, pluginFile, "config.properties")) {
            Log.e("sy-sdk-hotfix", "解压必需config.properties失败（staging）");
            logPluginSnapshot(context, "justExtractPlugin-stagingCfg-failed");
            cleanStagingDir(context, "stagingCfg-failed");
            return false;
        }
        Log.e("sy-sdk-hotfix", "justExtractPlugin staging config extracted, state=" + formatFileState(stagingConfig));

        // assets 已内嵌到 res 文件，无需单独提取
        LogUtils.dTag("sy-sdk-plugin", "解压文件(justExtractPlugin)-------" + "assets已内嵌到res文件，无需单独解压");

        // staging 关键文件完整性校验（dex1 / res / config 都得落地且有效）
        if (!hasStagingPluginFile(context)) {
            // A second check over the staging copies, which also rejects entries that extracted to
            // zero bytes.
            Log.e("sy-sdk-hotfix", "staging 关键文件未完整落地，解压失败");
            logPluginSnapshot(context, "justExtractPlugin-stagingHasFile-failed");
            cleanStagingDir(context, "stagingHasFile-failed");
            return false;
        }

        // 解析 staging 的 config.properties（提取版本信息）
        if (!checkPluginConfig(context, stagingConfig)) {
            // checkPluginConfig on the staging config already writes plugin_info and
            // plugin_version to DeviceUtil and to preferences, before promote runs.
            Log.e("sy-sdk-hotfix", "staging 插件配置校验失败");
            logPluginSnapshot(context, "justExtractPlugin-stagingConfig-failed");
            cleanStagingDir(context, "stagingConfig-failed");
            return false;
        }

        // 置半态软锁：从 promote 第一个 atomicMove 开始到整套 promote 完成
        // 期间若进程被杀/中断，下次进来 hasPluginFile 看到 dirty 视为半态 → 重新解压自愈
        SpUtil.setSpValueCommit(context, PluginConstant.SP_KEY_PLUGIN_LIVE_DIRTY, PluginConstant.VALUE_PLUGIN_LIVE_DIRTY);

        // promote staging → live（顺序：dex1 → dex2[可选] → res → config → libs）
        if (!promoteStagingToLive(context)) {
            // promote may have moved some files already.
            Log.e("sy-sdk-hotfix", "promote staging -> live 失败");
            logPluginSnapshot(context, "justExtractPlugin-promote-failed");
            // 失败兜底：清理 live + staging，避免 promote 只移动部分文件导致半态残留
            // dirty 标记保持 "1"，下次进来一开始就走自愈
            clearOldPluginFiles(context);
            // All live files are deleted and the dirty flag stays set. The next hasPluginFile
            // returns false, and the package is extracted again.
            cleanStagingDir(context, "promote-failed");
            logPluginSnapshot(context, "justExtractPlugin-promote-failed-after-clean");
            return false;
        }

        // promote 全套完成 → 清 dirty 软锁
        cleanStagingDir(context, "promote-success");
        // The dirty flag is cleared only after every rename has succeeded and staging is gone.
        // Clearing it earlier would let a half-promoted set pass hasPluginFile.
        SpUtil.setSpValueCommit(context, PluginConstant.SP_KEY_PLUGIN_LIVE_DIRTY, "");
        logPluginSnapshot(context, "justExtractPlugin-after-promote");

        // 删除加载成功的DAT 压缩包
        if (!pluginFile.delete()) {
            // A dat file left behind is extracted again on the next checkLocalPluginInternal,
            // since preparePluginFile still finds it.
            Log.w("sy-sdk-hotfix", "插件DAT删除失败，保留原文件: " + pluginFile.getAbsolutePath());
        }
        LogUtils.dTag("sy-sdk-plugin", "解压文件(justExtractPlugin->pluginFile)-------" + "删除pluginFile压缩文件结束");
        Log.e("sy-sdk-hotfix", "PluginHelper justExtractPlugin delete end");
        logPluginSnapshot(context, "justExtractPlugin-success");
        // Only the new-plugin status later makes checkNetWorkVersionLoadStatus report a success to
        // the server; the default-plugin status never does.
        if (!isReadFromDefaultAssets) {
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_NETWORK_LOAD_STATUS, PluginConstant.VALUE_UNZIP_NEW_PLUGIN_SUCCESS_STATUS);
        } else {
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_NETWORK_LOAD_STATUS, PluginConstant.VALUE_UNZIP_DEFAULT_PLUGIN_SUCCESS_STATUS);
        }

        LogUtils.dTag("sy-sdk-plugin", "解压dex、res、config文件(justExtractPlugin)-------" + "解压成功------结束解决");
        return true;
    }

    /**
     * 整包存在判定本地sdk插件文件是否有效（dex1 + res + config）——查 staging 目录
     * 用于 justExtractPlugin 解压完成后、promote 之前的校验。dex2 可选不校验
     */
    private static boolean hasStagingPluginFile(Context context) {
        // Same checks as hasPluginFile, but on the staging paths and without the dirty flag.
        File sdkPluginFile = SdkPluginPath.getApkPluginStagingDexList(context).get(0);
        File apkPluginRes = SdkPluginPath.getApkPluginStagingRes(context);
        File apkPluginConfig = SdkPluginPath.getApkPluginStagingConfig(context);
        boolean dexExists = sdkPluginFile.exists() && sdkPluginFile.isFile() && sdkPluginFile.length() > 0;
        boolean resExists = apkPluginRes.exists() && apkPluginRes.isFile() && apkPluginRes.length() > 0;
        boolean configExists = apkPluginConfig.exists() && apkPluginConfig.isFile() && apkPluginConfig.length() > 0;
        return dexExists && resExists && configExists;
    }

    /**
     * 删除 .staging 目录（含子目录）。promote 成功 / 解压失败 / checkLocalPlugin 入口都会调用，保持幂等
     */
    private static void cleanStagingDir(Context context, String tag) {
        // Does nothing when staging is absent, so repeated calls are harmless. A failed delete is
        // only logged, and callers carry on.
        File stagingDir = SdkPluginPath.getApkPluginStagingDir(context);
        if (stagingDir.exists()) {
            boolean deleted = FileUtil.delete(stagingDir);
            Log.w("sy-sdk-hotfix", "cleanStagingDir(" + tag + ") path=" + stagingDir.getAbsolutePath() + ", deleted=" + deleted);
        }
    }

    /**
     * promote staging 内容到 live 目录。顺序：dex1 → dex2(可选) → res → config → libs。
     * 同目录 renameTo；任一步失败立即返回 false，caller 触发 clearOldPluginFiles 自愈。
     */
    private static boolean promoteStagingToLive(Context context) {
        // Staging and live dex lists are paired by index.
        List<File> stagingDexList = SdkPluginPath.getApkPluginStagingDexList(context);
        List<File> liveDexList = SdkPluginPath.getApkPluginDexList(context);
        // staging 中不存在的 dex 则清理 live 残留（本次包没有的旧 dex 删掉）
        for (int i = 0; i < stagingDexList.size(); i++) {
            File stagingDex = stagingDexList.get(i);
            File liveDex = liveDexList.get(i);
            // Example: the previous package had dex1 and dex2, and the new one has only dex1.
            // Staging dex2 is missing, so the live dex2 is deleted instead of being left beside
            // the new dex1.
            if (stagingDex.exists()) {
                if (!atomicMove(stagingDex, liveDex, "dex" + (i + 1))) return false;
            } else if (liveDex.exists()) {
                if (!FileUtil.delete(liveDex)) {
                    Log.w("sy-sdk-hotfix", "promote: 删除已废弃的 live dex 失败: " + liveDex.getAbsolutePath());
                    return false;
                }
            }
        }
        // res and config are required here. If a staging source is missing, renameTo fails and
        // promote stops.
        if (!atomicMove(SdkPluginPath.getApkPluginStagingRes(context), SdkPluginPath.getApkPluginRes(context), "res")) return false;
        if (!atomicMove(SdkPluginPath.getApkPluginStagingConfig(context), SdkPluginPath.getApkPluginConfig(context), "config")) return false;
        // libs 目录：staging 有就替换；staging 没有但 live 有就清
        File stagingLibs = SdkPluginPath.getApkPluginStagingLibs(context);
        File liveLibs = SdkPluginPath.getApkPluginConfigLibs(context);
        // The libs directory is swapped as a whole: the old live directory is deleted first, then
        // staging is renamed over it. If staging has no libs, any live libs are removed.
        if (stagingLibs.exists()) {
            if (liveLibs.exists() && !FileUtil.delete(liveLibs)) {
                Log.w("sy-sdk-hotfix", "promote: 删除 live libs 失败: " + liveLibs.getAbsolutePath());
                return false;
            }
            if (!stagingLibs.renameTo(liveLibs)) {
                Log.w("sy-sdk-hotfix", "promote: rename libs dir 失败: " + stagingLibs.getAbsolutePath() + " -> " + liveLibs.getAbsolutePath());
                return false;
            }
        } else if (liveLibs.exists()) {
            if (!FileUtil.delete(liveLibs)) {
                Log.w("sy-sdk-hotfix", "promote: 删除已废弃的 live libs 失败: " + liveLibs.getAbsolutePath());
                return false;
            }
        }
        Log.e("sy-sdk-hotfix", "promoteStagingToLive success");
        return true;
    }

    /**
     * 单文件 rename。target 先删再 rename。
     * 任一步失败返回 false。label 仅用于日志定位（dex1 / res / config 等）。
     */
    private static boolean atomicMove(File src, File dst, String label) {
        // Between this delete and the rename, the destination does not exist. The dirty flag set
        // by the caller makes that gap visible to hasPluginFile.
        if (dst.exists()) {
            if (!FileUtil.delete(dst)) {
                Log.w("sy-sdk-hotfix", "promote " + label + ": 删除目标失败: " + dst.getAbsolutePath());
                return false;
            }
        }
        // renameTo reports failure by returning false, not by throwing, so every call's result is
        // checked.
        if (!src.renameTo(dst)) {
            Log.w("sy-sdk-hotfix", "promote " + label + ": rename 失败: " + src.getAbsolutePath() + " -> " + dst.getAbsolutePath());
            return false;
        }
        return true;
    }

    /**
     * checkPluginConfig (default variant: live config)
     */
    public static boolean checkPluginConfig(Context context) {
        // Reads the live config path.
        return checkPluginConfig(context, SdkPluginPath.getApkPluginConfig(context));
    }

    /**
     * checkPluginConfig (生效参数)
     */
    public static boolean checkPluginConfig(Context context, File cfgFile) {
        Log.e("sy-sdk-hotfix", "checkPluginConfig cfgState=" + formatFileState(cfgFile));
        Properties properties = new Properties();
        try (InputStream input = new FileInputStream(cfgFile)) {
            properties.load(input);
            String pluginInfo = properties.getProperty("plugin_info");
            String pluginVersion = properties.getProperty("plugin_version");
            DeviceUtil.setPluginInfo(pluginInfo, pluginVersion);
            // 保存插件渠道code和version
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_CHANNEL_NAME, pluginInfo);
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_VERSION, pluginVersion);
            Log.d("sy-sdk-hotfix", "plugin_info: " + pluginInfo + " plugin_version: " + pluginVersion);
            Log.e("sy-sdk-hotfix", "checkPluginConfig success pluginInfo=" + pluginInfo + ", pluginVersion=" + pluginVersion);
        } catch (IOException e) {
            Log.e("sy-sdk-hotfix", "Error reading config.properties", e);
            return false;
        }
        return true;
    }

    /**
     * 从 config.properties 读取指定字段。
     * 字段缺失/文件不可读 → 返回 ""。
     */
    public static String readPluginMd5FromConfig(Context context, String key) {
        // Reads the live config only. A missing or unreadable file, or a missing key, gives "" so
        // callers need no null checks.
        File configFile = SdkPluginPath.getApkPluginConfig(context);
        if (!configFile.exists() || !configFile.isFile()) {
            return "";
        }
        Properties properties = new Properties();
        try (InputStream input = new FileInputStream(configFile)) {
            properties.load(input);
            String value = properties.getProperty(key);
            return value == null ? "" : value;
        } catch (IOException e) {
            Log.w("sy-sdk-hotfix", "readPluginMd5FromConfig key=" + key + " error: " + e.getMessage());
            return "";
        }
    }

    /**
     * 解压文件
     *
     * @param targetFile  解压目标目录 以及文件名
     * @param archiveFile 解压缩目标标准压缩包 如： xx.zip
     * @param entryName   压缩包内条目名
     * @return 是否解压成功
     */
    private static boolean releaseSDKItem(File targetFile, File archiveFile, String entryName) {
        // The entry is written to a temp sibling and then renamed. The target never holds a partly
        // written entry, and the nanoTime suffix keeps temp names from colliding.
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. If the parent is still missing, opening the temp
            // stream throws, and the catch below returns false.
            parent.mkdirs();
        }

        File tempFile = parent == null
                ? new File(targetFile.getAbsolutePath() + ".tmp." + System.nanoTime())
                : new File(parent, targetFile.getName() + ".tmp." + System.nanoTime());

        // The archive must be a standard zip. A missing entry is an ordinary false result, not an
        // exception.
        try (ZipFile zip = new ZipFile(archiveFile)) {
            ZipEntry zipEntry = zip.getEntry(entryName);
            if (zipEntry == null) {
                Log.w("sy-sdk-hotfix", "PluginHelper releaseSDKItem missing entry=" + entryName);
                return false;
            }
            Log.e("sy-sdk-hotfix", "releaseSDKItem start entryName=" + entryName +
                    ", zipEntrySize=" + zipEntry.getSize() + ", target=" + targetFile.getAbsolutePath());
            try (InputStream in = zip.getInputStream(zipEntry);
                 FileOutputStream out = new FileOutputStream(tempFile)) {
                // Copies in 8 KB chunks until read returns -1.
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                // sync forces the bytes to storage before the rename. A crash after the rename
                // cannot then expose a target whose data was never written.
                out.getFD().sync();
            }

            // An existing target is deleted first, so the rename does not depend on whether
            // renameTo overwrites. A failed delete aborts, and the temp file is removed in the
            // finally block.
            if (targetFile.exists() && !targetFile.delete()) {
                Log.w("sy-sdk-hotfix", "PluginHelper releaseSDKItem delete target failed, entry=" + entryName);
                return false;
            }
            if (!tempFile.renameTo(targetFile)) {
                Log.w("sy-sdk-hotfix", "PluginHelper releaseSDKItem rename failed, entry=" + entryName);
                return false;
            }
            Log.e("sy-sdk-hotfix", "releaseSDKItem success entryName=" + entryName +
                    ", targetState=" + formatFileState(targetFile));

            // 解压成功
            return true;
        } catch (Throwable e) {
            Log.w("sy-sdk-hotfix", "PluginHelper releaseSDKItem  entryName=" + entryName + ", error=" + e.toString());
        } finally {
            // Runs on every path. After a successful rename the temp file no longer exists, so
            // only failed attempts delete anything here.
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        // 解压失败
        return false;
    }


    /**
     * Assert Path to Cache path
     */
    public static boolean copyApkByAssets(Context context, boolean isForceCopy) {
        // Without the force flag, an existing dat file counts as success whatever its content.
        // Every caller here passes true, so the asset copy always overwrites.
        File file = SdkPluginPath.getApkPluginPathFile(context);
        if (file.exists() && !isForceCopy) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            Log.e("sy-sdk-hotfix", "copyApkByAssets start rewrite=" + isForceCopy + ", targetBefore=" + formatFileState(file));
            // The asset named by Plugin_APK_NAME is copied onto the dat path; the returned flag
            // from FileUtil.copyFile is the result.
            boolean copied = FileUtil.copyFile(context.getAssets().open(SdkPluginPath.Plugin_APK_NAME), file, true);
            Log.e("sy-sdk-hotfix", "copyApkByAssets end success=" + copied + ", targetAfter=" + formatFileState(file));
            return copied;
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException, for example a missing asset, is reported to the server with its
            // stack trace. The report also sets the network load status to failed.
            PluginHelper.reportPluginLoadFailed(context, "复制Assets dat文件error:" + Log.getStackTraceString(e), PluginConstant.VALUE_PLUGIN_LOAD_ERROR_REPORT_STATUS);
        }
        return false;
    }

    /**
     * 请求Plugin版本信息
     */
    public static void requestPluginInfo(Context context) {
        // The request runs on the io scheduler, and the response is only logged; nothing is stored
        // here.
        LogUtils.dTag("sy-sdk-plugin", "请求plugin版本信息(requestPluginInfo)--------" + "start");
        PluginDownloadManager.getInstance().requestPluginVersion(context).subscribeOn(Schedulers.io()).subscribe(data -> {
            LogUtils.dTag("sy-sdk-plugin", "请求plugin版本信息(requestPluginInfo)--------" + "requestPluginInfo" + data);
            Log.e("sy-sdk-hotfix", "PluginHelper requestPluginInfo: " + data);
        });

    }

    /**
     * 检查是否更新服务端补丁状态
     */
    public static void checkNetWorkVersionLoadStatus(Context context) {
        LogUtils.dTag("sy-sdk-plugin", "上报plugin加载成功(checkNetWorkVersionLoadStatus)--------" + "start");
        // Both a record id and a status are needed. With either one empty, nothing is reported.
        String recordId = SpUtil.getSpValue(context, PluginConstant.SP_KEY_PLUGIN_RECORD_ID, "");
        String status = SpUtil.getSpValue(context, PluginConstant.SP_KEY_PLUGIN_NETWORK_LOAD_STATUS, "");
        if (TextUtils.isEmpty(recordId) || TextUtils.isEmpty(status)) {
            return;
        }
        // Only a fresh extraction of a new plugin is reported. The status is first changed to
        // load-success, so later calls see a different value and do not report again. The record
        // id is copied into the load id for the report request.
        if (status.equals(PluginConstant.VALUE_UNZIP_NEW_PLUGIN_SUCCESS_STATUS)) {
            LogUtils.dTag("sy-sdk-plugin", "上报plugin加载成功--------" + "checkNetWorkVersionLoadStatus--------VALUE_UNZIP_NEW_PLUGIN_SUCCESS_STATUS");
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_NETWORK_LOAD_STATUS, PluginConstant.VALUE_PLUGIN_LOAD_SUCCESS_STATUS);
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_LOAD_ID, recordId);
            PluginDownloadManager.getInstance().reportPluginLoadStatus(context
            ).subscribeOn(Schedulers.io()).subscribe(data -> {
                LogUtils.dTag("sy-sdk-plugin", "上报plugin加载成功(checkNetWorkVersionLoadStatus)--------" + "reportPluginLoadStatus:" + data + ", id=" + recordId + ", status=" + status);
                Log.e("sy-sdk-hotfix", "PluginHelper reportPluginLoadStatus: " + data + ", id=" + recordId + ", status=" + status);
            });
        }
    }

    /**
     * ReportPluginError
     *
     * @param context   Context
     * @param errorMsg  ErrorMsg
     * @param errorType ErrorType
     */
    public static void reportPluginLoadFailed(Context context, String errorMsg, String errorType) {
        LogUtils.dTag("sy-sdk-plugin", "上报plugin加载失败(reportPluginLoadFailed)--------" + "start");
        // The failure status overwrites any new-plugin status first, so
        // checkNetWorkVersionLoadStatus will not report a success for that extraction afterwards.
        SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_NETWORK_LOAD_STATUS, PluginConstant.VALUE_PLUGIN_LOAD_FAIL_STATUS);
        PluginDownloadManager.getInstance().reportPluginLoadFailed(context, errorMsg, errorType).subscribeOn(Schedulers.io())
                .subscribe(data -> {
                    LogUtils.dTag("sy-sdk-plugin", "上报plugin加载失败(reportPluginLoadFailed)--------" + data + ", errorType=" + errorType + ", errorMsg=" + errorMsg);
                    Log.e("sy-sdk-hotfix", "PluginHelper reportPluginLoadError: " + data + ", errorType=" + errorType + ", errorMsg=" + errorMsg);
                });
    }
}
