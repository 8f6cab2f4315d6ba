/*
 * Creates a table, then runs a batch insert, an update and a delete on borrowed connections, then
 * shows a transaction on the caller's own connection. The first set of changes is committed and
 * visible to later reads; the second is seen only through that connection and disappears on
 * rollback.
 */
package org.cylenor.jfox.soaf.services.persistence;

import java.sql.Connection;
import java.util.Arrays;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Uses the service as a caller does, on an in-memory H2 database, and prints what it reads back.
 */
public class MrPersisterExample {

	public static void main(String[] args) throws Exception {
		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between calls; each call opens and
		// closes its own connection, and without it the table would vanish once none is open.
		dataSource.setURL("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
		MrPersisterServiceImpl impl = new MrPersisterServiceImpl();
		impl.setDataSource(dataSource);
		MrPersisterService service = impl;
		String all = "select * from Person order by id";

		service.executeUpdate("create table Person (id int primary key, name varchar(50))");
		service.insertBatch(Arrays.asList(new Person(1, "Ann"), new Person(2, "Bob"), new Person(3, "Cid")));
		System.out.println("Inserted:     " + service.readList(Person.class, all));
		service.update(new Person(2, "Bobby"));
		System.out.println("Updated:      " + service.readList(Person.class, all));
		service.deleteByPrimaryKey(Person.class, 3);
		System.out.println("Deleted 3:    " + service.readList(Person.class, all));
		System.out.println("Read 1:       " + service.readByPrimaryKey(Person.class, 1));

		// The caller owns this connection: the service neither commits nor closes it, so commit,
		// rollback and close stay here.
		Connection conn = dataSource.getConnection();
		try {
			conn.setAutoCommit(false);
			service.insert(conn, new Person(4, "Dan"));
			service.update(conn, new Person(1, "Annie"));
			conn.commit();
			System.out.println("Committed:    " + service.readList(Person.class, all));
			service.insert(conn, new Person(5, "Eve"));
			service.delete(conn, new Person(4, "Dan"));
			// Read through conn, so the uncommitted insert of 5 and delete of 4 show; reads on
			// other connections do not see them.
			System.out.println("Uncommitted:  " + service.readList(conn, Person.class, all));
			conn.rollback();
			System.out.println("Rolled back:  " + service.readList(Person.class, all));
		} finally {
			conn.close();
		}
	}

}
