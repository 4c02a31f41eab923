/*
 * Functional interface taking three arguments and returning one result.
 */
package com.ellelia.jtest.execution.unittests.utdata.definitions;

public interface QuadConsumer<F,S,T,R> {
    R consume(F first, S second, T third);
}
