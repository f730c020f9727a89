/*
 * An immutable pair of the server's numeric country id and its display name.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/** A country the money-transfer server serves. */
final class Country {

	private final int id;
	private final String name;

	Country(int id, String name) {
		this.id = id;
		this.name = name;
	}

	int getId() {
		return id;
	}

	String getName() {
		return name;
	}
}
