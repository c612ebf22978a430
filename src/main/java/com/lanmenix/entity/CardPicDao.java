/*
 * Converts CardPic objects to and from the three-column CARD_PIC table for greenDAO. The static
 * methods create and drop the table, bindValues puts picId, Pic and PicVersion into statement
 * parameters 1 to 3, and readEntity and readKey read those columns from a cursor starting at an
 * offset. All of these and the Properties ordinals rely on the same column order.
 */
package com.lanmenix.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CardPicDao extends AbstractDao<CardPic, String> {

    public static final String TABLENAME = "CARD_PIC";

    public CardPicDao(DaoConfig config) {
        super(config);
    }

    public CardPicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "CARD_PIC" (...), which
        // does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(constraint).append("\"").append(TABLENAME).append("\" (");
        // PIC_ID is the non-null text primary key; PIC and PIC_VERSION may hold NULL.
        sb.append("\"PIC_ID\" TEXT PRIMARY KEY NOT NULL ,");
        sb.append("\"PIC\" TEXT,");
        sb.append("\"PIC_VERSION\" TEXT");
        sb.append(");");
        String strSql = sb.toString();

        db.execSQL(strSql);
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Omitting IF EXISTS makes execSQL fail when CARD_PIC does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CardPic entity) {
        // Because null fields are not bound, clearing is what makes them NULL; without it a reused
        // statement would keep the last entity's value.
        stmt.clearBindings();

        String PicId = entity.getPicId();
        if (PicId != null) {
            stmt.bindString(1, PicId);
        }

        String Pic = entity.getPic();
        if (Pic != null) {
            stmt.bindString(2, Pic);
        }

        String PicVersion = entity.getPicVersion();
        if (PicVersion != null) {
            stmt.bindString(3, PicVersion);
        }
    }

    /**
     * Same bindings for greenDAO's Database abstraction; both overloads must stay in step.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CardPic entity) {
        stmt.clearBindings();

        String PicId = entity.getPicId();
        if (PicId != null) {
            stmt.bindString(1, PicId);
        }

        String Pic = entity.getPic();
        if (Pic != null) {
            stmt.bindString(2, Pic);
        }

        String PicVersion = entity.getPicVersion();
        if (PicVersion != null) {
            stmt.bindString(3, PicVersion);
        }
    }

    @Override
    public String getKey(CardPic entity) {
        // A null entity yields a null key; hasKey expects a non-null entity.
        if (entity != null) {
            return entity.getPicId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CardPic entity) {
        // An empty picId still counts as a key here, since only null is rejected.
        return entity.getPicId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public CardPic readEntity(Cursor cursor, int offset) {
        // Columns are taken at offset, offset + 1 and offset + 2, so offset 0 reads columns 0 to
        // 2; SQL NULL maps to Java null.
        return new CardPic(
                // PicId
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                // Pic
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                // PicVersion
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
    }

    @Override
    public void readEntity(Cursor cursor, CardPic entity, int offset) {
        // PicId
        entity.setPicId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));

        // Pic
        entity.setPic(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));

        // PicVersion
        entity.setPicVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only PIC_ID at offset + 0, without building the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(CardPic entity, long rowId) {
        // The key is the caller's text id, so the rowid from the insert is not used.
        return entity.getPicId();
    }

    /**
     * Ordinals 0 to 2 match the cursor offsets, and the property name "picId" matches the entity
     * field; only PicId is the primary key.
     */
    public static class Properties {
        public static final Property PicId = new Property(0, String.class, "picId", true, "PIC_ID");
        public static final Property Pic = new Property(1, String.class, "Pic", false, "PIC");
        public static final Property PicVersion = new Property(2, String.class, "PicVersion", false, "PIC_VERSION");
    }
}
