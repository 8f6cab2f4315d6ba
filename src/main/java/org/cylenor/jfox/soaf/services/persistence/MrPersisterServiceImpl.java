/*
 * Offers the MrPersister generic DAO operations as a service: inserts, updates, deletes, reads,
 * raw SQL updates and their batch forms. Most operations come in two forms. One runs on a JDBC
 * Connection the caller passes in. The other draws a fresh connection from the injected DataSource
 * for that single call. Each method builds a short-lived IGenericDao from the shared
 * PersistenceManager's factory, passes its arguments through unchanged and returns the DAO's
 * result. Any exception, the library's PersistenceException included, is rethrown wrapped in
 * DAOException, and setDataSource must run before any DataSource form is called.
 */
package org.cylenor.jfox.soaf.services.persistence;

import com.jenkov.mrpersister.PersistenceManager;
import com.jenkov.mrpersister.itf.IGenericDao;
import com.jenkov.mrpersister.itf.IReadFilter;
import com.jenkov.mrpersister.itf.PersistenceException;
import com.jenkov.mrpersister.util.JdbcUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import org.cylenor.jfox.soaf.exception.DAOException;

public class MrPersisterServiceImpl implements MrPersisterService {

	/**
	 * One manager per service instance, shared by both createDao overloads, so every DAO this
	 * class builds comes from the same factory and configuration. No per-call state is kept in
	 * fields: each DAO lives in a local variable of the method that made it.
	 */
	private PersistenceManager pm = new PersistenceManager();

	/**
	 * Read each time the no-argument createDao runs, not when it is set. If it is still null, the
	 * NullPointerException is raised inside the calling method's try block and reaches the caller
	 * wrapped in DAOException.
	 */
	private DataSource dataSource;

	private Connection conn;

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Takes a new connection from the data source for every DAO. The DAO becomes the only holder
	 * of that connection, so every caller of this overload closes the DAO in a finally block to
	 * release it.
	 */
	private IGenericDao createDao() throws SQLException {
		return pm.getGenericDaoFactory().createDao(dataSource.getConnection());
	}

	/**
	 * Wraps the caller's connection without taking ownership. Callers of this overload never close
	 * the DAO, so the connection stays open for further statements on it; closing it is left to
	 * whoever passed it in.
	 */
	private IGenericDao createDao(Connection conn) throws SQLException {
		return pm.getGenericDaoFactory().createDao(conn);
	}

	/**
	 * Deletes the object on the caller's connection and returns the DAO's row count. There is no
	 * finally block, so nothing is closed here. The initial rows value is never returned: success
	 * returns from inside the try and any failure throws.
	 */
	public int delete(Connection conn, Object object) throws PersistenceException, DAOException {
		int rows = 0;
		IGenericDao dao = null;
		try {
			// Built inside the try, so a failure while creating the DAO is wrapped the same way as
			// a failure of the delete itself.
			dao = createDao(conn);
			rows = dao.delete(object);
			return rows;
		} catch (Exception e) {
			// Every exception is caught here, including the library's own PersistenceException, so
			// callers meet DAOException whichever step failed.
			throw new DAOException(e);
		}
	}

	/**
	 * Deletes on a connection used for this call only. With no mapping key, the choice of mapping
	 * for the object is left to the DAO. The result is the row count, e.g. 1 when the object's row
	 * existed and 0 when nothing matched.
	 */
	public int delete(Object object) throws PersistenceException, DAOException {
		int rows = 0;
		IGenericDao dao = null;
		try {
			dao = createDao();
			rows = dao.delete(object);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			// Runs on both success and failure, so the per-call connection is released even when
			// the delete throws. If createDao itself failed, dao is still null at this point.
			JdbcUtil.close(dao);
		}
		return rows;
	}

	/**
	 * Same as delete(Object), except that the caller names the mapping to use instead of leaving
	 * that choice to the DAO.
	 */
	public int delete(Object objectMappingKey, Object object) throws PersistenceException, DAOException {
		int rows = 0;
		IGenericDao dao = null;
		try {
			dao = createDao();
			rows = dao.delete(objectMappingKey, object);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return rows;
	}

	/**
	 * Connection-owning form of the keyed delete; as with every Connection form here, the
	 * connection is left open.
	 */
	public int delete(Connection conn, Object objectMappingKey, Object object) throws PersistenceException, DAOException {
		int rows = 0;
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			rows = dao.delete(objectMappingKey, object);
			return rows;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Deletes the whole collection as one batch on a per-call connection. The array holds one
	 * count per object in the collection's iteration order, e.g. three objects where the second
	 * had no row give {1, 0, 1}. The null initial value never reaches the caller, because a
	 * failure throws instead.
	 */
	public int[] deleteBatch(Collection objects) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		int[] rows = null;
		try {
			dao = createDao();
			rows = dao.deleteBatch(objects);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return rows;
	}

	/**
	 * Batch delete on the caller's connection; the returned counts follow the collection's
	 * iteration order.
	 */
	public int[] deleteBatch(Connection conn, Collection objects) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			int[] rows = dao.deleteBatch(objects);
			return rows;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Batch delete with an explicit mapping, run on the caller's connection and left open
	 * afterwards.
	 */
	public int[] deleteBatch(Connection conn, Object objectMappingKey, Collection objects) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			int[] rows = dao.deleteBatch(objectMappingKey, objects);
			return rows;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Per-call connection form of the keyed batch delete, closed in finally like the other
	 * DataSource forms.
	 */
	public int[] deleteBatch(Object objectMappingKey, Collection objects) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		int[] rows = null;
		try {
			dao = createDao();
			rows = dao.deleteBatch(objectMappingKey, objects);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return rows;
	}

	/**
	 * Deletes by a bare key value with no object instance, on the caller's connection. The mapping
	 * key is required because a key value alone does not say which mapping or table it belongs to.
	 */
	public int deleteByPrimaryKey(Connection conn, Object objectMappingKey, Object primaryKey) throws PersistenceException, DAOException {
		int rows = 0;
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			rows = dao.deleteByPrimaryKey(objectMappingKey, primaryKey);
			return rows;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Key-only delete on a per-call connection. The result is the row count, e.g. 1 if a row with
	 * that key existed and 0 if not.
	 */
	public int deleteByPrimaryKey(Object objectMappingKey, Object primaryKey) throws PersistenceException, DAOException {
		int rows = 0;
		IGenericDao dao = null;
		try {
			dao = createDao();
			rows = dao.deleteByPrimaryKey(objectMappingKey, primaryKey);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return rows;
	}

	/**
	 * Deletes one row per key in the collection as a single batch. The returned array is the DAO's
	 * per-key counts, passed back unchanged.
	 */
	public int[] deleteBatchByPrimaryKeys(Object objectMappingKey, Collection primaryKeys) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		int[] rows = null;
		try {
			dao = createDao();
			rows = dao.deleteBatchByPrimaryKeys(objectMappingKey, primaryKeys);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return rows;
	}

	/**
	 * Batch delete by keys on the caller's connection; nothing is closed afterwards.
	 */
	public int[] deleteBatchByPrimaryKeys(Connection conn, Object objectMappingKey, Collection primaryKeys) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			int[] rows = dao.deleteBatchByPrimaryKeys(objectMappingKey, primaryKeys);
			return rows;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Runs arbitrary SQL on a per-call connection, binding the collection's elements to the ?
	 * placeholders in iteration order. Example: "UPDATE t SET a = ? WHERE id = ?" with [5, 7] sets
	 * a to 5 in the row whose id is 7 and returns 1. No mapping is involved, so any table can be
	 * touched.
	 */
	public int executeUpdate(String sql, Collection parameters) throws PersistenceException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao();
			nums = dao.executeUpdate(sql, parameters);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Parameterised raw update on the caller's connection, which stays open; the result is the
	 * statement's affected-row count.
	 */
	public int executeUpdate(Connection conn, String sql, Collection parameters) throws PersistenceException, DAOException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			nums = dao.executeUpdate(sql, parameters);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Array form of the raw update: element 0 binds to the first placeholder, element 1 to the
	 * second, and so on.
	 */
	public int executeUpdate(String sql, Object[] parameters) throws PersistenceException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao();
			nums = dao.executeUpdate(sql, parameters);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Array-parameter raw update on the caller's connection.
	 */
	public int executeUpdate(Connection conn, String sql, Object[] parameters) throws PersistenceException, DAOException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			nums = dao.executeUpdate(sql, parameters);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * For SQL with no placeholders: any values must already be written into the string, since
	 * nothing is bound.
	 */
	public int executeUpdate(String sql) throws PersistenceException, DAOException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao();
			nums = dao.executeUpdate(sql);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	public int executeUpdate(Connection conn, String sql) throws PersistenceException, DAOException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			nums = dao.executeUpdate(sql);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Inserts the object using the named mapping on a per-call connection and returns the DAO's
	 * count, normally 1 for a single object.
	 */
	public int insert(Object objectMappingKey, Object object) throws PersistenceException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao();
			nums = dao.insert(objectMappingKey, object);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Keyed insert on the caller's connection, left open so more work can follow on it.
	 */
	public int insert(Connection conn, Object objectMappingKey, Object object) throws PersistenceException, DAOException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			nums = dao.insert(objectMappingKey, object);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Insert with the mapping chosen by the DAO, on a connection taken and released within this
	 * call.
	 */
	public int insert(Object object) throws PersistenceException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao();
			nums = dao.insert(object);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Unkeyed insert on the caller's connection.
	 */
	public int insert(Connection conn, Object object) throws PersistenceException, DAOException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			nums = dao.insert(object);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Inserts the collection as one batch on a per-call connection. There is one count per object,
	 * e.g. {1, 1} for two successful inserts.
	 */
	public int[] insertBatch(Collection objects) throws PersistenceException {
		IGenericDao dao = null;
		int[] nums = null;
		try {
			dao = createDao();
			nums = dao.insertBatch(objects);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Batch insert where every object in the collection is written through the one named mapping.
	 */
	public int[] insertBatch(Object objectMappingKey, Collection objects) throws PersistenceException {
		IGenericDao dao = null;
		int[] nums = null;
		try {
			dao = createDao();
			nums = dao.insertBatch(objectMappingKey, objects);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Batch insert on the caller's connection; the DAO is not closed, so the connection stays
	 * usable.
	 */
	public int[] insertBatch(Connection conn, Collection objects) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			int[] nums = dao.insertBatch(objects);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * The caller prepares and binds the statement, and the DAO turns its result into one object
	 * using the named mapping. A per-call connection is still taken and released here, but the
	 * statement's own connection remains the caller's to manage.
	 */
	public Object read(Object objectMappingKey, PreparedStatement statement) throws PersistenceException {
		IGenericDao dao = null;
		Object object = null;
		try {
			dao = createDao();
			object = dao.read(objectMappingKey, statement);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return object;
	}

	/**
	 * Reads one object through the caller's prepared statement, with a DAO built on the caller's
	 * connection.
	 */
	public Object read(Connection conn, Object objectMappingKey, PreparedStatement statement) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			Object object = dao.read(objectMappingKey, statement);
			return object;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Maps from a result set the caller already obtained. Its rows come from the caller's query,
	 * not from the per-call connection opened and closed around this call.
	 */
	public Object read(Object objectMappingKey, ResultSet result) throws PersistenceException {
		IGenericDao dao = null;
		Object object = null;
		try {
			dao = createDao();
			object = dao.read(objectMappingKey, result);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return object;
	}

	/**
	 * Result-set read with the DAO on the caller's connection; neither the connection nor the
	 * result set is closed here.
	 */
	public Object read(Connection conn, Object objectMappingKey, ResultSet result) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			Object object = dao.read(objectMappingKey, result);
			return object;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * The SQL text is handed to the DAO together with the caller's Statement, so the query goes
	 * through that statement rather than one built on the per-call connection.
	 */
	public Object read(Object objectMappingKey, Statement statement, String sql) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		Object object = null;
		try {
			dao = createDao();
			object = dao.read(objectMappingKey, statement, sql);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return object;
	}

	/**
	 * Statement-plus-SQL read with a DAO on the caller's connection.
	 */
	public Object read(Connection conn, Object objectMappingKey, Statement statement, String sql) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			Object object = dao.read(objectMappingKey, statement, sql);
			return object;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Parameterised single-object read: the collection binds to the placeholders in iteration
	 * order, and the matching row is mapped through the named mapping.
	 */
	public Object read(Object objectMappingKey, String sql, Collection parameters) throws PersistenceException {
		IGenericDao dao = null;
		Object object = null;
		try {
			dao = createDao();
			object = dao.read(objectMappingKey, sql, parameters);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return object;
	}

	/**
	 * Same parameterised read on the caller's connection.
	 */
	public Object read(Connection conn, Object objectMappingKey, String sql, Collection parameters) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			Object object = dao.read(objectMappingKey, sql, parameters);
			return object;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Array-parameter read; index 0 binds to the first placeholder.
	 */
	public Object read(Object objectMappingKey, String sql, Object[] parameters) throws PersistenceException {
		IGenericDao dao = null;
		Object object = null;
		try {
			dao = createDao();
			object = dao.read(objectMappingKey, sql, parameters);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return object;
	}

	/**
	 * Array-parameter read on the caller's connection, left open afterwards.
	 */
	public Object read(Connection conn, Object objectMappingKey, String sql, Object[] parameters) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			Object object = dao.read(objectMappingKey, sql, parameters);
			return object;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Read by literal SQL with nothing bound, on a per-call connection.
	 */
	public Object read(Object objectMappingKey, String sql) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		Object object = null;
		try {
			dao = createDao();
			object = dao.read(objectMappingKey, sql);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return object;
	}

	/**
	 * Literal-SQL read on the caller's connection.
	 */
	public Object read(Connection conn, Object objectMappingKey, String sql) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			Object object = dao.read(objectMappingKey, sql);
			return object;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Looks up one object by key value. Whatever the DAO returns for a key with no row is passed
	 * through unchanged, since this method adds no check of its own.
	 */
	public Object readByPrimaryKey(Object objectMappingKey, Object primaryKey) throws PersistenceException {
		IGenericDao dao = null;
		Object object = null;
		try {
			dao = createDao();
			object = dao.readByPrimaryKey(objectMappingKey, primaryKey);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return object;
	}

	/**
	 * Key lookup on the caller's connection; as in every Connection form, the result is returned
	 * from inside the try.
	 */
	public Object readByPrimaryKey(Connection conn, Object objectMappingKey, Object primaryKey) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			Object object = dao.readByPrimaryKey(objectMappingKey, primaryKey);
			return object;
		} catch (Exception e) {
			throw new DAOException(e);
		}

	}

	/**
	 * Reads the statement's rows into a list through the named mapping, with the filter passed to
	 * the DAO and applied while reading. The list is returned exactly as the DAO built it.
	 */
	public List readList(Object objectMappingKey, PreparedStatement statement, IReadFilter filter) throws PersistenceException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readList(objectMappingKey, statement, filter);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Filtered list read through the caller's statement, with a DAO on the caller's connection.
	 */
	public List readList(Connection conn, Object objectMappingKey, PreparedStatement statement, IReadFilter filter) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readList(objectMappingKey, statement, filter);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Unfiltered list read through the caller's prepared statement, on a per-call connection.
	 */
	public List readList(Object objectMappingKey, PreparedStatement statement) throws PersistenceException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readList(objectMappingKey, statement);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Unfiltered list read on the caller's connection.
	 */
	public List readList(Connection conn, Object objectMappingKey, PreparedStatement statement) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readList(objectMappingKey, statement);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Builds a list from a result set the caller already has, with the filter applied by the DAO.
	 * The rows do not come from the per-call connection taken here.
	 */
	public List readList(Object objectMappingKey, ResultSet result, IReadFilter filter) throws PersistenceException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readList(objectMappingKey, result, filter);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Filtered result-set list read with a DAO on the caller's connection.
	 */
	public List readList(Connection conn, Object objectMappingKey, ResultSet result, IReadFilter filter) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readList(objectMappingKey, result, filter);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Unfiltered result-set list read on a per-call connection.
	 */
	public List readList(Object objectMappingKey, ResultSet result) throws PersistenceException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readList(objectMappingKey, result);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Unfiltered result-set list read on the caller's connection.
	 */
	public List readList(Connection conn, Object objectMappingKey, ResultSet result) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readList(objectMappingKey, result);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Runs the SQL through the caller's Statement and maps every returned row.
	 */
	public List readList(Object objectMappingKey, Statement statement, String sql) throws PersistenceException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readList(objectMappingKey, statement, sql);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Statement-plus-SQL list read on the caller's connection.
	 */
	public List readList(Connection conn, Object objectMappingKey, Statement statement, String sql) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readList(objectMappingKey, statement, sql);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Parameterised list read with a filter: the collection binds to the placeholders in order,
	 * and the filter is applied by the DAO as rows are mapped.
	 */
	public List readList(Object objectMappingKey, String sql, Collection parameters, IReadFilter filter) throws PersistenceException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readList(objectMappingKey, sql, parameters, filter);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Filtered, parameterised list read on the caller's connection, which is left open.
	 */
	public List readList(Connection conn, Object objectMappingKey, String sql, Collection parameters, IReadFilter filter) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readList(objectMappingKey, sql, parameters, filter);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Statement-plus-SQL list read that also passes a filter to the DAO.
	 */
	public List readList(Object objectMappingKey, Statement statement, String sql, IReadFilter filter) throws PersistenceException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readList(objectMappingKey, statement, sql, filter);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Filtered statement-plus-SQL list read on the caller's connection.
	 */
	public List readList(Connection conn, Object objectMappingKey, Statement statement, String sql, IReadFilter filter) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readList(objectMappingKey, statement, sql, filter);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Parameterised list read with no filter, so every returned row is mapped.
	 */
	public List readList(Object objectMappingKey, String sql, Collection parameters) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readList(objectMappingKey, sql, parameters);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Collection-parameter list read on the caller's connection.
	 */
	public List readList(Connection conn, Object objectMappingKey, String sql, Collection parameters) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readList(objectMappingKey, sql, parameters);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Literal SQL with a filter and no bound values, run on a per-call connection.
	 */
	public List readList(Object objectMappingKey, String sql, IReadFilter filter) throws PersistenceException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readList(objectMappingKey, sql, filter);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Filtered literal-SQL list read on the caller's connection.
	 */
	public List readList(Connection conn, Object objectMappingKey, String sql, IReadFilter filter) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readList(objectMappingKey, sql, filter);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Array-parameter list read with a filter; element 0 binds to the first placeholder.
	 */
	public List readList(Object objectMappingKey, String sql, Object[] parameters, IReadFilter filter) throws PersistenceException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readList(objectMappingKey, sql, parameters, filter);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Filtered array-parameter list read on the caller's connection.
	 */
	public List readList(Connection conn, Object objectMappingKey, String sql, Object[] parameters, IReadFilter filter) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readList(objectMappingKey, sql, parameters, filter);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Array-parameter list read without a filter.
	 */
	public List readList(Object objectMappingKey, String sql, Object[] parameters) throws PersistenceException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readList(objectMappingKey, sql, parameters);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Array-parameter list read on the caller's connection.
	 */
	public List readList(Connection conn, Object objectMappingKey, String sql, Object[] parameters) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readList(objectMappingKey, sql, parameters);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Maps every row of a literal SQL query on a per-call connection.
	 */
	public List readList(Object objectMappingKey, String sql) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readList(objectMappingKey, sql);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Literal-SQL list read on the caller's connection.
	 */
	public List readList(Connection conn, Object objectMappingKey, String sql) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readList(objectMappingKey, sql);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Reads the objects for a whole collection of key values in one call. The order of the list,
	 * and what happens to keys with no row, are decided by the DAO.
	 */
	public List readListByPrimaryKeys(Object objectMappingKey, Collection primaryKeys) throws PersistenceException {
		IGenericDao dao = null;
		List list = null;
		try {
			dao = createDao();
			list = dao.readListByPrimaryKeys(objectMappingKey, primaryKeys);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return list;
	}

	/**
	 * Multi-key read on the caller's connection.
	 */
	public List readListByPrimaryKeys(Connection conn, Object objectMappingKey, Collection primaryKeys) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			List list = dao.readListByPrimaryKeys(objectMappingKey, primaryKeys);
			return list;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Updates the object through the named mapping on a per-call connection and returns the DAO's
	 * row count, e.g. 0 if no row matched.
	 */
	public int update(Object objectMappingKey, Object object) throws PersistenceException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao();
			nums = dao.update(objectMappingKey, object);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Keyed update on the caller's connection; nothing is closed, so later work can continue on
	 * it.
	 */
	public int update(Connection conn, Object objectMappingKey, Object object) throws PersistenceException, DAOException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			nums = dao.update(objectMappingKey, object);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Update where the mapping is left to the DAO, on a connection held only for this call.
	 */
	public int update(Object object) throws PersistenceException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao();
			nums = dao.update(object);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Unkeyed update on the caller's connection.
	 */
	public int update(Connection conn, Object object) throws PersistenceException, DAOException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			nums = dao.update(object);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Updates the collection as one batch and returns one count per object in iteration order.
	 */
	public int[] updateBatch(Collection objects) throws PersistenceException {
		IGenericDao dao = null;
		int[] nums = null;
		try {
			dao = createDao();
			nums = dao.updateBatch(objects);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Batch update on the caller's connection.
	 */
	public int[] updateBatch(Connection conn, Collection objects) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			int[] nums = dao.updateBatch(objects);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Batch update where every object goes through the one named mapping.
	 */
	public int[] updateBatch(Object objectMappingKey, Collection objects) throws PersistenceException {
		IGenericDao dao = null;
		int[] nums = null;
		try {
			dao = createDao();
			nums = dao.updateBatch(objectMappingKey, objects);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Keyed batch update on the caller's connection.
	 */
	public int[] updateBatch(Connection conn, Object objectMappingKey, Collection objects) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			int[] nums = dao.updateBatch(objectMappingKey, objects);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * The objects and their old key values travel as two separate collections, so keeping them the
	 * same length and in matching order is the caller's job. The counts array comes back from the
	 * DAO unchanged.
	 */
	public int[] updateBatchByPrimaryKeys(Collection objects, Collection oldPrimaryKeys) throws PersistenceException {
		IGenericDao dao = null;
		int[] nums = null;
		try {
			dao = createDao();
			nums = dao.updateBatchByPrimaryKeys(objects, oldPrimaryKeys);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Batch update with old keys on the caller's connection.
	 */
	public int[] updateBatchByPrimaryKeys(Connection conn, Collection objects, Collection oldPrimaryKeys) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			int[] nums = dao.updateBatchByPrimaryKeys(objects, oldPrimaryKeys);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Old-key batch update through one named mapping, on a per-call connection.
	 */
	public int[] updateBatchByPrimaryKeys(Object objectMappingKey, Collection objects, Collection oldPrimaryKeys) throws PersistenceException {
		IGenericDao dao = null;
		int[] nums = null;
		try {
			dao = createDao();
			nums = dao.updateBatchByPrimaryKeys(objectMappingKey, objects, oldPrimaryKeys);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Keyed old-key batch update on the caller's connection, left open afterwards.
	 */
	public int[] updateBatchByPrimaryKeys(Connection conn, Object objectMappingKey, Collection objects, Collection oldPrimaryKeys) throws PersistenceException, DAOException {
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			int[] nums = dao.updateBatchByPrimaryKeys(objectMappingKey, objects, oldPrimaryKeys);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Takes the row's old key separately from the object, so a row whose key is being changed can
	 * still be found. Example: an object whose key is now 8, with oldPrimaryKeyValue 5, updates
	 * the row stored under 5.
	 */
	public int updateByPrimaryKey(Object objectMappingKey, Object object, Object oldPrimaryKeyValue) throws PersistenceException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao();
			nums = dao.updateByPrimaryKey(objectMappingKey, object, oldPrimaryKeyValue);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Keyed old-key update on the caller's connection.
	 */
	public int updateByPrimaryKey(Connection conn, Object objectMappingKey, Object object, Object oldPrimaryKeyValue) throws PersistenceException, DAOException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			nums = dao.updateByPrimaryKey(objectMappingKey, object, oldPrimaryKeyValue);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Old-key update with the mapping left to the DAO, on a per-call connection.
	 */
	public int updateByPrimaryKey(Object object, Object oldPrimaryKeyValue) throws PersistenceException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao();
			nums = dao.updateByPrimaryKey(object, oldPrimaryKeyValue);
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			JdbcUtil.close(dao);
		}
		return nums;
	}

	/**
	 * Unkeyed old-key update on the caller's connection, which stays open after the call.
	 */
	public int updateByPrimaryKey(Connection conn, Object object, Object oldPrimaryKeyValue) throws PersistenceException, DAOException {
		int nums = 0;
		IGenericDao dao = null;
		try {
			dao = createDao(conn);
			nums = dao.updateByPrimaryKey(object, oldPrimaryKeyValue);
			return nums;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

}
