/*
 * Loads extra dex files into the running app's class loader by reaching its pathList and
 * dexElements fields through reflection, building new elements for the files, and writing back a
 * new array with the host elements first and the new ones appended. All work runs under one lock
 * in mergeDexFilesLocked. It validates and hashes the inputs, sorts them into already active and
 * pending files, builds elements through the platform makeDexElements method or element
 * constructors, writes and re-reads the array, probes an optional class, and restores the old
 * array if a later step fails. A DexLoadReport collects diagnostics on the way. The result is an
 * empty string on success or the rendered report on failure, and a weak per-loader map of injected
 * path hashes is the only state kept between calls.
 */
package com.sy.core.lib.ext;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Plugin DEX loader.
 *
 * <p>Appends plugin dex elements after the host's elements in the application
 * ClassLoader's DexPathList, so classes already present in the host keep
 * resolving from the host.</p>
 */
public final class DexMerger {
    private static final String TAG = "sy-sdk-hotfix";
    /**
     * Only rendered into the report as its order field; combineArraysHostFirst is what actually
     * places host elements first.
     */
    private static final String ORDER_HOST_FIRST = "host_first_append";
    /**
     * Stage labels stored in DexLoadReport.stage; fail() records the stage it is given, so a
     * report shows where a run stopped.
     */
    private static final String STAGE_DISCOVERY = "DEX_CLASSLOADER_DISCOVERY";
    private static final String STAGE_FACTORY = "DEX_ELEMENT_FACTORY";
    private static final String STAGE_INJECT = "DEX_ELEMENTS_INJECT";
    private static final String STAGE_VERIFY = "DEX_VERIFY";
    private static final String STAGE_PROBE = "DEX_PROBE";
    private static final String STAGE_COMPLETE = "DEX_COMPLETE";

    /**
     * Serializes every merge. Two unsynchronized calls could both read the same original
     * dexElements array, and the second write would silently drop the first call's elements.
     */
    private static final Object MERGE_LOCK = new Object();
    /**
     * Per class loader, maps canonical dex path to the SHA-256 hex of the content this class
     * injected. Weak keys let a discarded loader's entry be collected. WeakHashMap is not
     * synchronized itself, so it is only touched while MERGE_LOCK is held.
     */
    private static final Map<ClassLoader, Map<String, String>> INJECTED_DEX_HASHES =
            new WeakHashMap<ClassLoader, Map<String, String>>();

    private DexMerger() {
    }

    /**
     * Same as the three-argument overload with no probe class, so both probe steps report
     * "skipped" and never cause a failure.
     */
    public static String mergeDexFiles(Context context, List<File> dexFiles) {
        return mergeDexFiles(context, dexFiles, null);
    }

    /**
     * When probeClassName is non-null and non-empty, it must be loadable through the app loader
     * after the merge, otherwise the new elements are removed again and the call fails.
     */
    public static String mergeDexFiles(Context context, List<File> dexFiles, String probeClassName) {
        synchronized (MERGE_LOCK) {
            return mergeDexFilesLocked(context, dexFiles, probeClassName);
        }
    }

    /**
     * Every early exit goes through fail() or success(), so each path logs a report. Steps before
     * the dexElements write only read state; the write happens once, and only after elements have
     * been built and validated.
     */
    private static String mergeDexFilesLocked(Context context, List<File> dexFiles, String probeClassName) {
        DexLoadReport report = new DexLoadReport(context, probeClassName);
        ClassLoader classLoader = null;
        Field pathListField = null;
        Field dexElementsField = null;
        Object pathList = null;
        Object originalDexElements = null;
        // Set only after the new array is written, so the catch block rolls back only when there
        // is a write to undo.
        boolean injectionMayHaveStarted = false;

        try {
            if (context == null) {
                return fail(report, STAGE_DISCOVERY, "Context is null", null);
            }

            // Missing and null entries are skipped, but a present file that is empty, not a
            // regular file or unreadable throws here and is reported by the catch block under the
            // discovery stage.
            List<DexSource> sources = collectDexSources(dexFiles, report);
            if (sources.isEmpty()) {
                return fail(report, STAGE_DISCOVERY, "No readable dex files to merge", null);
            }
            report.requestedCount = sources.size();
            // The fingerprint depends on file names and content hashes in input order, so the same
            // set of dex files maps to the same optimized directory across runs.
            report.dexFingerprint = combinedFingerprint(sources);
            File optimizedDirectory = prepareOptimizedDirectory(context, report.dexFingerprint);
            report.optimizedDirectory = optimizedDirectory.getAbsolutePath();

            classLoader = context.getClassLoader();
            if (classLoader == null) {
                return fail(report, STAGE_DISCOVERY, "Application ClassLoader is null", null);
            }
            report.classLoaderClass = classLoader.getClass().getName();

            // The per-loader record is created on first use and persists for later calls with the
            // same loader.
            Map<String, String> injectedHashes = INJECTED_DEX_HASHES.get(classLoader);
            if (injectedHashes == null) {
                injectedHashes = new HashMap<String, String>();
                INJECTED_DEX_HASHES.put(classLoader, injectedHashes);
            }

            // findField walks the superclass chain, so the field is found even when it is declared
            // in a base class of the loader's concrete class.
            pathListField = findField(classLoader.getClass(), "pathList");
            if (pathListField == null) {
                return fail(report, STAGE_DISCOVERY,
                        "Cannot find pathList in ClassLoader hierarchy: " + report.classLoaderClass, null);
            }
            makeAccessible(pathListField);
            report.pathListField = describeField(pathListField);
            pathList = pathListField.get(classLoader);
            if (pathList == null) {
                return fail(report, STAGE_DISCOVERY, "ClassLoader pathList is null", null);
            }
            report.pathListClass = pathList.getClass().getName();

            dexElementsField = findField(pathList.getClass(), "dexElements");
            if (dexElementsField == null) {
                return fail(report, STAGE_DISCOVERY,
                        "Cannot find dexElements in pathList hierarchy: " + report.pathListClass, null);
            }
            makeAccessible(dexElementsField);
            report.dexElementsField = describeField(dexElementsField);
            originalDexElements = dexElementsField.get(pathList);
            // A null or non-array value throws IllegalArgumentException, which the catch block
            // reports under the current stage.
            validateArray(originalDexElements, "Existing dexElements");

            // The new elements must use exactly this component type; validateCreatedElements and
            // combineArraysHostFirst both reject any other type.
            Class<?> elementType = originalDexElements.getClass().getComponentType();
            if (elementType == null || elementType.isPrimitive()) {
                return fail(report, STAGE_DISCOVERY,
                        "Invalid dexElements component type: " + elementType, null);
            }
            report.elementType = elementType.getName();
            report.beforeCount = Array.getLength(originalDexElements);

            // Paths are read from the host's elements. A source counts as active if its canonical
            // path is there or if this class recorded injecting it into this loader earlier.
            Set<String> existingPaths = collectElementPaths(originalDexElements);
            List<DexSource> alreadyPresentSources = new ArrayList<DexSource>();
            List<DexSource> pending = new ArrayList<DexSource>();
            for (DexSource source : sources) {
                String injectedHash = injectedHashes.get(source.canonicalPath);
                // Example: with host paths {/a.dex} and a record for /b.dex, sources /a.dex and
                // /b.dex are both active and /c.dex is pending.
                boolean active = existingPaths.contains(source.canonicalPath) || injectedHash != null;
                if (!active) {
                    pending.add(source);
                    continue;
                }
                alreadyPresentSources.add(source);
                // A recorded path whose content hash has changed fails before anything is written,
                // because the older content is already in the loader's element list.
                if (injectedHash != null && !injectedHash.equals(source.sha256)) {
                    report.strategy = "already_present_different_hash";
                    report.alreadyPresent.add(source.file.getName() + ":hash_changed");
                    return fail(report, STAGE_INJECT,
                            "Dex path is already active with different content; process restart is required: "
                                    + source.canonicalPath, null);
                }
                // "owner_unknown" marks a path found among the loader's elements that this class
                // has no record of injecting.
                report.alreadyPresent.add(source.file.getName() + (injectedHash == null ? ":owner_unknown" : ":same_hash"));
            }

            // Probed before any change. If the class already resolves here it will keep resolving
            // from the host after the append, so it is listed as a duplicate.
            ProbeResult probeBefore = probeClass(classLoader, probeClassName);
            report.probeBefore = probeBefore.summary;
            if (probeBefore.found && probeClassName != null && !probeClassName.isEmpty()) {
                report.duplicateClasses.add(probeClassName + "@" + probeBefore.classLoaderClass);
            }

            // Example: two requested files, one injected earlier and one new, stop here instead of
            // adding only the new one next to the older set.
            if (!alreadyPresentSources.isEmpty() && !pending.isEmpty()) {
                report.strategy = "partial_already_present";
                return fail(report, STAGE_INJECT,
                        "Only part of the plugin dex set is already present; refusing mixed-version injection", null);
            }

            // Every requested file is already active, so nothing is written and the counts stay
            // equal; the probe still has to succeed.
            if (pending.isEmpty()) {
                report.strategy = "already_present";
                report.afterCount = report.beforeCount;
                report.stage = STAGE_PROBE;
                ProbeResult probeAfter = probeClass(classLoader, probeClassName);
                report.probeAfter = probeAfter.summary;
                if (probeClassName != null && !probeClassName.isEmpty() && !probeAfter.found) {
                    return fail(report, probeFailureStage(probeAfter),
                            "Dex paths are already present but probe class is unavailable: " + probeClassName,
                            probeAfter.error);
                }
                return success(report);
            }

            report.stage = STAGE_FACTORY;
            // Tries the platform factory with four parameters, then with three, then element
            // constructors; null means all three failed.
            CreationResult creation = createElements(pathList, pending, optimizedDirectory,
                    classLoader, elementType, report);
            if (creation == null || creation.elements == null) {
                return fail(report, STAGE_FACTORY,
                        "All dex element creation strategies failed", report.lastCreationError);
            }
            report.strategy = creation.strategy;
            report.factorySignature = creation.signature;
            report.createdCount = Array.getLength(creation.elements);

            report.stage = STAGE_INJECT;
            // Example: 3 host elements and 2 new ones give a 5-element array with the new elements
            // at indices 3 and 4.
            dexElementsField.set(pathList, combineArraysHostFirst(originalDexElements, creation.elements));
            injectionMayHaveStarted = true;

            report.stage = STAGE_VERIFY;
            // Reads the field back to confirm the write took effect. With beforeCount 3 and
            // createdCount 2 anything other than 5 throws, and the catch block restores the
            // original array.
            Object writtenElements = dexElementsField.get(pathList);
            validateArray(writtenElements, "Injected dexElements");
            report.afterCount = Array.getLength(writtenElements);
            int expectedCount = report.beforeCount + report.createdCount;
            if (report.afterCount != expectedCount) {
                throw new IllegalStateException("dexElements write verification failed, expected="
                        + expectedCount + ", actual=" + report.afterCount);
            }

            report.stage = STAGE_PROBE;
            ProbeResult probeAfter = probeClass(classLoader, probeClassName);
            report.probeAfter = probeAfter.summary;
            // A missing or unlinkable probe class undoes the write before failing;
            // probeFailureStage reports a LinkageError under the verify stage and anything else
            // under the probe stage.
            if (probeClassName != null && !probeClassName.isEmpty() && !probeAfter.found) {
                rollbackDexElements(dexElementsField, pathList, originalDexElements, report);
                return fail(report, probeFailureStage(probeAfter),
                        "Injected dex elements but probe class is unavailable: " + probeClassName,
                        probeAfter.error);
            }

            // The stage goes back to inject for the suppressed-exception merge; if that throws,
            // the catch block still rolls back because injectionMayHaveStarted is set.
            report.stage = STAGE_INJECT;
            mergeSuppressedExceptions(pathList, creation.suppressedExceptions, report);
            // Hashes are recorded only after the write, verification and probe have succeeded, so
            // a failed run leaves no record that would mark its files as active.
            for (DexSource source : pending) {
                injectedHashes.put(source.canonicalPath, source.sha256);
            }
            // The merge still succeeds, but the warning notes that the host's copy of the probe
            // class stays the one that resolves.
            if (probeBefore.found) {
                Log.w(TAG, "DexMerger probe class existed before plugin injection; host-first resolution remains "
                        + "active and same-class replacement is not supported. class=" + probeClassName
                        + ", ownerLoader=" + probeBefore.classLoaderClass);
            }
            return success(report);
        } catch (Exception | LinkageError throwable) {
            if (injectionMayHaveStarted && dexElementsField != null && pathList != null
                    && originalDexElements != null) {
                rollbackDexElements(dexElementsField, pathList, originalDexElements, report);
            }
            // report.stage holds whatever stage the run had reached when the error was thrown.
            return fail(report, report.stage, "Error merging dex files", throwable);
        }
    }

    /**
     * Returns sources in first-seen input order, one per canonical path. A null or empty list
     * yields an empty list, which the caller reports as nothing to merge.
     */
    private static List<DexSource> collectDexSources(List<File> dexFiles, DexLoadReport report) throws Exception {
        if (dexFiles == null || dexFiles.isEmpty()) {
            return Collections.emptyList();
        }

        // LinkedHashMap keeps input order, which decides both the fingerprint and the order of the
        // new elements.
        LinkedHashMap<String, DexSource> byPath = new LinkedHashMap<String, DexSource>();
        for (File dexFile : dexFiles) {
            // dexAttempt names the file being examined, so a report from an exception thrown below
            // shows which file caused it.
            report.dexAttempt = dexFile == null ? "null" : dexFile.getAbsolutePath();
            if (dexFile == null) {
                report.skippedFiles.add("null");
                continue;
            }
            // Computed before the existence check so the error message below can use it;
            // canonicalPath falls back to the absolute path on IOException.
            String canonicalPath = canonicalPath(dexFile);
            if (!dexFile.exists()) {
                report.skippedFiles.add(dexFile.getName() + ":missing");
                continue;
            }
            if (!dexFile.isFile() || dexFile.length() <= 0L || !dexFile.canRead()) {
                throw new IOException("Invalid dex file: " + canonicalPath
                        + ", isFile=" + dexFile.isFile()
                        + ", length=" + dexFile.length()
                        + ", canRead=" + dexFile.canRead());
            }
            // Two entries such as dir/../x.dex and x.dex resolve to the same canonical path; only
            // the first is kept.
            if (byPath.containsKey(canonicalPath)) {
                report.skippedFiles.add(dexFile.getName() + ":duplicate_path");
                continue;
            }
            // The whole file is hashed; this hash later detects changed content at a path injected
            // earlier.
            String sha256 = sha256(dexFile);
            byPath.put(canonicalPath, new DexSource(dexFile, canonicalPath, sha256));
            report.dexFiles.add(dexFile.getName() + "(size=" + dexFile.length()
                    + ",sha256=" + shortHash(sha256) + ")");
        }
        // Cleared once every file has been examined, so a later failure does not name the last
        // file.
        report.dexAttempt = "none";
        return new ArrayList<DexSource>(byPath.values());
    }

    /**
     * Returns the first strategy whose result passes validation. Each failed strategy adds an
     * entry to reflectionFailures, and lastCreationError keeps the most recent cause for the final
     * failure message.
     */
    @SuppressWarnings("unchecked")
    private static CreationResult createElements(Object pathList, List<DexSource> sources,
                                                 File optimizedDirectory, ClassLoader classLoader,
                                                 Class<?> elementType, DexLoadReport report) {
        List<File> files = new ArrayList<File>(sources.size());
        for (DexSource source : sources) {
            files.add(source.file);
        }

        CreationResult result = tryPlatformFactory(pathList, files, optimizedDirectory,
                classLoader, elementType, 4, "platform_makeDexElements_4", report);
        if (result != null) {
            return result;
        }
        // Three-parameter form of the same factory, without the class loader argument.
        result = tryPlatformFactory(pathList, files, optimizedDirectory,
                classLoader, elementType, 3, "platform_makeDexElements_3_legacy", report);
        if (result != null) {
            return result;
        }
        // The manual path throws instead of returning null, so its error is caught here and turned
        // into a null result.
        try {
            return createElementsManually(sources, optimizedDirectory, elementType, report);
        } catch (Exception | LinkageError throwable) {
            report.recordReflectionFailure("manual_element_fallback", throwable);
            report.lastCreationError = throwable;
        }
        return null;
    }

    /**
     * Returns null when no matching method exists or the call or validation fails. On success the
     * result carries the method signature and any IOExceptions the factory collected instead of
     * throwing.
     */
    @SuppressWarnings("unchecked")
    private static CreationResult tryPlatformFactory(Object pathList, List<File> files,
                                                     File optimizedDirectory,
                                                     ClassLoader classLoader, Class<?> elementType,
                                                     int parameterCount, String strategy,
                                                     DexLoadReport report) {
        Method method = findDexFactoryMethod(pathList.getClass(), parameterCount, classLoader);
        if (method == null) {
            report.reflectionFailures.add(strategy + ":NoSuchMethod");
            return null;
        }

        // A fresh list per attempt, so a successful result carries only its own suppressed
        // exceptions; those of a failed attempt go to the report only.
        List<IOException> suppressedExceptions = new ArrayList<IOException>();
        report.dexAttempt = "batch:" + files;
        try {
            makeAccessible(method);
            // Static factories are invoked with a null target, instance factories on the pathList
            // object.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : pathList;
            Object result;
            if (parameterCount == 4) {
                result = method.invoke(target, files, optimizedDirectory, suppressedExceptions, classLoader);
            } else {
                result = method.invoke(target, files, optimizedDirectory, suppressedExceptions);
            }
            // Validation must pass before the result is accepted. A factory that skips an
            // unreadable file and returns fewer elements fails the count check and falls through
            // to the next strategy.
            validateCreatedElements(result, elementType, files);
            report.recordSuppressed(strategy, suppressedExceptions);
            report.dexAttempt = "none";
            return new CreationResult(result, strategy, describeMethod(method), suppressedExceptions);
        } catch (Exception | LinkageError throwable) {
            // Reflection wraps the factory's own exception in InvocationTargetException;
            // unwrapping keeps the real cause in the report.
            Throwable cause = unwrapInvocationTarget(throwable);
            report.recordReflectionFailure(strategy + " " + describeMethod(method), cause);
            report.recordSuppressed(strategy, suppressedExceptions);
            report.lastCreationError = cause;
        }
        return null;
    }

    /**
     * Opens each dex with DexFile.loadDex and wraps it in a new element. Output goes to
     * optimizedDirectory under the source name plus the first 16 hex digits of its hash, for
     * example classes2.dex.<16 hex>.optimized, so changed content gets a new output file.
     */
    private static CreationResult createElementsManually(List<DexSource> sources,
                                                         File optimizedDirectory,
                                                         Class<?> elementType,
                                                         DexLoadReport report) throws Exception {
        Object array = Array.newInstance(elementType, sources.size());
        List<String> signatures = new ArrayList<String>();
        // Tracks every DexFile opened so far, so a later failure can close them. On success they
        // stay open, held by the returned elements.
        List<DexFile> openedDexFiles = new ArrayList<DexFile>();
        try {
            for (int i = 0; i < sources.size(); i++) {
                DexSource source = sources.get(i);
                report.dexAttempt = source.canonicalPath;
                File outputFile = new File(optimizedDirectory,
                        source.file.getName() + "." + shortHash(source.sha256) + ".optimized");
                DexFile dexFile = DexFile.loadDex(source.file.getAbsolutePath(),
                        outputFile.getAbsolutePath(), 0);
                if (dexFile == null) {
                    throw new IOException("DexFile.loadDex returned null for " + source.canonicalPath);
                }
                openedDexFiles.add(dexFile);
                ManualElement element = instantiateManualElement(elementType, source.file,
                        dexFile, Build.VERSION.SDK_INT, report);
                Array.set(array, i, element.element);
                signatures.add(element.signature);
            }
            List<File> files = new ArrayList<File>(sources.size());
            for (DexSource source : sources) {
                files.add(source.file);
            }
            validateCreatedElements(array, elementType, files);
            report.dexAttempt = "none";
            // The strategy label only reflects the SDK branch; the constructor actually used is
            // recorded in the signature list.
            String strategy = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                    ? "manual_android7_element_legacy4"
                    : "manual_android8_plus_element";
            // This path reports no suppressed exceptions, because any failure throws instead.
            return new CreationResult(array, strategy, signatures.toString(),
                    Collections.<IOException>emptyList());
        } catch (Exception | LinkageError throwable) {
            // Closes every DexFile opened before the failure, then rethrows the original error
            // unchanged.
            for (DexFile dexFile : openedDexFiles) {
                closeDexFileQuietly(dexFile);
            }
            throw throwable;
        }
    }

    /**
     * At SDK N_MR1 or lower only the four-parameter constructor is tried; above it, the (DexFile,
     * File), (DexFile) and four-parameter forms are tried in that order. The first constructor
     * that exists and returns an element of the right type wins; every failure is recorded, and if
     * none work the last error goes into the thrown exception.
     */
    private static ManualElement instantiateManualElement(Class<?> elementType, File source,
                                                          DexFile dexFile, int sdkInt,
                                                          DexLoadReport report) throws Exception {
        List<ConstructorAttempt> attempts = new ArrayList<ConstructorAttempt>();
        if (sdkInt <= Build.VERSION_CODES.N_MR1) {
            attempts.add(new ConstructorAttempt(
                    new Class[]{File.class, boolean.class, File.class, DexFile.class},
                    new Object[]{source, Boolean.FALSE, null, dexFile}));
        } else {
            attempts.add(new ConstructorAttempt(
                    new Class[]{DexFile.class, File.class},
                    new Object[]{dexFile, null}));
            attempts.add(new ConstructorAttempt(
                    new Class[]{DexFile.class},
                    new Object[]{dexFile}));
            attempts.add(new ConstructorAttempt(
                    new Class[]{File.class, boolean.class, File.class, DexFile.class},
                    new Object[]{source, Boolean.FALSE, null, dexFile}));
        }

        Throwable last = null;
        for (ConstructorAttempt attempt : attempts) {
            // The signature is built before lookup, so a missing constructor is still named in the
            // report.
            String signature = constructorSignature(elementType, attempt.parameterTypes);
            try {
                Constructor<?> constructor = elementType.getDeclaredConstructor(attempt.parameterTypes);
                makeAccessible(constructor);
                Object element = constructor.newInstance(attempt.arguments);
                if (element == null || !elementType.isInstance(element)) {
                    throw new IllegalStateException("Constructor returned invalid element: " + signature);
                }
                return new ManualElement(element, constructor.toGenericString());
            } catch (Exception | LinkageError throwable) {
                last = unwrapInvocationTarget(throwable);
                report.recordReflectionFailure(signature, last);
            }
        }
        // last holds the error from the final candidate tried, or stays null if the list were
        // empty.
        throw new NoSuchMethodException("No compatible DexPathList.Element constructor for sdk=" + sdkInt
                + ", type=" + elementType.getName() + ", lastError=" + throwableSummary(last));
    }

    /**
     * Checks array shape, exact component type, a count equal to the requested files, and that
     * every entry is a non-null element. Then, when element paths can be read, each requested
     * file's canonical path must appear among them.
     */
    private static void validateCreatedElements(Object elements, Class<?> elementType,
                                                List<File> requestedFiles) throws Exception {
        validateArray(elements, "Created dexElements");
        Class<?> actualType = elements.getClass().getComponentType();
        if (actualType != elementType) {
            throw new IllegalStateException("dexElements component type mismatch, expected="
                    + elementType.getName() + ", actual=" + (actualType == null ? "null" : actualType.getName()));
        }
        int count = Array.getLength(elements);
        if (count != requestedFiles.size()) {
            throw new IOException("dex element count mismatch, requested="
                    + requestedFiles.size() + ", created=" + count);
        }
        for (int i = 0; i < count; i++) {
            Object element = Array.get(elements, i);
            if (element == null || !elementType.isInstance(element)) {
                throw new IllegalStateException("Invalid dex element at index " + i);
            }
        }

        // If no element exposes a readable path, the path check is skipped rather than failing,
        // since the checks above have already passed.
        Set<String> actualPaths = collectElementPaths(elements);
        if (actualPaths.isEmpty()) {
            return;
        }
        // Example: requested /x/a.dex and /x/b.dex with readable paths {/x/a.dex} fails for
        // /x/b.dex.
        for (File requested : requestedFiles) {
            if (!actualPaths.contains(canonicalPath(requested))) {
                throw new IOException("Created dex element does not expose requested path: "
                        + requested.getAbsolutePath() + ", actualPaths=" + actualPaths);
            }
        }
    }

    /**
     * Appends the factory's suppressed IOExceptions to the pathList's existing array. A missing
     * field is noted in the report without failing the merge.
     */
    private static void mergeSuppressedExceptions(Object pathList, List<IOException> suppressed,
                                                  DexLoadReport report) throws Exception {
        if (suppressed == null || suppressed.isEmpty()) {
            return;
        }
        Field field = findField(pathList.getClass(), "dexElementsSuppressedExceptions");
        if (field == null) {
            report.reflectionFailures.add("dexElementsSuppressedExceptions:NoSuchField");
            return;
        }
        makeAccessible(field);
        Object current = field.get(pathList);
        // A null or differently typed value is treated as an empty array.
        IOException[] existing = current instanceof IOException[]
                ? (IOException[]) current
                : new IOException[0];
        // Example: 1 existing and 2 new exceptions give a 3-element array with the new ones at
        // indices 1 and 2.
        IOException[] merged = Arrays.copyOf(existing, existing.length + suppressed.size());
        for (int i = 0; i < suppressed.size(); i++) {
            merged[existing.length + i] = suppressed.get(i);
        }
        field.set(pathList, merged);
    }

    /**
     * Uses the code cache directory, or a private app directory if that is null, then a
     * subdirectory named v- plus the first 16 hex digits of the fingerprint, so each dex set gets
     * its own output directory. It throws if the directory cannot be created or is not a writable
     * directory.
     */
    private static File prepareOptimizedDirectory(Context context, String fingerprint)
            throws IOException {
        File codeCache = context.getCodeCacheDir();
        if (codeCache == null) {
            codeCache = context.getDir("sy_plugin_dex_opt", Context.MODE_PRIVATE);
        }
        File directory = new File(new File(codeCache, "sy-plugin-dex"), "v-" + shortHash(fingerprint));
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot prepare optimized dex directory: " + directory.getAbsolutePath());
        }
        if (!directory.isDirectory() || !directory.canWrite()) {
            throw new IOException("Cannot prepare optimized dex directory: " + directory.getAbsolutePath());
        }
        return directory;
    }

    /**
     * Hashes each file's name and content hash, each followed by a zero byte. The separators keep
     * names "ab"+"c" and "a"+"bc" from producing the same input. Reordering the files changes the
     * result.
     */
    private static String combinedFingerprint(List<DexSource> sources) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (DexSource source : sources) {
            digest.update(source.file.getName().getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
            digest.update(source.sha256.getBytes(StandardCharsets.US_ASCII));
            digest.update((byte) 0);
        }
        return toHex(digest.digest());
    }

    /**
     * Streams the file through SHA-256 in 16 KiB chunks, so large dex files are never read into
     * memory at once.
     */
    private static String sha256(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[16 * 1024];
        try (FileInputStream input = new FileInputStream(file)) {
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        return toHex(digest.digest());
    }

    /**
     * Two lowercase hex digits per byte; masking with 0xFF turns a negative byte such as -1 into
     * "ff" instead of a sign-extended value.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            builder.append(String.format(Locale.US, "%02x", value & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Returns the first 16 characters, the whole value if it is 16 or shorter, or "unknown" for
     * null.
     */
    private static String shortHash(String value) {
        if (value == null) {
            return "unknown";
        }
        return value.length() > 16 ? value.substring(0, 16) : value;
    }

    /**
     * Loads with initialize set to false, so static initializers of the probe class do not run. A
     * null owner loader is reported as "bootstrap".
     */
    private static ProbeResult probeClass(ClassLoader classLoader, String className) {
        if (className == null || className.isEmpty()) {
            return ProbeResult.skipped();
        }
        try {
            Class<?> clazz = Class.forName(className, false, classLoader);
            ClassLoader owner = clazz.getClassLoader();
            return ProbeResult.found(owner == null ? "bootstrap" : owner.getClass().getName());
        } catch (ClassNotFoundException throwable) {
            // A class that cannot be found is missing, while one that is found but fails to link
            // or is denied is reported as broken.
            return ProbeResult.missing(throwable);
        } catch (LinkageError | SecurityException throwable) {
            return ProbeResult.broken(throwable);
        }
    }

    /**
     * Only a LinkageError maps to the verify stage; a missing class, a SecurityException or a null
     * result maps to the probe stage.
     */
    private static String probeFailureStage(ProbeResult result) {
        return result != null && result.error instanceof LinkageError ? STAGE_VERIFY : STAGE_PROBE;
    }

    /**
     * Writes the original array back and reads it again; the identity comparison shows whether the
     * write held. Failures are logged and recorded, never thrown, so the caller still returns its
     * own failure report.
     */
    private static void rollbackDexElements(Field field, Object pathList, Object original,
                                            DexLoadReport report) {
        try {
            field.set(pathList, original);
            Object current = field.get(pathList);
            report.rollback = current == original ? "restored" : "write_unverified";
        } catch (Exception | LinkageError throwable) {
            report.rollback = "failed:" + throwableSummary(throwable);
            Log.e(TAG, "DexMerger rollback failed", throwable);
        }
    }

    /**
     * Both arrays must have the same component type. Host entries keep indices 0..hostLength-1 and
     * plugin entries follow, so lookups that scan the array in order check host dex files first.
     */
    static Object combineArraysHostFirst(Object hostElements, Object pluginElements) {
        validateArray(hostElements, "Host dexElements");
        validateArray(pluginElements, "Plugin dexElements");
        Class<?> hostType = hostElements.getClass().getComponentType();
        Class<?> pluginType = pluginElements.getClass().getComponentType();
        if (hostType != pluginType) {
            throw new IllegalArgumentException("Cannot combine dex element arrays with different types: "
                    + hostType + " vs " + pluginType);
        }
        int hostLength = Array.getLength(hostElements);
        int pluginLength = Array.getLength(pluginElements);
        Object combined = Array.newInstance(hostType, hostLength + pluginLength);
        System.arraycopy(hostElements, 0, combined, 0, hostLength);
        System.arraycopy(pluginElements, 0, combined, hostLength, pluginLength);
        return combined;
    }

    /**
     * Returns the first declared field with this name, from the given class up through its
     * superclasses, or null if none declares it; accessibility is left to the caller.
     */
    static Field findField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * For each class from the given type upward, tries the exact signature first, then scans
     * methods named makeDexElements with the same parameter count. A scanned method matches when
     * its first and third parameters accept an ArrayList, its second is File and, for four
     * parameters, its fourth is a ClassLoader type the given loader is an instance of.
     */
    static Method findDexFactoryMethod(Class<?> type, int parameterCount, ClassLoader classLoader) {
        Class<?> current = type;
        while (current != null) {
            Method exact = findExactDexFactory(current, parameterCount);
            if (exact != null) {
                return exact;
            }
            for (Method method : current.getDeclaredMethods()) {
                if (!"makeDexElements".equals(method.getName())
                        || method.getParameterTypes().length != parameterCount) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                boolean matches = acceptsArrayList(parameters[0])
                        && parameters[1] == File.class
                        && acceptsArrayList(parameters[2]);
                if (parameterCount == 4) {
                    matches = matches && classLoader != null
                            && ClassLoader.class.isAssignableFrom(parameters[3])
                            && parameters[3].isInstance(classLoader);
                }
                if (matches) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Looks up the exact (List, File, List) or (List, File, List, ClassLoader) signature; any
     * other parameter count returns null.
     */
    private static Method findExactDexFactory(Class<?> type, int parameterCount) {
        try {
            if (parameterCount == 4) {
                return type.getDeclaredMethod("makeDexElements",
                        List.class, File.class, List.class, ClassLoader.class);
            }
            if (parameterCount == 3) {
                return type.getDeclaredMethod("makeDexElements",
                        List.class, File.class, List.class);
            }
        } catch (NoSuchMethodException ignored) {
            // The caller falls back to scanning the declared methods.
        }
        return null;
    }

    /**
     * True when an ArrayList can be passed as this parameter and the type is a Collection: List,
     * Collection and ArrayList pass, while Set or Object do not.
     */
    private static boolean acceptsArrayList(Class<?> type) {
        return Collection.class.isAssignableFrom(type) && type.isAssignableFrom(ArrayList.class);
    }

    /**
     * Collects canonical paths from each element's path, file and zip fields and from its DexFile
     * name. Any of these may be absent in a given element type, and null entries are skipped. A
     * null or non-array input gives an empty set.
     */
    private static Set<String> collectElementPaths(Object elements) {
        if (elements == null || !elements.getClass().isArray()) {
            return Collections.emptySet();
        }
        HashSet<String> paths = new HashSet<String>();
        int length = Array.getLength(elements);
        for (int i = 0; i < length; i++) {
            Object element = Array.get(elements, i);
            if (element == null) {
                continue;
            }
            addFileFieldPath(element, "path", paths);
            addFileFieldPath(element, "file", paths);
            addFileFieldPath(element, "zip", paths);
            addDexFilePath(element, paths);
        }
        return paths;
    }

    /**
     * Only reads a field whose declared type is File; any lookup or read failure just adds
     * nothing.
     */
    private static void addFileFieldPath(Object element, String fieldName, Set<String> paths) {
        try {
            Field field = findField(element.getClass(), fieldName);
            if (field == null || !File.class.isAssignableFrom(field.getType())) {
                return;
            }
            makeAccessible(field);
            Object value = field.get(element);
            if (value instanceof File) {
                paths.add(canonicalPath((File) value));
            }
        } catch (Exception | LinkageError ignored) {
            // Best effort; unreadable fields are skipped.
        }
    }

    /**
     * Uses the name of the element's DexFile. A name containing "!/" is cut there, so
     * "/data/app/base.apk!/classes2.dex" yields "/data/app/base.apk"; a name starting with "!/" is
     * kept whole because the index must be above zero.
     */
    private static void addDexFilePath(Object element, Set<String> paths) {
        try {
            Field field = findField(element.getClass(), "dexFile");
            if (field == null || !DexFile.class.isAssignableFrom(field.getType())) {
                return;
            }
            makeAccessible(field);
            Object value = field.get(element);
            if (!(value instanceof DexFile)) {
                return;
            }
            String name = ((DexFile) value).getName();
            if (name == null || name.isEmpty()) {
                return;
            }
            int separator = name.indexOf("!/");
            if (separator > 0) {
                name = name.substring(0, separator);
            }
            paths.add(canonicalPath(new File(name)));
        } catch (Exception | LinkageError ignored) {
            // Best effort; unreadable fields are skipped.
        }
    }

    /**
     * Throws IllegalArgumentException with the given label for null or for any non-array value.
     */
    private static void validateArray(Object value, String name) {
        if (value == null || !value.getClass().isArray()) {
            throw new IllegalArgumentException(name + " is not an array: " + value);
        }
    }

    private static void makeAccessible(AccessibleObject accessibleObject) {
        accessibleObject.setAccessible(true);
    }

    /**
     * Formats the field as declaring class, #, field name, :, field type, for the report.
     */
    private static String describeField(Field field) {
        return field.getDeclaringClass().getName() + "#" + field.getName()
                + ":" + field.getType().getName();
    }

    private static String describeMethod(Method method) {
        if (method == null) {
            return "null";
        }
        return method.getDeclaringClass().getName() + "#" + method.getName()
                + Arrays.toString(method.getParameterTypes());
    }

    private static String constructorSignature(Class<?> type, Class<?>[] parameterTypes) {
        return type.getName() + Arrays.toString(parameterTypes);
    }

    /**
     * Falls back to the absolute path when resolving fails, so path comparisons still work without
     * symlink or ".." resolution.
     */
    private static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException ignored) {
            return file.getAbsolutePath();
        }
    }

    /**
     * Peels nested InvocationTargetException layers until reaching a real cause, stopping early if
     * a layer has no target.
     */
    private static Throwable unwrapInvocationTarget(Throwable throwable) {
        Throwable current = throwable;
        while (current instanceof InvocationTargetException) {
            InvocationTargetException invocation = (InvocationTargetException) current;
            Throwable target = invocation.getTargetException();
            if (target == null) {
                break;
            }
            current = target;
        }
        return current;
    }

    /**
     * Class name plus message, with messages over 500 characters cut to 500 followed by "...".
     */
    private static String throwableSummary(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        String message = throwable.getMessage();
        if (message != null && message.length() > 500) {
            message = message.substring(0, 500) + "...";
        }
        return throwable.getClass().getName()
                + (message == null ? "" : ":" + message);
    }

    /**
     * Close errors are ignored because this only runs while another error is already being
     * rethrown.
     */
    private static void closeDexFileQuietly(DexFile dexFile) {
        if (dexFile == null) {
            return;
        }
        try {
            dexFile.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * An empty string is the success signal; any non-empty return is a failure report.
     */
    private static String success(DexLoadReport report) {
        report.stage = STAGE_COMPLETE;
        Log.i(TAG, report.render(true, null));
        return "";
    }

    /**
     * Logs a short line with the cause, then the full report, and returns that same report text to
     * the caller.
     */
    private static String fail(DexLoadReport report, String stage, String message, Throwable throwable) {
        report.stage = stage;
        String finalMessage = message;
        if (throwable != null) {
            Throwable cause = unwrapInvocationTarget(throwable);
            finalMessage = message + ": " + throwableSummary(cause);
            Log.e(TAG, "DexMerger " + stage + " failed: " + message, cause);
        } else {
            Log.e(TAG, "DexMerger " + stage + " failed: " + message);
        }
        String reportText = report.render(false, finalMessage);
        Log.e(TAG, reportText);
        return reportText;
    }

    /**
     * One input dex file: the canonical path is the dedupe and lookup key, and sha256 is the
     * lowercase hex digest of its content.
     */
    private static final class DexSource {
        final File file;
        final String canonicalPath;
        final String sha256;

        DexSource(File file, String canonicalPath, String sha256) {
            this.file = file;
            this.canonicalPath = canonicalPath;
            this.sha256 = sha256;
        }
    }

    /**
     * Outcome of probeClass: found is true only from found(); missing and broken keep the error so
     * the failure stage can be chosen from its type.
     */
    private static final class ProbeResult {
        final boolean found;
        final String classLoaderClass;
        final String summary;
        final Throwable error;

        private ProbeResult(boolean found, String classLoaderClass, String summary, Throwable error) {
            this.found = found;
            this.classLoaderClass = classLoaderClass;
            this.summary = summary;
            this.error = error;
        }

        static ProbeResult skipped() {
            return new ProbeResult(false, null, "skipped", null);
        }

        static ProbeResult found(String classLoaderClass) {
            return new ProbeResult(true, classLoaderClass, "found@" + classLoaderClass, null);
        }

        static ProbeResult missing(Throwable throwable) {
            return new ProbeResult(false, null, "missing:" + throwableSummary(throwable), throwable);
        }

        static ProbeResult broken(Throwable throwable) {
            return new ProbeResult(false, null, "broken:" + throwableSummary(throwable), throwable);
        }
    }

    /**
     * Elements built by one strategy with its label and signature. The suppressed list is copied,
     * or replaced by an empty list when null.
     */
    private static final class CreationResult {
        final Object elements;
        final String strategy;
        final String signature;
        final List<IOException> suppressedExceptions;

        CreationResult(Object elements, String strategy, String signature,
                       List<IOException> suppressedExceptions) {
            this.elements = elements;
            this.strategy = strategy;
            this.signature = signature;
            this.suppressedExceptions = suppressedExceptions == null
                    ? Collections.<IOException>emptyList()
                    : new ArrayList<IOException>(suppressedExceptions);
        }
    }

    private static final class ManualElement {
        final Object element;
        final String signature;

        ManualElement(Object element, String signature) {
            this.element = element;
            this.signature = signature;
        }
    }

    /**
     * Parameter types and matching argument values for one candidate element constructor, kept in
     * parallel arrays.
     */
    private static final class ConstructorAttempt {
        final Class<?>[] parameterTypes;
        final Object[] arguments;

        ConstructorAttempt(Class<?>[] parameterTypes, Object[] arguments) {
            this.parameterTypes = parameterTypes;
            this.arguments = arguments;
        }
    }

    /**
     * Mutable diagnostics for a single merge call, created per call and only used inside the lock.
     */
    private static final class DexLoadReport {
        /**
         * Taken when the report is created; render() subtracts it to give the run's duration.
         */
        final long startElapsedMs = SystemClock.elapsedRealtime();
        final int sdkInt = Build.VERSION.SDK_INT;
        final String release = Build.VERSION.RELEASE;
        /**
         * -1 when the context or its application info is null.
         */
        final int targetSdk;
        final String probeClass;
        final List<String> dexFiles = new ArrayList<String>();
        final List<String> skippedFiles = new ArrayList<String>();
        final List<String> alreadyPresent = new ArrayList<String>();
        final List<String> duplicateClasses = new ArrayList<String>();
        final List<String> reflectionFailures = new ArrayList<String>();
        final List<String> suppressedDetails = new ArrayList<String>();
        String stage = STAGE_DISCOVERY;
        String strategy = "none";
        String classLoaderClass = "unknown";
        String pathListClass = "unknown";
        String pathListField = "unknown";
        String dexElementsField = "unknown";
        String elementType = "unknown";
        String factorySignature = "none";
        String optimizedDirectory = "unknown";
        String dexFingerprint = "unknown";
        String dexAttempt = "none";
        String probeBefore = "not_run";
        String probeAfter = "not_run";
        String rollback = "not_needed";
        int requestedCount;
        int createdCount;
        /**
         * -1 means the run stopped before the array was read or written.
         */
        int beforeCount = -1;
        int afterCount = -1;
        /**
         * Most recent creation failure, attached as the cause when every creation strategy fails.
         */
        Throwable lastCreationError;

        DexLoadReport(Context context, String probeClass) {
            this.targetSdk = context != null && context.getApplicationInfo() != null
                    ? context.getApplicationInfo().targetSdkVersion : -1;
            this.probeClass = probeClass;
        }

        void recordReflectionFailure(String context, Throwable throwable) {
            reflectionFailures.add(context + "=>" + throwableSummary(throwable));
        }

        /**
         * A null list adds nothing; each exception becomes one context=>summary entry.
         */
        void recordSuppressed(String context, List<IOException> exceptions) {
            if (exceptions == null) {
                return;
            }
            for (IOException exception : exceptions) {
                suppressedDetails.add(context + "=>" + throwableSummary(exception));
            }
        }

        /**
         * Builds the one-line report; the fingerprint is shortened to 16 characters and error
         * holds the failure message or null on success.
         */
        String render(boolean success, String failureMessage) {
            long durationMs = SystemClock.elapsedRealtime() - startElapsedMs;
            return "DexMergerReport{"
                    + "success=" + success
                    + ",stage=" + stage
                    + ",sdkInt=" + sdkInt
                    + ",release=" + release
                    + ",targetSdk=" + targetSdk
                    + ",classLoader=" + classLoaderClass
                    + ",pathList=" + pathListClass
                    + ",pathListField=" + pathListField
                    + ",dexElementsField=" + dexElementsField
                    + ",elementType=" + elementType
                    + ",strategy=" + strategy
                    + ",signature=" + factorySignature
                    + ",order=" + ORDER_HOST_FIRST
                    + ",beforeCount=" + beforeCount
                    + ",requestedCount=" + requestedCount
                    + ",createdCount=" + createdCount
                    + ",afterCount=" + afterCount
                    + ",dexFingerprint=" + shortHash(dexFingerprint)
                    + ",dexFiles=" + dexFiles
                    + ",dexAttempt=" + dexAttempt
                    + ",skippedFiles=" + skippedFiles
                    + ",alreadyPresent=" + alreadyPresent
                    + ",duplicateClasses=" + duplicateClasses
                    + ",optimizedDirectory=" + optimizedDirectory
                    + ",probeClass=" + probeClass
                    + ",probeBefore=" + probeBefore
                    + ",probeAfter=" + probeAfter
                    + ",suppressed=" + suppressedDetails
                    + ",reflectionFailures=" + reflectionFailures
                    + ",rollback=" + rollback
                    + ",durationMs=" + durationMs
                    + ",error=" + failureMessage
                    + "}";
        }
    }
}
