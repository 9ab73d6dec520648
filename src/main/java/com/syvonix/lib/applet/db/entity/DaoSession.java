package com.syvonix.lib.applet.db.entity;

import g.a.a.c_2;
import g.a.a.j.d_2;
import g.a.a.k.a_2;

import java.util.Map;

public class DaoSession extends c_2 {
    public final a_2 finAppletDaoConfig;
    public final FinAppletDao finAppletDao;
    public final a_2 reportEventDaoConfig;
    public final ReportEventDao reportEventDao;

    /**
     * Only empties the per-DAO scopes that were set up. Database rows are untouched.
     */
    public void clear() {
        g.a.a.j.a_2 reportEventScope = this.reportEventDaoConfig.j;
        if (reportEventScope != null) {
            reportEventScope.clear();
        }
        g.a.a.j.a_2 finAppletScope = this.finAppletDaoConfig.j;
        if (finAppletScope != null) {
            finAppletScope.clear();
        }
    }

    public DaoSession(g.a.a.i.a_2 database, d_2 scopeType, Map<Class<? extends g.a.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(database);
        // Configs are cloned so that each session gets its own scope without changing the map
        // shared by DaoMaster. The map must hold both DAO classes, or get() returns null and
        // clone() throws.
        this.reportEventDaoConfig = daoConfigMap.get(ReportEventDao.class).clone();
        this.reportEventDaoConfig.a(scopeType);
        this.finAppletDaoConfig = daoConfigMap.get(FinAppletDao.class).clone();
        this.finAppletDaoConfig.a(scopeType);
        this.reportEventDao = new ReportEventDao(this.reportEventDaoConfig, this);
        this.finAppletDao = new FinAppletDao(this.finAppletDaoConfig, this);
        // Registers each entity class with its DAO so the session can route operations by entity
        // type.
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
