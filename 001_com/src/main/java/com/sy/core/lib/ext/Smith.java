/*
 * Wraps one named field of one object for reflective reads and writes. The lookup is delegated to
 * DexMerger.findField, done on first use, and then reused by every later get and set.
 */
package com.sy.core.lib.ext;

import java.lang.reflect.Field;

/**
 * 读写target上名为fieldName的字段；字段在首次get/set时查找，会沿父类向上找，并设为可访问
 */
public class Smith {
    private final Object target;
    private final String fieldName;
    /**
     * The field is cached only after a successful lookup. A failure leaves it null, so the next
     * call searches again.
     */
    private Field field;

    public Smith(Object target, String fieldName) {
        this.target = target;
        this.fieldName = fieldName;
    }

    public Object get() throws NoSuchFieldException, IllegalAccessException {
        return field().get(target);
    }

    public void set(Object value) throws NoSuchFieldException, IllegalAccessException {
        // A value of the wrong type makes Field.set throw an unchecked IllegalArgumentException.
        field().set(target, value);
    }

    /**
     * A null target has no fields, so it is reported as NoSuchFieldException too.
     */
    private Field field() throws NoSuchFieldException {
        if (field == null) {
            if (target == null) {
                throw new NoSuchFieldException(fieldName + " (target is null)");
            }
            Field found = DexMerger.findField(target.getClass(), fieldName);
            if (found == null) {
                throw new NoSuchFieldException(fieldName + " in " + target.getClass().getName());
            }
            found.setAccessible(true);
            field = found;
        }
        return field;
    }
}
