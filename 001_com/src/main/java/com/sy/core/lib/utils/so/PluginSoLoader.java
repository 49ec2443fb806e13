/*
 * Loads every native library of a hotfix plugin into the current process.
 * loadPluginNativeLibraries takes a lock and picks the plugin ABI subdirectory that fits the
 * process bitness. When selectNativePathInjectReason gives a reason, it prepends that directory to
 * the class loader's native search path through reflection. It then orders the .so files by their
 * ELF DT_NEEDED entries and loads each one with System.load. Names of loaded libraries are kept in
 * a shared concurrent set, so a repeated call skips them, and reset clears that set under the same
 * lock. The ELF helpers read headers with RandomAccessFile and turn read errors into an empty set
 * or null.
 */
package com.sy.core.lib.utils.so;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.sy.core.lib.SdkPluginPath;
import com.sy.core.lib.utils.AndroidInfoUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 热补丁模式下的 SO 动态加载器
 * <p>
 * 兼容性策略说明：
 * 1. 按 ABI 目录名匹配当前进程，未命中时按 ELF 位数回退匹配 ABI 目录。
 * 2. 为代码注入 native 搜索路径，降低系统原生 loadLibrary 的命中风险（受限环境可能不生效）。
 * 3. 对存在 x86 ABI 目录（如 x86/x86_64）强制触发 native 路径注入，降低兼容性风险。
 * 4. 云设备启用 native 路径注入，降低兼容性风险。
 * 5. Android 7~10（API24-29）默认触发 native 路径注入，规避部分机型类隔离差异导致的加载失败。
 * 6. Android 11+ 的真机 ARM 环境跳过 native 路径注入，优先保持稳定性。
 */
public class PluginSoLoader {
    private static final String TAG = "sy-sdk-hotfix-so";

    /** 已加载的 SO 缓存 */
    private static final Set<String> loadedLibs = ConcurrentHashMap.newKeySet();

    /** 加载锁 */
    private static final Object LOAD_LOCK = new Object();
    /**
     * Inclusive API bounds 24 and 29. A level inside them triggers path injection by itself, a
     * level above 29 is logged with the Android 11+ skip reason, and a level below 24 is logged as
     * below-android-7.
     */
    private static final int ANDROID_7_SDK = 24;
    private static final int ANDROID_10_SDK = 29;
    private static final String SKIP_REASON_HIGH_VERSION_REAL_DEVICE = "android-11-plus-arm-real-device";
    /**
     * Reason strings only go into log lines; selectNativePathInjectReason returns one of them, or
     * null when injection is skipped.
     */
    static final String REASON_X86_ABI = "x86-abi";
    static final String REASON_CLOUD_DEVICE = "cloud-device";
    static final String REASON_X86_SUPPORTED_ABI = "x86-supported-abi";
    static final String REASON_X86_CPU_ABI = "x86-cpu-abi";
    static final String REASON_ANDROID_7_10 = "android-7-10-classloader-compat";

    /** 系统库（不需要加载） */
    private static final Set<String> SYSTEM_LIBS = new HashSet<>(Arrays.asList(
            "libc.so", "libm.so", "libdl.so", "liblog.so",
            "libz.so", "libstdc++.so", "libc++.so",
            "libandroid.so", "libjnigraphics.so",
            "libEGL.so", "libGLESv1_CM.so", "libGLESv2.so", "libGLESv3.so",
            "libvulkan.so", "libmediandk.so", "libcamera2ndk.so",
            "libOpenSLES.so", "libOpenMAXAL.so"
    ));

    /**
     * 加载状态枚举
     */
    private enum LoadResult {
        SUCCESS,    // 加载成功
        SKIPPED,    // 已加载/系统库，跳过
        FAILED      // 加载失败
    }

    /**
     * 加载插件所有 SO 库
     * 注意：使用 synchronized 确保同一时刻只有一个线程执行加载，其他线程等待
     *
     * @param context 上下文，用于解析目录与注入 native 搜索路径
     */
    public static boolean loadPluginNativeLibraries(Context context) {
        // A null context fails fast, before the lock is taken.
        if (context == null) {
            Log.w(TAG, "PluginSoLoader: context为null");
            return false;
        }
        // The whole scan, injection and load run under LOAD_LOCK, which reset also holds. A
        // concurrent caller therefore waits, then finds the names already in loadedLibs and counts
        // them as skipped.
        synchronized (LOAD_LOCK) {
            return loadPluginNativeLibrariesInternal(context);
        }
    }

    /**
     * Returns true only when no library failed, and an ABI directory without .so files also counts
     * as success. A missing plugin directory, no usable ABI directory, or an exception outside the
     * per-file loop returns false. Steps run in a fixed order: locate the directory, inject the
     * search path, sort, then load.
     */
    private static boolean loadPluginNativeLibrariesInternal(Context context) {
        try {
            File pluginSoDir = SdkPluginPath.getApkPluginNativeLibs(context);
            if (!pluginSoDir.exists() || !pluginSoDir.isDirectory()) {
                Log.d(TAG, "PluginSoLoader: 插件SO目录不存在，跳过加载: " + pluginSoDir.getAbsolutePath());
                return false;
            }

            File matchedAbiDir = findMatchingAbiDir(context, pluginSoDir);
            if (matchedAbiDir == null) {
                Log.w(TAG, "PluginSoLoader: 未找到匹配的ABI目录");
                return false;
            }
            Log.i(TAG, "PluginSoLoader: 使用ABI目录 = " + matchedAbiDir.getName());

            // Only regular files ending in .so are taken; subdirectories and other files in the
            // ABI directory are ignored.
            File[] soFiles = matchedAbiDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile() && file.getName().endsWith(".so");
                }
            });

            // listFiles gives null on an I/O error; both that and an empty list end here as
            // success and skip path injection.
            if (soFiles == null || soFiles.length == 0) {
                Log.i(TAG, "PluginSoLoader: ABI目录中没有SO文件");
                return true;
            }

            Log.d(TAG, "PluginSoLoader: 找到 " + soFiles.length + " 个SO文件");

            // Injection runs before the first System.load, so the directory is already on the
            // class loader's search path while libraries load. Any failure inside it is only
            // logged and loading goes on.
            injectNativeLibraryPathForCompatibility(context, matchedAbiDir);

            // 拓扑排序，按依赖顺序加载
            List<File> sortedSoFiles = sortByDependency(soFiles);

            // 按顺序加载
            int successCount = 0;
            int skippedCount = 0;
            int failedCount = 0;
            // Files are loaded in dependency order; an exception from one file is counted as a
            // failure and does not stop the remaining files.
            for (File soFile : sortedSoFiles) {
                try {
                    LoadResult result = loadSingleSo(soFile);
                    switch (result) {
                        case SUCCESS:
                            successCount++;
                            break;
                        case SKIPPED:
                            skippedCount++;
                            break;
                        case FAILED:
                            failedCount++;
                            break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "PluginSoLoader: 加载SO异常 - " + soFile.getName(), e);
                    failedCount++;
                }
            }

            Log.i(TAG, String.format("PluginSoLoader: 加载完成 - 成功:%d, 跳过:%d, 失败:%d",
                    successCount, skippedCount, failedCount));

            // Skipped libraries do not affect the result. For example, 3 loaded, 2 skipped and 0
            // failed gives true, while a single failure gives false even if every other file
            // loaded.
            return failedCount == 0;

        } catch (Exception e) {
            Log.e(TAG, "PluginSoLoader: 加载插件SO库异常", e);
            return false;
        }
    }

    /**
     * 查找当前进程可用的ABI目录。
     *
     * 注意：不再单纯依赖 ABI 目录名（armeabi/arm64-v8a 等）判断 32/64 位，
     * 而是按目录中 .so 的 ELF 头位数匹配当前进程位数，兼容 mips/* 等自定义目录命名。
     */
    private static File findMatchingAbiDir(Context context, File pluginSoDir) {
        // Two passes. The first walks the process's own ABI names in priority order and takes the
        // first directory that holds at least one .so file. The second, used only if none fits,
        // takes any directory holding a .so whose ELF class matches the process bitness. For a
        // 64-bit process with ABI list [arm64-v8a] and a plugin holding only armeabi-v7a, the
        // first pass misses and the second finds no 64-bit ELF, so the available names are logged
        // and null is returned.
        boolean currentProcess64Bit = isCurrentProcess64Bit(context);
        String[] supportedAbis = getSupportedAbisForCurrentProcess(currentProcess64Bit);
        for (String abi : supportedAbis) {
            File abiDir = new File(pluginSoDir, abi);
            if (!abiDir.exists() || !abiDir.isDirectory()) {
                continue;
            }
            File[] soFiles = abiDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile() && file.getName().endsWith(".so");
                }
            });
            // An existing but empty directory does not end the search; the next ABI in the list is
            // tried.
            if (soFiles != null && soFiles.length > 0) {
                return abiDir;
            }
        }

        File fallback = findCompatibleAbiDirByElf(pluginSoDir, currentProcess64Bit);
        if (fallback != null) {
            Log.w(TAG, "PluginSoLoader: ABI目录名未命中，按ELF位数回退目录 = " + fallback.getName());
            return fallback;
        }

        logAvailableAbiDirs(pluginSoDir);
        return null;
    }

    /**
     * From API 21 the bitness-specific list is used, so a 32-bit process on a 64-bit device is
     * offered only 32-bit ABI names. An empty list falls back to SUPPORTED_ABIS, which holds the
     * ABIs of both bitnesses.
     */
    private static String[] getSupportedAbisForCurrentProcess(boolean currentProcess64Bit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] processAbis = currentProcess64Bit
                    ? Build.SUPPORTED_64_BIT_ABIS
                    : Build.SUPPORTED_32_BIT_ABIS;
            if (processAbis != null && processAbis.length > 0) {
                Log.d(TAG, "PluginSoLoader: 当前进程位数=" + (currentProcess64Bit ? "64" : "32")
                        + "bit, ABI优先级=" + Arrays.toString(processAbis));
                return processAbis;
            }
            Log.w(TAG, "PluginSoLoader: 进程ABI列表为空，降级使用SUPPORTED_ABIS");
            return Build.SUPPORTED_ABIS;
        }

        // API 21 以下无 SUPPORTED_32_BIT_ABIS/SUPPORTED_64_BIT_ABIS，按旧字段拼装
        List<String> abis = new ArrayList<>();
        // Before API 21 the list is CPU_ABI followed by CPU_ABI2, and the latter is dropped when
        // it is null or the literal unknown.
        abis.add(Build.CPU_ABI);
        if (Build.CPU_ABI2 != null && !"unknown".equals(Build.CPU_ABI2)) {
            abis.add(Build.CPU_ABI2);
        }
        return abis.toArray(new String[0]);
    }

    /**
     * Walks the plugin subdirectories in listFiles order, which is not sorted. It returns the
     * first one containing any .so whose ELF class equals the wanted bitness, and passes over
     * files whose class cannot be read.
     */
    private static File findCompatibleAbiDirByElf(File pluginSoDir, boolean wantedIs64Bit) {
        File[] abiDirs = pluginSoDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (abiDirs == null || abiDirs.length == 0) {
            return null;
        }
        for (File abiDir : abiDirs) {
            File[] soFiles = abiDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile() && file.getName().endsWith(".so");
                }
            });
            if (soFiles == null || soFiles.length == 0) {
                continue;
            }
            for (File soFile : soFiles) {
                Boolean fileIs64Bit = detectSoElfBitness(soFile);
                if (fileIs64Bit != null && fileIs64Bit.booleanValue() == wantedIs64Bit) {
                    return abiDir;
                }
            }
        }
        return null;
    }

    /**
     * 读取ELF头部识别 32/64 位。
     */
    private static Boolean detectSoElfBitness(File soFile) {
        // Returns TRUE for a 64-bit ELF and FALSE for a 32-bit one. It returns null when the file
        // is shorter than 16 bytes, lacks the ELF magic, has another class byte or cannot be read.
        // The finally block closes the file in each case.
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(soFile, "r");
            byte[] e_ident = new byte[16];
            // A read that returns fewer than 16 bytes is treated as unknown rather than retried.
            if (raf.read(e_ident) < e_ident.length) {
                return null;
            }
            if (e_ident[0] != 0x7f || e_ident[1] != 'E' || e_ident[2] != 'L' || e_ident[3] != 'F') {
                return null;
            }
            // Byte 4 is EI_CLASS: 1 means ELFCLASS32, 2 means ELFCLASS64.
            if (e_ident[4] == 1) {
                return false;
            }
            if (e_ident[4] == 2) {
                return true;
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Diagnostic only: after both matching passes failed, it logs the names of all subdirectories,
     * or that none exist.
     */
    private static void logAvailableAbiDirs(File pluginSoDir) {
        File[] abiDirs = pluginSoDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (abiDirs == null || abiDirs.length == 0) {
            Log.w(TAG, "PluginSoLoader: native库目录下无ABI子目录: " + pluginSoDir.getAbsolutePath());
            return;
        }
        List<String> names = new ArrayList<>();
        for (File dir : abiDirs) {
            names.add(dir.getName());
        }
        Log.w(TAG, "PluginSoLoader: 当前可用ABI目录 = " + names);
    }

    /**
     * 为了最大化兼容旧 loadLibrary 通道，这里将插件 native 目录前置注入到 pathList。
     * 注意：
     * 1. 这是“兼容兜底策略”，并非保证所有机型都完全放行系统 Runtime.loadLibrary。
     * 2. 注入失败仅记录日志，不影响后续 SO 加载流程。
     */
    private static void injectNativeLibraryPathForCompatibility(Context context, File abiDir) {
        // selectNativePathInjectReason decides whether the class loader is touched at all. When it
        // is, the ABI directory is prepended to pathList.nativeLibraryDirectories and a matching
        // element is prepended to nativeLibraryPathElements. Failures after that decision,
        // returned or thrown, are only logged, so the caller goes on to System.load.
        ClassLoader classLoader = context.getClassLoader();

        String compatReason = getNativePathInjectReason(abiDir);
        if (compatReason == null) {
            logNativePathDecision("跳过", abiDir, null, getNativePathSkipReason(abiDir), classLoader);
            return;
        }
        logNativePathDecision("触发", abiDir, compatReason, null, classLoader);
        try {
            // pathList is read by reflection from the loader's class or a superclass; a loader
            // without that field ends injection here.
            Object pathList = getPathList(classLoader);
            if (pathList == null) {
                logNativePathFailure("pathList-null", abiDir, compatReason, classLoader, null);
                return;
            }
            // 先尝试前置目录，命中更稳定且兼容度更高。
            AddDirectoryResult addResult = prependNativeLibraryDirectory(pathList, abiDir);
            // FAILED means the field is absent or of an unknown type; nothing was changed in that
            // case.
            if (addResult == AddDirectoryResult.FAILED) {
                logNativePathFailure("nativeLibraryDirectories", abiDir, compatReason, classLoader, null);
                return;
            }
            if (addResult == AddDirectoryResult.EXISTS) {
                // pathList 已包含当前 ABI 目录（常见于重复初始化），跳过重建 elements，避免引入额外风险。
                logNativePathDecision("已存在", abiDir, compatReason, null, classLoader);
                return;
            }
            // 同步重建 elements，避免 PathClassLoader.findLibrary 使用旧缓存。
            if (!rebuildNativeLibraryPathElements(pathList, abiDir)) {
                logNativePathFailure("nativeLibraryPathElements", abiDir, compatReason, classLoader, null);
                return;
            }
            logNativePathDecision("成功", abiDir, compatReason, null, classLoader);
        } catch (Throwable throwable) {
            logNativePathFailure("unexpected", abiDir, compatReason, classLoader, throwable);
        }
    }

    /**
     * 返回触发 native 路径注入的原因，便于日志定位“为什么没有放行系统原始 API”。
     * 这里仅用于兼容策略触发判定，不承诺在受限环境一定能让系统 Runtime.loadLibrary 成功（受隔离/权限/链接器策略影响）。
     */
    private static String getNativePathInjectReason(File abiDir) {
        // A null directory yields no reason. Otherwise the live SDK level, the directory name, the
        // runtime ABI list and the cloud-device flag go to the selector below, which reads no
        // state of its own.
        if (abiDir == null) {
            return null;
        }
        return selectNativePathInjectReason(
                Build.VERSION.SDK_INT,
                abiDir.getName(),
                getRuntimeSupportedAbis(),
                AndroidInfoUtil.isCloudDevice()
        );
    }

    /**
     * 触发优先级（命中即返回，避免同一条件被多次解释）：
     * 1. abi 目录名本身包含 x86（如 x86/x86_64）
     * 2. 云设备（无论 32/64 位）
     * 3. 当前进程支持 ABI 中包含 x86（SUPPORTED_ABIS / CPU_ABI）
     * 4. Android 7~10（API24-29）默认触发（classloader 兼容兜底）
     * 5. Android 11+ 真机 ARM 不注入（跳过策略生效）
     */
    static String selectNativePathInjectReason(int sdkInt,
                                               String abiDirName,
                                               String[] supportedAbis,
                                               boolean cloudDevice) {
        // 1. ABI 目录名含 x86（如 x86/x86_64）
        if (containsX86(abiDirName)) {
            return REASON_X86_ABI;
        }
        // 2. 云设备（无论 32/64 位）
        if (cloudDevice) {
            return REASON_CLOUD_DEVICE;
        }
        // 3. 当前进程支持 ABI 也可能包含 x86（如模拟器）
        if (supportedAbis != null) {
            // With sdkInt 21 or higher an x86 hit is reported as coming from SUPPORTED_ABIS, and
            // below 21 as coming from CPU_ABI. This matches how getRuntimeSupportedAbis builds the
            // array.
            for (String abi : supportedAbis) {
                if (containsX86(abi)) {
                    return sdkInt >= Build.VERSION_CODES.LOLLIPOP ? REASON_X86_SUPPORTED_ABI : REASON_X86_CPU_ABI;
                }
            }
        }
        // 4. Android 7~10 兼容触发
        if (sdkInt >= ANDROID_7_SDK && sdkInt <= ANDROID_10_SDK) {
            // Checks run in order and the first match returns. For sdkInt 28, arm64-v8a and no
            // cloud device the result is REASON_ANDROID_7_10. For sdkInt 30 with the same inputs
            // every check misses and null is returned, so injection is skipped. For sdkInt 30 with
            // supportedAbis [x86_64, x86] the third check returns REASON_X86_SUPPORTED_ABI.
            return REASON_ANDROID_7_10;
        }
        // 5. 其余情况（如 Android 11+ 真机 ARM）不注入 native path
        return null;
    }

    /**
     * Case-insensitive substring test, so x86, x86_64 and X86 all match, and null never does.
     */
    private static boolean containsX86(String abi) {
        return abi != null && abi.toLowerCase(Locale.US).contains("x86");
    }

    /**
     * Unlike getSupportedAbisForCurrentProcess, this list ignores process bitness. Before API 21
     * CPU_ABI2 is added even when it is null or unknown, and containsX86 tolerates the null.
     */
    private static String[] getRuntimeSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS;
        }
        List<String> abis = new ArrayList<>(2);
        abis.add(Build.CPU_ABI);
        abis.add(Build.CPU_ABI2);
        return abis.toArray(new String[0]);
    }

    /**
     * Called only when no inject reason was found; the label comes from the SDK level alone. Above
     * 29 gives the Android 11+ label and below 24 gives below-android-7.
     */
    private static String getNativePathSkipReason(File abiDir) {
        if (abiDir == null) {
            return "abi-dir-null";
        }
        if (Build.VERSION.SDK_INT > ANDROID_10_SDK) {
            return SKIP_REASON_HIGH_VERSION_REAL_DEVICE;
        }
        if (Build.VERSION.SDK_INT < ANDROID_7_SDK) {
            return "below-android-7";
        }
        return "no-compatible-trigger";
    }

    /**
     * Builds one info line from the stage label plus the SDK level, directory path and loader
     * class. The reason and skip reason are appended only when non-null, so callers pass one of
     * them.
     */
    private static void logNativePathDecision(String stage,
                                              File abiDir,
                                              String injectReason,
                                              String skippedReason,
                                              ClassLoader classLoader) {
        StringBuilder builder = new StringBuilder()
                .append("PluginSoLoader: native path 注入")
                .append(stage)
                .append(", sdk=").append(Build.VERSION.SDK_INT)
                .append(", abiDir=").append(abiDir != null ? abiDir.getAbsolutePath() : "null")
                .append(", classLoader=").append(classLoader != null ? classLoader.getClass().getName() : "null");
        if (injectReason != null) {
            builder.append(", reason=").append(injectReason);
        }
        if (skippedReason != null) {
            builder.append(", skipReason=").append(skippedReason);
        }
        Log.i(TAG, builder.toString());
    }

    /**
     * Logs the same fields as the decision log but always at warning level. The inject reason is
     * printed even when null, and the throwable is attached only when one is passed.
     */
    private static void logNativePathFailure(String stage,
                                             File abiDir,
                                             String injectReason,
                                             ClassLoader classLoader,
                                             Throwable throwable) {
        String message = new StringBuilder()
                .append("PluginSoLoader: native path 注入失败（忽略）")
                .append(", stage=").append(stage)
                .append(", sdk=").append(Build.VERSION.SDK_INT)
                .append(", abiDir=").append(abiDir != null ? abiDir.getAbsolutePath() : "null")
                .append(", classLoader=").append(classLoader != null ? classLoader.getClass().getName() : "null")
                .append(", reason=").append(injectReason)
                .toString();
        if (throwable == null) {
            Log.w(TAG, message);
        } else {
            Log.w(TAG, message + ", error=" + throwable.getMessage(), throwable);
        }
    }

    /**
     * The field is searched on the loader's class and its superclasses; null means no class in
     * that chain declares pathList.
     */
    private static Object getPathList(ClassLoader classLoader) throws IllegalAccessException {
        Field pathListField = findField(classLoader.getClass(), "pathList");
        if (pathListField == null) {
            return null;
        }
        pathListField.setAccessible(true);
        return pathListField.get(classLoader);
    }

    /**
     * Never changes the existing collection in place: a List is replaced by a new ArrayList, and
     * an array by a new array one longer, each with abiDir first. For [/a, /b] the field becomes
     * [abiDir, /a, /b]. A directory already present, compared by absolute path, returns EXISTS and
     * leaves the field untouched.
     */
    private static AddDirectoryResult prependNativeLibraryDirectory(Object pathList, File abiDir) throws IllegalAccessException {
        Field dirsField = findField(pathList.getClass(), "nativeLibraryDirectories");
        if (dirsField == null) {
            return AddDirectoryResult.FAILED;
        }
        dirsField.setAccessible(true);

        Object dirsObj = dirsField.get(pathList);
        if (dirsObj instanceof List) {
            @SuppressWarnings("unchecked")
            List<File> dirs = (List<File>) dirsObj;
            if (containsSameFile(dirs, abiDir)) {
                return AddDirectoryResult.EXISTS;
            }
            ArrayList<File> dirsList = new ArrayList<>();
            dirsList.add(abiDir);
            dirsList.addAll(dirs);
            dirsField.set(pathList, dirsList);
            return AddDirectoryResult.ADDED;
        }

        if (dirsObj instanceof File[]) {
            File[] dirs = (File[]) dirsObj;
            if (containsSameFile(Arrays.asList(dirs), abiDir)) {
                return AddDirectoryResult.EXISTS;
            }
            File[] dirsArray = new File[dirs.length + 1];
            dirsArray[0] = abiDir;
            System.arraycopy(dirs, 0, dirsArray, 1, dirs.length);
            dirsField.set(pathList, dirsArray);
            return AddDirectoryResult.ADDED;
        }

        // Any other type, null included, is logged and reported as FAILED with no change.
        Log.w(TAG, "PluginSoLoader: nativeLibraryDirectories 类型未知: " + dirsObj);
        return AddDirectoryResult.FAILED;
    }

    /**
     * Compares absolute path strings rather than canonical paths, and skips null entries.
     */
    private static boolean containsSameFile(List<File> dirs, File target) {
        String targetPath = target.getAbsolutePath();
        for (File dir : dirs) {
            if (dir != null && targetPath.equals(dir.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one new element for abiDir with the component type of the existing array, then writes
     * back a copy with that element at index 0. For an old array of length 3 the new one has
     * length 4, with the old entries at 1 to 3. A null or non-array field, or no fitting element,
     * returns false with the field unchanged.
     */
    private static boolean rebuildNativeLibraryPathElements(Object pathList, File abiDir) {
        try {
            Field elementsField = findField(pathList.getClass(), "nativeLibraryPathElements");
            if (elementsField == null) {
                return false;
            }
            elementsField.setAccessible(true);
            Object oldElements = elementsField.get(pathList);
            if (oldElements == null || !oldElements.getClass().isArray()) {
                return false;
            }

            int oldLen = Array.getLength(oldElements);
            Class<?> elementClass = oldElements.getClass().getComponentType();
            Object newElement = makeFirstNativeLibraryElement(pathList, Collections.singletonList(abiDir), elementClass);
            if (newElement == null) {
                return false;
            }

            Object newElements = Array.newInstance(elementClass, oldLen + 1);
            Array.set(newElements, 0, newElement);
            for (int i = 0; i < oldLen; i++) {
                Array.set(newElements, i + 1, Array.get(oldElements, i));
            }
            elementsField.set(pathList, newElements);
            return true;
        } catch (Throwable throwable) {
            // 该兜底为兼容优化，不应阻断 native path 注入流程。
            Log.w(TAG, "PluginSoLoader: nativeLibraryPathElements 重建失败（忽略）: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    /**
     * Asks pathList's own makePathElements to build elements for dirs and keeps the first one if
     * it is an instance of elementClass. It tries the three-argument signature first, with a null
     * optimized directory and a fresh exception list, then the one-argument signature. Any
     * exception moves on to the next signature, and null means neither worked.
     */
    private static Object makeFirstNativeLibraryElement(Object pathList, List<File> dirs, Class<?> elementClass) {
        Class<?>[][] signatures = new Class<?>[][]{
                // 签名（dirs, optimizedDirectory, suppressedExceptions）
                {List.class, File.class, List.class},
                // 签名（dirs）
                {List.class}
        };
        // Row i of invokeArgs supplies the arguments for row i of signatures, so both arrays must
        // keep the same order.
        Object[][] invokeArgs = new Object[][]{
                {dirs, null, new ArrayList<Throwable>()},
                {dirs}
        };

        for (int i = 0; i < signatures.length; i++) {
            try {
                Method makePathElements = findMethod(pathList.getClass(), "makePathElements", signatures[i]);
                if (makePathElements == null) {
                    continue;
                }
                makePathElements.setAccessible(true);
                Object result = makePathElements.invoke(pathList, invokeArgs[i]);
                if (result == null || !result.getClass().isArray() || Array.getLength(result) <= 0) {
                    continue;
                }
                Object first = Array.get(result, 0);
                if (first != null && elementClass.isInstance(first)) {
                    return first;
                }
            } catch (Throwable ignored) {
                // 不同系统版本签名不同，继续尝试兜底签名。
            }
        }
        return null;
    }

    private enum AddDirectoryResult {
        ADDED,
        EXISTS,
        FAILED
    }

    /**
     * Searches declared fields from clazz upward through its superclasses, so a private field of a
     * parent is found. It returns null instead of throwing when no class declares the name.
     */
    private static Field findField(Class<?> clazz, String fieldName) {
        Class<?> current = clazz;
        while (current != null) {
            try {
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Same upward search as findField, for a method with exactly these parameter types.
     */
    private static Method findMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes) {
        Class<?> current = clazz;
        while (current != null) {
            try {
                return current.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Tries four sources in order. Process.is64Bit answers on API 23+. Otherwise it tries
     * VMRuntime.is64Bit through reflection, then substrings of the app's nativeLibraryDir, and
     * last whether os.arch contains 64.
     */
    private static boolean isCurrentProcess64Bit(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return android.os.Process.is64Bit();
        }

        // L/L-MR1 优先读取运行时描述，兼容部分 ROM 与模拟器环境。
        try {
            Class<?> vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            Method getRuntime = vmRuntimeClass.getDeclaredMethod("getRuntime");
            Method is64Bit = vmRuntimeClass.getDeclaredMethod("is64Bit");
            Object vmRuntime = getRuntime.invoke(null);
            Object result = is64Bit.invoke(vmRuntime);
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
        } catch (Throwable ignored) {
        }

        try {
            // 尝试从 nativeLibraryDir 路径推断位数
            String libDir = context.getApplicationInfo().nativeLibraryDir;
            if (libDir != null) {
                String lower = libDir.toLowerCase(Locale.US);
                // The 64-bit patterns are tested first, so a path ending in /lib/arm64 gives true.
                // A path ending in /lib/arm has no trailing slash and matches neither test, so
                // os.arch decides.
                if (lower.contains("/arm64") || lower.contains("/x86_64") || lower.contains("/mips64") || lower.contains("/lib64/") || lower.endsWith("/lib64")) {
                    return true;
                }
                if (lower.contains("/armeabi") || lower.contains("/arm/") || lower.contains("/x86/") || lower.contains("/mips/")) {
                    return false;
                }
            }
        } catch (Throwable ignored) {
        }

        // 最终兜底：使用 os.arch 近似判断。
        String archHint = System.getProperty("os.arch");
        // An os.arch value such as aarch64 or x86_64 contains 64 and gives true; a missing
        // property gives false.
        return archHint != null && archHint.contains("64");
    }

    /**
     * 按依赖关系排序（拓扑排序）
     */
    private static List<File> sortByDependency(File[] soFiles) {
        // 构建文件名 -> File 映射
        Map<String, File> fileMap = new HashMap<>();
        // Orders the files so each comes after the plugin files it needs. Dependencies are keyed
        // by bare file name, and names not present in this ABI directory are dropped, so only
        // edges between plugin files remain.
        for (File file : soFiles) {
            fileMap.put(file.getName(), file);
        }

        // 构建依赖图
        Map<String, Set<String>> dependencies = new HashMap<>();
        for (File soFile : soFiles) {
            Set<String> deps = parseSoDependencies(soFile);
            // 只保留存在的依赖
            Set<String> existingDeps = new HashSet<>();
            for (String dep : deps) {
                if (fileMap.containsKey(dep)) {
                    existingDeps.add(dep);
                }
            }
            dependencies.put(soFile.getName(), existingDeps);
        }

        // 拓扑排序
        List<String> sortedNames = topologicalSort(dependencies);

        // 转换为 File 列表
        List<File> result = new ArrayList<>();
        // topologicalSort returns only keys of dependencies, which are exactly the file names, so
        // each file appears once in the result.
        for (String name : sortedNames) {
            File file = fileMap.get(name);
            if (file != null) {
                result.add(file);
            }
        }

        // 打印加载顺序
        Log.d(TAG, "PluginSoLoader: SO加载顺序:");
        for (int i = 0; i < result.size(); i++) {
            File file = result.get(i);
            Set<String> deps = dependencies.get(file.getName());
            String depsStr = deps.isEmpty() ? "无" : deps.toString();
            Log.d(TAG, String.format("  %d. %s (依赖: %s)", i + 1, file.getName(), depsStr));
        }

        return result;
    }

    /**
     * 解析 SO 文件的依赖（NEEDED 段）
     */
    private static Set<String> parseSoDependencies(File soFile) {
        // Returns the non-system DT_NEEDED names of one file. A non-ELF file gives an empty set,
        // and a read error is logged and yields whatever names were collected before it.
        Set<String> dependencies = new HashSet<>();

        try {
            RandomAccessFile raf = new RandomAccessFile(soFile, "r");
            try {
                // 读取 ELF Header
                byte[] e_ident = new byte[16];
                raf.read(e_ident);

                // 检查 ELF magic
                if (e_ident[0] != 0x7f || e_ident[1] != 'E' ||
                        e_ident[2] != 'L' || e_ident[3] != 'F') {
                    return dependencies;
                }

                // 检查位数 (1=32bit, 2=64bit)
                boolean is64Bit = e_ident[4] == 2;

                // 检查字节序 (1=小端, 2=大端)
                boolean littleEndian = e_ident[5] == 1;
                // Byte 5 is EI_DATA, and any value other than 1 is read as big-endian. Likewise
                // any class byte other than 2 is parsed as 32-bit.
                ByteOrder byteOrder = littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;

                if (is64Bit) {
                    parseElf64Dependencies(raf, byteOrder, dependencies);
                } else {
                    parseElf32Dependencies(raf, byteOrder, dependencies);
                }
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "PluginSoLoader: 解析SO依赖失败 - " + soFile.getName() + ": " + e.getMessage());
        }

        return dependencies;
    }

    /**
     * 解析 32 位 ELF 的 NEEDED 段
     */
    private static void parseElf32Dependencies(RandomAccessFile raf, ByteOrder byteOrder,
                                               Set<String> dependencies) throws IOException {
        // Follows the ELF32 layout: e_phoff at offset 28, e_phentsize and e_phnum at 42 and 44.
        // The first PT_DYNAMIC program header then gives the dynamic segment's file offset and
        // size. DT_NEEDED values are offsets into the string table whose address DT_STRTAB gives,
        // so names can only be read once that address is mapped to a file offset.
        raf.seek(28); // 跳到 e_phoff (offset 28)

        long e_phoff = readUInt32(raf, byteOrder);
        raf.seek(42); // 跳到 e_phentsize (offset 42)

        int e_phentsize = readUInt16(raf, byteOrder);
        int e_phnum = readUInt16(raf, byteOrder);

        // 查找 PT_DYNAMIC 段
        long dynamicOffset = 0;
        long dynamicSize = 0;

        // Program header i sits at e_phoff + i * e_phentsize. In the 32-bit header p_offset
        // follows p_type directly, and p_filesz comes after p_vaddr and p_paddr.
        for (int i = 0; i < e_phnum; i++) {
            long phOffset = e_phoff + i * e_phentsize;
            raf.seek(phOffset);

            long p_type = readUInt32(raf, byteOrder);
            if (p_type == 2) { // PT_DYNAMIC
                long p_offset = readUInt32(raf, byteOrder);
                raf.skipBytes(8); // 跳过 p_vaddr, p_paddr
                dynamicSize = readUInt32(raf, byteOrder);
                dynamicOffset = p_offset;
                break;
            }
        }

        // A missing PT_DYNAMIC header leaves the offset at 0 and ends parsing with no
        // dependencies.
        if (dynamicOffset == 0) {
            return;
        }

        // 读取动态段，查找 DT_STRTAB 和 DT_NEEDED
        List<Long> neededOffsets = new ArrayList<>();
        long strtabVaddr = 0;

        // Each Elf32_Dyn entry is 8 bytes, a 4-byte tag and a 4-byte value, and the scan stops at
        // DT_NULL or the end of the segment. Tags may come in any order, so offsets are collected
        // first and resolved only after DT_STRTAB is known.
        for (long offset = dynamicOffset; offset < dynamicOffset + dynamicSize; offset += 8) {
            raf.seek(offset);
            long d_tag = readUInt32(raf, byteOrder);
            long d_val = readUInt32(raf, byteOrder);

            if (d_tag == 0) { // DT_NULL
                break;
            }
            if (d_tag == 1) { // DT_NEEDED
                neededOffsets.add(d_val);
            }
            if (d_tag == 5) { // DT_STRTAB
                strtabVaddr = d_val;
            }
        }

        // 将字符串表的虚拟地址转换为文件偏移量
        long strtabOffset = findFileOffset32(raf, byteOrder, e_phoff, e_phentsize, e_phnum, strtabVaddr);
        // An absent or unmapped DT_STRTAB gives 0, and then no names are read.
        if (strtabOffset <= 0) {
            return;
        }

        // 读取每个依赖的名字
        for (long neededOffset : neededOffsets) {
            // Empty names and names listed in SYSTEM_LIBS are not recorded as dependencies.
            String depName = readString(raf, strtabOffset + neededOffset);
            if (depName != null && !depName.isEmpty() && !SYSTEM_LIBS.contains(depName)) {
                dependencies.add(depName);
            }
        }
    }

    /**
     * 解析 64 位 ELF 的 NEEDED 段
     */
    private static void parseElf64Dependencies(RandomAccessFile raf, ByteOrder byteOrder,
                                               Set<String> dependencies) throws IOException {
        // 跳到 e_phoff (offset 32)
        raf.seek(32);

        // ELF64 layout: e_phoff is 8 bytes at offset 32, and e_phentsize and e_phnum sit at 54 and
        // 56.
        long e_phoff = readUInt64(raf, byteOrder);
        raf.seek(54); // 跳到 e_phentsize (offset 54)

        int e_phentsize = readUInt16(raf, byteOrder);
        int e_phnum = readUInt16(raf, byteOrder);

        // 查找 PT_DYNAMIC 段
        long dynamicOffset = 0;
        long dynamicSize = 0;

        for (int i = 0; i < e_phnum; i++) {
            long phOffset = e_phoff + i * e_phentsize;
            raf.seek(phOffset);

            long p_type = readUInt32(raf, byteOrder);
            if (p_type == 2) { // PT_DYNAMIC
                // In Elf64_Phdr p_flags comes right after p_type and before p_offset, unlike the
                // 32-bit header.
                raf.skipBytes(4); // 跳过 p_flags
                dynamicOffset = readUInt64(raf, byteOrder);
                raf.skipBytes(16); // 跳过 p_vaddr, p_paddr
                dynamicSize = readUInt64(raf, byteOrder);
                break;
            }
        }

        if (dynamicOffset == 0) {
            return;
        }

        // 读取动态段
        List<Long> neededOffsets = new ArrayList<>();
        long strtabVaddr = 0;

        // Elf64_Dyn entries are 16 bytes, an 8-byte tag and an 8-byte value.
        for (long offset = dynamicOffset; offset < dynamicOffset + dynamicSize; offset += 16) {
            raf.seek(offset);
            long d_tag = readUInt64(raf, byteOrder);
            long d_val = readUInt64(raf, byteOrder);

            if (d_tag == 0) {
                break;
            }
            if (d_tag == 1) { // DT_NEEDED
                neededOffsets.add(d_val);
            }
            if (d_tag == 5) { // DT_STRTAB
                strtabVaddr = d_val;
            }
        }

        // 转换虚拟地址到文件偏移量
        long strtabOffset = findFileOffset64(raf, byteOrder, e_phoff, e_phentsize, e_phnum, strtabVaddr);
        if (strtabOffset <= 0) {
            return;
        }

        for (long neededOffset : neededOffsets) {
            String depName = readString(raf, strtabOffset + neededOffset);
            if (depName != null && !depName.isEmpty() && !SYSTEM_LIBS.contains(depName)) {
                dependencies.add(depName);
            }
        }
    }

    /**
     * 将虚拟地址转换为文件偏移量（32位）
     */
    private static long findFileOffset32(RandomAccessFile raf, ByteOrder byteOrder,
                                         long phoff, int phentsize, int phnum,
                                         long vaddr) throws IOException {
        // Maps a virtual address to a file offset through the PT_LOAD segment whose file-backed
        // range [p_vaddr, p_vaddr + p_filesz) contains it. A result of 0 means no segment matched,
        // and callers treat it as absent.
        for (int i = 0; i < phnum; i++) {
            long phOffset = phoff + i * phentsize;
            raf.seek(phOffset);
            long p_type = readUInt32(raf, byteOrder);

            if (p_type == 1) { // PT_LOAD
                long p_offset = readUInt32(raf, byteOrder);
                long p_vaddr = readUInt32(raf, byteOrder);
                raf.skipBytes(4); // 跳过 p_paddr
                long p_filesz = readUInt32(raf, byteOrder);

                // Example: p_offset 0x800, p_vaddr 0x1000, p_filesz 0x3000 and vaddr 0x1200 give
                // file offset 0x800 + 0x200 = 0xA00.
                if (vaddr >= p_vaddr && vaddr < p_vaddr + p_filesz) {
                    return p_offset + (vaddr - p_vaddr);
                }
            }
        }
        return 0;
    }

    /**
     * 将虚拟地址转换为文件偏移量（64位）
     */
    private static long findFileOffset64(RandomAccessFile raf, ByteOrder byteOrder,
                                         long phoff, int phentsize, int phnum,
                                         long vaddr) throws IOException {
        // Same mapping for ELF64, whose PT_LOAD header has p_flags after p_type and 8-byte offset,
        // address and size fields.
        for (int i = 0; i < phnum; i++) {
            long phOffset = phoff + i * phentsize;
            raf.seek(phOffset);
            long p_type = readUInt32(raf, byteOrder);

            if (p_type == 1) { // PT_LOAD
                raf.skipBytes(4); // 跳过 p_flags
                long p_offset = readUInt64(raf, byteOrder);
                long p_vaddr = readUInt64(raf, byteOrder);
                raf.skipBytes(8); // 跳过 p_paddr
                long p_filesz = readUInt64(raf, byteOrder);

                if (vaddr >= p_vaddr && vaddr < p_vaddr + p_filesz) {
                    return p_offset + (vaddr - p_vaddr);
                }
            }
        }
        return 0;
    }

    /**
     * 从指定偏移量读取以 null 结尾的字符串
     */
    private static String readString(RandomAccessFile raf, long offset) throws IOException {
        // Reads single bytes as chars until a zero byte or end of file, where read returns -1.
        // Each byte maps to one char, so only ASCII names come out as written.
        raf.seek(offset);
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = raf.read()) > 0) {
            sb.append((char) c);
            // If no terminator is found, the loop ends after 257 characters.
            if (sb.length() > 256) { // 防止无限循环
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Decodes two bytes in the file's byte order as unsigned; little-endian bytes 0x34 0x12 give
     * 0x1234.
     */
    private static int readUInt16(RandomAccessFile raf, ByteOrder byteOrder) throws IOException {
        byte[] bytes = new byte[2];
        raf.read(bytes);
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(byteOrder);
        return bb.getShort() & 0xFFFF;
    }

    /**
     * The 0xFFFFFFFFL mask keeps values at or above 2^31 positive, so bytes FF FF FF FF give
     * 4294967295, not -1.
     */
    private static long readUInt32(RandomAccessFile raf, ByteOrder byteOrder) throws IOException {
        byte[] bytes = new byte[4];
        raf.read(bytes);
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(byteOrder);
        return bb.getInt() & 0xFFFFFFFFL;
    }

    /**
     * No wider type exists to mask into, so an 8-byte value with the top bit set comes out
     * negative.
     */
    private static long readUInt64(RandomAccessFile raf, ByteOrder byteOrder) throws IOException {
        byte[] bytes = new byte[8];
        raf.read(bytes);
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(byteOrder);
        return bb.getLong();
    }

    /**
     * 拓扑排序 - 返回应该加载的顺序
     * DFS 后序遍历：先递归访问所有依赖（子节点）完成，再添加当前节点
     * 结果：被依赖的库排在前面，依赖它的库排在后面
     */
    private static List<String> topologicalSort(Map<String, Set<String>> dependencies) {
        // Runs a post-order DFS from every node in HashMap key order, so libraries with no
        // dependency relation come out in an unspecified order. For A needing B and B needing C
        // the result is [C, B, A], whichever node is visited first.
        List<String> result = new ArrayList<>();
        Set<String> visited = new HashSet<>();
        Set<String> visiting = new HashSet<>();

        for (String node : dependencies.keySet()) {
            if (!visited.contains(node)) {
                topologicalSortDFS(node, dependencies, visited, visiting, result);
            }
        }

        return result;
    }

    /**
     * visiting holds the nodes on the current recursion path, and visited holds those already
     * emitted. A node is appended only after all its reachable dependencies were appended.
     */
    private static void topologicalSortDFS(String node, Map<String, Set<String>> dependencies,
                                           Set<String> visited, Set<String> visiting,
                                           List<String> result) {
        // Reaching a node still on the path means a cycle, and that edge is dropped with a
        // warning. For A needing B and B needing A, starting from A, B is emitted before A, so one
        // library in the cycle loads before its dependency.
        if (visiting.contains(node)) {
            Log.w(TAG, "PluginSoLoader: 检测到循环依赖 - " + node);
            return;
        }
        if (visited.contains(node)) {
            return;
        }

        visiting.add(node);

        Set<String> deps = dependencies.get(node);
        if (deps != null) {
            for (String dep : deps) {
                if (dependencies.containsKey(dep)) {
                    topologicalSortDFS(dep, dependencies, visited, visiting, result);
                }
            }
        }

        visiting.remove(node);
        visited.add(node);
        result.add(node);
    }

    /**
     * 加载单个 SO 文件
     *
     * @return LoadResult 加载结果
     */
    private static LoadResult loadSingleSo(File soFile) {
        // Skips by file name alone: a name already in loadedLibs or listed in SYSTEM_LIBS returns
        // SKIPPED without loading. Only UnsatisfiedLinkError becomes FAILED; other exceptions
        // reach the caller's loop, which also counts them as failures.
        String soName = soFile.getName();

        // 检查是否已加载
        if (loadedLibs.contains(soName)) {
            Log.d(TAG, "PluginSoLoader: 已加载，跳过 - " + soName);
            return LoadResult.SKIPPED;
        }

        // 检查是否是系统库
        if (SYSTEM_LIBS.contains(soName)) {
            Log.d(TAG, "PluginSoLoader: 系统库，跳过 - " + soName);
            // System names are recorded too, so later calls skip them at the first check.
            loadedLibs.add(soName);
            return LoadResult.SKIPPED;
        }

        try {
            System.load(soFile.getAbsolutePath());
            // The name is recorded only after System.load returns, so a failed file is tried again
            // on the next call.
            loadedLibs.add(soName);
            Log.d(TAG, "PluginSoLoader: ✅ 加载成功 - " + soName);
            return LoadResult.SUCCESS;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "PluginSoLoader: ❌ 加载失败 - " + soName + ": " + e.getMessage());
            return LoadResult.FAILED;
        }
    }


    /**
     * 重置加载状态
     * 清除已加载缓存，允许重新加载 SO 库
     * 注意：System.load() 加载的库无法真正卸载，此操作仅影响本进程下一次冷启动
     */
    public static void reset() {
        // Clearing under LOAD_LOCK keeps a reset from interleaving with a running load. After it,
        // the next loadPluginNativeLibraries call passes every file to System.load again, while
        // libraries already in the process stay loaded.
        synchronized (LOAD_LOCK) {
            loadedLibs.clear();
            Log.i(TAG, "PluginSoLoader: 已重置加载状态（仅影响本进程下一次冷启动）");
        }
    }

    /**
     * 获取已加载的 SO 列表
     */
    public static Set<String> getLoadedLibs() {
        // Returns a new HashSet holding the current names, so callers can iterate or modify it
        // without touching loadedLibs.
        return new HashSet<>(loadedLibs);
    }
}
