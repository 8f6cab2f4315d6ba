/*
 * Stand-in for Mr Persister, which no package registry serves: what the generic dao throws on any
 * SQL or mapping failure, with the original as its cause.
 */
package com.jenkov.mrpersister.itf;

public class PersistenceException extends Exception {

	public PersistenceException(Throwable cause) {
		super(cause);
	}

}
