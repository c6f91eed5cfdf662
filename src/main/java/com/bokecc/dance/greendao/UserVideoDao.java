/*
 * Maps UserVideo entities to rows of the USER_VIDEO SQLite table for greenDAO, keyed by a Long id
 * stored in "_id". createTable and dropTable manage the schema. The two bindValues overloads write
 * an entity's fields into statement parameters 1 to 5, and the readEntity methods read them back
 * from cursor columns offset+0 to offset+4 in the same order. The column order in the CREATE
 * statement, the bind indexes, the cursor offsets and the Properties ordinals must all stay
 * aligned, or fields land in the wrong columns.
 */
package com.bokecc.dance.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bokecc.dance.entity.UserVideo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserVideoDao extends AbstractDao<UserVideo, Long> {
  public static final String TABLENAME = "USER_VIDEO";

  public UserVideoDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database db, boolean ifNotExists) {
    // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS, so a repeat call does
    // nothing instead of failing. UID is UNIQUE, so inserting a second row with the same non-null
    // uid fails on that constraint.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL(
        "CREATE TABLE " + constraint + "\"USER_VIDEO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"UID\" TEXT UNIQUE ,\"NUM\" TEXT,\"TIPS\" TEXT,\"TIME\" TEXT);");
  }

  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_VIDEO\"";
    db.execSQL(sql);
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, UserVideo entity) {
    // Clearing first matters because the statement is reused: a null field is skipped and its
    // parameter stays SQL NULL instead of keeping the previous entity's value. A null id leaves
    // _id unbound, so SQLite assigns one on insert.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }

    String uid = entity.getUid();
    if (uid != null) {
      stmt.bindString(2, uid);
    }

    String num = entity.getNum();
    if (num != null) {
      stmt.bindString(3, num);
    }

    String tips = entity.getTips();
    if (tips != null) {
      stmt.bindString(4, tips);
    }

    String time = entity.getTime();
    if (time != null) {
      stmt.bindString(5, time);
    }
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, UserVideo entity) {
    // Same binding as the DatabaseStatement overload, for a raw SQLiteStatement; change both
    // together.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }

    String uid = entity.getUid();
    if (uid != null) {
      stmt.bindString(2, uid);
    }

    String num = entity.getNum();
    if (num != null) {
      stmt.bindString(3, num);
    }

    String tips = entity.getTips();
    if (tips != null) {
      stmt.bindString(4, tips);
    }

    String time = entity.getTime();
    if (time != null) {
      stmt.bindString(5, time);
    }
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    // offset is where this entity's columns start in the row; a nonzero offset lets them sit later
    // in a wider row.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  @Override
  public UserVideo readEntity(Cursor cursor, int offset) {
    UserVideo entity = new UserVideo(
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // num
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tips
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // time
    );
    return entity;
  }

  @Override
  public void readEntity(Cursor cursor, UserVideo entity, int offset) {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setNum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setTips(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
  }

  @Override
  public Long getKey(UserVideo entity) {
    return entity != null ? entity.getId() : null;
  }

  @Override
  public boolean hasKey(UserVideo entity) {
    // True once an id is set, for example after updateKeyAfterInsert has written back the row id.
    return entity.getId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }

  @Override
  protected final Long updateKeyAfterInsert(UserVideo entity, long rowId) {
    // Because _id is INTEGER PRIMARY KEY, SQLite's rowid and _id are the same value.
    entity.setId(rowId);
    return rowId;
  }

  /**
   * Each Property gives the ordinal, Java type, field name, primary-key flag and column name; the
   * ordinals equal the cursor offsets used in readEntity.
   */
  public static class Properties {
    public static final Property id = new Property(0, Long.class, "id", true, "_id");
    public static final Property uid = new Property(1, String.class, "uid", false, "UID");
    public static final Property num = new Property(2, String.class, "num", false, "NUM");
    public static final Property tips = new Property(3, String.class, "tips", false, "TIPS");
    public static final Property time = new Property(4, String.class, "time", false, "TIME");
  }
}
