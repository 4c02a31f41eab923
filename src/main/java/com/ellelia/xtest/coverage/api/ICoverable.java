package com.ellelia.xtest.coverage.api;

/**
 * A node of the coverable structure (a file, a class, a method).
 */
public interface ICoverable {
}
