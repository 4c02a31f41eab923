/*
 * Picks the leading or left part of an expression-like node and passes it to setValue. This covers
 * the target of an assignment, the left operand of infix and instanceof expressions, and the
 * receiver or qualifier of accesses, names and method references. For a variable fragment it is
 * the declared name. Method invocations fall back to their name when no access node is present,
 * and constructor calls yield a two-element list instead of a single node.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodReference;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

//主要是用来查找左边的部分
public class LeftHandSideLookup extends JavaLookup 
{
	public LeftHandSideLookup(String menu)
	{
		super(menu);
	}

	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor () {
		
		// IXAssignment就是赋值
		public boolean visit(IXAssignment node) {
			setValue(node.getLeftHandSide());
			return false;
		}
		
		public boolean visit(IXInfixExpression node) {
			setValue(node.getLeftOperand());
			return false;
		}
		
		public boolean visit(IXMethodInvocation node) {
			// The method access node is preferred. When getMethodAccess returns null, the
			// invocation's own name is used instead, so the value is never that null.
			IXMethodAccess mc = node.getMethodAccess();
			if (mc != null)
				setValue(mc);
			else
				setValue(node.getName());
			return false;
		}
		
		public boolean visit(IXFieldAccess node) {
			// For a field access the value is the expression before the field, not the field name.
			setValue(node.getExpression());
			return false;
		}
		
		public boolean visit(IXQualifiedName node) {
			setValue(node.getQualifier());
			return false;
		}

		public boolean visit(IXInstanceofExpression node) {
			setValue(node.getLeftOperand());
			return false;
		}
		
		public boolean visit(IXPatternInstanceOfExpression node) {
			setValue(node.getLeftOperand());
			return false;
		}
		
		// For an array access the value is the array expression, not the index.
		public boolean visit(IXArrayAccess node) {
			setValue(node.getArray());
			return false;
		}

		public boolean visit(IXMethodAccess node) {
			setValue(node.getExpression());
			return false;
		}

		// For super-based accesses the value is the super keyword node, since there is no receiver
		// expression.
		public boolean visit(IXSuperMethodAccess node) {
			setValue(node.getSuperKeyword());
			return false;
		}

		public boolean visit(IXSuperFieldAccess node) {
			setValue(node.getSuperKeyword());
			return false;
		}

		public boolean visit(IXSuperMethodInvocation node) {
			// Same fallback as IXMethodInvocation: the super method access when present, otherwise
			// the name.
			IXSuperMethodAccess smc = node.getSuperMethodAccess();
			if (smc != null)
				setValue(smc);
			else
				setValue(node.getName());
			return false;
		}
		
		public boolean visit(IXSuperConstructorInvocation node) {
			// Here the value is a List rather than a single node. Index 0 holds the super keyword
			// and index 1 the resolved constructor binding, so readers of the value must handle
			// both shapes.
			List list = new ArrayList();
			list.add(node.getSuperKeyword());
			list.add(node.resolveConstructorBinding());
			setValue(list);
			return false;
		}

		public boolean visit(IXConstructorInvocation node) {
			// Same two-element shape as the super constructor case, with the this keyword at index
			// 0.
			List list = new ArrayList();
			list.add(node.getThisKeyword());
			list.add(node.resolveConstructorBinding());
			setValue(list);
			return false;
		}

		public boolean visit(IXVariableDeclarationFragment node) {
			// For a declaration fragment the declared variable name is the left side; any
			// initializer is not reported.
			setValue(node.getName());
			return false;
		}
		
		
		//JSR335引入的特性
		//CreationReference中第一部分是创建的类型
		public boolean visit(IXCreationReference node) {
			setValue(node.getType());
			return false;
		}
		
		public boolean visit(IXExpressionMethodReference node) {
			setValue(node.getExpression());
			return false;
		}
		
		public boolean visit(IXSuperMethodReference node) {
			setValue(node.getQualifier());
			return false;
		}
		
		//返回类型
		public boolean visit(IXTypeMethodReference node) {
			setValue(node.getType());
			return false;
		}
		
		public boolean visit(IXBracketBlock node) {
			// For a bracket block the opening bracket node stands as the left part.
			setValue(node.getOpenBracket());
			return false;
		}
	};
}
