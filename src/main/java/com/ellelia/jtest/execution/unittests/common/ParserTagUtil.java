/*
 * Reads the names, values and member pairs of parsed annotations so that CommonTagUtil can build
 * tag data from them. The Annotation adapter takes its single value from the resolved binding. It
 * reads its named pairs from the syntax tree and turns each value into text through resolveValue.
 * resolveValue recurses through concatenations and gives null for anything it can't turn into
 * text.
 */
package com.ellelia.jtest.execution.unittests.common;

import com.ellelia.jtest.common.Pair;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMemberValuePairBinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Reads annotation data from parsed sources for {@link CommonTagUtil}.
 */
public class ParserTagUtil {

	/**
	 * Adapts a parsed {@link IXAnnotation} to {@link CommonTagUtil.IAnnotation}.
	 */
	public static class Annotation implements CommonTagUtil.IAnnotation {
		private final IXAnnotation annotation;

		public Annotation(IXAnnotation annotation) {
			this.annotation = annotation;
		}

		@Override
		public Optional<String> getValue() {
			// An unresolved binding gives an empty value rather than an error.
			IXAnnotationBinding annotationBiding = annotation.resolveAnnotationBinding();
			if (annotationBiding == null) {
				return Optional.empty();
			}
			IXMemberValuePairBinding[] aPairBinding = annotationBiding.getAllMemberValuePairs();
			if (aPairBinding == null || aPairBinding.length == 0 || aPairBinding[0] == null) {
				return Optional.empty();
			}
			// Only the first member value pair is used.
			return Optional.of(aPairBinding[0].getValue().toString());
		}

		@Override
		public Collection<Pair<String, String>> values() {
			// Only normal annotations are read for named pairs here; any other annotation kind
			// gives an empty list.
			if (!(annotation instanceof IXNormalAnnotation)) {
				return Collections.emptyList();
			}
			IXNormalAnnotation normalAnnotation = (IXNormalAnnotation) annotation;
			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
			for (IXMemberValuePair pair : normalAnnotation.values()) {
				String sKey = pair.getName().getNodeContent();
				// The value is null when resolveValue can't read it, so a pair may hold a null
				// value.
				String sValue = resolveValue(pair.getValue());
				result.add(new Pair<String, String>(sKey, sValue));
			}
			return result;
		}

		@Override
		public String getFullyQualifiedName() {
			return annotation.getTypeName().getFullyQualifiedName();
		}
	}

	/**
	 * Resolves string literals, constant names, concatenations of these and
	 * qualified names (as the lower-cased last name segment).
	 * 
	 * @param expression is a compilation unit expression.
	 * @return the desired expression contents resolved as a {@link String} or
	 *         <code>null</code>
	 */
	static String resolveValue(IXExpression expression) {
		if (expression instanceof IXStringLiteral) {
			return ((IXStringLiteral) expression).getLiteralValue();
		}
		if (expression instanceof IXSimpleName) {
			IXSimpleName simpleName = (IXSimpleName) expression;
			// A name that doesn't resolve to a constant value gives null.
			Object oValue = simpleName.resolveConstantExpressionValue();
			return oValue != null ? oValue.toString() : null;
		}
		if (expression instanceof IXInfixExpression) {
			IXInfixExpression infix = (IXInfixExpression) expression;
			// Operands are joined in order, and one unresolved operand makes the whole result
			// null. For example, "a" + B with B equal to "b" gives "ab", while "a" + x with a
			// non-constant x gives null.
			List<IXExpression> cExpression = infix.getAllOperands();
			StringBuffer sb = new StringBuffer();
			for (IXExpression expr : cExpression) {
				String sValue = resolveValue(expr);
				if (sValue == null) {
					return null;
				}
				sb.append(sValue);
			}
			return sb.toString();
		}
		if (expression instanceof IXQualifiedName) {
			IXQualifiedName xqName = (IXQualifiedName) expression;
			// Only the last segment is kept and lower-cased, so a name like Level.HIGH becomes
			// "high".
			String nodeContent = xqName.getName().getNodeContent();
			return nodeContent != null ? nodeContent.toLowerCase() : null;
		}
		// Any other kind of expression, such as a method call, is not resolved.
		return null;
	}
}
