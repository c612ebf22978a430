/*
 * Maps CardPackage objects to the five-column CARD_PACKAGE table for greenDAO. createTable and
 * dropTable manage the schema; the bindValues overloads copy packageId, AccNum, EPID, EPName and
 * IsSelf into statement parameters 1 to 5; and the readEntity and readKey methods read them back
 * from a cursor starting at an offset. The column order in createTable, the bind positions, the
 * cursor offsets and the Properties ordinals must all agree, so a new column needs changes in all
 * of them.
 */
package com.lanmenix.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CardPackageDao extends AbstractDao<CardPackage, String> {

    public static final String TABLENAME = "CARD_PACKAGE";

    public CardPackageDao(DaoConfig config) {
        super(config);
    }

    public CardPackageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // True ifNotExists yields CREATE TABLE IF NOT EXISTS "CARD_PACKAGE", which leaves an
        // existing table untouched.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(constraint).append("\"").append(TABLENAME).append("\" (");
        // PACKAGE_ID is the non-null text primary key; ACC_NUM, EPID, EPNAME and IS_SELF are
        // nullable text.
        sb.append("\"PACKAGE_ID\" TEXT PRIMARY KEY NOT NULL ,");
        sb.append("\"ACC_NUM\" TEXT,");
        sb.append("\"EPID\" TEXT,");
        // The column is EPNAME without an underscore, and Properties.EPName must keep that same
        // column name.
        sb.append("\"EPNAME\" TEXT,");
        sb.append("\"IS_SELF\" TEXT");
        sb.append(");");
        String strSql = sb.toString();

        db.execSQL(strSql);
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the DROP fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CardPackage entity) {
        // Null fields are left unbound, so this clear keeps a reused statement from writing the
        // previous entity's values; cleared parameters go in as NULL.
        stmt.clearBindings();

        String packageId = entity.getPackageId();
        if (packageId != null) {
            stmt.bindString(1, packageId);
        }

        String AccNum = entity.getAccNum();
        if (AccNum != null) {
            stmt.bindString(2, AccNum);
        }

        String EPID = entity.getEPID();
        if (EPID != null) {
            stmt.bindString(3, EPID);
        }

        String EPName = entity.getEPName();
        if (EPName != null) {
            stmt.bindString(4, EPName);
        }

        String IsSelf = entity.getIsSelf();
        if (IsSelf != null) {
            stmt.bindString(5, IsSelf);
        }
    }

    /**
     * Same five bindings for greenDAO's Database statements; edit both overloads together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CardPackage entity) {
        stmt.clearBindings();

        String packageId = entity.getPackageId();
        if (packageId != null) {
            stmt.bindString(1, packageId);
        }

        String AccNum = entity.getAccNum();
        if (AccNum != null) {
            stmt.bindString(2, AccNum);
        }

        String EPID = entity.getEPID();
        if (EPID != null) {
            stmt.bindString(3, EPID);
        }

        String EPName = entity.getEPName();
        if (EPName != null) {
            stmt.bindString(4, EPName);
        }

        String IsSelf = entity.getIsSelf();
        if (IsSelf != null) {
            stmt.bindString(5, IsSelf);
        }
    }

    @Override
    public String getKey(CardPackage entity) {
        // Tolerates a null entity by returning null; hasKey needs a non-null argument.
        if (entity != null) {
            return entity.getPackageId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CardPackage entity) {
        // True whenever packageId is non-null, even if it is empty.
        return entity.getPackageId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public CardPackage readEntity(Cursor cursor, int offset) {
        // Column n of the row sits at cursor index offset + n, so with offset 5 IsSelf is read
        // from index 9; NULL columns become Java null.
        CardPackage entity = new CardPackage(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // packageId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // AccNum
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // EPID
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // EPName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // IsSelf
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CardPackage entity, int offset) {
        // Every field is overwritten, so a recycled entity keeps nothing from its earlier row.
        entity.setPackageId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAccNum(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEPID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEPName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsSelf(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only PACKAGE_ID, at offset + 0, without creating an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(CardPackage entity, long rowId) {
        // The key is the caller-supplied packageId, so the rowid SQLite returns after an insert is
        // discarded.
        return entity.getPackageId();
    }

    /**
     * Ordinals 0 to 4 follow the table's column order; only PackageId is flagged as the primary
     * key.
     */
    public static class Properties {
        public static final Property PackageId = new Property(0, String.class, "packageId", true, "PACKAGE_ID");
        public static final Property AccNum = new Property(1, String.class, "AccNum", false, "ACC_NUM");
        public static final Property EPID = new Property(2, String.class, "EPID", false, "EPID");
        public static final Property EPName = new Property(3, String.class, "EPName", false, "EPNAME");
        public static final Property IsSelf = new Property(4, String.class, "IsSelf", false, "IS_SELF");
    }
}
