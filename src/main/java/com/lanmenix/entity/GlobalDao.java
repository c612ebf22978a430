/*
 * Maps Global objects to the GLOBAL table, which has a KEY TEXT primary key and a GLOBAL_VALUE
 * TEXT column. The static createTable and dropTable build the schema SQL and run it on a given
 * Database. The instance methods are greenDAO callbacks: bindValues writes an entity into a
 * statement, readEntity and readKey read cursor columns at offset+0 and offset+1, and getKey,
 * hasKey and updateKeyAfterInsert report the caller-supplied string key. Because that key is
 * chosen by the caller and not generated, the row id from an insert is never used.
 */
package com.lanmenix.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping for Global, keyed by the String key. The Properties ordinals, cursor offsets
 * and bind indexes all follow the column order of createTable.
 */
public class GlobalDao extends AbstractDao<Global, String> {

    /**
     * The same constant is quoted into both the CREATE and the DROP statements, so the two always
     * name the same table.
     */
    public static final String TABLENAME = "GLOBAL";

    public GlobalDao(DaoConfig config) {
        super(config);
    }

    public GlobalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the builder produces CREATE TABLE IF NOT EXISTS "GLOBAL" ("KEY"
        // TEXT PRIMARY KEY NOT NULL ,"GLOBAL_VALUE" TEXT); and running it again on an existing
        // table is then a no-op.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(constraint).append("\"").append(TABLENAME).append("\" (");
        // KEY is declared NOT NULL. A Global whose key is null leaves parameter 1 as NULL in
        // bindValues, so SQLite rejects the insert.
        sb.append("\"KEY\" TEXT PRIMARY KEY NOT NULL ,");
        sb.append("\"GLOBAL_VALUE\" TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite report an error
        // through execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Global entity) {
        // Clearing first resets every parameter to NULL. A field skipped below for being null
        // therefore does not keep a value bound for an earlier entity on a reused statement.
        stmt.clearBindings();

        String Key = entity.getKey();
        if (Key != null) {
            stmt.bindString(1, Key);
        }

        // A null globalValue is stored as NULL, and readEntity turns it back into null.
        String GlobalValue = entity.getGlobalValue();
        if (GlobalValue != null) {
            stmt.bindString(2, GlobalValue);
        }
    }

    /**
     * Same binding for greenDAO's Database statement wrapper. Both overloads must change together
     * if a column is added or reordered.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Global entity) {
        stmt.clearBindings();

        String Key = entity.getKey();
        if (Key != null) {
            stmt.bindString(1, Key);
        }

        String GlobalValue = entity.getGlobalValue();
        if (GlobalValue != null) {
            stmt.bindString(2, GlobalValue);
        }
    }

    @Override
    public String getKey(Global entity) {
        // A null entity yields a null key here instead of an exception.
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Global entity) {
        // True only when the entity carries a key; the entity itself must not be null.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh Global objects in place.
        return true;
    }

    @Override
    public Global readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset. For example, offset 3 reads KEY from column 3 and
        // GLOBAL_VALUE from column 4, as happens when this entity's columns follow others in a
        // joined cursor.
        return new Global(
                // Key
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                // GlobalValue
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Global entity, int offset) {
        // Overwrites both fields of an existing instance, including setting them to null for NULL
        // columns.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGlobalValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, so the key is available without building a whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(Global entity, long rowId) {
        // The rowId is ignored. KEY is a TEXT primary key, so the entity's own key is the
        // identity.
        return entity.getKey();
    }

    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name.
         * These Property objects are what query conditions such as Properties.Key.eq(...) refer
         * to.
         */
        public static final Property Key = new Property(0, String.class, "key", true, "KEY");
        public static final Property GlobalValue = new Property(1, String.class, "globalValue", false, "GLOBAL_VALUE");
    }
}
