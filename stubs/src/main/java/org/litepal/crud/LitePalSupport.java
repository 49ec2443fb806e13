// Stand-in for the LitePal ORM's model base class (org.litepal.guolindev:core), which is not served.
package org.litepal.crud;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    /** Inserts this model as a new row; its "id" field, if any, gets the row id. */
    public boolean save() {
        try {
            long id = LitePal.database(getClass()).insert(getClass().getSimpleName(), null,
                    LitePal.values(this, false));
            Field idField = LitePal.idField(getClass());
            if (id != -1 && idField != null) {
                LitePal.setNumber(idField, this, id);
            }
            return id != -1;
        } catch (IllegalAccessException e) {
            // LitePal's own save() returns false on any failure instead of throwing; this stub
            // throws here when a field cannot be read.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes to row id only the fields not at their default (null, 0, false), so a fresh model
     * with one field set changes only that column. Returns the rows changed.
     */
    public int update(long id) {
        try {
            android.content.ContentValues values = LitePal.values(this, true);
            if (values.size() == 0) {
                return 0;
            }
            return LitePal.database(getClass()).update(getClass().getSimpleName(), values, "id = ?",
                    new String[]{String.valueOf(id)});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
