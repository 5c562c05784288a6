/*
 * Keeps scheduled local notifications in one SQLite table. A caller must call open before any
 * query, insert or update, because db stays null until then; check tells whether that happened and
 * the handle is still open. Queries return cursors, and readRecord copies their rows into a
 * reusable NotificationRecord.
 */
package cn.jpush.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local-notification table: id, count still to show, state, flag, content, times. */
public class NotificationStore extends SQLiteOpenHelper {
	private static final String TABLE = "local_notification";
	private static final String[] COLUMNS = {"id", "count", "state", "flag", "content", "broadcast_time", "add_time"};
	private SQLiteDatabase db;

	public NotificationStore(Context context) {
		// Schema version 1; onUpgrade is empty, so raising this number leaves the existing table
		// untouched.
		super(context, "jpush_local_notification.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, count INTEGER, state INTEGER, flag INTEGER,"
				+ " content TEXT, broadcast_time INTEGER, add_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open(boolean writable) {
		db = writable ? getWritableDatabase() : getReadableDatabase();
	}

	/** The table can be read. */
	public boolean check() {
		return db != null && db.isOpen();
	}

	/** Rows still to show whose time falls within the next window milliseconds. */
	public Cursor queryUpcoming(long now, long window) {
		// Bound string arguments are compared as numbers against the INTEGER column. The bound is
		// strict: with now 1000 and window 500, a row at 1499 is included and one at 1500 is not.
		return db.query(TABLE, COLUMNS, "count > 0 AND broadcast_time < ?", new String[] {String.valueOf(now + window)},
				null, null, null);
	}

	public Cursor queryById(long id, int flag) {
		return db.query(TABLE, COLUMNS, "id = ? AND flag = ?", new String[] {String.valueOf(id), String.valueOf(flag)},
				null, null, null);
	}

	/** Rows with this count whose time has passed. */
	public Cursor queryByCount(int count, long now) {
		return db.query(TABLE, COLUMNS, "count = ? AND broadcast_time < ?",
				new String[] {String.valueOf(count), String.valueOf(now)}, null, null, null);
	}

	/** Reads the cursor's current row (the first, when none is chosen) into record; an empty cursor clears it. */
	public void readRecord(Cursor cursor, NotificationRecord record) {
		// A cursor already on a row is read where it stands; only a fresh cursor is moved to its
		// first row. If there is none, the record is zeroed so values from an earlier call don't
		// linger.
		if (cursor.isBeforeFirst() && !cursor.moveToFirst()) {
			record.id = 0;
			record.count = 0;
			record.state = 0;
			record.flag = 0;
			record.content = null;
			record.broadcastTime = 0;
			record.addTime = 0;
			return;
		}
		record.id = cursor.getLong(0);
		record.count = cursor.getInt(1);
		record.state = cursor.getInt(2);
		record.flag = cursor.getInt(3);
		record.content = cursor.getString(4);
		record.broadcastTime = cursor.getLong(5);
		record.addTime = cursor.getLong(6);
	}

	public long insert(long id, int count, int state, int flag, String content, long broadcastTime, long addTime) {
		// Returns the new row id, or -1 when the insert fails, for example on an id already in the
		// table.
		return db.insert(TABLE, null, values(id, count, state, flag, content, broadcastTime, addTime));
	}

	public int update(long id, int count, int state, int flag, String content, long broadcastTime, long addTime) {
		// Matches on id alone, so flag is overwritten rather than used as a filter; returns the
		// number of rows changed, 0 when the id is absent.
		return db.update(TABLE, values(id, count, state, flag, content, broadcastTime, addTime), "id = ?",
				new String[] {String.valueOf(id)});
	}

	private static ContentValues values(long id, int count, int state, int flag, String content, long broadcastTime,
			long addTime) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("count", count);
		v.put("state", state);
		v.put("flag", flag);
		v.put("content", content);
		v.put("broadcast_time", broadcastTime);
		v.put("add_time", addTime);
		return v;
	}
}
