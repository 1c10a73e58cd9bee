/*
 * Subclasses still supply onCreate and onUpgrade. This class only makes sure the folders of an
 * absolute database path exist before SQLite tries to create the file there.
 */
package com.evrerel.report.map.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * An SQLiteOpenHelper whose name may also be a full file path, for a database kept outside the
 * app's databases folder (for example on external storage). The folders of such a path are made.
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

    public SDSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
        // A plain name such as ots.db goes to the platform's databases folder; only a name that
        // starts with the separator is taken as a file path.
        if (name != null && name.startsWith(File.separator)) {
            // mkdirs returns false when the folders already exist, so its result is not checked.
            // The file itself is opened later, on the first getWritableDatabase.
            new File(name).getParentFile().mkdirs();
        }
    }
}
