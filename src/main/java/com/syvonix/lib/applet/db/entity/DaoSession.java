/*
 * Holds one unit of work over the database. It clones each registered DAO config so the identity
 * cache belongs to this session alone, then builds the two DAOs on those clones. It also registers
 * each DAO by entity class, so generic session calls reach the right DAO. clear() empties both
 * caches.
 */
package com.syvonix.lib.applet.db.entity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    public final DaoConfig finAppletDaoConfig;
    public final FinAppletDao finAppletDao;
    public final DaoConfig reportEventDaoConfig;
    public final ReportEventDao reportEventDao;

    public void clear() {
        this.reportEventDaoConfig.clearIdentityScope();
        this.finAppletDaoConfig.clearIdentityScope();
    }

    public DaoSession(Database database, IdentityScopeType scopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(database);
        // Cloning leaves the shared config in DaoMaster untouched. If DaoMaster did not register
        // this DAO class, get returns null and the clone call throws.
        this.reportEventDaoConfig = daoConfigMap.get(ReportEventDao.class).clone();
        this.reportEventDaoConfig.initIdentityScope(scopeType);
        this.finAppletDaoConfig = daoConfigMap.get(FinAppletDao.class).clone();
        this.finAppletDaoConfig.initIdentityScope(scopeType);
        this.reportEventDao = new ReportEventDao(this.reportEventDaoConfig, this);
        this.finAppletDao = new FinAppletDao(this.finAppletDaoConfig, this);
        registerDao(ReportEvent.class, this.reportEventDao);
        registerDao(FinApplet.class, this.finAppletDao);
    }

    public ReportEventDao getReportEventDao() {
        return this.reportEventDao;
    }

    public FinAppletDao getFinAppletDao() {
        return this.finAppletDao;
    }
}
