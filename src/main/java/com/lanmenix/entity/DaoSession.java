/*
 * Builds the seven entity DAOs from one shared config map, giving each the identity scope type
 * passed in, and registers each under its entity class. The base session's generic operations then
 * find the right DAO by an entity's class. The getters hand out the same instances for the whole
 * life of the session. Every DAO class must have an entry in daoConfigMap before the constructor
 * runs.
 */
package com.lanmenix.entity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity of the scp50 database, each with its own copy of the DaoConfig.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Final and set once in the constructor, so every getter call returns the same DAO and the
     * same identity scope.
     */
    private final AdvicePicDao advicePicDao;
    private final BusinessPhotoDao businessPhotoDao;
    private final CardPackageDao cardPackageDao;
    private final CardPicDao cardPicDao;
    private final GlobalDao globalDao;
    private final ReqResultDao reqResultDao;
    private final UserDataDao userDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each DAO gets this session as its owner and a config built by config(), with the same
        // identity scope type for all seven.
        advicePicDao = new AdvicePicDao(config(daoConfigMap, AdvicePicDao.class, type), this);
        businessPhotoDao = new BusinessPhotoDao(config(daoConfigMap, BusinessPhotoDao.class, type), this);
        cardPackageDao = new CardPackageDao(config(daoConfigMap, CardPackageDao.class, type), this);
        cardPicDao = new CardPicDao(config(daoConfigMap, CardPicDao.class, type), this);
        globalDao = new GlobalDao(config(daoConfigMap, GlobalDao.class, type), this);
        reqResultDao = new ReqResultDao(config(daoConfigMap, ReqResultDao.class, type), this);
        userDataDao = new UserDataDao(config(daoConfigMap, UserDataDao.class, type), this);

        // Registration maps an entity class to its DAO, so a call on the base session with a
        // Global or UserData object is routed to the matching DAO. An entity class left
        // unregistered could not be handled that way.
        registerDao(AdvicePic.class, advicePicDao);
        registerDao(BusinessPhoto.class, businessPhotoDao);
        registerDao(CardPackage.class, cardPackageDao);
        registerDao(CardPic.class, cardPicDao);
        registerDao(Global.class, globalDao);
        registerDao(ReqResult.class, reqResultDao);
        registerDao(UserData.class, userDataDao);
    }

    /**
     * Looks up the entry for daoClass, clones it and sets the identity scope on the clone, leaving
     * the entry in the map untouched for other sessions. If the entry is missing, get returns null
     * and the clone call throws NullPointerException.
     */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    /**
     * This getter and the six below return the fields built in the constructor and never create a
     * new DAO.
     */
    public AdvicePicDao getAdvicePicDao() {
        return advicePicDao;
    }

    public BusinessPhotoDao getBusinessPhotoDao() {
        return businessPhotoDao;
    }

    public CardPackageDao getCardPackageDao() {
        return cardPackageDao;
    }

    public CardPicDao getCardPicDao() {
        return cardPicDao;
    }

    public GlobalDao getGlobalDao() {
        return globalDao;
    }

    public ReqResultDao getReqResultDao() {
        return reqResultDao;
    }

    public UserDataDao getUserDataDao() {
        return userDataDao;
    }
}
