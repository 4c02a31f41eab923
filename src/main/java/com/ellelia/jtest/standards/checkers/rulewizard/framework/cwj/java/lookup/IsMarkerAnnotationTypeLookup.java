package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMarkerAnnotation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Checks if the target is a marker annotation type
 */
public class IsMarkerAnnotationTypeLookup extends JavaLookup {

	public IsMarkerAnnotationTypeLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		// Any marker annotation node counts, whatever annotation type it names.
		public boolean visit(IXMarkerAnnotation node) {
			setBooleanValue(true);
			return false;
		}

		@Override
		public boolean visit(IXSimpleName node) {
			// Every simple name sets a value. It is true only when the parent has node type
			// MARKER_ANNOTATION and false otherwise, including when there is no parent.
			IXASTNode parent = node.getParent();
			// a marker annotation is the parent of the annotation's type name
			setBooleanValue(parent != null && parent.getNodeType() == IXASTNode.MARKER_ANNOTATION);
			return false;
		}

	};

}
