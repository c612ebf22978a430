/*
 * Translates between BusinessPhoto objects and the BUSINESS_PHOTO table for greenDAO. The static
 * methods create or drop the table, bindValues writes the three fields into statement parameters 1
 * to 3 for inserts and updates, and the readEntity and readKey methods rebuild values from a
 * cursor at a given column offset. The bind positions, the cursor offsets and the Properties
 * ordinals all follow the column order of createTable.
 */
package com.lanmenix.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BusinessPhotoDao extends AbstractDao<BusinessPhoto, String> {

    public static final String TABLENAME = "BUSINESS_PHOTO";

    public BusinessPhotoDao(DaoConfig config) {
        super(config);
    }

    public BusinessPhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // A true ifNotExists adds IF NOT EXISTS, so calling this again on an existing database
        // leaves the table as it is.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(constraint).append("\"").append(TABLENAME).append("\" (");
        // BUSINESS_NUM is the text primary key, so a second row with the same business number is
        // rejected by a plain insert and overwritten by insertOrReplace.
        sb.append("\"BUSINESS_NUM\" TEXT PRIMARY KEY NOT NULL ,");
        sb.append("\"PHOTO\" TEXT,");
        sb.append("\"PHOTO_VERSION\" TEXT");
        sb.append(");");
        String strSql = sb.toString();

        db.execSQL(strSql);
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, execSQL fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BusinessPhoto entity) {
        // Clearing is required because null fields are skipped, not bound; otherwise a reused
        // statement would carry over the last entity's value instead of writing NULL.
        stmt.clearBindings();

        String BusinessNum = entity.getBusinessNum();
        if (BusinessNum != null) {
            stmt.bindString(1, BusinessNum);
        }

        String Photo = entity.getPhoto();
        if (Photo != null) {
            stmt.bindString(2, Photo);
        }

        String PhotoVersion = entity.getPhotoVersion();
        if (PhotoVersion != null) {
            stmt.bindString(3, PhotoVersion);
        }
    }

    /**
     * Mirrors the SQLiteStatement overload for greenDAO's Database wrapper; both must bind the
     * same positions.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BusinessPhoto entity) {
        stmt.clearBindings();

        String BusinessNum = entity.getBusinessNum();
        if (BusinessNum != null) {
            stmt.bindString(1, BusinessNum);
        }

        String Photo = entity.getPhoto();
        if (Photo != null) {
            stmt.bindString(2, Photo);
        }

        String PhotoVersion = entity.getPhotoVersion();
        if (PhotoVersion != null) {
            stmt.bindString(3, PhotoVersion);
        }
    }

    @Override
    public String getKey(BusinessPhoto entity) {
        // Returns null for a null entity; hasKey, by contrast, dereferences its argument and needs
        // a non-null entity.
        if (entity != null) {
            return entity.getBusinessNum();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BusinessPhoto entity) {
        // An entity counts as keyed only when its business number is set; an empty string still
        // counts as a key.
        return entity.getBusinessNum() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public BusinessPhoto readEntity(Cursor cursor, int offset) {
        // Offsets are relative, so with offset 2 BusinessNum, Photo and PhotoVersion come from
        // columns 2, 3 and 4; NULL columns become Java null.
        return new BusinessPhoto(
                // BusinessNum
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                // Photo
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                // PhotoVersion
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
    }

    @Override
    public void readEntity(Cursor cursor, BusinessPhoto entity, int offset) {
        // BusinessNum
        entity.setBusinessNum(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));

        // Photo
        entity.setPhoto(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));

        // PhotoVersion
        entity.setPhotoVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset + 0, without building the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(BusinessPhoto entity, long rowId) {
        // The primary key is the business number itself, so the rowid SQLite returns after an
        // insert is not used.
        return entity.getBusinessNum();
    }

    /**
     * Property ordinals 0 to 2 equal the column offsets; only BusinessNum is marked as the primary
     * key.
     */
    public static class Properties {
        public static final Property BusinessNum = new Property(0, String.class, "BusinessNum", true, "BUSINESS_NUM");
        public static final Property Photo = new Property(1, String.class, "Photo", false, "PHOTO");
        public static final Property PhotoVersion = new Property(2, String.class, "PhotoVersion", false, "PHOTO_VERSION");
    }
}
