package com.syvonix.lib.applet.db

import android.content.Context
import com.syvonix.lib.applet.db.entity.DaoMaster
import com.syvonix.lib.applet.db.entity.DaoSession

/**
 * The one greenDAO session of the host process (applets and stored report events). It exists once
 * init has run, which FinAppInitializer does in the main process only; until then every caller
 * gets null and skips the database.
 */
object DaoSessionHolder {
    private const val DB_NAME = "finapplet.db"

    @Volatile
    private var daoSession: DaoSession? = null

    fun init(context: Context) {
        if (daoSession == null) {
            synchronized(this) {
                if (daoSession == null) {
                    daoSession = DaoMaster.newDevSession(context.applicationContext, DB_NAME)
                }
            }
        }
    }

    fun getDaoSession(): DaoSession? = daoSession

    /**
     * Empties the session's identity scopes, so the next reads come from the database.
     */
    fun clear() {
        daoSession?.clear()
    }
}
