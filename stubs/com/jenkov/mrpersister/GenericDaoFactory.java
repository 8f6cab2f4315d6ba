/*
 * Stand-in for Mr Persister, which no package registry serves: makes a generic dao on a connection.
 */
package com.jenkov.mrpersister;

import com.jenkov.mrpersister.itf.IGenericDao;

import java.sql.Connection;

public class GenericDaoFactory {

	public IGenericDao createDao(Connection connection) {
		return new GenericDao(connection);
	}

}
