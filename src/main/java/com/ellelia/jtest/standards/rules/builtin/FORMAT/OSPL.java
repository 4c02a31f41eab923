/*
 * Flags collected statements and declarations that start on the same line as, or an earlier line
 * than, the highest start line seen so far in the collected list. getHeadNodeTypes names the node
 * kinds to gather, and build puts them into one global-scope collector under STAT and installs
 * StatementError. StatementError walks the collected list and asks getErrorMessage for a marker
 * range for each offending node. That range starts where the node starts, but for compound
 * statements it ends at the opening keyword, condition or declaration header, so the marker does
 * not cover the body.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaKeywordsAndTokens;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Reports a statement that starts on the same line as a previous statement.
 */
public class OSPL  extends JavaRule implements IJavaKeywordsAndTokens {

   public OSPL(final JtestRuleTemplate rule_template) {
		super(rule_template);
	}

	// parser node types collected by this rule
	private static final int[] HEAD_NODE_TYPES = {
			IXASTNode.ASSERT_STATEMENT, IXASTNode.CATCH_CLAUSE, IXASTNode.CONSTRUCTOR_INVOCATION,
			IXASTNode.CONTINUE_STATEMENT, IXASTNode.DO_STATEMENT, IXASTNode.EXPRESSION_STATEMENT,
			IXASTNode.FOR_STATEMENT, IXASTNode.IF_STATEMENT, IXASTNode.FIELD_DECLARATION, IXASTNode.RETURN_STATEMENT,
			IXASTNode.SUPER_CONSTRUCTOR_INVOCATION, IXASTNode.SWITCH_STATEMENT, IXASTNode.SWITCH_EXPRESSION,
			IXASTNode.SYNCHRONIZED_STATEMENT, IXASTNode.THROW_STATEMENT, IXASTNode.TRY_STATEMENT,
			IXASTNode.TYPE_DECLARATION_STATEMENT, IXASTNode.VARIABLE_DECLARATION_STATEMENT, IXASTNode.WHILE_STATEMENT
	}; 

	/**
	 * Message index passed to getErrorMessage(int) to fetch the rule's text; every node kind
	 * reports with this same text.
	 */
	private static final int DEFAULT_MESSAGE = 1;

	/**
	 * Collector key that build registers for the head nodes.
	 */
	private static final String STAT = "STAT";

	/**
	 * Immutable holder pairing the message text with the start and end line and column of the
	 * marker; getErrorMessage builds one for each reported node.
	 */
	private static class Message {

		private final String _sMessage;
		private final int _startLine;
		private final int _startLineOffset;
		private final int _endLine;
		private final int _endLineOffset;

		public Message(String sMessageParam,int startLine,int startOffset,int endLine,int endOffset){
			_sMessage = sMessageParam;
			_startLine = startLine;
			_startLineOffset = startOffset;
			_endLine = endLine;
			_endLineOffset = endOffset;
		}
  
		/**
		 * @return Returns the _endLine.
		 */
		public int getEndLine() {
			return _endLine;
		}

		/**
		 * @return Returns the _endLineOffset.
		 */
		public int getEndLineOffset() {
			return _endLineOffset;
		}
        
		/**
		 * @return Returns the _sMessage.
		 */
		public String getsMessage() {
			return _sMessage;
		}
        
		/**
		 * @return Returns the _startLine.
		 */
		public int getStartLine() {
			return _startLine;
		}
        
		/**
		 * @return Returns the _startLineOffset.
		 */
		public int getStartLineOffset() {
			return _startLineOffset;
		}
        
	}

	/**
	 * The span always starts at the node's own start, and the switch below only moves the end so
	 * the marker covers the header instead of the whole body. Node kinds without a case, such as
	 * return or throw statements, keep their full range.
	 */
	final Message getErrorMessage(final IXASTNode node) {
		final String errorText = getErrorMessage(DEFAULT_MESSAGE);

		int startLine = node.getStartLine();
		int startLineOffset = node.getStartColumn();
		int endLine = node.getEndLine();
		int endLineOffset = node.getEndColumn();


		switch (node.getNodeType()) {
		// Ends at the try keyword, so neither resources nor blocks are highlighted.
		case IXASTNode.TRY_STATEMENT: // try statement
			IXTryStatement tryStatement = (IXTryStatement) node;
			endLine = tryStatement.getTryKeyword().getEndLine();
			endLineOffset = tryStatement.getTryKeyword().getEndColumn();
			break;

		// Ends after the parenthesized parameter part of the catch, leaving its block out.
		case IXASTNode.CATCH_CLAUSE: // catch clause
			IXASTNode endNode = ((IXCatchClause)node).getParenthesizedBlock();
			endLine = endNode.getEndLine();
			endLineOffset = endNode.getEndColumn();
			break;

		// Ends at the node enclosing the condition expression, so the then and else branches are
		// left out.
		case IXASTNode.IF_STATEMENT: // if statement
			endNode =  ((IXIfStatement) node).getExpression().getParent();            
			endLine = endNode.getEndLine();
			endLineOffset = endNode.getEndColumn();
			break;
           
		// Ends at the last element of the type's header: the name, then the superclass if present,
		// then each super interface. For class A extends B implements C, D the list is [A, B, C,
		// D] and the range ends at D; for class A alone it ends at A. The name is always added
		// first, so the list is never empty when indexed below.
		case IXASTNode.TYPE_DECLARATION_STATEMENT: // type declaration statement
			List<IXName> elements = new Vector<IXName>();
			IXTypeDeclarationStatement statement  = (IXTypeDeclarationStatement)node;
			IXAbstractTypeDeclaration xAbstractTypeDeclaration = statement.getDeclaration();
			elements.add(xAbstractTypeDeclaration.getName());
			if ( xAbstractTypeDeclaration instanceof IXTypeDeclaration) { 
				if (((IXTypeDeclaration)xAbstractTypeDeclaration).getSuperclass() != null){
					elements.add(((IXTypeDeclaration)xAbstractTypeDeclaration).getSuperclass());  
				}
				
				elements.addAll(((IXTypeDeclaration)xAbstractTypeDeclaration).superInterfaces());
			}
			IXASTNode last = elements.get(elements.size()-1);
			endLine = last.getEndLine();
			endLineOffset = last.getEndColumn();
			break;
           
		case IXASTNode.FOR_STATEMENT: // for statement
			IXParenthesizedBlock forStatementParenthesis = ((IXForStatement) node).getParenthesizedBlock();            
			endLine = forStatementParenthesis.getEndLine();
			endLineOffset = forStatementParenthesis.getEndColumn();
			break;
           
		case IXASTNode.WHILE_STATEMENT: // while statement
			endNode =  ((IXWhileStatement) node).getExpression().getParent();            
			endLine = endNode.getEndLine();
			endLineOffset = endNode.getEndColumn();
			break;
           
		// Ends at the do keyword, leaving out the body and the trailing while.
		case IXASTNode.DO_STATEMENT: // do statement
			IXDoStatement doStatement = (IXDoStatement)node;
			endLine = doStatement.getDoKeyword().getEndLine();
			endLineOffset = doStatement.getDoKeyword().getEndColumn();
			break;
			
		// With parameters the range ends at the last one, e.g. after int b in m(int a, int b);
		// with none it keeps the end of the whole declaration.
		case IXASTNode.METHOD_DECLARATION: // method declaration
			IXMethodDeclaration method = (IXMethodDeclaration) node;
			final List<IXSingleVariableDeclaration> parameters = method.parameters();
			if (parameters.size() > 0){
				last = parameters.get(parameters.size() - 1);
				endLine = last.getEndLine();
				endLineOffset =  last.getEndColumn();
			}else{
				endLine = method.getEndLine();
				endLineOffset = method.getEndColumn();
			}
			break;

		// Synchronized and both switch forms end at the node enclosing their expression, the same
		// way as if and while.
		case IXASTNode.SYNCHRONIZED_STATEMENT: // synchronized statement
			endNode = ((IXSynchronizedStatement) node).getExpression().getParent();
			endLine = endNode.getEndLine();
			endLineOffset =  endNode.getEndColumn();
			break;
		case IXASTNode.SWITCH_STATEMENT: // switch statement
			endNode = ((IXSwitchStatement) node).getExpression().getParent();
			endLine = endNode.getEndLine();
			endLineOffset =  endNode.getEndColumn();
			break;
		case IXASTNode.SWITCH_EXPRESSION: // switch expression
			endNode = ((IXSwitchExpression) node).getExpression().getParent();
			endLine = endNode.getEndLine();
			endLineOffset =  endNode.getEndColumn();
			break;
		}

		return new Message(errorText, startLine, startLineOffset, endLine, endLineOffset);
	}

	/**
	 * Places all head nodes in one collector with global scope so StatementError receives them
	 * together in a single list.
	 */
	@Override
	protected void build(Node head_node) {
		head_node.setCollector(STAT,ICollectorScope.GLOBAL_SCOPE);
		head_node.setErrorDisplay(new StatementError());
	}

	/**
	 * Turns the collected node list into errors by tracking the highest start line seen so far.
	 */
	private final class StatementError implements IJavaErrorDisplay{

		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			final List<JtestError> errors= new ArrayList<JtestError>();
			// -1 is below every real line, so the first examined node always just records its
			// line.
			int line = -1;
			for (int i = 0; i < javanodes.size();i++) {
				IXASTNode astnode = javanodes.get(i);
				// Only an expression statement whose expression node has type EMPTY_STATEMENT is
				// passed over here; every other node goes through the line check.
				IXExpressionStatement estat;
				// expression statements wrapping a method invocation are skipped
				if (!(astnode.getNodeType() == IXASTNode.EXPRESSION_STATEMENT &&  
				        (estat = ((IXExpressionStatement)javanodes.get(i))).getExpression().getNodeType() 
				                                                        == IXASTNode.EMPTY_STATEMENT)){
					int l = astnode.getStartLine();
					if (l > line) {
						line = l;
						continue;
					}else{
						// Virtual nodes are not reported on a shared line, but they still raise
						// the mark when they start on a new line.
						if(astnode.isVirtualNode()) {
							continue;
						}
					}
					final Message message =  getErrorMessage(astnode);
					errors.add(new JtestError(message.getStartLine(),
							message.getStartLineOffset(), message.getEndLine(),
							message.getEndLineOffset(), message.getsMessage()));
				}
			}
			return toJtestErrorArray(errors);
		}		
	}

	/**
	 * Hands the framework HEAD_NODE_TYPES as the node kinds this rule visits.
	 */
	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODE_TYPES;
	}
}
