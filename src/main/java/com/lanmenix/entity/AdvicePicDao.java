/*
 * Maps AdvicePic objects to the three-column ADVICE_PIC table for greenDAO. createTable and
 * dropTable build the schema SQL, the bindValues overloads copy an entity into statement
 * parameters 1 to 3, and readEntity and readKey copy columns back out, starting at a cursor
 * offset. Every method and the Properties ordinals share one column order, so they must change
 * together.
 */
package com.lanmenix.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AdvicePicDao extends AbstractDao<AdvicePic, String> {

    public static final String TABLENAME = "ADVICE_PIC";

    public AdvicePicDao(DaoConfig config) {
        super(config);
    }

    public AdvicePicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "ADVICE_PIC" (...),
        // which does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(constraint).append("\"").append(TABLENAME).append("\" (");
        // PIC_ID is the text primary key and cannot be null; the other two columns accept null.
        sb.append("\"PIC_ID\" TEXT PRIMARY KEY NOT NULL ,");
        sb.append("\"PIC\" TEXT,");
        sb.append("\"NEWS_NUM\" TEXT");
        sb.append(");");
        String strSql = sb.toString();

        db.execSQL(strSql);
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AdvicePic entity) {
        // Null fields are skipped rather than bound, so clearing first stops a reused statement
        // from keeping the previous entity's value; parameters left unbound after clearing are
        // written as SQL NULL.
        stmt.clearBindings();

        String PicId = entity.getPicId();
        if (PicId != null) {
            stmt.bindString(1, PicId);
        }

        String Pic = entity.getPic();
        if (Pic != null) {
            stmt.bindString(2, Pic);
        }

        String NewsNum = entity.getNewsNum();
        if (NewsNum != null) {
            stmt.bindString(3, NewsNum);
        }
    }

    /**
     * Same binding for greenDAO's Database abstraction; keep it in step with the SQLiteStatement
     * overload.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AdvicePic entity) {
        stmt.clearBindings();

        String PicId = entity.getPicId();
        if (PicId != null) {
            stmt.bindString(1, PicId);
        }

        String Pic = entity.getPic();
        if (Pic != null) {
            stmt.bindString(2, Pic);
        }

        String NewsNum = entity.getNewsNum();
        if (NewsNum != null) {
            stmt.bindString(3, NewsNum);
        }
    }

    @Override
    public String getKey(AdvicePic entity) {
        // A null entity gives a null key instead of throwing, whereas hasKey needs a non-null
        // argument.
        if (entity != null) {
            return entity.getPicId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AdvicePic entity) {
        return entity.getPicId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public AdvicePic readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so with offset 3 the picture comes from cursor
        // column 4; SQL NULL becomes a Java null.
        return new AdvicePic(
                // PicId
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                // Pic
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                // NewsNum
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
    }

    @Override
    public void readEntity(Cursor cursor, AdvicePic entity, int offset) {
        // PicId
        entity.setPicId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));

        // Pic
        entity.setPic(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));

        // NewsNum
        entity.setNewsNum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the PIC_ID column at offset, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(AdvicePic entity, long rowId) {
        // The key is a text id set by the caller, so the SQLite rowid from the insert is ignored
        // and the entity's own PicId stays the key.
        return entity.getPicId();
    }

    /**
     * Ordinals 0 to 2 equal the cursor offsets and are one less than the bind positions; only
     * PicId is flagged as the primary key.
     */
    public static class Properties {
        public static final Property PicId = new Property(0, String.class, "PicId", true, "PIC_ID");
        public static final Property Pic = new Property(1, String.class, "Pic", false, "PIC");
        public static final Property NewsNum = new Property(2, String.class, "NewsNum", false, "NEWS_NUM");
    }
}
