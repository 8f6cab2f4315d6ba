/*
 * Declares every persistence job: insert, update and delete by object, key or batch, reads of one
 * or many beans, and raw SQL updates, each in a borrowed-connection form and a caller-connection
 * form. Objects reach their tables through an objectMappingKey, which the tests pass as a bean
 * class such as Person.class. Writes return affected-row counts, and batch forms return one count
 * per element in collection order. Reads that take a Statement, PreparedStatement or ResultSet run
 * on whichever connection made that object, whatever the form.
 */
package org.cylenor.jfox.soaf.services.persistence;

import com.jenkov.mrpersister.itf.IReadFilter;
import com.jenkov.mrpersister.itf.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;

import org.cylenor.jfox.soaf.exception.DAOException;

/**
 * The persistence service that callers hold. Every operation comes in two forms. Without a
 * Connection argument, a connection is borrowed from the data source and released before the
 * call returns. With a Connection argument, the caller's connection is used and never closed or
 * committed, so several calls share the caller's transaction. Any failure leaves as a
 * DAOException wrapping the original cause.
 */
public interface MrPersisterService {

	/**
	 * Matches the row by the object's primary key alone, so the tests pass an empty name and still
	 * delete one row; returns the number deleted.
	 */
	int delete(Connection conn, Object object) throws PersistenceException, DAOException;

	int delete(Object object) throws PersistenceException, DAOException;

	int delete(Object objectMappingKey, Object object) throws PersistenceException, DAOException;

	int delete(Connection conn, Object objectMappingKey, Object object) throws PersistenceException, DAOException;

	/**
	 * One count per object in collection order; an object that matches no row gives 0 without
	 * failing, as [1, 0] for ids 3 and 9 shows.
	 */
	int[] deleteBatch(Collection objects) throws PersistenceException, DAOException;

	int[] deleteBatch(Connection conn, Collection objects) throws PersistenceException, DAOException;

	int[] deleteBatch(Connection conn, Object objectMappingKey, Collection objects) throws PersistenceException, DAOException;

	int[] deleteBatch(Object objectMappingKey, Collection objects) throws PersistenceException, DAOException;

	/**
	 * Deletes by key value with no object to build; a key with no row gives 0.
	 */
	int deleteByPrimaryKey(Connection conn, Object objectMappingKey, Object primaryKey) throws PersistenceException, DAOException;

	int deleteByPrimaryKey(Object objectMappingKey, Object primaryKey) throws PersistenceException, DAOException;

	/**
	 * One count per key in collection order, 0 for a key with no row, as keys 6 and 9 give [1, 0].
	 */
	int[] deleteBatchByPrimaryKeys(Object objectMappingKey, Collection primaryKeys) throws PersistenceException, DAOException;

	int[] deleteBatchByPrimaryKeys(Connection conn, Object objectMappingKey, Collection primaryKeys) throws PersistenceException, DAOException;

	/**
	 * Binds the parameters to the ? placeholders in collection order; the tests expect the count
	 * of rows changed, such as 3 for an update with no where clause on three rows.
	 */
	int executeUpdate(String sql, Collection parameters) throws PersistenceException;

	int executeUpdate(Connection conn, String sql, Collection parameters) throws PersistenceException, DAOException;

	int executeUpdate(String sql, Object[] parameters) throws PersistenceException;

	int executeUpdate(Connection conn, String sql, Object[] parameters) throws PersistenceException, DAOException;

	/**
	 * Runs the SQL as given with no parameters; setUp uses this form for create table.
	 */
	int executeUpdate(String sql) throws PersistenceException, DAOException;

	int executeUpdate(Connection conn, String sql) throws PersistenceException, DAOException;

	int insert(Object objectMappingKey, Object object) throws PersistenceException;

	int insert(Connection conn, Object objectMappingKey, Object object) throws PersistenceException, DAOException;

	int insert(Object object) throws PersistenceException;

	int insert(Connection conn, Object object) throws PersistenceException, DAOException;

	/**
	 * Inserts each object in turn and returns one count per object, in collection order.
	 */
	int[] insertBatch(Collection objects) throws PersistenceException;

	int[] insertBatch(Object objectMappingKey, Collection objects) throws PersistenceException;

	int[] insertBatch(Connection conn, Collection objects) throws PersistenceException, DAOException;

	/**
	 * The statement runs on the connection that prepared it, so in this form the borrowed
	 * connection plays no part in the query. Returns the first mapped row, or null when none
	 * matches, and leaves the statement open.
	 */
	Object read(Object objectMappingKey, PreparedStatement statement) throws PersistenceException;

	Object read(Connection conn, Object objectMappingKey, PreparedStatement statement) throws PersistenceException, DAOException;

	/**
	 * Maps the first row of a result set the caller has already run; null when it has no rows.
	 */
	Object read(Object objectMappingKey, ResultSet result) throws PersistenceException;

	Object read(Connection conn, Object objectMappingKey, ResultSet result) throws PersistenceException, DAOException;

	/**
	 * The query runs on the caller's Statement, so the result reflects that statement's connection
	 * and transaction.
	 */
	Object read(Object objectMappingKey, Statement statement, String sql) throws PersistenceException, DAOException;

	Object read(Connection conn, Object objectMappingKey, Statement statement, String sql) throws PersistenceException, DAOException;

	Object read(Object objectMappingKey, String sql, Collection parameters) throws PersistenceException;

	Object read(Connection conn, Object objectMappingKey, String sql, Collection parameters) throws PersistenceException, DAOException;

	Object read(Object objectMappingKey, String sql, Object[] parameters) throws PersistenceException;

	Object read(Connection conn, Object objectMappingKey, String sql, Object[] parameters) throws PersistenceException, DAOException;

	/**
	 * Only the first row is returned, so the ordering in sql picks it: with order by id it is the
	 * lowest id.
	 */
	Object read(Object objectMappingKey, String sql) throws PersistenceException, DAOException;

	Object read(Connection conn, Object objectMappingKey, String sql) throws PersistenceException, DAOException;

	/**
	 * Null when no row has the key, including a row another connection inserted but has not
	 * committed.
	 */
	Object readByPrimaryKey(Object objectMappingKey, Object primaryKey) throws PersistenceException;

	Object readByPrimaryKey(Connection conn, Object objectMappingKey, Object primaryKey) throws PersistenceException, DAOException;

	/**
	 * The filter sees each raw row before mapping, and rows it rejects are dropped: an odd-id
	 * filter on ids 2 to 5 keeps 3 and 5.
	 */
	List readList(Object objectMappingKey, PreparedStatement statement, IReadFilter filter) throws PersistenceException;

	List readList(Connection conn, Object objectMappingKey, PreparedStatement statement, IReadFilter filter) throws PersistenceException, DAOException;

	List readList(Object objectMappingKey, PreparedStatement statement) throws PersistenceException;

	List readList(Connection conn, Object objectMappingKey, PreparedStatement statement) throws PersistenceException, DAOException;

	List readList(Object objectMappingKey, ResultSet result, IReadFilter filter) throws PersistenceException;

	List readList(Connection conn, Object objectMappingKey, ResultSet result, IReadFilter filter) throws PersistenceException, DAOException;

	List readList(Object objectMappingKey, ResultSet result) throws PersistenceException;

	List readList(Connection conn, Object objectMappingKey, ResultSet result) throws PersistenceException, DAOException;

	List readList(Object objectMappingKey, Statement statement, String sql) throws PersistenceException;

	List readList(Connection conn, Object objectMappingKey, Statement statement, String sql) throws PersistenceException, DAOException;

	List readList(Object objectMappingKey, String sql, Collection parameters, IReadFilter filter) throws PersistenceException;

	List readList(Connection conn, Object objectMappingKey, String sql, Collection parameters, IReadFilter filter) throws PersistenceException, DAOException;

	List readList(Object objectMappingKey, Statement statement, String sql, IReadFilter filter) throws PersistenceException;

	List readList(Connection conn, Object objectMappingKey, Statement statement, String sql, IReadFilter filter) throws PersistenceException, DAOException;

	List readList(Object objectMappingKey, String sql, Collection parameters) throws PersistenceException, DAOException;

	List readList(Connection conn, Object objectMappingKey, String sql, Collection parameters) throws PersistenceException, DAOException;

	List readList(Object objectMappingKey, String sql, IReadFilter filter) throws PersistenceException;

	List readList(Connection conn, Object objectMappingKey, String sql, IReadFilter filter) throws PersistenceException, DAOException;

	List readList(Object objectMappingKey, String sql, Object[] parameters, IReadFilter filter) throws PersistenceException;

	List readList(Connection conn, Object objectMappingKey, String sql, Object[] parameters, IReadFilter filter) throws PersistenceException, DAOException;

	List readList(Object objectMappingKey, String sql, Object[] parameters) throws PersistenceException;

	List readList(Connection conn, Object objectMappingKey, String sql, Object[] parameters) throws PersistenceException, DAOException;

	/**
	 * Every row in query order, mapped to beans; no rows give an empty list, which prints as [].
	 */
	List readList(Object objectMappingKey, String sql) throws PersistenceException, DAOException;

	List readList(Connection conn, Object objectMappingKey, String sql) throws PersistenceException, DAOException;

	/**
	 * Reads the keys in the order given and leaves out keys with no row: keys 4, 1, 5 with 5
	 * uncommitted give [4 Dan, 1 Ann].
	 */
	List readListByPrimaryKeys(Object objectMappingKey, Collection primaryKeys) throws PersistenceException;

	List readListByPrimaryKeys(Connection conn, Object objectMappingKey, Collection primaryKeys) throws PersistenceException, DAOException;

	/**
	 * Writes every mapped property to the row with the object's primary key; 0 when no row has
	 * that key.
	 */
	int update(Object objectMappingKey, Object object) throws PersistenceException;

	int update(Connection conn, Object objectMappingKey, Object object) throws PersistenceException, DAOException;

	int update(Object object) throws PersistenceException;

	int update(Connection conn, Object object) throws PersistenceException, DAOException;

	int[] updateBatch(Collection objects) throws PersistenceException;

	int[] updateBatch(Connection conn, Collection objects) throws PersistenceException, DAOException;

	int[] updateBatch(Object objectMappingKey, Collection objects) throws PersistenceException;

	int[] updateBatch(Connection conn, Object objectMappingKey, Collection objects) throws PersistenceException, DAOException;

	/**
	 * Objects and old keys pair by position, so both collections must be in the same order: the
	 * i-th object replaces the row with the i-th old key.
	 */
	int[] updateBatchByPrimaryKeys(Collection objects, Collection oldPrimaryKeys) throws PersistenceException;

	int[] updateBatchByPrimaryKeys(Connection conn, Collection objects, Collection oldPrimaryKeys) throws PersistenceException, DAOException;

	int[] updateBatchByPrimaryKeys(Object objectMappingKey, Collection objects, Collection oldPrimaryKeys) throws PersistenceException;

	int[] updateBatchByPrimaryKeys(Connection conn, Object objectMappingKey, Collection objects, Collection oldPrimaryKeys) throws PersistenceException, DAOException;

	/**
	 * Matches on oldPrimaryKeyValue, not on the object's key, so it can change a row's key:
	 * Person(11, Al) with old key 1 moves row 1 to id 11.
	 */
	int updateByPrimaryKey(Object objectMappingKey, Object object, Object oldPrimaryKeyValue) throws PersistenceException;

	int updateByPrimaryKey(Connection conn, Object objectMappingKey, Object object, Object oldPrimaryKeyValue) throws PersistenceException, DAOException;

	int updateByPrimaryKey(Object object, Object oldPrimaryKeyValue) throws PersistenceException;

	int updateByPrimaryKey(Connection conn, Object object, Object oldPrimaryKeyValue) throws PersistenceException, DAOException;

}
