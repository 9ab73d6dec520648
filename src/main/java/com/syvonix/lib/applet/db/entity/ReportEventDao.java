/*
 * Maps ReportEvent objects to rows of the ReportEvent SQLite table through greenDAO's AbstractDao,
 * keyed by the String id. Schema methods create and drop the table, bindValues writes fields into
 * a statement at 1-based positions, and readEntity reads them back from a cursor at a column
 * offset. The Properties ordinal, column position, bind index minus one and cursor offset must
 * agree for each field.
 */
package com.syvonix.lib.applet.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ReportEvent".
*/
public class ReportEventDao extends AbstractDao<ReportEvent, String> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "ReportEvent";

    /**
     * Properties of entity ReportEvent.
    */
    public static class Properties {
        /**
         * The ordinal maps to cursor column offset + ordinal and bind index ordinal + 1; only Id
         * is the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property EventType = new Property(1, String.class, "eventType", false, "EVENT_TYPE");
        public final static Property EventName = new Property(2, String.class, "eventName", false, "EVENT_NAME");
        /**
         * Timestamp, AppletSequence and IsGray are primitive, so their columns are NOT NULL and
         * they are always bound.
         */
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property AppletId = new Property(4, String.class, "appletId", false, "APPLET_ID");
        public final static Property AppletVersion = new Property(5, String.class, "appletVersion", false, "APPLET_VERSION");
        public final static Property AppletSequence = new Property(6, int.class, "appletSequence", false, "APPLET_SEQUENCE");
        /**
         * Stored as INTEGER 1 or 0 because SQLite has no boolean type.
         */
        public final static Property IsGray = new Property(7, boolean.class, "isGray", false, "IS_GRAY");
        public final static Property Payload = new Property(8, String.class, "payload", false, "PAYLOAD");
    }


    /**
     * Builds the DAO without a session; the next overload also hands the owning DaoSession to the
     * base class.
     */
    public ReportEventDao(DaoConfig config) {
        super(config);
    }
    
    public ReportEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "ReportEvent" (...),
        // which does nothing when the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the cursor positions used by readEntity, so any new column needs
        // matching changes in Properties, bindValues and both readEntity overloads.
        db.execSQL("CREATE TABLE " + constraint + "\"ReportEvent\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"EVENT_TYPE\" TEXT," + // 1: eventType
                "\"EVENT_NAME\" TEXT," + // 2: eventName
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 3: timestamp
                "\"APPLET_ID\" TEXT," + // 4: appletId
                "\"APPLET_VERSION\" TEXT," + // 5: appletVersion
                "\"APPLET_SEQUENCE\" INTEGER NOT NULL ," + // 6: appletSequence
                "\"IS_GRAY\" INTEGER NOT NULL ," + // 7: isGray
                "\"PAYLOAD\" TEXT);"); // 8: payload
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite rejects dropping a table that is not there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ReportEvent\"";
        db.execSQL(sql);
    }

    /**
     * Writes fields at 1-based positions, so timestamp with ordinal 3 binds at 4.
     */
    @Override
    public final void bindValues(SQLiteStatement statement, ReportEvent entity) {
        // Resets all parameters to NULL so a skipped null field is not left holding an earlier
        // entity's value when the statement is reused.
        statement.clearBindings();
     
        String id = entity.getId();
        if (id != null) {
            statement.bindString(1, id);
        }
     
        String eventType = entity.getEventType();
        if (eventType != null) {
            statement.bindString(2, eventType);
        }
     
        String eventName = entity.getEventName();
        if (eventName != null) {
            statement.bindString(3, eventName);
        }
        // Primitive values are bound without a null check because they can never be null.
        statement.bindLong(4, entity.getTimestamp());
     
        String appletId = entity.getAppletId();
        if (appletId != null) {
            statement.bindString(5, appletId);
        }
     
        String appletVersion = entity.getAppletVersion();
        if (appletVersion != null) {
            statement.bindString(6, appletVersion);
        }
        statement.bindLong(7, entity.getAppletSequence());
        // True is bound as 1 and false as 0.
        statement.bindLong(8, entity.getIsGray() ? 1L: 0L);
     
        // A null payload leaves parameter 9 NULL, and the PAYLOAD column accepts NULL.
        String payload = entity.getPayload();
        if (payload != null) {
            statement.bindString(9, payload);
        }
    }

    /**
     * Same binding through greenDAO's DatabaseStatement type; its indexes and null checks must
     * stay identical to the overload above.
     */
    @Override
    public final void bindValues(DatabaseStatement statement, ReportEvent entity) {
        statement.clearBindings();
     
        String id = entity.getId();
        if (id != null) {
            statement.bindString(1, id);
        }
     
        String eventType = entity.getEventType();
        if (eventType != null) {
            statement.bindString(2, eventType);
        }
     
        String eventName = entity.getEventName();
        if (eventName != null) {
            statement.bindString(3, eventName);
        }
        statement.bindLong(4, entity.getTimestamp());
     
        String appletId = entity.getAppletId();
        if (appletId != null) {
            statement.bindString(5, appletId);
        }
     
        String appletVersion = entity.getAppletVersion();
        if (appletVersion != null) {
            statement.bindString(6, appletVersion);
        }
        statement.bindLong(7, entity.getAppletSequence());
        statement.bindLong(8, entity.getIsGray() ? 1L: 0L);
     
        String payload = entity.getPayload();
        if (payload != null) {
            statement.bindString(9, payload);
        }
    }

    /**
     * Returns null for a null entity rather than throwing.
     */
    @Override
    public String getKey(ReportEvent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences the entity, so callers must pass a non-null one.
     */
    @Override
    public boolean hasKey(ReportEvent entity) {
        return entity.getId() != null;
    }

    /**
     * Reports that ReportEvent objects can be changed in place, as the setter-based readEntity
     * does.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Offset is the cursor index of the ID column, so with offset 0 TIMESTAMP is column 3 and
     * IS_GRAY is column 7.
     */
    @Override
    public ReportEvent readEntity(Cursor cursor, int offset) {
        // String columns are null-checked so SQL NULL becomes null, and primitive columns are read
        // directly since they are NOT NULL.
        ReportEvent entity = new ReportEvent(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // eventType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // eventName
            cursor.getLong(offset + 3), // timestamp
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // appletId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // appletVersion
            cursor.getInt(offset + 6), // appletSequence
            cursor.getShort(offset + 7) != 0, // isGray
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // payload
        );
        return entity;
    }
     
    /**
     * Overwrites all fields of an existing entity, including its id, using the same offsets as the
     * constructor-based overload.
     */
    @Override
    public void readEntity(Cursor cursor, ReportEvent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEventType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEventName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
        entity.setAppletId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAppletVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAppletSequence(cursor.getInt(offset + 6));
        // Any non-zero value reads as true.
        entity.setIsGray(cursor.getShort(offset + 7) != 0);
        entity.setPayload(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /**
     * The key is the entity's own String id, so the SQLite rowId is not used.
     */
    @Override
    public final String updateKeyAfterInsert(ReportEvent entity, long rowId) {
        return entity.getId();
    }
    
    /**
     * Reads just the ID column at offset, or null when it is NULL.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
        
}
