// Stand-in for LitePal's model base class: save() stores the model (with the models its fields
// hold) as one JSON row of its class's table; findAll reads them back; deleteAll empties the table.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

public class DataSupport {
    private static final Gson GSON = new Gson();

    /** The row id once saved, else 0 */
    private transient long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public synchronized boolean save() {
        SQLiteDatabase db = table(getClass());
        ContentValues values = new ContentValues();
        values.put("data", GSON.toJson(this));
        if (baseObjId > 0) {
            return db.update(tableName(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(tableName(getClass()), null, values);
        if (id > 0) {
            baseObjId = id;
        }
        return id > 0;
    }

    /** Deletes this model's row; the number deleted */
    public synchronized int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int count = table(getClass()).delete(tableName(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return count;
    }

    /** Every row of the class's table, in saving order (associated models are always loaded) */
    public static synchronized <T> List<T> findAll(Class<T> modelClass, boolean isEager) {
        List<T> list = new ArrayList<>();
        Cursor cursor = table(modelClass).query(tableName(modelClass), new String[]{"id", "data"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T model = GSON.fromJson(cursor.getString(1), modelClass);
                if (model instanceof DataSupport) {
                    ((DataSupport) model).baseObjId = cursor.getLong(0);
                }
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Deletes every row of the class's table; the number deleted */
    public static synchronized int deleteAll(Class<?> modelClass) {
        return table(modelClass).delete(tableName(modelClass), null, null);
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static SQLiteDatabase table(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName(modelClass)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        return db;
    }
}
