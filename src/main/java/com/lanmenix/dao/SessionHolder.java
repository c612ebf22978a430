/*
 * Holds one process-wide greenDAO session over the database file named by DB_NAME and hands out
 * the table DAOs that the package's key-value helpers use. init must run before any getter,
 * because each getter dereferences the static session and throws a NullPointerException while it
 * is still null.
 */
package com.lanmenix.dao;

import android.content.Context;

import com.lanmenix.entity.AdvicePicDao;
import com.lanmenix.entity.BusinessPhotoDao;
import com.lanmenix.entity.CardPackageDao;
import com.lanmenix.entity.CardPicDao;
import com.lanmenix.entity.DaoMaster;
import com.lanmenix.entity.DaoSession;
import com.lanmenix.entity.GlobalDao;
import com.lanmenix.entity.ReqResultDao;
import com.lanmenix.entity.UserDataDao;

import org.greenrobot.greendao.database.Database;

public class SessionHolder {

    public static final String DB_NAME = "scp50v1.db"; // 数据库名字

    /**
     * Set once by init and shared by every getter, so all helpers work against the same open
     * database.
     */
    private static DaoSession daoSession;

    private SessionHolder() {
    }

    static AdvicePicDao getAdvicePicDao() {
        return daoSession.getAdvicePicDao();
    }

    static BusinessPhotoDao getBusinessPhotoDao() {
        return daoSession.getBusinessPhotoDao();
    }

    static CardPackageDao getCardPackageDao() {
        return daoSession.getCardPackageDao();
    }

    static CardPicDao getCardPicDao() {
        return daoSession.getCardPicDao();
    }

    static GlobalDao getGlobalDao() {
        return daoSession.getGlobalDao();
    }

    static ReqResultDao getReqResultDao() {
        return daoSession.getReqResultDao();
    }

    static UserDataDao getUserDataDao() {
        return daoSession.getUserDataDao();
    }

    /**
     * Only the first call opens the database; later calls reuse the existing session, even when
     * they pass a different Context.
     */
    public static void init(Context context) {
        //尚未初始化时打开数据库（必要时创建）
        if (daoSession == null) {
            // DaoMaster.DevOpenHelper：数据库支持类SQLiteOpenHelper的具体实现
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
            // The writable connection lets the one session serve both the load calls and the
            // insertOrReplace calls made through the getters.
            Database db = helper.getWritableDb();
            // DaoMaster：通过数据库连接创建DaoSession
            daoSession = new DaoMaster(db).newSession();
        }
    }
}
