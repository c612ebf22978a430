/*
 * Sets up the greenDAO database for seven entity tables at schema version 1. The constructor
 * registers each DAO class, so sessions from newSession can use it. The open helpers create the
 * tables when a database is first created, and DevOpenHelper drops and recreates every table on
 * upgrade, which loses the stored data.
 */
package com.lanmenix.entity;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs of the scp50 database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes existing databases go through onUpgrade when they are opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Adding an entity needs a line here, one in dropAllTables and one in the constructor.
        AdvicePicDao.createTable(db, ifNotExists);
        BusinessPhotoDao.createTable(db, ifNotExists);
        CardPackageDao.createTable(db, ifNotExists);
        CardPicDao.createTable(db, ifNotExists);
        GlobalDao.createTable(db, ifNotExists);
        ReqResultDao.createTable(db, ifNotExists);
        UserDataDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        AdvicePicDao.dropTable(db, ifExists);
        BusinessPhotoDao.dropTable(db, ifExists);
        CardPackageDao.dropTable(db, ifExists);
        CardPicDao.dropTable(db, ifExists);
        GlobalDao.dropTable(db, ifExists);
        ReqResultDao.dropTable(db, ifExists);
        UserDataDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration builds each DAO's config in daoConfigMap, which every new session receives.
        registerDaoClass(AdvicePicDao.class);
        registerDaoClass(BusinessPhotoDao.class);
        registerDaoClass(CardPackageDao.class);
        registerDaoClass(CardPicDao.class);
        registerDaoClass(GlobalDao.class);
        registerDaoClass(ReqResultDao.class);
        registerDaoClass(UserDataDao.class);
    }

    public DaoSession newSession() {
        // The session identity scope caches loaded entities, so loading the same key twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false is passed because onCreate runs only for a new, empty database, where no table
            // exists yet.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all tables on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // ifExists set to true tolerates tables that are already missing before all tables are
            // recreated.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
