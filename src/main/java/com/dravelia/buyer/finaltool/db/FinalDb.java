/*
 * Maps annotated Java objects to SQLite rows through reflection and keeps one instance per
 * database file. Every public call first gets the TableInfo for the class. That TableInfo is built
 * once and shared by all instances. Next, checkTable creates the table on first use in this
 * instance, and then insert, update, execute or query builds quoted SQL with ? placeholders.
 * Values are bound after toSqlValue turns them into Long, Double or String, and rows are read back
 * through ColumnInfo.read, which converts them to each field's type. A table name passed in
 * explicitly takes the class's column layout, so one class can back many tables.
 */
package com.dravelia.buyer.finaltool.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dravelia.buyer.finaltool.annotation.Id;
import com.dravelia.buyer.finaltool.annotation.Property;
import com.dravelia.buyer.finaltool.annotation.Table;
import com.dravelia.buyer.finaltool.annotation.Transient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 基于注解的简单ORM，数据保存在android.database.sqlite中。
 * 映射规则：
 * 表名 = @Table(name)，没有时为类的全名并把'.'换成'_'；
 * 主键 = 带@Id的字段，没有时为名为"id"或"_id"的字段，列名为@Id(column)或字段名；
 * int/Integer/long/Long主键为 INTEGER PRIMARY KEY AUTOINCREMENT，插入时不写，保存后回写到对象上；
 * 其他类型的主键按对象里的值保存；
 * 列 = 非static、非transient、没有@Transient的简单类型字段(String, int, Integer, long, Long, double,
 * Double, float, Float, boolean, Boolean, java.util.Date, java.sql.Date, short, char)，
 * 列名为@Property(column)或字段名；其他类型的字段不保存。
 * Date保存为毫秒数，boolean保存为1/0。表在第一次使用时创建(CREATE TABLE IF NOT EXISTS)。
 * 条件语句(where)由调用方给出，原样拼接在 WHERE 之后(可以带 order by / limit)。
 */
public class FinalDb {

	// 每个数据库文件一个实例
	private static final HashMap<String, FinalDb> DAO_MAP = new HashMap<String, FinalDb>();
	// 每个类的映射信息
	private static final HashMap<Class<?>, TableInfo> TABLE_INFOS = new HashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase db;
	// 已经确认存在的表
	private final HashSet<String> checkedTables = new HashSet<String>();

	/**
	 * Private, so instances come only from create and its per-path cache.
	 */
	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 取得(第一次时打开)应用数据目录下名为dbName的数据库
	 */
	public static synchronized FinalDb create(Context context, String dbName) {
		Context appContext = context.getApplicationContext();
		String path = appContext.getDatabasePath(dbName).getAbsolutePath();
		// The cache is keyed by the absolute database path, so repeated calls with the same dbName
		// return one instance and one checkedTables set; the method is synchronized so concurrent
		// first calls open the file only once.
		FinalDb dao = DAO_MAP.get(path);
		if (dao == null) {
			dao = new FinalDb(appContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			DAO_MAP.put(path, dao);
		}
		return dao;
	}

	/**
	 * 保存对象；自增主键保存后写回对象
	 */
	public void save(Object entity) {
		TableInfo info = getTableInfo(entity.getClass());
		insert(entity, info, info.tableName);
	}

	/**
	 * 把对象保存到指定的表(表结构同对象的类)
	 */
	public void save(Object entity, String tableName) {
		// The auto id is still written back to the object, even though the row goes into tableName
		// instead of the class's own table.
		insert(entity, getTableInfo(entity.getClass()), tableName);
	}

	/**
	 * 按主键更新对象的所有非null字段
	 */
	public void update(Object entity) {
		TableInfo info = getTableInfo(entity.getClass());
		// requireId throws IllegalStateException when the class has no id field; the id value
		// becomes the only WHERE argument and is bound after all SET values.
		Object idValue = info.requireId().getValue(entity);
		update(entity, info, info.tableName, quote(info.id.column) + " = ?", new Object[] { idValue });
	}

	/**
	 * 按条件更新：把对象的非null字段(主键除外)写到满足where的所有行
	 */
	public void update(Object entity, String strWhere) {
		TableInfo info = getTableInfo(entity.getClass());
		// No WHERE arguments: strWhere is used as written, and a null or blank strWhere updates
		// every row of the table.
		update(entity, info, info.tableName, strWhere, null);
	}

	/**
	 * 同update(Object, String)，但操作指定的表(聊天记录每个联系人一张表)
	 */
	public void updateChat(Object entity, String tableName, String strWhere) {
		update(entity, getTableInfo(entity.getClass()), tableName, strWhere, null);
	}

	/**
	 * 按主键删除对象对应的行
	 */
	public void delete(Object entity) {
		TableInfo info = getTableInfo(entity.getClass());
		// Passes the class, not the object, so the delete always targets the class's own table
		// name.
		deleteById(entity.getClass(), info.requireId().getValue(entity));
	}

	public void deleteById(Class<?> clazz, Object id) {
		TableInfo info = getTableInfo(clazz);
		// The table is created first so a DELETE on a table never used before does not fail with
		// "no such table".
		checkTable(info, info.tableName);
		// A null id binds NULL, and "= NULL" matches no row in SQL, so nothing is deleted.
		execute("DELETE FROM " + quote(info.tableName) + " WHERE " + quote(info.requireId().column) + " = ?",
				new Object[] { id });
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		TableInfo info = getTableInfo(clazz);
		deleteTableByWhere(clazz, info.tableName, strWhere);
	}

	/**
	 * 删除指定表中满足where的行
	 */
	public void deleteTableByWhere(Class<?> clazz, String tableName, String strWhere) {
		// A blank strWhere gives no WHERE clause, which deletes every row of tableName.
		checkTable(getTableInfo(clazz), tableName);
		execute("DELETE FROM " + quote(tableName) + whereClause(strWhere), null);
	}

	/**
	 * 按主键查找，没有时返回null。也可以传入对象本身，这时用它的主键值查找
	 */
	public <T> T findById(Object id, Class<T> clazz) {
		TableInfo info = getTableInfo(clazz);
		ColumnInfo idColumn = info.requireId();
		// Lets a whole entity be passed: an object whose id field is 7 is replaced by 7 before the
		// query.
		if (clazz.isInstance(id)) {
			id = idColumn.getValue(id);
		}
		checkTable(info, info.tableName);
		List<T> list = query(clazz, info, "SELECT * FROM " + quote(info.tableName) + " WHERE "
				+ quote(idColumn.column) + " = ? LIMIT 1", new String[] { String.valueOf(id) });
		// LIMIT 1 keeps the list to at most one element.
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		// A null where clause selects every row of the class's table.
		return findAllByWhere(clazz, null);
	}

	/**
	 * 查找满足where的所有行，返回ArrayList
	 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		TableInfo info = getTableInfo(clazz);
		return findAllChatByWhere(clazz, info.tableName, strWhere);
	}

	/**
	 * 同findAllByWhere，但查询指定的表(聊天记录每个联系人一张表，表不存在时先创建)
	 */
	public <T> List<T> findAllChatByWhere(Class<T> clazz, String tableName, String strWhere) {
		TableInfo info = getTableInfo(clazz);
		checkTable(info, tableName);
		// The result is never null; it is empty when no row matches.
		return query(clazz, info, "SELECT * FROM " + quote(tableName) + whereClause(strWhere), null);
	}

	// ---------------------------------------------------------------------------------------------

	private void insert(Object entity, TableInfo info, String tableName) {
		// The table must exist before compileStatement, since compiling an INSERT against a
		// missing table throws.
		checkTable(info, tableName);
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		ArrayList<Object> args = new ArrayList<Object>();
		// For an auto id the column is left out so SQLite assigns the next key; a non-auto id,
		// such as a String key, is written from the object, and a null one binds NULL.
		boolean autoId = info.id != null && info.idAuto;
		if (info.id != null && !autoId) {
			append(columns, marks, args, info.id.column, info.id.getValue(entity));
		}
		for (ColumnInfo column : info.columns) {
			append(columns, marks, args, column.column, column.getValue(entity));
		}
		String sql;
		// Reached when the class has an auto id and no other column; SQL has no empty column list,
		// so DEFAULT VALUES inserts a row holding only the new key.
		if (args.isEmpty()) {
			sql = "INSERT INTO " + quote(tableName) + " DEFAULT VALUES";
		} else {
			sql = "INSERT INTO " + quote(tableName) + " (" + columns + ") VALUES (" + marks + ")";
		}
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			bindArgs(statement, args.toArray());
			// executeInsert returns the new rowid, which for an INTEGER PRIMARY KEY is the key
			// itself. For example, rowid 12 sets the id field to 12, narrowed by setValue when the
			// field is int. A return of -1 leaves the field unchanged.
			long rowId = statement.executeInsert();
			if (autoId && rowId != -1) {
				info.id.setValue(entity, Long.valueOf(rowId));
			}
		} finally {
			// Closed in finally so the statement is released even when binding or the insert
			// throws.
			statement.close();
		}
	}

	/**
	 * Keeps the three builders in step: the n-th quoted column, the n-th ? and the n-th arg always
	 * belong together, e.g. two calls give "a", "b" / ?, ? / [va, vb].
	 */
	private static void append(StringBuilder columns, StringBuilder marks, ArrayList<Object> args, String column, Object value) {
		if (columns.length() > 0) {
			columns.append(", ");
			marks.append(", ");
		}
		columns.append(quote(column));
		marks.append('?');
		args.add(value);
	}

	private void update(Object entity, TableInfo info, String tableName, String strWhere, Object[] whereArgs) {
		checkTable(info, tableName);
		StringBuilder sets = new StringBuilder();
		ArrayList<Object> args = new ArrayList<Object>();
		// The id is not in columns, so it is never changed. Boxed fields that are null are left
		// out and keep their stored value, while primitive fields are always written.
		for (ColumnInfo column : info.columns) {
			Object value = column.getValue(entity);
			if (value == null) {
				continue;
			}
			if (sets.length() > 0) {
				sets.append(", ");
			}
			sets.append(quote(column.column)).append(" = ?");
			args.add(value);
		}
		// Returns before building SQL when there is nothing to set, since a SET with no
		// assignments is invalid.
		if (args.isEmpty()) {
			return;
		}
		// WHERE arguments go after the SET values because their marks come later in the statement:
		// SET "a" = ?, "b" = ? WHERE "id" = ? binds a, b, then id.
		if (whereArgs != null) {
			for (Object arg : whereArgs) {
				args.add(arg);
			}
		}
		execute("UPDATE " + quote(tableName) + " SET " + sets + whereClause(strWhere), args.toArray());
	}

	private void execute(String sql, Object[] args) {
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			bindArgs(statement, args);
			// Used for both UPDATE and DELETE; the affected-row count is discarded.
			statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	private <T> List<T> query(Class<T> clazz, TableInfo info, String sql, String[] args) {
		ArrayList<T> list = new ArrayList<T>();
		// rawQuery binds only strings, so this path takes String[] while the statement paths bind
		// typed values through bindArgs.
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// A fresh object for each row; a field whose column is absent from the result
				// keeps the value the constructor gave it.
				T entity = newInstance(clazz);
				if (info.id != null) {
					info.id.read(cursor, entity);
				}
				for (ColumnInfo column : info.columns) {
					column.read(cursor, entity);
				}
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			// setAccessible lets private no-argument constructors work as well.
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("FinalDb: " + clazz.getName() + " needs a no-argument constructor", e);
		}
	}

	private static void bindArgs(SQLiteStatement statement, Object[] args) {
		if (args == null) {
			return;
		}
		// SQLite parameter indexes start at 1, hence i + 1.
		for (int i = 0; i < args.length; i++) {
			Object value = toSqlValue(args[i]);
			if (value == null) {
				statement.bindNull(i + 1);
			} else if (value instanceof Long) {
				statement.bindLong(i + 1, (Long) value);
			} else if (value instanceof Double) {
				statement.bindDouble(i + 1, (Double) value);
			} else {
				// After toSqlValue only String values reach this branch.
				statement.bindString(i + 1, value.toString());
			}
		}
	}

	// Java值转成绑定用的Long/Double/String
	private static Object toSqlValue(Object value) {
		if (value == null) {
			return null;
		}
		// Worked values: true becomes 1L, a Date becomes its epoch milliseconds, 1.5f becomes 1.5
		// as a double, a short 3 becomes 3L, and a char 'x' falls through to "x".
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		if (value instanceof java.util.Date) {
			return ((java.util.Date) value).getTime();
		}
		// Float and Double are tested before the general Number case so their fractions are not
		// cut off by longValue.
		if (value instanceof Float || value instanceof Double) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value.toString();
	}

	private static String whereClause(String strWhere) {
		// null, "" and "   " all yield no WHERE, so the statement covers the whole table.
		if (strWhere == null || strWhere.trim().length() == 0) {
			return "";
		}
		return " WHERE " + strWhere;
	}

	private static String quote(String name) {
		// Wraps an identifier in double quotes and doubles any quote inside it, e.g. a"b becomes
		// "a""b", so names that are SQL keywords or contain spaces still work.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	// 表不存在时按类的映射创建
	private synchronized void checkTable(TableInfo info, String tableName) {
		// checkedTables belongs to this instance, so CREATE TABLE IF NOT EXISTS runs at most once
		// per table name here; an existing table is kept as it is, even if the class now has other
		// fields.
		if (checkedTables.contains(tableName)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName)).append(" (");
		boolean first = true;
		if (info.id != null) {
			sql.append(quote(info.id.column));
			// A long id field gives "id" INTEGER PRIMARY KEY AUTOINCREMENT; a String id gives "id"
			// TEXT PRIMARY KEY.
			sql.append(info.idAuto ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + info.id.sqlType + " PRIMARY KEY");
			first = false;
		}
		for (ColumnInfo column : info.columns) {
			if (!first) {
				sql.append(", ");
			}
			sql.append(quote(column.column)).append(' ').append(column.sqlType);
			first = false;
		}
		// first is still true only when there is neither an id nor any column.
		if (first) {
			// 没有任何可保存的字段
			throw new IllegalArgumentException("FinalDb: " + info.tableName + " has no column to store");
		}
		sql.append(')');
		db.execSQL(sql.toString());
		// Recorded only after execSQL succeeds, so a failed create is tried again on the next
		// call.
		checkedTables.add(tableName);
	}

	private static TableInfo getTableInfo(Class<?> clazz) {
		// TABLE_INFOS is static and shared by all instances, so it has its own lock, separate from
		// the per-instance lock of checkTable; each class is scanned once.
		synchronized (TABLE_INFOS) {
			TableInfo info = TABLE_INFOS.get(clazz);
			if (info == null) {
				info = new TableInfo(clazz);
				TABLE_INFOS.put(clazz, info);
			}
			return info;
		}
	}

	/**
	 * 一个类对应的表
	 */
	private static class TableInfo {
		final String tableName;
		/**
		 * Null when no id field was found; requireId turns that into an exception for id-based
		 * calls.
		 */
		ColumnInfo id;
		/**
		 * True for int, Integer, long and Long ids, which SQLite then assigns.
		 */
		boolean idAuto;
		/**
		 * Mapped non-id fields in scan order, with names unique regardless of case.
		 */
		final ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();

		TableInfo(Class<?> clazz) {
			Table table = clazz.getAnnotation(Table.class);
			// Without @Table, the class name is used with dots replaced, e.g. a class a.b.Item
			// maps to the table a_b_Item.
			tableName = table != null ? table.name() : clazz.getName().replace('.', '_');

			// 子类的字段在前，父类中同名的列不再重复
			ArrayList<Field> fields = new ArrayList<Field>();
			// Walks up to but not including Object, putting the subclass's fields before those of
			// its superclasses.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					fields.add(field);
				}
			}
			Field idField = null;
			for (Field field : fields) {
				// An @Id field wins over any field that is only named id; the first one found, in
				// subclass-first order, is used.
				if (field.getAnnotation(Id.class) != null) {
					idField = field;
					break;
				}
			}
			if (idField == null) {
				for (Field field : fields) {
					// The name fallback also requires a mapped field, so a static or unsupported
					// field called id is not taken.
					if ((field.getName().equals("id") || field.getName().equals("_id")) && isMapped(field)) {
						idField = field;
						break;
					}
				}
			}
			if (idField != null) {
				Id idAnnotation = idField.getAnnotation(Id.class);
				// An empty @Id column falls back to the field name.
				String column = idAnnotation != null && idAnnotation.column().length() > 0 ? idAnnotation.column() : idField.getName();
				id = new ColumnInfo(idField, column);
				Class<?> type = idField.getType();
				idAuto = type == int.class || type == Integer.class || type == long.class || type == Long.class;
			}

			HashSet<String> names = new HashSet<String>();
			if (id != null) {
				// Names are compared in lower case because SQLite column names ignore case;
				// reserving the id's name stops another field from reusing it.
				names.add(id.column.toLowerCase());
			}
			for (Field field : fields) {
				if (field == idField || !isMapped(field)) {
					continue;
				}
				Property property = field.getAnnotation(Property.class);
				String column = property != null && property.column().length() > 0 ? property.column() : field.getName();
				// HashSet.add returns false for a name already taken, so the first field in scan
				// order keeps it, e.g. a subclass field name hides a superclass field Name.
				if (names.add(column.toLowerCase())) {
					columns.add(new ColumnInfo(field, column));
				}
			}
		}

		ColumnInfo requireId() {
			if (id == null) {
				throw new IllegalStateException("FinalDb: " + tableName + " has no id field");
			}
			return id;
		}

		private static boolean isMapped(Field field) {
			int modifiers = field.getModifiers();
			// A field is mapped only when it is not static, not transient, has no @Transient, and
			// sqlType knows its type.
			return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
					&& field.getAnnotation(Transient.class) == null && ColumnInfo.sqlType(field.getType()) != null;
		}
	}

	/**
	 * 一个字段对应的列
	 */
	private static class ColumnInfo {
		final Field field;
		final String column;
		final String sqlType;

		ColumnInfo(Field field, String column) {
			this.field = field;
			this.column = column;
			this.sqlType = sqlType(field.getType());
			// Made accessible here, once, so getValue and setValue can reach private fields.
			field.setAccessible(true);
		}

		// 支持的简单类型的列类型，其他类型返回null
		static String sqlType(Class<?> type) {
			// A char is stored as text; reading it back takes its first character.
			if (type == String.class || type == char.class) {
				return "TEXT";
			}
			// Both Date types are stored as INTEGER milliseconds, and boolean as 0 or 1.
			if (type == int.class || type == Integer.class || type == long.class || type == Long.class
					|| type == short.class || type == boolean.class || type == Boolean.class
					|| type == java.util.Date.class || type == java.sql.Date.class) {
				return "INTEGER";
			}
			if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
				return "REAL";
			}
			return null;
		}

		Object getValue(Object entity) {
			try {
				return field.get(entity);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		// 写字段；value为Long/Double/String或null
		void setValue(Object entity, Object value) {
			Class<?> type = field.getType();
			Object converted;
			if (value == null) {
				// A NULL read into a primitive field is skipped, leaving its current value, since
				// a primitive cannot hold null.
				if (type.isPrimitive()) {
					return;
				}
				converted = null;
			} else if (type == String.class) {
				converted = value.toString();
			} else if (type == int.class || type == Integer.class) {
				converted = ((Number) value).intValue();
			} else if (type == long.class || type == Long.class) {
				converted = ((Number) value).longValue();
			} else if (type == short.class) {
				converted = ((Number) value).shortValue();
			} else if (type == double.class || type == Double.class) {
				converted = ((Number) value).doubleValue();
			} else if (type == float.class || type == Float.class) {
				converted = ((Number) value).floatValue();
			} else if (type == boolean.class || type == Boolean.class) {
				// Any nonzero number is true, e.g. 2 gives true and 0 gives false.
				converted = ((Number) value).longValue() != 0;
			} else if (type == java.sql.Date.class) {
				converted = new java.sql.Date(((Number) value).longValue());
			} else if (type == java.util.Date.class) {
				converted = new java.util.Date(((Number) value).longValue());
			} else {
				// The last branch handles char: it takes the first character of the stored text,
				// or '\0' for an empty string.
				String text = value.toString();
				converted = text.length() > 0 ? text.charAt(0) : '\0';
			}
			try {
				field.set(entity, converted);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		void read(Cursor cursor, Object entity) {
			// The column is looked up by name in the result; a missing column leaves the field
			// untouched.
			int index = cursor.getColumnIndex(column);
			if (index < 0) {
				return;
			}
			Object value;
			// The Java class read follows the declared column type (TEXT gives String, REAL gives
			// Double, anything else gives Long), which are exactly the inputs setValue converts.
			if (cursor.isNull(index)) {
				value = null;
			} else if ("TEXT".equals(sqlType)) {
				value = cursor.getString(index);
			} else if ("REAL".equals(sqlType)) {
				value = cursor.getDouble(index);
			} else {
				value = cursor.getLong(index);
			}
			setValue(entity, value);
		}
	}
}
