/*
 * Abstract base for types that can carry annotations; the annotation nodes are converted from the
 * JDT AnnotatableType once, on first request.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXAnnotableType;

import java.util.List;

import org.eclipse.jdt.core.dom.AnnotatableType;
import org.eclipse.jdt.core.dom.Type;

/**
 * Abstract framework of <code>XAST</code> annotable type expression.
 */
abstract class XAnnotableType extends XType implements IXAnnotableType {

	XAnnotableType(IXAST ast, XASTNode parent, Type type) {
		super(ast, parent, type);
	}

	public List annotations() {
		if (_annotations == null) {
			// Double-checked locking on the volatile field, so only one thread builds the list and
			// the others see the finished result.
			synchronized (this) {
				if (_annotations == null) {
					_annotations = getXAST().getXASTNodeList(this, ((AnnotatableType) getType()).annotations());
				}
			}
		}
		return _annotations;
	}

	private volatile List _annotations;
}
