package com.ellelia.jtest.database.api.entities;

/**
 * Base interface for all G-entities.
 *
 */
public interface IGItem {

}
