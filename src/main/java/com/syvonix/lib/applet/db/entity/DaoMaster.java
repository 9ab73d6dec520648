package com.syvonix.lib.applet.db.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import g.a.a.b_2;
import g.a.a.i.f_2;
import g.a.a.j.d_2;

/**
 * The schema version 8 is written as a literal in the constructor and in OpenHelper. Those
 * literals must change together with SCHEMA_VERSION.
 */
public class DaoMaster extends b_2 {
    public static final int SCHEMA_VERSION = 8;

    /**
     * ifNotExists is passed to each table. onCreate passes false, so creating over existing tables
     * fails.
     */
    public static void createAllTables(g.a.a.i.a_2 database, boolean ifNotExists) {
        ReportEventDao.createTable(database, ifNotExists);
        FinAppletDao.createTable(database, ifNotExists);
    }

    public static void dropAllTables(g.a.a.i.a_2 database, boolean ifExists) {
        ReportEventDao.dropTable(database, ifExists);
        FinAppletDao.dropTable(database, ifExists);
    }

    /**
     * Uses DevOpenHelper, so any schema version change drops all stored data.
     */
    public static DaoSession newDevSession(Context context, String name) {
        return new DaoMaster(new DevOpenHelper(context, name).getWritableDb()).newSession();
    }

    public DaoMaster(SQLiteDatabase sqLiteDatabase) {
        this(new f_2(sqLiteDatabase));
    }

    public DaoMaster(g.a.a.i.a_2 database) {
        super(database, 8);
        registerDaoClass(ReportEventDao.class);
        registerDaoClass(FinAppletDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses the Session scope.
        return new DaoSession(this.db, d_2.Session, this.daoConfigMap);
    }

    @Override
    public DaoSession newSession(d_2 scopeType) {
        return new DaoSession(this.db, scopeType, this.daoConfigMap);
    }

    public static abstract class OpenHelper extends g.a.a.i.b_2 {
        public OpenHelper(Context context, String name) {
            super(context, name, 8);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
            super(context, name, cursorFactory, 8);
        }

        @Override
        public void onCreate(g.a.a.i.a_2 database) {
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

        /**
         * An upgrade drops both tables, losing all stored events and applets, and then recreates
         * them empty. Passing true tolerates tables that are already missing.
         */
        @Override
        public void onUpgrade(g.a.a.i.a_2 database, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            DaoMaster.dropAllTables(database, true);
            onCreate(database);
        }
    }
}
