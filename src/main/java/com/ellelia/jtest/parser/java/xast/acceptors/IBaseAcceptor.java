package com.ellelia.jtest.parser.java.xast.acceptors;

/**
 * All acceptor interfaces must inherit from this one
 */
public interface IBaseAcceptor {

}
