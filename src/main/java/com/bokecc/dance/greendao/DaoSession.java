/*
 * Holds one UserVideoDao built from the config that DaoMaster registered; callers reach the table
 * only through getUserVideoDao.
 */
package com.bokecc.dance.greendao;

import com.bokecc.dance.entity.UserVideo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * 一次数据库会话，持有各个 DAO。
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userVideoDaoConfig;
    private final UserVideoDao userVideoDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so that each session gets its own identity scope instead of sharing
        // the master's. If UserVideoDao was not registered, get returns null and this line fails.
        userVideoDaoConfig = daoConfigMap.get(UserVideoDao.class).clone();
        userVideoDaoConfig.initIdentityScope(type);
        userVideoDao = new UserVideoDao(userVideoDaoConfig, this);
        registerDao(UserVideo.class, userVideoDao);
    }

    public UserVideoDao getUserVideoDao() {
        return userVideoDao;
    }
}
