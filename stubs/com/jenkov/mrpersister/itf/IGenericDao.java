/*
 * Stand-in for Mr Persister, which no package registry serves: the generic dao, working on one
 * connection. A mapping key is the class to map; the forms without one take each object's class.
 */
package com.jenkov.mrpersister.itf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;

public interface IGenericDao {

	Connection getConnection();

	int insert(Object object) throws PersistenceException;

	int insert(Object objectMappingKey, Object object) throws PersistenceException;

	int[] insertBatch(Collection objects) throws PersistenceException;

	int[] insertBatch(Object objectMappingKey, Collection objects) throws PersistenceException;

	Object read(Object objectMappingKey, PreparedStatement statement) throws PersistenceException;

	Object read(Object objectMappingKey, ResultSet result) throws PersistenceException;

	Object read(Object objectMappingKey, Statement statement, String sql) throws PersistenceException;

	Object read(Object objectMappingKey, String sql, Collection parameters) throws PersistenceException;

	Object read(Object objectMappingKey, String sql, Object[] parameters) throws PersistenceException;

	Object read(Object objectMappingKey, String sql) throws PersistenceException;

	Object readByPrimaryKey(Object objectMappingKey, Object primaryKey) throws PersistenceException;

	List readList(Object objectMappingKey, PreparedStatement statement, IReadFilter filter) throws PersistenceException;

	List readList(Object objectMappingKey, PreparedStatement statement) throws PersistenceException;

	List readList(Object objectMappingKey, ResultSet result, IReadFilter filter) throws PersistenceException;

	List readList(Object objectMappingKey, ResultSet result) throws PersistenceException;

	List readList(Object objectMappingKey, Statement statement, String sql, IReadFilter filter) throws PersistenceException;

	List readList(Object objectMappingKey, Statement statement, String sql) throws PersistenceException;

	List readList(Object objectMappingKey, String sql, Collection parameters, IReadFilter filter) throws PersistenceException;

	List readList(Object objectMappingKey, String sql, Collection parameters) throws PersistenceException;

	List readList(Object objectMappingKey, String sql, Object[] parameters, IReadFilter filter) throws PersistenceException;

	List readList(Object objectMappingKey, String sql, Object[] parameters) throws PersistenceException;

	List readList(Object objectMappingKey, String sql, IReadFilter filter) throws PersistenceException;

	List readList(Object objectMappingKey, String sql) throws PersistenceException;

	List readListByPrimaryKeys(Object objectMappingKey, Collection primaryKeys) throws PersistenceException;

	int update(Object object) throws PersistenceException;

	int update(Object objectMappingKey, Object object) throws PersistenceException;

	int updateByPrimaryKey(Object object, Object oldPrimaryKeyValue) throws PersistenceException;

	int updateByPrimaryKey(Object objectMappingKey, Object object, Object oldPrimaryKeyValue) throws PersistenceException;

	int[] updateBatch(Collection objects) throws PersistenceException;

	int[] updateBatch(Object objectMappingKey, Collection objects) throws PersistenceException;

	int[] updateBatchByPrimaryKeys(Collection objects, Collection oldPrimaryKeys) throws PersistenceException;

	int[] updateBatchByPrimaryKeys(Object objectMappingKey, Collection objects, Collection oldPrimaryKeys) throws PersistenceException;

	int delete(Object object) throws PersistenceException;

	int delete(Object objectMappingKey, Object object) throws PersistenceException;

	int[] deleteBatch(Collection objects) throws PersistenceException;

	int[] deleteBatch(Object objectMappingKey, Collection objects) throws PersistenceException;

	int deleteByPrimaryKey(Object objectMappingKey, Object primaryKey) throws PersistenceException;

	int[] deleteBatchByPrimaryKeys(Object objectMappingKey, Collection primaryKeys) throws PersistenceException;

	int executeUpdate(String sql) throws PersistenceException;

	int executeUpdate(String sql, Collection parameters) throws PersistenceException;

	int executeUpdate(String sql, Object[] parameters) throws PersistenceException;

}
