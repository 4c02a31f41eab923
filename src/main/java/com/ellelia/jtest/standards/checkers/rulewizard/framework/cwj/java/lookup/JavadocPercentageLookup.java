/*
 * Computes what percentage of the declarations inside a type carry Javadoc. For a type or
 * anonymous class, one search collects the Javadoc and declaration nodes beneath it. These are
 * tallied in a fresh JavadocInfo, and the whole-number percentage is recorded as the value. A
 * simple name that names a type or method is forwarded to the binding visits.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class JavadocPercentageLookup extends JavaLookup {

	public JavadocPercentageLookup(String menu) {
		super(menu);
	}

	/**
	 * A new instance is made for each measured node, so counts never carry over from one type to
	 * another.
	 */
	private static class JavadocInfo {
		private int _totalDecl = 0;
		private int _totalDeclWithJavadoc = 0;

		JavadocInfo() {
		}

		private void incTotalDecl() {
			_totalDecl++;
		}

		private void incTotalDeclWithJavadoc() {
			_totalDeclWithJavadoc++;
		}

		private Integer getJavadocPercentage() {
			// By default, a java artifact is set to 100, meaning it has 100%
			// javadoc coverage. This is because if there are no declarations to
			// cover, then there is 100% of something there. For example, if a
			// class Foo declares no methods in it, then it can't be 0%,
			// because there is nothing there and so it can also not be less than
			// 100% so it gets the default value 100.
			int percentage = PERCENTAGE;
			// The zero guard avoids dividing by zero and leaves the default for a type with no
			// declarations. If PERCENTAGE is 100, four declarations with three Javadocs give 300
			// divided by 4, which is 75.
			if (_totalDecl > 0) {
				BigDecimal total = new BigDecimal(String.valueOf(_totalDecl));
				BigDecimal jp = new BigDecimal(String.valueOf(_totalDeclWithJavadoc * PERCENTAGE));
				// The quotient keeps the scale of jp, which is zero because jp was built from an
				// integer string, so intValue yields a whole number.
				BigDecimal precent = jp.divide(total, 2);
				percentage = precent.intValue();
			}
			return percentage;
		}
	}

	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
		private void setJavadocPercentage(IXASTNode node) {
			if (node == null) {
				return;
			}

			JavadocInfo jinfo = new JavadocInfo();

			// One search gathers both sides of the ratio: Javadoc nodes feed the covered count,
			// and every listed declaration kind feeds the total.
			List nodes = node.findNodes(new int[] { IXASTNode.JAVADOC, IXASTNode.TYPE_DECLARATION, IXASTNode.FIELD_DECLARATION,
					IXASTNode.METHOD_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.ENUM_CONSTANT_DECLARATION,
					IXASTNode.ANNOTATION_TYPE_DECLARATION, IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION, IXASTNode.RECORD_DECLARATION });
			for (Iterator iter = nodes.iterator(); iter.hasNext();) {
				IXASTNode n = (IXASTNode) iter.next();
				int type = n.getNodeType();
				// Every branch after the first does the same thing, so a field, enum constant,
				// annotation member or record counts exactly like a type or method.
				if (type == IXASTNode.JAVADOC) {
					jinfo.incTotalDeclWithJavadoc();
				} else if (type == IXASTNode.TYPE_DECLARATION) {
					jinfo.incTotalDecl();
				} else if (type == IXASTNode.METHOD_DECLARATION) {
					jinfo.incTotalDecl();
				} else {
					jinfo.incTotalDecl();
				}
			}

			setValue(jinfo.getJavadocPercentage());
		}

		public boolean visit(IXTypeDeclaration node) {
			setJavadocPercentage(node);
			return false;
		}

		public boolean visit(IXAnonymousClassDeclaration node) {
			setJavadocPercentage(node);
			return false;
		}

		// Only type and method names go on. This visitor does not override the binding visits, so
		// they run as the base visitor defines them, and any other name records nothing here.
		public boolean visit(IXSimpleName node) {
			IXBinding binding = node.resolveBinding();
			if (!isNullBinding(binding)) {
				int kind = binding.getKind();
				if (kind == IXBinding.TYPE) {
					visit((IXTypeBinding) binding);
				} else if (kind == IXBinding.METHOD) {
					visit((IXMethodBinding) binding);
				}
			}
			return false;
		}
	};
}
