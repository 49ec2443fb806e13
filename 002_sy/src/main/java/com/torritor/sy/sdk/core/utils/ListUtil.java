/*
 * Null-tolerant emptiness check and comma joining for collections.
 */
package com.torritor.sy.sdk.core.utils;

import java.util.Collection;
import java.util.List;

public class ListUtil {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * Joins the items with ",". A null or empty list gives def.
     */
    public static String toString(List<?> list, String def) {
        if (!isNotEmpty(list)) return def;
        StringBuilder builder = new StringBuilder();
        for (Object o : list) {
            if (builder.length() > 0) builder.append(',');
            // A null item appends the text "null", e.g. [1, null, "a"] joins to "1,null,a".
            builder.append(o);
        }
        return builder.toString();
    }
}
