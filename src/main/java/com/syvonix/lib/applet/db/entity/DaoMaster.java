/*
 * Sets up the greenDAO schema for two entity tables. Static helpers create or drop both tables,
 * and the constructor registers both DAO classes against one database, so every session it makes
 * gets those registrations. OpenHelper creates the tables when the database is first opened.
 * DevOpenHelper upgrades by dropping everything and recreating it. newDevSession chains these
 * steps: it opens a writable database through DevOpenHelper, wraps it in a master and returns a
 * Session-scoped DaoSession.
 */
package com.syvonix.lib.applet.db.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helpers and to the base master. Raising it sends an existing database
     * through onUpgrade, which in DevOpenHelper erases every stored row.
     */
    public static final int SCHEMA_VERSION = 8;

    /**
     * With ifNotExists false, creation fails if a table already exists. onCreate passes false
     * because it runs against a database with no tables.
     */
    public static void createAllTables(Database database, boolean ifNotExists) {
        ReportEventDao.createTable(database, ifNotExists);
        FinAppletDao.createTable(database, ifNotExists);
    }

    public static void dropAllTables(Database database, boolean ifExists) {
        ReportEventDao.dropTable(database, ifExists);
        FinAppletDao.dropTable(database, ifExists);
    }

    public static DaoSession newDevSession(Context context, String name) {
        return new DaoMaster(new DevOpenHelper(context, name).getWritableDb()).newSession();
    }

    public DaoMaster(SQLiteDatabase sqLiteDatabase) {
        this(new StandardDatabase(sqLiteDatabase));
    }

    /**
     * Both DAO classes must be registered here, because DaoSession looks up their configs by class
     * and clones them.
     */
    public DaoMaster(Database database) {
        super(database, SCHEMA_VERSION);
        registerDaoClass(ReportEventDao.class);
        registerDaoClass(FinAppletDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType scopeType) {
        return new DaoSession(this.db, scopeType, this.daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
            super(context, name, cursorFactory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database database) {
            // The version in this message is literal text, so changing SCHEMA_VERSION leaves the
            // message unchanged.
            Log.i("greenDAO", "Creating tables for schema version 8");
            DaoMaster.createAllTables(database, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
            super(context, name, cursorFactory);
        }

        @Override
        public void onUpgrade(Database database, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop go ahead when a table is missing. After it, onCreate
            // rebuilds both tables empty.
            DaoMaster.dropAllTables(database, true);
            onCreate(database);
        }
    }
}
