/*
 * Base for annotation nodes that wrap a JDT Annotation. Each one reports itself as an annotation
 * rather than a keyword modifier, maps its type name to an XAST name lazily, and forwards kind
 * checks to JDT. Parsing goes through the final parse1 into each subclass's parse2, and the
 * binding is resolved through BindingUtil.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.IAnnotationBinding;

/**
 * Abstract framework of <code>XAST</code> annotation.
 */
public abstract class XAnnotation extends XExpression implements IXExtendedModifier, IXAnnotation {
	
	XAnnotation(IXAST ast, XASTNode parent, Annotation ann) {
		super(ast, parent, ann);
	}

	public Annotation getAnnotation() {
		return (Annotation) getASTExpression();
	}

	public boolean isModifier() {
		// Lets code that walks a mixed modifier list tell annotations apart from keyword
		// modifiers.
		return false;
	}

	public boolean isAnnotation() {
		return true;
	}
	
	public XName getTypeName() {
		initTypeName();
		return _typeName;
	}

	private void initTypeName() {
		// The XAST name is looked up once and cached.
		if (_typeName == null) {
			_typeName = (XName) getXAST().getXASTNode(this, getAnnotation().getTypeName());
		}
	}

	public boolean isNormalAnnotation() {
		return getAnnotation().isNormalAnnotation();
	}

	public boolean isMarkerAnnotation() {
		return getAnnotation().isMarkerAnnotation();
	}

	public boolean isSingleMemberAnnotation() {
		return getAnnotation().isSingleMemberAnnotation();
	}
	
	abstract RecordPosition parse2(XJavaResolver resolver, RecordPosition current_position)
			throws InvalidSyntaxException;
	
	private IAnnotationBinding getIAnnotationBinding() {
		// Any exception during JDT resolution becomes null, which is then passed to BindingUtil
		// unchanged.
		try {
			return getAnnotation().resolveAnnotationBinding();
		} catch (Exception e) {
			return null;
		}
	}

	final RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
		current_position = parse2(resolver, current_position);
		return current_position;
	}
	
	public IXAnnotationBinding resolveAnnotationBinding() {
		return (IXAnnotationBinding)BindingUtil.getBinding(getIParserPreferences(), _contextFile, getIAnnotationBinding());
	}
	
	private XName      _typeName;
}
