/*
 * Stand-in for Mr Persister, which no package registry serves: the caller's filter for readList,
 * asked of each row whether to keep it.
 */
package com.jenkov.mrpersister.itf;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface IReadFilter {

	/** Returns true to keep the row the result set stands on, false to leave it out. */
	boolean accept(ResultSet result) throws SQLException;

}
