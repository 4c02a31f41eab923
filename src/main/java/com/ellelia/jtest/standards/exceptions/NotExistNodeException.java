package com.ellelia.jtest.standards.exceptions;

/**
 * Checked exception for a required ancestor node that cannot be found, such as an enclosing block.
 * Callers in StandardsUtil catch it, log at debug level and stop following.
 */
public class NotExistNodeException extends Exception {
	private static final long serialVersionUID = 3790604751841914393L;

	/**
	 * Create an instance of this exception with indicated message.
	 * 
	 * @param msg_p
	 *            The error message.
	 */
	public NotExistNodeException(String msg_p) {
		super(msg_p);
	}
	
	/**
	 * Create an instance of this exception with the indicated wrapped exception.
	 * @param ex_p The internal exception to be wrapped.
	 */
	public NotExistNodeException(Throwable ex_p){
		super(ex_p);
	}
	
	/**
	 * Create an instance of this exception with indicated message and wrapped exception.
	 * @param msg_p The error message.
	 * @param ex_p The internal exception to be wrapped.
	 */
	public NotExistNodeException(String msg_p, Throwable ex_p){
		super(msg_p,ex_p);
	}
}
