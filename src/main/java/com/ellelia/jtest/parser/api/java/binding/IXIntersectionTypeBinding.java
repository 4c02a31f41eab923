package com.ellelia.jtest.parser.api.java.binding;

import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;
import com.ellelia.jtest.parser.api.java.IXIntersectionType;

/**
 * 
 * IXIntersectionTypeBinding interface is used to record IIntersectionType
 * information
 */
public interface IXIntersectionTypeBinding extends IXTypeBinding {
	/**
	 * The checked SourceUnavailableException means callers must handle a binding whose source
	 * cannot be reached.
	 */
	public IXIntersectionType getIntersectingType() throws SourceUnavailableException;
}
