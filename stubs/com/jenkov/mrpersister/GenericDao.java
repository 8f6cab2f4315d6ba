/*
 * Stand-in for Mr Persister, which no package registry serves: the generic dao, through JDBC and
 * reflection. A class maps to the table of its simple name, and a bean property (getter and setter)
 * to the column of the same name, case aside. The primary key is the table's primary-key column as
 * the connection's DatabaseMetaData reports it. Every value goes into the SQL as a ? parameter.
 * Statements and result sets that the caller passes in are not closed here.
 */
package com.jenkov.mrpersister;

import com.jenkov.mrpersister.itf.IGenericDao;
import com.jenkov.mrpersister.itf.IReadFilter;
import com.jenkov.mrpersister.itf.PersistenceException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GenericDao implements IGenericDao {

	private static final int ALL = Integer.MAX_VALUE;

	private Connection connection;

	public GenericDao(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public int insert(Object object) throws PersistenceException {
		return insert(object.getClass(), object);
	}

	public int insert(Object objectMappingKey, Object object) throws PersistenceException {
		return write("insert", objectMappingKey, object, null);
	}

	public int[] insertBatch(Collection objects) throws PersistenceException {
		return batch("insert", null, objects, null);
	}

	public int[] insertBatch(Object objectMappingKey, Collection objects) throws PersistenceException {
		return batch("insert", objectMappingKey, objects, null);
	}

	public Object read(Object objectMappingKey, PreparedStatement statement) throws PersistenceException {
		return first(rows(objectMappingKey, statement, null, 1));
	}

	public Object read(Object objectMappingKey, ResultSet result) throws PersistenceException {
		return first(rows(objectMappingKey, result, null, 1));
	}

	public Object read(Object objectMappingKey, Statement statement, String sql) throws PersistenceException {
		return first(rows(objectMappingKey, statement, sql, null, 1));
	}

	public Object read(Object objectMappingKey, String sql, Collection parameters) throws PersistenceException {
		return first(rows(objectMappingKey, sql, parameters.toArray(), null, 1));
	}

	public Object read(Object objectMappingKey, String sql, Object[] parameters) throws PersistenceException {
		return first(rows(objectMappingKey, sql, parameters, null, 1));
	}

	public Object read(Object objectMappingKey, String sql) throws PersistenceException {
		return first(rows(objectMappingKey, sql, new Object[0], null, 1));
	}

	public Object readByPrimaryKey(Object objectMappingKey, Object primaryKey) throws PersistenceException {
		String sql = "select * from " + ((Class) objectMappingKey).getSimpleName() + " where " + primaryKey(objectMappingKey) + " = ?";
		return read(objectMappingKey, sql, new Object[] { primaryKey });
	}

	public List readList(Object objectMappingKey, PreparedStatement statement, IReadFilter filter) throws PersistenceException {
		return rows(objectMappingKey, statement, filter, ALL);
	}

	public List readList(Object objectMappingKey, PreparedStatement statement) throws PersistenceException {
		return rows(objectMappingKey, statement, null, ALL);
	}

	public List readList(Object objectMappingKey, ResultSet result, IReadFilter filter) throws PersistenceException {
		return rows(objectMappingKey, result, filter, ALL);
	}

	public List readList(Object objectMappingKey, ResultSet result) throws PersistenceException {
		return rows(objectMappingKey, result, null, ALL);
	}

	public List readList(Object objectMappingKey, Statement statement, String sql, IReadFilter filter) throws PersistenceException {
		return rows(objectMappingKey, statement, sql, filter, ALL);
	}

	public List readList(Object objectMappingKey, Statement statement, String sql) throws PersistenceException {
		return rows(objectMappingKey, statement, sql, null, ALL);
	}

	public List readList(Object objectMappingKey, String sql, Collection parameters, IReadFilter filter) throws PersistenceException {
		return rows(objectMappingKey, sql, parameters.toArray(), filter, ALL);
	}

	public List readList(Object objectMappingKey, String sql, Collection parameters) throws PersistenceException {
		return rows(objectMappingKey, sql, parameters.toArray(), null, ALL);
	}

	public List readList(Object objectMappingKey, String sql, Object[] parameters, IReadFilter filter) throws PersistenceException {
		return rows(objectMappingKey, sql, parameters, filter, ALL);
	}

	public List readList(Object objectMappingKey, String sql, Object[] parameters) throws PersistenceException {
		return rows(objectMappingKey, sql, parameters, null, ALL);
	}

	public List readList(Object objectMappingKey, String sql, IReadFilter filter) throws PersistenceException {
		return rows(objectMappingKey, sql, new Object[0], filter, ALL);
	}

	public List readList(Object objectMappingKey, String sql) throws PersistenceException {
		return rows(objectMappingKey, sql, new Object[0], null, ALL);
	}

	public List readListByPrimaryKeys(Object objectMappingKey, Collection primaryKeys) throws PersistenceException {
		List list = new ArrayList();
		for (Iterator it = primaryKeys.iterator(); it.hasNext();) {
			Object object = readByPrimaryKey(objectMappingKey, it.next());
			if (object != null) {
				list.add(object);
			}
		}
		return list;
	}

	public int update(Object object) throws PersistenceException {
		return update(object.getClass(), object);
	}

	public int update(Object objectMappingKey, Object object) throws PersistenceException {
		return write("update", objectMappingKey, object, null);
	}

	public int updateByPrimaryKey(Object object, Object oldPrimaryKeyValue) throws PersistenceException {
		return updateByPrimaryKey(object.getClass(), object, oldPrimaryKeyValue);
	}

	public int updateByPrimaryKey(Object objectMappingKey, Object object, Object oldPrimaryKeyValue) throws PersistenceException {
		return write("update", objectMappingKey, object, oldPrimaryKeyValue);
	}

	public int[] updateBatch(Collection objects) throws PersistenceException {
		return batch("update", null, objects, null);
	}

	public int[] updateBatch(Object objectMappingKey, Collection objects) throws PersistenceException {
		return batch("update", objectMappingKey, objects, null);
	}

	public int[] updateBatchByPrimaryKeys(Collection objects, Collection oldPrimaryKeys) throws PersistenceException {
		return batch("update", null, objects, oldPrimaryKeys);
	}

	public int[] updateBatchByPrimaryKeys(Object objectMappingKey, Collection objects, Collection oldPrimaryKeys) throws PersistenceException {
		return batch("update", objectMappingKey, objects, oldPrimaryKeys);
	}

	public int delete(Object object) throws PersistenceException {
		return delete(object.getClass(), object);
	}

	public int delete(Object objectMappingKey, Object object) throws PersistenceException {
		return write("delete", objectMappingKey, object, null);
	}

	public int[] deleteBatch(Collection objects) throws PersistenceException {
		return batch("delete", null, objects, null);
	}

	public int[] deleteBatch(Object objectMappingKey, Collection objects) throws PersistenceException {
		return batch("delete", objectMappingKey, objects, null);
	}

	public int deleteByPrimaryKey(Object objectMappingKey, Object primaryKey) throws PersistenceException {
		return write("delete", objectMappingKey, null, primaryKey);
	}

	public int[] deleteBatchByPrimaryKeys(Object objectMappingKey, Collection primaryKeys) throws PersistenceException {
		return batch("delete", objectMappingKey, Collections.nCopies(primaryKeys.size(), null), primaryKeys);
	}

	public int executeUpdate(String sql) throws PersistenceException {
		return executeUpdate(sql, new Object[0]);
	}

	public int executeUpdate(String sql, Collection parameters) throws PersistenceException {
		return executeUpdate(sql, parameters.toArray());
	}

	public int executeUpdate(String sql, Object[] parameters) throws PersistenceException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			bind(statement, parameters);
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	/**
	 * Inserts, updates or deletes one object, or deletes by primary key when object is null. An
	 * update or delete matches on primaryKey, or on the object's own key when that is null.
	 */
	private int write(String action, Object objectMappingKey, Object object, Object primaryKey) throws PersistenceException {
		String table = ((Class) objectMappingKey).getSimpleName();
		String key = "insert".equals(action) ? null : primaryKey(objectMappingKey);
		List names = new ArrayList();
		List values = new ArrayList();
		try {
			for (Iterator it = (object == null ? Collections.EMPTY_LIST : properties(objectMappingKey)).iterator(); it.hasNext();) {
				PropertyDescriptor property = (PropertyDescriptor) it.next();
				names.add(property.getName());
				values.add(property.getReadMethod().invoke(object));
				if (primaryKey == null && property.getName().equalsIgnoreCase(key)) {
					primaryKey = values.get(values.size() - 1);
				}
			}
		} catch (IntrospectionException | ReflectiveOperationException e) {
			throw new PersistenceException(e);
		}
		if ("insert".equals(action)) {
			return executeUpdate("insert into " + table + " (" + String.join(", ", names) + ") values ("
					+ String.join(", ", Collections.nCopies(names.size(), "?")) + ")", values);
		}
		if ("update".equals(action)) {
			values.add(primaryKey);
			return executeUpdate("update " + table + " set " + String.join(" = ?, ", names) + " = ? where " + key + " = ?", values);
		}
		return executeUpdate("delete from " + table + " where " + key + " = ?", new Object[] { primaryKey });
	}

	/** Writes each object in turn, matched on the old key at the same place when keys are given. */
	private int[] batch(String action, Object objectMappingKey, Collection objects, Collection primaryKeys) throws PersistenceException {
		int[] rows = new int[objects.size()];
		Iterator keys = primaryKeys == null ? null : primaryKeys.iterator();
		Iterator it = objects.iterator();
		for (int i = 0; i < rows.length; i++) {
			Object object = it.next();
			rows[i] = write(action, objectMappingKey == null ? object.getClass() : objectMappingKey, object, keys == null ? null : keys.next());
		}
		return rows;
	}

	private List rows(Object objectMappingKey, String sql, Object[] parameters, IReadFilter filter, int max) throws PersistenceException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			bind(statement, parameters);
			return rows(objectMappingKey, statement, filter, max);
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	private List rows(Object objectMappingKey, PreparedStatement statement, IReadFilter filter, int max) throws PersistenceException {
		try (ResultSet result = statement.executeQuery()) {
			return rows(objectMappingKey, result, filter, max);
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	private List rows(Object objectMappingKey, Statement statement, String sql, IReadFilter filter, int max) throws PersistenceException {
		try (ResultSet result = statement.executeQuery(sql)) {
			return rows(objectMappingKey, result, filter, max);
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	/** Maps up to max of the rows that the filter keeps, each column to the property of its name. */
	private List rows(Object objectMappingKey, ResultSet result, IReadFilter filter, int max) throws PersistenceException {
		List list = new ArrayList();
		try {
			List properties = properties(objectMappingKey);
			ResultSetMetaData meta = result.getMetaData();
			while (list.size() < max && result.next()) {
				if (filter != null && !filter.accept(result)) {
					continue;
				}
				Object object = ((Class) objectMappingKey).getDeclaredConstructor().newInstance();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					for (Iterator it = properties.iterator(); it.hasNext();) {
						PropertyDescriptor property = (PropertyDescriptor) it.next();
						if (property.getName().equalsIgnoreCase(meta.getColumnLabel(i))) {
							Class type = MethodType.methodType(property.getPropertyType()).wrap().returnType();
							property.getWriteMethod().invoke(object, result.getObject(i, type));
						}
					}
				}
				list.add(object);
			}
		} catch (SQLException | IntrospectionException | ReflectiveOperationException e) {
			throw new PersistenceException(e);
		}
		return list;
	}

	/** The bean properties that have both a getter and a setter. */
	private List properties(Object objectMappingKey) throws IntrospectionException {
		List properties = new ArrayList();
		PropertyDescriptor[] all = Introspector.getBeanInfo((Class) objectMappingKey, Object.class).getPropertyDescriptors();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getReadMethod() != null && all[i].getWriteMethod() != null) {
				properties.add(all[i]);
			}
		}
		return properties;
	}

	/** The primary-key column of the class's table, as the database reports it. */
	private String primaryKey(Object objectMappingKey) throws PersistenceException {
		String table = ((Class) objectMappingKey).getSimpleName();
		try {
			DatabaseMetaData meta = connection.getMetaData();
			if (meta.storesUpperCaseIdentifiers()) {
				table = table.toUpperCase();
			} else if (meta.storesLowerCaseIdentifiers()) {
				table = table.toLowerCase();
			}
			try (ResultSet keys = meta.getPrimaryKeys(null, null, table)) {
				if (!keys.next()) {
					throw new SQLException("No primary key found for table " + table);
				}
				return keys.getString("COLUMN_NAME");
			}
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	private static void bind(PreparedStatement statement, Object[] parameters) throws SQLException {
		for (int i = 0; i < parameters.length; i++) {
			statement.setObject(i + 1, parameters[i]);
		}
	}

	private static Object first(List list) {
		return list.isEmpty() ? null : list.get(0);
	}

}
