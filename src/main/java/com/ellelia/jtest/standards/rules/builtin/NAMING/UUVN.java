package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Reports variable and parameter names that, ignoring case, repeat a name
 * already in scope.
 */
public final class UUVN extends JavaRule {

	/**
	 * Walks one whole type declaration and collects every variable or parameter name that repeats
	 * a name already in scope. Names are compared lower-cased, so "count" and "Count" clash.
	 */
	private static class DuplicateChecker implements IJavaNodeChecker {

		public final CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) {
			// Each visitor starts with empty stacks and an empty error list, so names and scopes
			// from an earlier walk never leak into this one.
			final MyVisitor visitor = new MyVisitor();
			javanode.accept(visitor);
			
			//If there are any duplicates, store them in attributes.
			if (visitor._errorNodes.size() != 0) {
				node.setAttribute("ERROR_NODES", visitor._errorNodes);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE; 
		}

		/**
		 * Inner class for visiting compilation units.
		 */
		private class MyVisitor extends XASTVisitor {

			/**
			 * Stack of blocks.  If you enter a block, all variables declared within it should be added to the last element;
			 * if you leave a block, the last element should be removed.
			 * This stack is used for duplicate detection. 
			 */
			private final List<Set<String>> _blockStack;
			
			/**
			 * Stack of parameters. For each method encountered all parameters should be added;
			 * if you leave a method block, parameters should be removed (because they're no longer in scope).
			 * This stack is used for duplicate detection. 
			 */
			private final List<Set<String>> _paramStack;

			/**
			 * Names that repeat a name already in scope, in the order they are met.
			 */
			private final List<IXSimpleName> _errorNodes;

			MyVisitor() {
				_blockStack = new ArrayList<Set<String>>();
				_paramStack = new ArrayList<Set<String>>();
				_errorNodes = new ArrayList<IXSimpleName>();
			}

			/**
			 * Endvisit: remember to remove the variables' scope from the top of the stack.
			 */
			@Override
			public void endVisit(final IXBlock block) {
				int parentType = block.getParent().getNodeType();
				// a loop body shares the scope opened by its for statement or enhanced for statement
				if (parentType != IXASTNode.FOR_STATEMENT && parentType != IXASTNode.ENHANCED_FOR_STATEMENT){
					// Must use the same parent test as visit(IXBlock), or pushes and pops get out
					// of step and the wrong scope is removed.
					_blockStack.remove(_blockStack.size() - 1);
				}
			}
			
			@Override
			public void endVisit(final IXCatchClause catchCl) {
				// A catch parameter gets its own scope and is dropped when the clause ends, so two
				// sibling catches may reuse one name.
				_paramStack.remove(_paramStack.size() - 1);
			}

			@Override
			public void endVisit(final IXEnhancedForStatement enhancedFor) {
				_blockStack.remove(_blockStack.size() - 1);
			}

			@Override
			public void endVisit(final IXForStatement forStmt) {
				_blockStack.remove(_blockStack.size() - 1);
			}

			@Override
			public void endVisit(final IXLambdaExpression xLambda) {
				_paramStack.remove(_paramStack.size() - 1);
			}
			
			@Override
			public void endVisit(final IXMethodDeclaration methDecl) {
				_paramStack.remove(_paramStack.size() - 1);
			}
			
			////////////////////////////////////////////////////////////////////////////////////////////

			/**
			 * Visit: remember to add the variables' scopes on top of the stack. 
			 */
			@Override
			public boolean visit(final IXBlock block) {
				int parentType = block.getParent().getNodeType();
				if (parentType != IXASTNode.FOR_STATEMENT && parentType != IXASTNode.ENHANCED_FOR_STATEMENT){
					_blockStack.add(new HashSet<String>());
				}
				return true;
			}

			@Override
			public boolean visit(final IXCatchClause catchCl) {
				_paramStack.add(new HashSet<String>());
				return true;
			}

			@Override
			public boolean visit(final IXEnhancedForStatement enhancedFor) {
				// The header variable lives in this scope, and the loop body block shares it. As a
				// result, a local in the body that repeats the loop variable is reported.
				_blockStack.add(new HashSet<String>());
				return true;
			}

			@Override
			public boolean visit(final IXForStatement forStmt) {
				_blockStack.add(new HashSet<String>());
				return true;
			}
			
			@Override
			public boolean visit(final IXLambdaExpression xLambda) {
				_paramStack.add(new HashSet<String>());
				return true;
			}

			@Override
			public boolean visit(final IXMethodDeclaration methDecl) {
				_paramStack.add(new HashSet<String>());
				return true;
			}

			@Override
			public boolean visit(final IXSingleVariableDeclaration varDecl) {
				if (varDecl.isVirtualNode()){
					return true; // virtual nodes are skipped
				}
				String name = varDecl.getName().getIdentifier();
				String lowerName = name.toLowerCase();

				// Every open scope is searched, not only the innermost one. A lambda parameter or
				// inner local that repeats an outer method parameter or local is therefore a
				// duplicate.
				if (!contains(_blockStack, lowerName) && !contains(_paramStack, lowerName)) {
					IXASTNode xParentNode = varDecl.getParent();
					int iParentType = xParentNode.getNodeType();
					if (iParentType == IXASTNode.LAMBDA_EXPRESSION){
						// Only declarations listed as the lambda's parameters are recorded. Any
						// other declaration under a lambda is neither recorded nor reported.
						if (((IXLambdaExpression)xParentNode).parameters().contains(varDecl)){
							insert(_paramStack, lowerName);
						}
					}else if (iParentType == IXASTNode.ENHANCED_FOR_STATEMENT){
						// The enhanced-for variable goes into the scope its for statement opened,
						// so it disappears with the loop.
						insert(_blockStack, lowerName);
					}
					else{
						// Method and catch parameters go into the innermost parameter scope, which
						// was pushed when the method or clause was visited.
						insert(_paramStack, lowerName);
					}
				} else {
					// A duplicate is reported but not recorded, so every later repeat of the same
					// name is reported as well.
					_errorNodes.add(varDecl.getName());
				}
				return true;
			}

			@SuppressWarnings("boxing")
			@Override
			public boolean visit(final IXVariableDeclarationStatement varDeclStmt) {
				List<IXVariableDeclarationFragment> frags = varDeclStmt.fragments();
				for (IXVariableDeclarationFragment frag : frags) {
					if(frag.isVirtualNode()){
						continue;// virtual nodes are skipped
					}
					String name = frag.getName().getIdentifier();
					String lowerName = name.toLowerCase();

					// Fragments are checked in order against names already recorded, including
					// earlier fragments of the same statement. "int a, A;" reports A.
					if (!contains(_blockStack, lowerName) && !contains(_paramStack, lowerName)) {
						insert(_blockStack ,lowerName);
					} else {
						_errorNodes.add(frag.getName());
					}
				}
				return true;
			}

			////////////////////////////////////////////////////////////////////////////////////////////
			// Helper methods

			private boolean contains(final List<Set<String>> list, final String key) {
				// The cost is linear in nesting depth, since every open scope is searched.
				for (Iterator<Set<String>> iter = list.iterator(); iter.hasNext();) {
					Set<String> set = iter.next();
					if (set.contains(key))
						return true;
				}
				return false;
			}
			
			private void insert(final List<Set<String>> list, final String key) {
				// With no scope open, the name is dropped rather than recorded.
				if (!list.isEmpty()) {
					Set<String> set = list.get(list.size() - 1);
					set.add(key);
				}
			}
		}
	}

	private final class DuplicateError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
			@SuppressWarnings("unchecked")
			List<IXASTNode> errorNodes = (List<IXASTNode>) node.getAttribute("ERROR_NODES");
			// A missing attribute yields an empty error list instead of a failure.
			if (errorNodes == null) {
				errorNodes = new ArrayList<IXASTNode>();
			}

			List<JtestError> errors = new ArrayList<JtestError>();
			for (IXASTNode currNode : errorNodes) {

				// The cast holds because the checker stores only IXSimpleName nodes under
				// ERROR_NODES.
				String id = ((IXSimpleName) currNode).getIdentifier();
				JtestError err = new JtestError( 
						getPosition( currNode),
						getErrorMessage( 1, id) 
				);

				errors.add(err);
			}
			return JavaRule.toJtestErrorArray(errors);
		}
	}

	// type declaration nodes
	private static final int[] TYPE_DECLS = { IXASTNode.TYPE_DECLARATION };


	public UUVN( final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build( final Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setNodeChecker( new DuplicateChecker());
		head_node.setErrorDisplay( new DuplicateError());

	}
	
	//////////////////////////////////////////////////////////////////////////

	@Override
	protected int[] getHeadNodeTypes() {
		return TYPE_DECLS;
	}

	
}
