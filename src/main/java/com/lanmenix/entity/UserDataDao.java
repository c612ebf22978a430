/*
 * Maps UserData objects to the USER_DATA table, which has a KEY TEXT primary key and a VALUE TEXT
 * column. The static createTable and dropTable run schema SQL against a Database. The instance
 * methods are greenDAO callbacks: bindValues fills statement parameters 1 and 2, readEntity and
 * readKey read cursor columns at offset+0 and offset+1, and getKey, hasKey and
 * updateKeyAfterInsert work with the string key the caller sets. No key is generated on insert, so
 * the returned row id plays no part.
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
 * greenDAO mapping for UserData, keyed by the String key. The Properties ordinals, cursor offsets
 * and bind indexes all follow the column order of createTable.
 */
public class UserDataDao extends AbstractDao<UserData, String> {

    /**
     * The same name is used for creating and dropping the table, keeping both statements aligned.
     */
    public static final String TABLENAME = "USER_DATA";

    public UserDataDao(DaoConfig config) {
        super(config);
    }

    public UserDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, this builds CREATE TABLE IF NOT EXISTS "USER_DATA" ("KEY" TEXT
        // PRIMARY KEY NOT NULL ,"VALUE" TEXT); which leaves an existing table as it is.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(constraint).append("\"").append(TABLENAME).append("\" (");
        // Since KEY is NOT NULL, inserting a UserData without a key leaves parameter 1 NULL, and
        // SQLite refuses the row.
        sb.append("\"KEY\" TEXT PRIMARY KEY NOT NULL ,");
        sb.append("\"VALUE\" TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is absent makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserData entity) {
        // Every parameter goes back to NULL first. A null field that is skipped below therefore
        // cannot keep an earlier entity's value on a reused statement.
        stmt.clearBindings();

        String Key = entity.getKey();
        if (Key != null) {
            stmt.bindString(1, Key);
        }

        // A null value is stored as NULL and comes back as null from readEntity.
        String Value = entity.getValue();
        if (Value != null) {
            stmt.bindString(2, Value);
        }
    }

    /**
     * Same binding for the DatabaseStatement wrapper. Change it together with the overload above.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserData entity) {
        stmt.clearBindings();

        String Key = entity.getKey();
        if (Key != null) {
            stmt.bindString(1, Key);
        }

        String Value = entity.getValue();
        if (Value != null) {
            stmt.bindString(2, Value);
        }
    }

    @Override
    public String getKey(UserData entity) {
        // A null entity returns a null key rather than throwing.
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserData entity) {
        // True only when the key is set; a null entity is not accepted here.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh existing UserData objects.
        return true;
    }

    @Override
    public UserData readEntity(Cursor cursor, int offset) {
        // Reads KEY at offset and VALUE at offset+1. For example, offset 2 reads columns 2 and 3
        // of a wider cursor.
        return new UserData(
                // Key
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                // Value
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)
        );
    }

    @Override
    public void readEntity(Cursor cursor, UserData entity, int offset) {
        // Overwrites both fields of the given instance, and NULL columns become null.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the key column is read, so the key is known before any entity is built.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(UserData entity, long rowId) {
        // The row id is not used because the TEXT primary key identifies the row.
        return entity.getKey();
    }

    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name.
         * Query conditions on USER_DATA refer to these Property objects.
         */
        public static final Property Key = new Property(0, String.class, "key", true, "KEY");
        public static final Property Value = new Property(1, String.class, "value", false, "VALUE");
    }
}
