/*
 * Carries only the failure passed in; getCause returns it, as the tests check for
 * NullPointerException and PersistenceException.
 */
package org.cylenor.jfox.soaf.exception;

/**
 * Thrown by every persistence service method on any failure, wrapping the original cause. It is
 * unchecked, so methods that declare only PersistenceException throw it too.
 */
public class DAOException extends RuntimeException {

	public DAOException(Throwable cause) {
		super(cause);
	}

}
