/*
 * A bean with id and name properties, each with a getter and setter, matching the Person table's
 * columns.
 */
package org.cylenor.jfox.soaf.services.persistence;

/**
 * The bean of the tests and the example, mapped to the table Person (id int primary key, name).
 */
public class Person {

	private int id;

	private String name;

	public Person() {
	}

	public Person(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The tests compare against this id-space-name form, as in 2 Bob.
	 */
	public String toString() {
		return id + " " + name;
	}

}
