/*
 * Maps FinApplet objects to rows of the FinApplet SQLite table through greenDAO's AbstractDao,
 * with the String id as the primary key. createTable and dropTable manage the schema. The
 * bindValues overloads write an entity's fields into a prepared statement at 1-based positions.
 * The readEntity overloads read a row back from a cursor starting at a column offset. Column order
 * is the one contract every part shares: the Properties ordinal, the CREATE TABLE column position,
 * the bind index minus one and the cursor offset must all match for each field. The two list
 * fields and the map field go through converter instances held by this DAO.
 */
package com.syvonix.lib.applet.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.syvonix.lib.applet.converter.ListConverter;
import com.syvonix.lib.applet.converter.MapConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;
import java.util.Map;

/**
 * DAO for table "FinApplet".
*/
public class FinAppletDao extends AbstractDao<FinApplet, String> {

    /**
     * Table name used by greenDAO; it must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "FinApplet";

    /**
     * Properties of entity FinApplet.
    */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal used by readEntity as offset + ordinal
         * and by bindValues as ordinal + 1; Id is the only one flagged as primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Developer = new Property(6, String.class, "developer", false, "DEVELOPER");
        public final static Property GroupName = new Property(7, String.class, "groupName", false, "GROUP_NAME");
        public final static Property State = new Property(8, String.class, "state", false, "STATE");
        public final static Property Path = new Property(9, String.class, "path", false, "PATH");
        public final static Property Version = new Property(10, String.class, "version", false, "VERSION");
        public final static Property VersionDescription = new Property(11, String.class, "versionDescription", false, "VERSION_DESCRIPTION");
        /**
         * Declared as primitive int, so the column is NOT NULL and the value is always bound,
         * never skipped as the String fields are.
         */
        public final static Property Sequence = new Property(12, int.class, "sequence", false, "SEQUENCE");
        /**
         * Stored as INTEGER 1 or 0, since SQLite has no boolean column type.
         */
        public final static Property InGrayRelease = new Property(13, boolean.class, "inGrayRelease", false, "IN_GRAY_RELEASE");
        public final static Property Tag = new Property(14, String.class, "tag", false, "TAG");
        public final static Property Thumbnail = new Property(15, String.class, "thumbnail", false, "THUMBNAIL");
        /**
         * Its column is named GROUP, an SQL keyword, which is why every column name in the SQL
         * here is double-quoted.
         */
        public final static Property Group = new Property(16, String.class, "group", false, "GROUP");
        public final static Property FileMd5 = new Property(17, String.class, "fileMd5", false, "FILE_MD5");
        /**
         * The OsType, AppType and Info properties hold a List or Map in the entity but a TEXT
         * column in the table, and the converters below bridge the two.
         */
        public final static Property OsType = new Property(18, String.class, "osType", false, "OS_TYPE");
        public final static Property AppType = new Property(19, String.class, "appType", false, "APP_TYPE");
        public final static Property Info = new Property(20, String.class, "info", false, "INFO");
        /**
         * A primitive long and NOT NULL, so an entity that never set it is stored as 0.
         */
        public final static Property TimeLastUsed = new Property(21, long.class, "timeLastUsed", false, "TIME_LAST_USED");
        public final static Property NumberUsed = new Property(22, int.class, "numberUsed", false, "NUMBER_USED");
    }

    /**
     * Converter instances belong to this DAO and are used for both binding and reading, so a value
     * is written and read back through the same converter type.
     */
    public final ListConverter osTypeConverter = new ListConverter();
    public final ListConverter appTypeConverter = new ListConverter();
    public final MapConverter infoConverter = new MapConverter();


    /**
     * Builds the DAO without a session; the overload below also hands the owning DaoSession to the
     * base class.
     */
    public FinAppletDao(DaoConfig config) {
        super(config);
    }
    
    public FinAppletDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adds IF NOT EXISTS when asked, so calling createTable(db, true) on a database that
        // already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here sets the cursor positions that readEntity relies on, so adding or
        // moving a column means changing Properties, bindValues and readEntity the same way.
        db.execSQL("CREATE TABLE " + constraint + "\"FinApplet\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE\" TEXT," + // 2: type
                "\"ICON\" TEXT," + // 3: icon
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"URL\" TEXT," + // 5: url
                "\"DEVELOPER\" TEXT," + // 6: developer
                "\"GROUP_NAME\" TEXT," + // 7: groupName
                "\"STATE\" TEXT," + // 8: state
                "\"PATH\" TEXT," + // 9: path
                "\"VERSION\" TEXT," + // 10: version
                "\"VERSION_DESCRIPTION\" TEXT," + // 11: versionDescription
                "\"SEQUENCE\" INTEGER NOT NULL ," + // 12: sequence
                "\"IN_GRAY_RELEASE\" INTEGER NOT NULL ," + // 13: inGrayRelease
                "\"TAG\" TEXT," + // 14: tag
                "\"THUMBNAIL\" TEXT," + // 15: thumbnail
                "\"GROUP\" TEXT," + // 16: group
                "\"FILE_MD5\" TEXT," + // 17: fileMd5
                "\"OS_TYPE\" TEXT," + // 18: osType
                "\"APP_TYPE\" TEXT," + // 19: appType
                "\"INFO\" TEXT," + // 20: info
                "\"TIME_LAST_USED\" INTEGER NOT NULL ," + // 21: timeLastUsed
                "\"NUMBER_USED\" INTEGER NOT NULL );"); // 22: numberUsed
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false this runs DROP TABLE "FinApplet", which SQLite rejects when the
        // table is absent, and with true it runs DROP TABLE IF EXISTS "FinApplet".
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FinApplet\"";
        db.execSQL(sql);
    }

    /**
     * Fills the statement at 1-based positions, so field N of Properties binds at N + 1, for
     * example sequence with ordinal 12 binds at 13.
     */
    @Override
    public final void bindValues(SQLiteStatement statement, FinApplet entity) {
        // Clearing first resets every parameter to NULL, so a null field skipped below is written
        // as NULL and not as a value left from an earlier entity on a reused statement.
        statement.clearBindings();
     
        // A null id leaves parameter 1 NULL, which the NOT NULL primary key rejects on insert, so
        // the id must be set before saving.
        String id = entity.getId();
        if (id != null) {
            statement.bindString(1, id);
        }
     
        String name = entity.getName();
        if (name != null) {
            statement.bindString(2, name);
        }
     
        String type = entity.getType();
        if (type != null) {
            statement.bindString(3, type);
        }
     
        String icon = entity.getIcon();
        if (icon != null) {
            statement.bindString(4, icon);
        }
     
        String description = entity.getDescription();
        if (description != null) {
            statement.bindString(5, description);
        }
     
        String url = entity.getUrl();
        if (url != null) {
            statement.bindString(6, url);
        }
     
        String developer = entity.getDeveloper();
        if (developer != null) {
            statement.bindString(7, developer);
        }
     
        String groupName = entity.getGroupName();
        if (groupName != null) {
            statement.bindString(8, groupName);
        }
     
        String state = entity.getState();
        if (state != null) {
            statement.bindString(9, state);
        }
     
        String path = entity.getPath();
        if (path != null) {
            statement.bindString(10, path);
        }
     
        String version = entity.getVersion();
        if (version != null) {
            statement.bindString(11, version);
        }
     
        String versionDescription = entity.getVersionDescription();
        if (versionDescription != null) {
            statement.bindString(12, versionDescription);
        }
        // Primitive fields are bound without a null check because they cannot be null, matching
        // their NOT NULL columns.
        statement.bindLong(13, entity.getSequence());
        // True is written as 1 and false as 0, and readEntity turns any non-zero value back into
        // true.
        statement.bindLong(14, entity.getInGrayRelease() ? 1L: 0L);
     
        String tag = entity.getTag();
        if (tag != null) {
            statement.bindString(15, tag);
        }
     
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            statement.bindString(16, thumbnail);
        }
     
        String group = entity.getGroup();
        if (group != null) {
            statement.bindString(17, group);
        }
     
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            statement.bindString(18, fileMd5);
        }
     
        // A null list is stored as NULL and never passed to the converter, and only a non-null
        // list is turned into a string.
        List<String> osType = entity.getOsType();
        if (osType != null) {
            statement.bindString(19, osTypeConverter.convertToDatabaseValue(osType));
        }
     
        List<String> appType = entity.getAppType();
        if (appType != null) {
            statement.bindString(20, appTypeConverter.convertToDatabaseValue(appType));
        }
     
        // The info map follows the same rule: a null map becomes NULL, and any other map is stored
        // as the converter's string form.
        Map<String, Object> info = entity.getInfo();
        if (info != null) {
            statement.bindString(21, infoConverter.convertToDatabaseValue(info));
        }
        // Positions 22 and 23 are the last two columns, TIME_LAST_USED and NUMBER_USED, both
        // primitive and always bound.
        statement.bindLong(22, entity.getTimeLastUsed());
        statement.bindLong(23, entity.getNumberUsed());
    }

    /**
     * Same binding as the SQLiteStatement overload but through greenDAO's DatabaseStatement type;
     * both must keep the same indexes and null handling or rows would differ by code path.
     */
    @Override
    public final void bindValues(DatabaseStatement statement, FinApplet entity) {
        statement.clearBindings();
     
        String id = entity.getId();
        if (id != null) {
            statement.bindString(1, id);
        }
     
        String name = entity.getName();
        if (name != null) {
            statement.bindString(2, name);
        }
     
        String type = entity.getType();
        if (type != null) {
            statement.bindString(3, type);
        }
     
        String icon = entity.getIcon();
        if (icon != null) {
            statement.bindString(4, icon);
        }
     
        String description = entity.getDescription();
        if (description != null) {
            statement.bindString(5, description);
        }
     
        String url = entity.getUrl();
        if (url != null) {
            statement.bindString(6, url);
        }
     
        String developer = entity.getDeveloper();
        if (developer != null) {
            statement.bindString(7, developer);
        }
     
        String groupName = entity.getGroupName();
        if (groupName != null) {
            statement.bindString(8, groupName);
        }
     
        String state = entity.getState();
        if (state != null) {
            statement.bindString(9, state);
        }
     
        String path = entity.getPath();
        if (path != null) {
            statement.bindString(10, path);
        }
     
        String version = entity.getVersion();
        if (version != null) {
            statement.bindString(11, version);
        }
     
        String versionDescription = entity.getVersionDescription();
        if (versionDescription != null) {
            statement.bindString(12, versionDescription);
        }
        statement.bindLong(13, entity.getSequence());
        statement.bindLong(14, entity.getInGrayRelease() ? 1L: 0L);
     
        String tag = entity.getTag();
        if (tag != null) {
            statement.bindString(15, tag);
        }
     
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            statement.bindString(16, thumbnail);
        }
     
        String group = entity.getGroup();
        if (group != null) {
            statement.bindString(17, group);
        }
     
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            statement.bindString(18, fileMd5);
        }
     
        List<String> osType = entity.getOsType();
        if (osType != null) {
            statement.bindString(19, osTypeConverter.convertToDatabaseValue(osType));
        }
     
        List<String> appType = entity.getAppType();
        if (appType != null) {
            statement.bindString(20, appTypeConverter.convertToDatabaseValue(appType));
        }
     
        Map<String, Object> info = entity.getInfo();
        if (info != null) {
            statement.bindString(21, infoConverter.convertToDatabaseValue(info));
        }
        statement.bindLong(22, entity.getTimeLastUsed());
        statement.bindLong(23, entity.getNumberUsed());
    }

    /**
     * Returns null for a null entity instead of throwing, and otherwise returns the id as stored,
     * which may also be null.
     */
    @Override
    public String getKey(FinApplet entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this reads the id directly, so the entity passed in must not be null.
     */
    @Override
    public boolean hasKey(FinApplet entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base class that FinApplet objects can be changed in place, as the
     * setter-based readEntity overload does.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds a new entity from the row, where offset is the cursor index of the ID column; with
     * offset 0 NAME is column 1, and with offset 5 it is column 6.
     */
    @Override
    public FinApplet readEntity(Cursor cursor, int offset) {
        // String columns are checked with isNull so SQL NULL becomes Java null, while primitive
        // columns are read directly since their NOT NULL columns always hold a value.
        FinApplet entity = new FinApplet(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // developer
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // groupName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // state
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // path
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // version
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // versionDescription
            cursor.getInt(offset + 12), // sequence
            cursor.getShort(offset + 13) != 0, // inGrayRelease
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // tag
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // thumbnail
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // group
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // fileMd5
            cursor.isNull(offset + 18) ? null : osTypeConverter.convertToEntityProperty(cursor.getString(offset + 18)), // osType
            cursor.isNull(offset + 19) ? null : appTypeConverter.convertToEntityProperty(cursor.getString(offset + 19)), // appType
            cursor.isNull(offset + 20) ? null : infoConverter.convertToEntityProperty(cursor.getString(offset + 20)), // info
            cursor.getLong(offset + 21), // timeLastUsed
            cursor.getInt(offset + 22) // numberUsed
        );
        // The argument order above must match the FinApplet constructor's parameter order, as the
        // values are passed by position.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row at the same offsets as the
     * constructor-based overload, so both must change together.
     */
    @Override
    public void readEntity(Cursor cursor, FinApplet entity, int offset) {
        // The id is replaced too, so after this call the entity takes the key of the row read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeveloper(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGroupName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setState(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVersion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVersionDescription(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSequence(cursor.getInt(offset + 12));
        // Any non-zero stored value reads as true; 0 reads as false.
        entity.setInGrayRelease(cursor.getShort(offset + 13) != 0);
        entity.setTag(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setThumbnail(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setGroup(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setFileMd5(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // A NULL column gives a null list without calling the converter, the mirror of how
        // bindValues skips null lists.
        entity.setOsType(cursor.isNull(offset + 18) ? null : osTypeConverter.convertToEntityProperty(cursor.getString(offset + 18)));
        entity.setAppType(cursor.isNull(offset + 19) ? null : appTypeConverter.convertToEntityProperty(cursor.getString(offset + 19)));
        // Info is rebuilt from its stored string by the MapConverter instance; a NULL column gives
        // a null map.
        entity.setInfo(cursor.isNull(offset + 20) ? null : infoConverter.convertToEntityProperty(cursor.getString(offset + 20)));
        entity.setTimeLastUsed(cursor.getLong(offset + 21));
        entity.setNumberUsed(cursor.getInt(offset + 22));
     }
    
    /**
     * The key is the caller-supplied String id, not SQLite's row id, so the rowId argument is
     * ignored and the entity keeps its own id.
     */
    @Override
    public final String updateKeyAfterInsert(FinApplet entity, long rowId) {
        return entity.getId();
    }
    
    /**
     * Reads only the ID column at offset, giving null if that column is NULL.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
        
}
