/*
 * Immutable id and name pair. toString returns the name, so spinners show it, while getId is what
 * requests send.
 */
package com.elvalio.itelmobiledialer.topup;

/**
 * One entry of a list the top-up server sends: a country, an operator or a service.
 */
final class OperatorInfo {
	OperatorInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	private final String id;
	private final String name;

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
