/*
 * Stand-in for Mr Persister, which no package registry serves: closes a dao's connection.
 */
package com.jenkov.mrpersister.util;

import com.jenkov.mrpersister.itf.IGenericDao;
import com.jenkov.mrpersister.itf.PersistenceException;

import java.sql.SQLException;

public class JdbcUtil {

	/** Closes the dao's connection; does nothing for a null dao. */
	public static void close(IGenericDao dao) throws PersistenceException {
		if (dao == null) {
			return;
		}
		try {
			dao.getConnection().close();
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

}
