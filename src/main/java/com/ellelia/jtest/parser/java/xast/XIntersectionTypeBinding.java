/*
 * Type binding for an intersection type, built by casting the given binding to ITypeBinding before
 * passing it to the superclass. It cannot resolve the intersection type it came from: requesting
 * that type always fails with SourceUnavailableException.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.binding.IXIntersectionTypeBinding;

import javax.annotation.Nullable;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class XIntersectionTypeBinding extends XTypeBinding implements IXIntersectionTypeBinding {

	public XIntersectionTypeBinding( IParserPreferences parserPreferences, IJavaFile contextFile, IBinding astBinding) {
		super( parserPreferences, contextFile, (ITypeBinding)astBinding);
	}
	
	/**
	 * Never returns, whatever the binding holds, so callers must handle the exception.
	 */
	public @Nullable IXIntersectionType getIntersectingType() throws SourceUnavailableException {
	  throw new SourceUnavailableException( "Intersection Type for this binding cannot be found due to wrong key returned by eclipse implementation.");
	}
	
	IXIntersectionType intersectingTypesResult = null;
  private String _qualifiedName;
  private boolean _qualifiedNameSet = false;

}
