/*
 * Stand-in for Mr Persister, which no package registry serves: hands out the generic dao factory.
 */
package com.jenkov.mrpersister;

public class PersistenceManager {

	private GenericDaoFactory genericDaoFactory = new GenericDaoFactory();

	public GenericDaoFactory getGenericDaoFactory() {
		return genericDaoFactory;
	}

}
