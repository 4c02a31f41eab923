package com.ellelia.jtest.database.entities;

/**
 * Internal unique ID of an element.
 */
public interface IGIdentifier {

	/**
	 * Setter only; reading the ID is left to implementations.
	 */
	void setId(Long id);
}
