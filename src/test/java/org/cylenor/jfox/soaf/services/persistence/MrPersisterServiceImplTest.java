/*
 * Runs every overload of the service against an in-memory H2 database behind a connection pool.
 * setUp creates the Person table through a borrowed connection and opens conn. Each test commits
 * rows through borrowed forms, changes them through conn, then compares conn's view with a
 * borrowed read after rollback. The checks in tearDown run after every test, so each test also
 * proves that no connection leaked and conn survived.
 */
package org.cylenor.jfox.soaf.services.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jenkov.mrpersister.itf.IReadFilter;
import com.jenkov.mrpersister.itf.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;

import org.cylenor.jfox.soaf.exception.DAOException;
import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job through the service on an H2 database. Forms with the caller's Connection (auto-commit
 * off) are checked inside its transaction, which is then rolled back. After each test the caller's
 * connection must still be open and no borrowed connection may be left active.
 */
public class MrPersisterServiceImplTest {

	/**
	 * Ordering by id keeps the list's toString stable for the string comparisons.
	 */
	private static final String ALL = "select * from Person order by id";

	/**
	 * Lends the service its connections and counts those lent out, which the tests read to catch
	 * leaks.
	 */
	private JdbcConnectionPool pool;

	private MrPersisterService service;

	/**
	 * The caller's connection in every Connection form; while open it counts as one active pool
	 * connection.
	 */
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		// The pool keeps returned connections open, and that keeps the in-memory database alive
		// between calls. dispose in tearDown closes them, so each test starts on a fresh database
		// where create table succeeds.
		pool = JdbcConnectionPool.create("jdbc:h2:mem:test", "sa", "");
		MrPersisterServiceImpl impl = new MrPersisterServiceImpl();
		impl.setDataSource(pool);
		service = impl;
		service.executeUpdate("create table Person (id int primary key, name varchar(50))");
		conn = pool.getConnection();
		// Auto-commit off keeps writes through conn invisible to borrowed connections until commit
		// or rollback.
		conn.setAutoCommit(false);
	}

	@After
	public void tearDown() throws Exception {
		// An open conn proves the service never closed it; zero active after conn closes proves
		// every borrowed connection was returned, even after failures.
		assertFalse(conn.isClosed());
		conn.close();
		assertEquals(0, pool.getActiveConnections());
		pool.dispose();
	}

	/**
	 * Commits ids 1 to 4 through a borrowed connection, so every later transaction sees them.
	 */
	private void insertFour() throws Exception {
		service.insertBatch(Arrays.asList(new Person(1, "Ann"), new Person(2, "Bob"), new Person(3, "Cid"), new Person(4, "Dan")));
	}

	/** The rows as the caller's transaction sees them, then rolled back and as committed. */
	private void assertRolledBack(String inTransaction, String committed) throws Exception {
		assertEquals(inTransaction, service.readList(conn, Person.class, ALL).toString());
		// The rollback must come between the reads, since the second read borrows a connection and
		// sees only committed rows.
		conn.rollback();
		assertEquals(committed, service.readList(Person.class, ALL).toString());
	}

	@Test
	public void testInsert() throws Exception {
		assertEquals(1, service.insert(new Person(1, "Ann")));
		assertEquals(1, service.insert(Person.class, new Person(2, "Bob")));
		assertArrayEquals(new int[] { 1, 1 }, service.insertBatch(Arrays.asList(new Person(3, "Cid"), new Person(4, "Dan"))));
		assertArrayEquals(new int[] { 1 }, service.insertBatch(Person.class, Arrays.asList(new Person(5, "Eve"))));
		assertEquals(1, service.insert(conn, new Person(6, "Fay")));
		assertEquals(1, service.insert(conn, Person.class, new Person(7, "Gus")));
		assertArrayEquals(new int[] { 1 }, service.insertBatch(conn, Arrays.asList(new Person(8, "Hal"))));
		// Only the five borrowed inserts survive rollback; replace builds the in-transaction list
		// ending 5 Eve, 6 Fay, 7 Gus, 8 Hal.
		String five = "[1 Ann, 2 Bob, 3 Cid, 4 Dan, 5 Eve]";
		assertRolledBack(five.replace("]", ", 6 Fay, 7 Gus, 8 Hal]"), five);
	}

	@Test
	public void testRead() throws Exception {
		insertFour();
		// Eve exists only in conn's transaction, so borrowed reads miss her and conn reads find
		// her.
		service.insert(conn, new Person(5, "Eve"));
		String byId = "select * from Person where id = ?";
		// Made on conn, so even the no-Connection forms run it inside conn's transaction; bound to
		// id 2.
		PreparedStatement prepared = conn.prepareStatement(byId);
		prepared.setInt(1, 2);
		Statement statement = conn.createStatement();

		assertEquals("1 Ann", service.read(Person.class, ALL).toString());
		assertEquals("2 Bob", service.read(Person.class, byId, Arrays.asList(2)).toString());
		assertEquals("3 Cid", service.read(Person.class, byId, new Object[] { 3 }).toString());
		assertEquals("2 Bob", service.read(Person.class, prepared).toString());
		assertEquals("4 Dan", service.read(Person.class, statement.executeQuery("select * from Person where id = 4")).toString());
		assertEquals("4 Dan", service.read(Person.class, statement, "select * from Person where id = 4").toString());
		assertEquals("1 Ann", service.readByPrimaryKey(Person.class, 1).toString());
		// A missing row gives null, not an error: id 5 is uncommitted for the borrowed connection.
		assertNull(service.read(Person.class, byId, new Object[] { 5 }));
		assertNull(service.readByPrimaryKey(Person.class, 5));

		String eve = "select * from Person where id = 5";
		assertEquals("1 Ann", service.read(conn, Person.class, ALL).toString());
		assertEquals("5 Eve", service.read(conn, Person.class, byId, Arrays.asList(5)).toString());
		assertEquals("5 Eve", service.read(conn, Person.class, byId, new Object[] { 5 }).toString());
		assertEquals("2 Bob", service.read(conn, Person.class, prepared).toString());
		assertEquals("5 Eve", service.read(conn, Person.class, statement.executeQuery(eve)).toString());
		assertEquals("5 Eve", service.read(conn, Person.class, statement, eve).toString());
		assertEquals("5 Eve", service.readByPrimaryKey(conn, Person.class, 5).toString());
		assertNull(service.read(conn, Person.class, byId, new Object[] { 6 }));
		assertNull(service.readByPrimaryKey(conn, Person.class, 6));
		// The service leaves statements made by the caller open.
		assertFalse(prepared.isClosed() || statement.isClosed());
		conn.rollback();
	}

	@Test
	public void testReadList() throws Exception {
		insertFour();
		service.insert(conn, new Person(5, "Eve"));
		// Keeps rows with an odd id.
		IReadFilter odd = result -> result.getInt("id") % 2 == 1;
		String from = "select * from Person where id >= ? order by id";
		PreparedStatement prepared = conn.prepareStatement(from);
		prepared.setInt(1, 2);
		Statement statement = conn.createStatement();

		String all = "[1 Ann, 2 Bob, 3 Cid, 4 Dan]";
		String withEve = "[1 Ann, 2 Bob, 3 Cid, 4 Dan, 5 Eve]";
		assertEquals(all, service.readList(Person.class, ALL).toString());
		assertEquals("[1 Ann, 3 Cid]", service.readList(Person.class, ALL, odd).toString());
		assertEquals("[2 Bob, 3 Cid, 4 Dan]", service.readList(Person.class, from, Arrays.asList(2)).toString());
		// Ids 2 to 4 are visible to the borrowed connection, and the odd filter keeps only 3.
		assertEquals("[3 Cid]", service.readList(Person.class, from, Arrays.asList(2), odd).toString());
		assertEquals("[3 Cid, 4 Dan]", service.readList(Person.class, from, new Object[] { 3 }).toString());
		assertEquals("[3 Cid]", service.readList(Person.class, from, new Object[] { 2 }, odd).toString());
		// Eve appears although no Connection is passed, because prepared runs on conn.
		assertEquals("[2 Bob, 3 Cid, 4 Dan, 5 Eve]", service.readList(Person.class, prepared).toString());
		assertEquals("[3 Cid, 5 Eve]", service.readList(Person.class, prepared, odd).toString());
		assertEquals(withEve, service.readList(Person.class, statement.executeQuery(ALL)).toString());
		assertEquals("[1 Ann, 3 Cid, 5 Eve]", service.readList(Person.class, statement.executeQuery(ALL), odd).toString());
		assertEquals(withEve, service.readList(Person.class, statement, ALL).toString());
		assertEquals("[1 Ann, 3 Cid, 5 Eve]", service.readList(Person.class, statement, ALL, odd).toString());
		// Key 5 is uncommitted for the borrowed connection, so it is left out rather than returned
		// as null.
		assertEquals("[4 Dan, 1 Ann]", service.readListByPrimaryKeys(Person.class, Arrays.asList(4, 1, 5)).toString());

		assertEquals(withEve, service.readList(conn, Person.class, ALL).toString());
		assertEquals("[1 Ann, 3 Cid, 5 Eve]", service.readList(conn, Person.class, ALL, odd).toString());
		assertEquals("[4 Dan, 5 Eve]", service.readList(conn, Person.class, from, Arrays.asList(4)).toString());
		assertEquals("[5 Eve]", service.readList(conn, Person.class, from, Arrays.asList(4), odd).toString());
		assertEquals("[4 Dan, 5 Eve]", service.readList(conn, Person.class, from, new Object[] { 4 }).toString());
		assertEquals("[5 Eve]", service.readList(conn, Person.class, from, new Object[] { 4 }, odd).toString());
		assertEquals("[2 Bob, 3 Cid, 4 Dan, 5 Eve]", service.readList(conn, Person.class, prepared).toString());
		assertEquals("[3 Cid, 5 Eve]", service.readList(conn, Person.class, prepared, odd).toString());
		assertEquals(withEve, service.readList(conn, Person.class, statement.executeQuery(ALL)).toString());
		assertEquals("[1 Ann, 3 Cid, 5 Eve]", service.readList(conn, Person.class, statement.executeQuery(ALL), odd).toString());
		assertEquals(withEve, service.readList(conn, Person.class, statement, ALL).toString());
		assertEquals("[1 Ann, 3 Cid, 5 Eve]", service.readList(conn, Person.class, statement, ALL, odd).toString());
		assertEquals("[5 Eve, 2 Bob]", service.readListByPrimaryKeys(conn, Person.class, Arrays.asList(5, 2)).toString());
		conn.rollback();
	}

	@Test
	public void testUpdate() throws Exception {
		insertFour();
		service.insert(new Person(5, "Eve"));
		assertEquals(1, service.update(new Person(1, "Al")));
		assertEquals(1, service.update(Person.class, new Person(2, "Bo")));
		// Id 9 has no row, so its count is 0 and the batch still completes.
		assertArrayEquals(new int[] { 1, 0 }, service.updateBatch(Arrays.asList(new Person(3, "Cy"), new Person(9, "No"))));
		assertArrayEquals(new int[] { 1 }, service.updateBatch(Person.class, Arrays.asList(new Person(4, "Di"))));
		assertEquals(1, service.updateByPrimaryKey(new Person(11, "Al"), 1));
		assertEquals(1, service.updateByPrimaryKey(Person.class, new Person(12, "Bo"), 2));
		// Objects and old keys pair by position: 13 replaces 3 and 14 replaces 4.
		assertArrayEquals(new int[] { 1, 1 }, service.updateBatchByPrimaryKeys(Arrays.asList(new Person(13, "Cy"), new Person(14, "Di")), Arrays.asList(3, 4)));
		assertArrayEquals(new int[] { 1 }, service.updateBatchByPrimaryKeys(Person.class, Arrays.asList(new Person(15, "Ed")), Arrays.asList(5)));
		String committed = "[11 Al, 12 Bo, 13 Cy, 14 Di, 15 Ed]";
		assertEquals(committed, service.readList(Person.class, ALL).toString());

		assertEquals(1, service.update(conn, new Person(11, "A")));
		assertEquals(1, service.update(conn, Person.class, new Person(12, "B")));
		assertArrayEquals(new int[] { 1 }, service.updateBatch(conn, Arrays.asList(new Person(13, "C"))));
		assertArrayEquals(new int[] { 1 }, service.updateBatch(conn, Person.class, Arrays.asList(new Person(14, "D"))));
		assertEquals(1, service.updateByPrimaryKey(conn, new Person(21, "A"), 11));
		assertEquals(1, service.updateByPrimaryKey(conn, Person.class, new Person(22, "B"), 12));
		assertArrayEquals(new int[] { 1 }, service.updateBatchByPrimaryKeys(conn, Arrays.asList(new Person(23, "C")), Arrays.asList(13)));
		assertArrayEquals(new int[] { 1 }, service.updateBatchByPrimaryKeys(conn, Person.class, Arrays.asList(new Person(25, "E")), Arrays.asList(15)));
		// In the transaction 14 only got a new name, while 11, 12, 13 and 15 moved to 21, 22, 23
		// and 25.
		assertRolledBack("[14 D, 21 A, 22 B, 23 C, 25 E]", committed);
	}

	@Test
	public void testDelete() throws Exception {
		insertFour();
		service.insertBatch(Arrays.asList(new Person(5, "Eve"), new Person(6, "Fay"), new Person(7, "Gus"), new Person(8, "Hal")));
		assertEquals(1, service.delete(new Person(1, "")));
		assertEquals(1, service.delete(Person.class, new Person(2, "")));
		assertArrayEquals(new int[] { 1, 0 }, service.deleteBatch(Arrays.asList(new Person(3, ""), new Person(9, ""))));
		assertArrayEquals(new int[] { 1 }, service.deleteBatch(Person.class, Arrays.asList(new Person(4, ""))));
		assertEquals(1, service.deleteByPrimaryKey(Person.class, 5));
		assertArrayEquals(new int[] { 1, 0 }, service.deleteBatchByPrimaryKeys(Person.class, Arrays.asList(6, 9)));
		String committed = "[7 Gus, 8 Hal]";
		assertEquals(committed, service.readList(Person.class, ALL).toString());

		assertEquals(1, service.delete(conn, new Person(7, "")));
		assertEquals(1, service.delete(conn, Person.class, new Person(8, "")));
		// Each rollback restores 7 and 8, so the next pair of forms can delete them again.
		assertRolledBack("[]", committed);
		assertArrayEquals(new int[] { 1 }, service.deleteBatch(conn, Arrays.asList(new Person(7, ""))));
		assertArrayEquals(new int[] { 1 }, service.deleteBatch(conn, Person.class, Arrays.asList(new Person(8, ""))));
		assertRolledBack("[]", committed);
		assertEquals(1, service.deleteByPrimaryKey(conn, Person.class, 7));
		assertArrayEquals(new int[] { 1 }, service.deleteBatchByPrimaryKeys(conn, Person.class, Arrays.asList(8)));
		assertRolledBack("[]", committed);
	}

	@Test
	public void testExecuteUpdate() throws Exception {
		String insert = "insert into Person (id, name) values (?, ?)";
		assertEquals(1, service.executeUpdate("insert into Person (id, name) values (1, 'Ann')"));
		assertEquals(1, service.executeUpdate(insert, Arrays.asList(2, "Bob")));
		assertEquals(1, service.executeUpdate(insert, new Object[] { 3, "Cid" }));
		// || joins strings in SQL; all three rows change, so the count is 3.
		assertEquals(3, service.executeUpdate("update Person set name = name || '!'"));
		String committed = "[1 Ann!, 2 Bob!, 3 Cid!]";

		assertEquals(2, service.executeUpdate(conn, "delete from Person where id > 1"));
		assertEquals(1, service.executeUpdate(conn, insert, Arrays.asList(4, "Dan")));
		// Only ids 1 and 4 remain in conn's view, so two rows match.
		assertEquals(2, service.executeUpdate(conn, "update Person set name = ? where id <= ?", new Object[] { "X", 4 }));
		assertRolledBack("[1 X, 4 X]", committed);
	}

	@Test
	public void testTransaction() throws Exception {
		service.insert(conn, new Person(1, "Ann"));
		service.executeUpdate(conn, "update Person set name = 'Anne'");
		// The insert is not committed, so a borrowed connection finds no row 1.
		assertNull(service.readByPrimaryKey(Person.class, 1));
		conn.commit();
		assertEquals("[1 Anne]", service.readList(Person.class, ALL).toString());
		service.delete(conn, new Person(1, ""));
		// Commits on its own borrowed connection while conn holds the uncommitted delete of row 1.
		assertEquals(1, service.insert(new Person(2, "Bob")));
		assertEquals(1, pool.getActiveConnections());
		// conn sees Bob, committed elsewhere, but not its deleted Anne; rollback brings Anne back.
		assertRolledBack("[2 Bob]", "[1 Anne, 2 Bob]");
	}

	@Test
	public void testFailures() throws Exception {
		try {
			// The tests expect a service with no data source to fail with a NullPointerException
			// as the cause.
			new MrPersisterServiceImpl().executeUpdate("delete from Person");
			fail();
		} catch (DAOException e) {
			assertTrue(e.getCause() instanceof NullPointerException);
		}
		try {
			service.executeUpdate("delete from Nothing");
			fail();
		} catch (DAOException e) {
			assertTrue(e.getCause() instanceof PersistenceException);
		}
		// Only conn is active, so the failed call still released its borrowed connection.
		assertEquals(1, pool.getActiveConnections());
		try {
			service.read(conn, Person.class, "select from");
			fail();
		} catch (DAOException e) {
			assertTrue(e.getCause() instanceof PersistenceException);
		}
	}

}
