/*
 * Owns the greenDAO schema for the single USER_VIDEO table: static helpers create or drop it, the
 * constructor registers its DAO, and each newSession call builds a DaoSession over the same
 * database. OpenHelper creates the table on first open and, on any version change, drops and
 * recreates it, so every stored row is lost.
 */
package com.bokecc.dance.greendao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * 本地 greenDAO 数据库的入口：建表并创建 DaoSession。
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes existing installs run onUpgrade, which wipes the table.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        UserVideoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        UserVideoDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserVideoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses a session-wide identity scope, so loading the same row twice
        // gives the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * 首次打开时建表；升级时删表重建（表中只有可再生的统计数据）。
     */
    public static class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
