/*
 * Walks a bean's class chain from the concrete class up to, but not including, Object. It reads
 * each annotated field by reflection and throws a VerifyException naming Class.field at the first
 * broken rule.
 */
package com.torritor.android.lib.util.verify;

import java.lang.reflect.Field;
import java.math.BigDecimal;

/**
 * Checks the NotNull, NotBlank and Min fields of a bean, in its class and every superclass.
 */
public final class Verify {

    private Verify() {
    }

    /**
     * Throws for a null bean or at the first field that fails.
     */
    public static void verify(Object bean) throws VerifyException {
        if (bean == null) {
            throw new VerifyException("bean is null");
        }
        // Subclass fields are checked before superclass fields. Within one class,
        // getDeclaredFields gives no fixed order, so which of two bad fields is reported first may
        // vary.
        for (Class<?> type = bean.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                NotNull notNull = field.getAnnotation(NotNull.class);
                NotBlank notBlank = field.getAnnotation(NotBlank.class);
                Min min = field.getAnnotation(Min.class);
                if (notNull == null && notBlank == null && min == null) {
                    continue;
                }
                String name = type.getSimpleName() + "." + field.getName();
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(bean);
                } catch (Exception e) {
                    throw new VerifyException(name + " cannot be read: " + e.getMessage());
                }
                // When a null field has both NotNull and NotBlank, the NotNull message is the one
                // thrown.
                if (notNull != null && value == null) {
                    throw new VerifyException(name + " must not be null");
                }
                if (notBlank != null && (value == null || value.toString().trim().isEmpty())) {
                    throw new VerifyException(name + " must not be blank");
                }
                if (min != null && value != null && !atLeast(value, min.value())) {
                    // Example: @Min(1) on Integer count = 0 in class Order throws "Order.count
                    // must be >= 1.0, was 0".
                    throw new VerifyException(name + " must be >= " + min.value() + ", was " + value);
                }
            }
        }
    }

    private static boolean atLeast(Object value, double min) {
        if (value instanceof BigDecimal) {
            // BigDecimal values are compared exactly instead of through a double, so large or
            // precise values are not rounded first.
            return ((BigDecimal) value).compareTo(BigDecimal.valueOf(min)) >= 0;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() >= min;
        }
        // A value that is not a number always fails a Min check.
        return false;
    }
}
