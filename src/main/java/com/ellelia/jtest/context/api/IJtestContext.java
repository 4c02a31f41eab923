package com.ellelia.jtest.context.api;

/**
 * Top level context type, has no relationship with other objects.
 */
public interface IJtestContext {

}
