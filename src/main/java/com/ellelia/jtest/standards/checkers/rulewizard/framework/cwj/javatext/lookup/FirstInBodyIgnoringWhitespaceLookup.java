/*
 * Decides whether a visited source element is the first non-whitespace element inside the body of
 * its nearest enclosing scope. The anonymous visitor handles every node kind it visits the same
 * way: setFirstInBody climbs from the node through repeated getTextContext calls until isScopeNode
 * accepts an ancestor. getFirstNodeFromBody then finds that ancestor's first body node, and the
 * equality result is stored with setBooleanValue. For delimited nodes it looks just past the
 * opening brace, parenthesis or bracket; for control statements, declarations and clauses it
 * recurses into the body. When no scope ancestor exists, no value is set.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSpace;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXStaticInitializerKeyword;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatementKeyword;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXWildcard;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

import java.util.List;

/**
 * FirstInBodyIgnoringWhitespaceLookup checks if an element occurs first in the body of an enclosing declaration or 
 * statement, ignoring whitespace.
 */
public class FirstInBodyIgnoringWhitespaceLookup extends JavaTextLookup {

	/**
	 * Only the menu text is needed here; the visitor is created by a field initializer, so each
	 * lookup instance gets its own.
	 */
	public FirstInBodyIgnoringWhitespaceLookup(String menuText) {
		super(menuText);
	}

	/** {@inheritDoc} */
	@Override
	protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
		// Returns the same visitor on every call. The visitor has no fields of its own and reports
		// through this lookup's setBooleanValue, so the answer is kept by the outer instance.
		return _visitor;
	}
	
	/** The visitor which sets whether the visited node is the first one in the body of its enclosing scope node. */
	private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

		// Returns the first non-whitespace node inside the body of the given scope node, or null
		// when the node is null, the body is empty or no such node exists. Delimited nodes take
		// the leaf right after the opening delimiter; statement-like nodes recurse into their
		// body, so a nested block resolves through the BLOCK case. For `void m() { x = 1; }` the
		// method case recurses into the body block, whose open brace is followed by the leaf x,
		// and x is returned.
		private IXASTNode getFirstNodeFromBody(IXASTNode node) {

			IXASTNode body_node = null;
			// A null node yields null, which lets the recursive cases pass a body that getBody()
			// returned as null without a separate check.
			if(node != null) {
				switch(node.getNodeType()) {
					
					// These elements can have brace blocks
					case IXASTNode.ANONYMOUS_CLASS_DECLARATION: { 
						IXAnonymousClassDeclaration anony = (IXAnonymousClassDeclaration)node;
						body_node = anony.getOpenBrace().getNextNonWhitespaceLeafNode();
						// In an empty body such as `new Object() { }` the close brace comes right
						// after the open brace. Null is returned then, so no node counts as first,
						// not even the closing brace.
						if(body_node == anony.getCloseBrace()) {
							body_node = null;
						}
						break;
					}

					case IXASTNode.ARRAY_INITIALIZER: {
						IXArrayInitializer array_initializer = (IXArrayInitializer)node;
						body_node = array_initializer.getOpenBrace().getNextNonWhitespaceLeafNode();
						// `{}` or `{ }` with only whitespace gives null here too, so nothing in an
						// empty array initializer is reported as first.
						if(body_node == array_initializer.getCloseBrace()) {
							body_node = null;
						}
						break;
					}
					
					case IXASTNode.BLOCK: {
						IXBlock block = (IXBlock)node;
						IXBrace open_block = block.getOpenBrace();
						// Without an open brace the result stays null, so no node inside such a
						// block is reported as first.
						if(open_block != null) { // in case BlockLess statements are being used
							body_node = open_block.getNextNonWhitespaceLeafNode();
							if(body_node == block.getCloseBrace()) {
								body_node = null;
							}
						}
						break;
					}

					case IXASTNode.ANNOTATION_TYPE_DECLARATION: {
						IXAnnotationTypeDeclaration ann_decl = (IXAnnotationTypeDeclaration)node;
						body_node = ann_decl.getOpenBrace().getNextNonWhitespaceLeafNode();
						if(body_node == ann_decl.getCloseBrace()) {
							body_node = null;
						}
						break;
					}
						
					case IXASTNode.ENUM_DECLARATION: {
						IXEnumDeclaration enum_decl = (IXEnumDeclaration)node;
						body_node = enum_decl.getOpenBrace().getNextNonWhitespaceLeafNode();
						if(body_node == enum_decl.getCloseBrace()) {
							body_node = null;
						}
						break;
					}
						
					case IXASTNode.TYPE_DECLARATION: {
						IXTypeDeclaration tdecl = (IXTypeDeclaration)node;
						body_node = tdecl.getOpenBrace().getNextNonWhitespaceLeafNode();
						if(body_node == tdecl.getCloseBrace()) {
							body_node = null;
						}
						break;
					}
						
					// Parenthesized blocks
					case IXASTNode.PARENTHESIZED_EXPRESSION: {
						// Parentheses are treated like braces: in `( a + b )` the first body node
						// is the leaf after the open parenthesis, here a.
						IXParenthesizedExpression pexp = (IXParenthesizedExpression)node;
						body_node = pexp.getOpenParenthesis().getNextNonWhitespaceLeafNode();
						if(body_node == pexp.getCloseParenthesis()) {
							body_node = null;
						}
						break;
					}
					
					// Nodes with this type code are cast to IXParenthesizedBlock, so the branch
					// depends on that code being used only for such nodes. The logic matches the
					// parenthesized expression case.
					case -134: {
						IXParenthesizedBlock parg = (IXParenthesizedBlock)node;
						body_node = parg.getOpenParenthesis().getNextNonWhitespaceLeafNode();
						if(body_node == parg.getCloseParenthesis()) {
							body_node = null;
						}
						break;
					}
					
					// Bracket blocks here and angle-bracket blocks below follow the same
					// open/close comparison, using their bracket accessors instead of parentheses.
					case -139: {
						IXBracketBlock barg = (IXBracketBlock)node;
						body_node = barg.getOpenBracket().getNextNonWhitespaceLeafNode();
						if(body_node == barg.getCloseBracket()) {
							body_node = null;
						}
						break;
					}
					
					case -141: {
						IXAngleBracketBlock angle_block = (IXAngleBracketBlock)node;
						body_node = angle_block.getOpenBracket().getNextNonWhitespaceLeafNode();
						if(body_node == angle_block.getCloseBracket()) {
							body_node = null;
						}
						break;
					}

						
					// Only the catch body is searched, so elements of the clause header before the
					// body are never reported as first.
					case IXASTNode.CATCH_CLAUSE: {
						IXCatchClause cclause = (IXCatchClause)node;
						body_node = getFirstNodeFromBody(cclause.getBody());
						break;
					}
						
					case IXASTNode.DO_STATEMENT: {
						IXDoStatement do_stat = (IXDoStatement)node;
						IXStatement do_body = do_stat.getBody();
						body_node = getFirstNodeFromBody(do_body);
						break;
					}
						
					// Only the loop body is searched. For a brace-less body such as `for (...)
					// x++;` the recursion reaches the default case with that single statement.
					case IXASTNode.FOR_STATEMENT: {
						IXForStatement for_stat = (IXForStatement)node;
						IXStatement for_body = for_stat.getBody();
						body_node = getFirstNodeFromBody(for_body);
						break;
					}
						
					// Only the then-branch counts as the if statement's body. The else branch is
					// resolved only when the else node itself is passed in, through the
					// IXElseStatement case below.
					case IXASTNode.IF_STATEMENT: {
						IXIfStatement if_stat = (IXIfStatement)node;
						IXStatement then_stat = if_stat.getThenStatement();
						body_node = getFirstNodeFromBody(then_stat);
						break;
					}

					// Nodes with this type code are cast to IXElseStatement and resolved through
					// their body like the other statements.
					case -125: {
						
						IXElseStatement else_stat = (IXElseStatement)node;
						IXStatement else_body = else_stat.getBody();
						body_node = getFirstNodeFromBody(else_body);
						break;
					}
						
					// Only the first statement of the case is searched; a null or empty statement
					// list leaves the result null. For `case 1: a(); b();` the recursion gets a()
					// and, through the default case, its first non-whitespace token a.
					case IXASTNode.SWITCH_CASE: {
						IXSwitchCase scase = (IXSwitchCase)node;
						List clist = scase.caseStatements();
						if(clist != null && clist.size() > 0) {
							IXASTNode stat = (IXASTNode)clist.get(0);
							body_node = getFirstNodeFromBody(stat);
						}
						break;
					}
						
					// A switch statement is delimited by its own braces, so the leaf right after
					// the open brace is its first body node, and an empty switch gives null.
					case IXASTNode.SWITCH_STATEMENT: {
						IXSwitchStatement sstat = (IXSwitchStatement)node;
						body_node = sstat.getOpenBrace().getNextNonWhitespaceLeafNode();
						if(body_node == sstat.getCloseBrace()) {
							body_node = null;
						}
						break;
					}
					
					// Only the try body is searched; catch clauses and finally blocks are resolved
					// only when they are passed in themselves.
					case IXASTNode.TRY_STATEMENT: {
						IXTryStatement try_stat = (IXTryStatement)node;
						body_node = getFirstNodeFromBody(try_stat.getBody());
						break;
					}
					
					case IXASTNode.WHILE_STATEMENT: {
						IXWhileStatement whl_stat = (IXWhileStatement)node;
						IXStatement whl_body = whl_stat.getBody();
						body_node = getFirstNodeFromBody(whl_body);
						break;
					}
						
		
					// Finally block has a body block
					case -126: {
						IXFinallyBlock fblock = (IXFinallyBlock)node;
						body_node = getFirstNodeFromBody(fblock.getBody());
						break;
					}

					// Get the first statement in the initializer
					case IXASTNode.INITIALIZER: {
						IXInitializer initializer = (IXInitializer)node;
						body_node = getFirstNodeFromBody(initializer.getBody());
						break;
					}
						
					// Get the first statement in the method declaration
					case IXASTNode.METHOD_DECLARATION: {
						IXMethodDeclaration mdecl = (IXMethodDeclaration)node;
						body_node = getFirstNodeFromBody(mdecl.getBody());
						break;
					}

					// Nodes with this type code are cast to IXEmptyDeclaration, and the semicolon
					// itself is the first body node, so a lone `;` declaration reports its
					// semicolon as first.
					case -136: {
						IXEmptyDeclaration empty_decl = (IXEmptyDeclaration)node;
						body_node = empty_decl.getSemiColon();
						break;
					}
						
					// Any other node type uses its own first non-whitespace token. The
					// isNonWhitespaceNode check turns a token that still reports as whitespace
					// into null.
					default:
						body_node = node.getFirstNonWhitespaceToken();
						if(body_node != null) {
							if(!body_node.isNonWhitespaceNode()) {
								body_node = null;
							}
						}
				}
			}
			return body_node;
		}

		/**
		 * setFirstInBody sets whether the node is the first node in the body of its closest enclosing scope node
		 * 
		 * @param node the node to check
		 */
		private void setFirstInBody(IXASTNode node) {
			
			// A null node is ignored and no value is set.
			if(node == null) {
				return;
			}
			
			// Climbs from the node through getTextContext until an ancestor passes isScopeNode, so
			// the comparison is made only against the nearest scope node.
			IXASTNode parent = FirstInBodyIgnoringWhitespaceLookup.this.getTextContext(node, false);
			while(parent != null) {
				if(FirstInBodyIgnoringWhitespaceLookup.this.isScopeNode(parent)) {
					break;
				}
				parent = FirstInBodyIgnoringWhitespaceLookup.this.getTextContext(parent, false);
			}
			// With no scope ancestor the stored value is left as it was, not set to false. The
			// check is one equals comparison, so a node matches only when it is that first node;
			// for an empty body the first node is null, and by the equals contract equals(null)
			// gives false.
			if(parent != null) {
				FirstInBodyIgnoringWhitespaceLookup.this.setBooleanValue(node.equals(getFirstNodeFromBody(parent)));
			}
		}

		/**
		 * visit method for PrimitiveType nodes
		 */
		@Override
		public boolean visit(IXPrimitiveType node) {
			// Each visit method records the first-in-body result for its node and returns false;
			// the handling does not differ by node type.
			setFirstInBody(node);
			return false;
		}

		/**
		 * visit method for Character nodes
		 */
		@Override
		public boolean visit(IXCharacterLiteral node) {
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for String nodes
		 */
		@Override
		public boolean visit(IXStringLiteral node) {
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for Boolean nodes
		 */
		@Override
		public boolean visit(IXBooleanLiteral node) {
			setFirstInBody(node);
			return false;
		}
		/**
		 * visit method for Javadoc nodes
		 */
		@Override
		public boolean visit(IXJavadoc node) {
			// A Javadoc node is compared as one node, so it is reported first only when
			// getFirstNodeFromBody returns that same Javadoc node.
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for Null nodes
		 */
		@Override
		public boolean visit(IXNullLiteral node) {
			setFirstInBody(node);
			return false;
		}
		/**
		 * visit method for Number nodes
		 */
		@Override
		public boolean visit(IXNumberLiteral node) {
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for SimpleName nodes
		 */
		@Override
		public boolean visit(IXSimpleName node) {
			// For a block `{ foo(); }` that is the nearest scope node, visiting foo climbs to the
			// block, whose first body node is foo, so true is set. Visiting the ( that follows
			// sets false.
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for Super nodes
		 */
		@Override
		public boolean visit(IXSuperKeyword node) {
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for This nodes
		 */
		@Override
		public boolean visit(IXThisKeyword node) {
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for JavadocHeader nodes
		 */
		@Override
		public boolean visit(IXJavadocHeader node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXJavadocTag node) {
			setFirstInBody(node);
			return false;
		}

		/**
		 * visit method for CStyleComment nodes
		 */
		@Override
		public boolean visit(IXCStyleComment node) {
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for SingleLineComment nodes
		 */
		@Override
		public boolean visit(IXSingleLineComment node) {
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for Space nodes
		 */
		@Override
		public boolean visit(IXSpace node) {
			// Spaces, tabs and newlines go through the same comparison as the other leaf kinds.
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for Tab nodes
		 */
		@Override
		public boolean visit(IXTab node) {
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for NewLine nodes
		 */
		@Override
		public boolean visit(IXNewLine node) {
			setFirstInBody(node);
			return false;
		}
		
		@Override
		public boolean visit(IXBrace node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXParenthesis node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXBracket node) {
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for "::" nodes
		 */
		@Override
		public boolean visit(IXColonColon node) {
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for SimpleType nodes
		 */
		@Override
		public boolean visit(IXSimpleType node) {
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for ";" nodes
		 */
		@Override
		public boolean visit(IXSemiColon node) {
			// A lone `;` in an empty declaration matches through the empty-declaration case, which
			// returns that semicolon as the first body node.
			setFirstInBody(node);
			return false;
		}
		
		/**
		 * visit method for "." nodes
		 */
		@Override
		public boolean visit(IXDot node) {
			setFirstInBody(node);
			return false;
		}
		
		@Override
		public boolean visit(IXComma node) {
			setFirstInBody(node);
			return false;
		}
		
		@Override
		public boolean visit(IXColon node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXQMark node) {
			setFirstInBody(node);
			return false;
		}
		
		@Override
		public boolean visit(IXOperator node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXModifierKeyword node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXSyntaxKeyword node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXLine node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXModifier node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXWildcard node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXSynchronizedStatementKeyword node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXStaticInitializerKeyword node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXJavadocTagType node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXJavadocTagName node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXJavadocTagValue node) {
			setFirstInBody(node);
			return false;
		}

		@Override
		public boolean visit(IXArrow node) {
			setFirstInBody(node);
			return false;
		}

		// A record declaration is compared as a whole node against the first body node of its
		// enclosing scope, the same way as the leaf kinds above.
		@Override
		public boolean visit(IXRecordDeclaration node) {
			setFirstInBody(node);
			return false;
		}
		
	}; // END VISITOR
}
