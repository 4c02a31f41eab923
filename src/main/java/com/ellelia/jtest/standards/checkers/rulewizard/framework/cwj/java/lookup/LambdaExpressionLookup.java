/*
 * Collects the lambda expressions found under a container node such as a compilation unit, type,
 * method, block or control statement. Each handled visit passes its node to setLambdaExpression.
 * That method asks getLambdaList for the node's sub-nodes of kind LAMBDA_EXPRESSION and hands the
 * resulting list to setValue. Subclasses can override getLambdaList to change what is collected.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Lambda表达式：Java SE8中有个新的特性Lambda表达式，可以允许用户使用函数的表达形式实现面向对象表达的功能。
 */
public class LambdaExpressionLookup extends JavaLookup {
	
	public LambdaExpressionLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	/**
	 * The visitor is created once per lookup, and the same instance is returned on every
	 * getJavaLookupVisitor call.
	 */
	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		private void setLambdaExpression(IXASTNode xNode)
		{
			// Starts from an empty list, so a null node still yields an empty list rather than
			// null. For a non-null node this list is replaced by getLambdaList's result.
			List<IXLambdaExpression> list = new ArrayList<IXLambdaExpression>();
			if (xNode != null) {
				list = getLambdaList(xNode);
			}
		  	setValue(list);
		}

		// Every visit overload below follows the same pattern. The visited node itself is the
		// search root, so the value is the list of lambdas that findSubNodes reports under that
		// construct. The overload then returns false.
		public boolean visit(IXCompilationUnit node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXTypeDeclaration node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXMethodDeclaration node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXAnonymousClassDeclaration node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXBlock node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXIfStatement node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXForStatement node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXWhileStatement node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXDoStatement node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXTryStatement node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXCatchClause node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXSwitchStatement node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXElseStatement node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXSynchronizedStatement node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXFinallyBlock node) {
			setLambdaExpression(node);
			return false;
		}
		
		public boolean visit(IXEnumDeclaration node) {
			setLambdaExpression(node);
			return false;
		}

		// Enhanced for loops are handled like the other statements. Node kinds not listed here,
		// such as a lambda expression itself, have no handler in this visitor.
		public boolean visit(IXEnhancedForStatement node) {
			setLambdaExpression(node);
			return false;
		}
	};
	
	/**
	 * 得到Lambda表达式的列表值
	 * @param unit
	 * @return List<IXLambdaExpression>
	 */
	protected List<IXLambdaExpression> getLambdaList(IXASTNode unit) {
		// A one-element kind array requests only LAMBDA_EXPRESSION nodes. A null unit would throw
		// NullPointerException here, which setLambdaExpression avoids by checking first.
		return unit.findSubNodes(new int[] {IXASTNode.LAMBDA_EXPRESSION});
	}
}
