// Stand-in for the LitePal ORM's query builder (org.litepal.guolindev:core), which is not served.
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private final String where;
    private final String[] args;
    private String order;

    FluentQuery(String[] conditions) {
        where = conditions.length > 0 ? conditions[0] : null;
        args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public <T> List<T> find(Class<T> model) {
        return find(model, null);
    }

    public <T> T findFirst(Class<T> model) {
        List<T> rows = find(model, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T> List<T> find(Class<T> model, String limit) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = LitePal.database(model).query(model.getSimpleName(), null, where, args,
                null, null, order, limit)) {
            while (cursor.moveToNext()) {
                rows.add(LitePal.read(cursor, model));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
