/*
 * Trims a throwable's stack trace to the frames whose class names start with one of three package
 * prefixes, then prints it. simplePrint overwrites the trace on the throwable passed in, so later
 * prints of that same throwable also show the trimmed trace. Any exception raised while trimming
 * or printing is printed instead.
 */
package com.torritor.auto.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Utils {

    public static final String[] PRINT_PACKAGE_NAME;

    static {
        PRINT_PACKAGE_NAME = new String[]{"com.torritor", "com.ywan", "com.yuewan"};
    }

    public static void main(String[] args) {
        simplePrint(new Throwable("test"));
    }

    public static void simplePrint(Throwable ex) {
        try {
            ex.setStackTrace(simpleStackTrace(ex.getStackTrace()));
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 只保留属于 PRINT_PACKAGE_NAME 中包名的栈帧
     */
    public static StackTraceElement[] simpleStackTrace(StackTraceElement[] stackTrace) throws Exception {
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list whose iterator
        // cannot remove; an empty input yields an empty array.
        List<StackTraceElement> list = new ArrayList<>(Arrays.asList(stackTrace));
        Iterator<StackTraceElement> iterator = list.iterator();
        while (iterator.hasNext()) {
            StackTraceElement element = iterator.next();
            String className = element.getClassName();
            boolean isPrintPackage = false;
            for (String s : PRINT_PACKAGE_NAME) {
                if (className.startsWith(s)) {
                    isPrintPackage = true;
                    break;
                }
            }
            if (!isPrintPackage) {
                iterator.remove();
            }
        }
        return list.toArray(new StackTraceElement[0]);
    }

}
