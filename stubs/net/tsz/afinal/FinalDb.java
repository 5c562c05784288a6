// Stand-in for net.tsz.afinal.FinalDb (afinal, not served): a small ORM on SQLite. One table per
// entity class (name from the @e annotation, else the class name), one column per field of a plain
// type; the field "id" (or "_id") is the key, auto-numbered when it is an int. Where clauses are
// SQL fragments that the callers build; values this class adds are bound as parameters. The
// obfuscated jar's short names (a, c) are kept beside the plain ones.
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import net.tsz.afinal.a.a.e;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

	private static final Map<String, FinalDb> instances = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	private FinalDb(Context context, String dbName) {
		// The database is fixed at version 1 with empty onCreate and onUpgrade, and create takes
		// no version. afinal's FinalDb can be given a version, and without an update listener it
		// drops its tables on upgrade. Here, tables are only created or extended by
		// createOrExtend.
		db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static synchronized FinalDb create(Context context, String dbName) {
		FinalDb fdb = instances.get(dbName);
		if (fdb == null) {
			fdb = new FinalDb(context, dbName);
			instances.put(dbName, fdb);
		}
		return fdb;
	}

	public static FinalDb create(Context context) {
		return create(context, "afinal.db");
	}

	// ---------------------------------------------------------------- save

	/** Inserts the entity; an int key is numbered by the database. */
	public synchronized void save(Object entity) {
		Table t = table(entity.getClass());
		List<String> cols = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		for (Field f : t.fields) {
			if (f == t.id && t.autoId) {
				continue;
			}
			Object v = value(f, entity);
			if (v != null) {
				cols.add(quote(f.getName()));
				args.add(v);
			}
		}
		if (cols.isEmpty()) {
			db.execSQL("INSERT INTO " + t.name + " DEFAULT VALUES");
			return;
		}
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < cols.size(); i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		db.execSQL("INSERT INTO " + t.name + " (" + TextUtils.join(",", cols) + ") VALUES (" + marks + ")",
				args.toArray());
	}

	public void a(Object entity) {
		save(entity);
	}

	// ---------------------------------------------------------------- update

	/** Writes the entity's non-null fields to the row with its key. */
	public synchronized void update(Object entity) {
		Table t = table(entity.getClass());
		if (t.id == null) {
			throw new IllegalStateException("no id field in " + entity.getClass().getName());
		}
		updateRows(t, entity, quote(t.id.getName()) + "=?", value(t.id, entity));
	}

	public void c(Object entity) {
		update(entity);
	}

	/** Writes the entity's non-null fields (key excepted) to the rows matching strWhere. */
	public synchronized void update(Object entity, String strWhere) {
		updateRows(table(entity.getClass()), entity, strWhere, null);
	}

	public void a(Object entity, String strWhere) {
		update(entity, strWhere);
	}

	private void updateRows(Table t, Object entity, String where, Object whereArg) {
		List<String> sets = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		for (Field f : t.fields) {
			if (f == t.id) {
				continue;
			}
			Object v = value(f, entity);
			if (v != null) {
				sets.add(quote(f.getName()) + "=?");
				args.add(v);
			}
		}
		if (sets.isEmpty()) {
			return;
		}
		String sql = "UPDATE " + t.name + " SET " + TextUtils.join(",", sets);
		if (!TextUtils.isEmpty(where)) {
			sql += " WHERE " + where;
		}
		if (whereArg != null) {
			args.add(whereArg);
		}
		db.execSQL(sql, args.toArray());
	}

	// ---------------------------------------------------------------- delete

	/** Deletes the row with the entity's key. */
	public synchronized void delete(Object entity) {
		Table t = table(entity.getClass());
		if (t.id == null) {
			throw new IllegalStateException("no id field in " + entity.getClass().getName());
		}
		db.execSQL("DELETE FROM " + t.name + " WHERE " + quote(t.id.getName()) + "=?",
				new Object[] {value(t.id, entity)});
	}

	/** Deletes the rows matching strWhere, or every row when it is empty. */
	public synchronized void deleteByWhere(Class<?> clazz, String strWhere) {
		Table t = table(clazz);
		db.execSQL("DELETE FROM " + t.name + (TextUtils.isEmpty(strWhere) ? "" : " WHERE " + strWhere));
	}

	public void a(Class<?> clazz, String strWhere) {
		deleteByWhere(clazz, strWhere);
	}

	// ---------------------------------------------------------------- find

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> c(Class<T> clazz) {
		return findAll(clazz);
	}

	/** The rows matching strWhere (all rows when empty), in table order. */
	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		Table t = table(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery("SELECT * FROM " + t.name + (TextUtils.isEmpty(strWhere) ? "" : " WHERE " + strWhere), null);
		try {
			while (c.moveToNext()) {
				list.add(read(t, clazz, c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public <T> List<T> c(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere);
	}

	// ---------------------------------------------------------------- mapping

	private static final class Table {
		String name;
		List<Field> fields = new ArrayList<Field>();
		Field id;
		boolean autoId;
	}

	private static String quote(String column) {
		return "\"" + column + "\"";
	}

	private static boolean isColumnType(Class<?> type) {
		return type.isPrimitive() || type == String.class || type == Integer.class || type == Long.class
				|| type == Float.class || type == Double.class || type == Boolean.class || type == Short.class
				|| type == Byte.class || type == Character.class || type == java.util.Date.class;
	}

	private Table table(Class<?> clazz) {
		Table t = tables.get(clazz);
		if (t != null) {
			return t;
		}
		t = new Table();
		e ann = clazz.getAnnotation(e.class);
		t.name = quote(ann != null && !TextUtils.isEmpty(ann.a()) ? ann.a() : clazz.getName().replace('.', '_'));
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			// A class without an "id" or "_id" field is still mapped here, and its table is
			// created with no key. Only update and delete refuse such a class. afinal refuses a
			// class with no id field with an exception as soon as it maps the class.
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !isColumnType(f.getType())) {
				continue;
			}
			f.setAccessible(true);
			t.fields.add(f);
			if (f.getName().equals("id") || (t.id == null && f.getName().equals("_id"))) {
				t.id = f;
			}
		}
		t.autoId = t.id != null && (t.id.getType() == int.class || t.id.getType() == Integer.class);
		createOrExtend(t);
		tables.put(clazz, t);
		return t;
	}

	/** Creates the table, or adds the columns of fields it lacks. */
	private void createOrExtend(Table t) {
		List<String> defs = new ArrayList<String>();
		for (Field f : t.fields) {
			if (f == t.id) {
				defs.add(quote(f.getName()) + (t.autoId ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY"));
			} else {
				// afinal declares the non-key columns with no type. This stub gives each one the
				// INTEGER, REAL or TEXT type from affinity, so SQLite stores and compares those
				// values as that type.
				defs.add(quote(f.getName()) + affinity(f));
			}
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS " + t.name + " (" + TextUtils.join(",", defs) + ")");
		Set<String> have = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + t.name + ")", null);
		try {
			while (c.moveToNext()) {
				have.add(c.getString(c.getColumnIndex("name")));
			}
		} finally {
			c.close();
		}
		for (Field f : t.fields) {
			if (!have.contains(f.getName())) {
				db.execSQL("ALTER TABLE " + t.name + " ADD COLUMN " + quote(f.getName()) + affinity(f));
			}
		}
	}

	/** Number columns compare as numbers, so the callers' where clauses match with quoted ('2') or bare values. */
	private static String affinity(Field f) {
		Class<?> type = f.getType();
		if (type == String.class || type == Character.class || type == char.class) {
			return " TEXT";
		}
		return type == float.class || type == Float.class || type == double.class || type == Double.class ? " REAL" : " INTEGER";
	}

	private static Object value(Field f, Object entity) {
		try {
			Object v = f.get(entity);
			if (v instanceof Boolean) {
				return ((Boolean) v) ? 1 : 0;
			}
			if (v instanceof Character) {
				return v.toString();
			}
			if (v instanceof java.util.Date) {
				return ((java.util.Date) v).getTime();
			}
			return v;
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static <T> T read(Table t, Class<T> clazz, Cursor c) {
		T entity;
		try {
			java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			entity = ctor.newInstance();
		} catch (Exception ex) {
			throw new IllegalStateException("cannot make " + clazz.getName(), ex);
		}
		for (Field f : t.fields) {
			int i = c.getColumnIndex(f.getName());
			if (i < 0 || c.isNull(i)) {
				continue;
			}
			Class<?> type = f.getType();
			try {
				if (type == String.class) {
					f.set(entity, c.getString(i));
				} else if (type == int.class || type == Integer.class) {
					f.set(entity, c.getInt(i));
				} else if (type == long.class || type == Long.class) {
					f.set(entity, c.getLong(i));
				} else if (type == float.class || type == Float.class) {
					f.set(entity, c.getFloat(i));
				} else if (type == double.class || type == Double.class) {
					f.set(entity, c.getDouble(i));
				} else if (type == boolean.class || type == Boolean.class) {
					String s = c.getString(i);
					f.set(entity, "1".equals(s) || "true".equalsIgnoreCase(s));
				} else if (type == short.class || type == Short.class) {
					f.set(entity, c.getShort(i));
				} else if (type == byte.class || type == Byte.class) {
					f.set(entity, (byte) c.getInt(i));
				} else if (type == char.class || type == Character.class) {
					String s = c.getString(i);
					if (s.length() > 0) {
						f.set(entity, s.charAt(0));
					}
				} else if (type == java.util.Date.class) {
					f.set(entity, new java.util.Date(c.getLong(i)));
				}
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return entity;
	}
}
