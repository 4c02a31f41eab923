/*
 * Finds the source lines that make up the body of whatever construct the visitor lands on, and
 * sets them on the enclosing lookup as a list of IXLine nodes. Each visit method maps its node to
 * a start line and an end line: a type's braces, a method's block, a loop's body, a matched
 * bracket pair, or a comment's own extent. It then hands those lines to setBodyLine, which
 * resolves each number against the node's compilation unit. Nodes with no body, such as literals,
 * punctuation, modifiers and whitespace, pass a null node, so no value is set for them.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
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
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXModuleDirective;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXScopeSymbol;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSpace;
import com.ellelia.jtest.parser.api.java.IXStaticInitializerKeyword;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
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

import java.util.ArrayList;
import java.util.List;

public class BodyLinesLookup extends JavaTextLookup {
	
	public BodyLinesLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
		return _visitor;
	}

	/**
	 * Created once for each lookup instance. Every visit method goes through setBodyLine, which
	 * holds the only setValue call in this class.
	 */
	private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

		private void setBodyLine(IXASTNode node, int sl, int el) {
			if (node == null) {
				return;
			}
			if (sl <= 0) {
				return;
			}
			if (el < sl) {
				return;
			}

			// Line numbers are resolved through the node's own compilation unit. Without one there
			// is nothing to look them up in, so no value is set.
			IXCompilationUnit cunit = node.getXCompilationUnit();
			if (cunit == null) {
				return;
			}

			List<IXLine> list = new ArrayList<IXLine>();
			// A line number for which getLineNode returns null is skipped. A span where no line is
			// found still sets an empty list.
			for (int i = sl; i <= el; i++) {
				IXLine line = cunit.getLineNode(i);
				if (line != null) {
					list.add(line);
					if (BodyLinesLookup.this.isDirectCheck()) {
						break;
					}
				}
			}

			BodyLinesLookup.this.setValue(list);
		}
		
		// Primitive types, literals and similar leaf tokens have no body, so they pass a null node
		// and set nothing.
		public boolean visit(IXPrimitiveType node){
			setBodyLine(null, -1, -1);
			return false;
		}
		
		public boolean visit(IXCharacterLiteral node){
			setBodyLine(null, -1, -1);
			return false;
		}
		public boolean visit(IXStringLiteral node){
			setBodyLine(null, -1, -1);
			return false;
		}
		public boolean visit(IXBooleanLiteral node){
			setBodyLine(null, -1, -1);
			return false;
		}
		
		// A Javadoc's body is its own extent, so its start and end lines are used directly, and a
		// one-line Javadoc gives a one-item list.
		public boolean visit(IXJavadoc node){
			setBodyLine(node, node.getStartLine(), node.getEndLine());
			return false;
		}
		public boolean visit(IXNullLiteral node){
			setBodyLine(null, -1, -1);
			return false;
		}
		public boolean visit(IXNumberLiteral node){
			setBodyLine(null, -1, -1);
			return false;
		}

		// Only names that declare something, or that are flagged as part of an anonymous class
		// declaration, give lines, and any other name sets nothing. For a declaring name, the kind
		// of its parent picks the span.
		public boolean visit(IXSimpleName node) {
			if (node.isDeclaration()) {
				IXASTNode parent = node.getParent();
				if (parent != null) {
					// For type, annotation type and enum declarations, the span runs from the
					// opening brace's start line to the closing brace's end line, so the lines
					// holding both braces are included.
					if (parent.getNodeType() == IXASTNode.TYPE_DECLARATION) {
						IXTypeDeclaration tdecl = (IXTypeDeclaration) parent;
						IXBrace open = tdecl.getOpenBrace();
						IXBrace close = tdecl.getCloseBrace();
						setBodyLine(open, open.getStartLine(), close.getEndLine());
					} else if (parent.getNodeType() == -136) {
						IXEmptyDeclaration empty_decl = (IXEmptyDeclaration) parent;
						IXSemiColon semi_colon = empty_decl.getSemiColon();
						if(semi_colon != null){
							setBodyLine(semi_colon, semi_colon.getStartLine(), semi_colon.getEndLine());
						}
					} else if (parent.getNodeType() == IXASTNode.METHOD_DECLARATION) {
						IXMethodDeclaration mdecl = (IXMethodDeclaration) parent;
						// A method whose getBody() is null sets nothing. Otherwise the whole
						// block's start and end lines are used.
						IXBlock body = mdecl.getBody();
						if(body != null){
							setBodyLine(body, body.getStartLine(), body.getEndLine());
						}
					} else if (parent.getNodeType() == IXASTNode.ANNOTATION_TYPE_DECLARATION) {
						IXAnnotationTypeDeclaration ann_decl = (IXAnnotationTypeDeclaration) parent;
						IXBrace open = ann_decl.getOpenBrace();
						IXBrace close = ann_decl.getCloseBrace();
						setBodyLine(open, open.getStartLine(), close.getEndLine());
					} else if (parent.getNodeType() == IXASTNode.ENUM_DECLARATION) {
						IXEnumDeclaration enum_decl = (IXEnumDeclaration) parent;
						IXBrace open = enum_decl.getOpenBrace();
						IXBrace close = enum_decl.getCloseBrace();
						setBodyLine(open, open.getStartLine(), close.getEndLine());
					} else if (parent.getNodeType() == IXASTNode.ENUM_CONSTANT_DECLARATION) {
						// An enum constant gives lines only when it carries an anonymous class
						// declaration, and the span runs from that declaration's opening brace to
						// its closing brace.
						IXEnumConstantDeclaration enum_constant_decl = (IXEnumConstantDeclaration) parent;
						IXAnonymousClassDeclaration anony_decl = enum_constant_decl.getAnonymousClassDeclaration();
						if(anony_decl != null){
							IXBrace open = anony_decl.getOpenBrace();
							IXBrace close = anony_decl.getCloseBrace();
							setBodyLine(open, open.getStartLine(), close.getEndLine());
						}
					}
				}
			} else if (node.isAnonymousClassDeclaration()) {
				// A name flagged as part of an anonymous class gives lines only when its parent is
				// a class instance creation with an anonymous class declaration, and the span runs
				// brace to brace.
				IXASTNode parent = node.getParent();
				if(parent.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION){
					IXClassInstanceCreation cic = (IXClassInstanceCreation)parent;
					IXAnonymousClassDeclaration anony = cic.getAnonymousClassDeclaration();
					if(anony != null){
						IXBrace open = anony.getOpenBrace();
						IXBrace close = anony.getCloseBrace();
						setBodyLine(open, open.getStartLine(), close.getEndLine());
					}
				}
			}

			return false;
		}
		
		public boolean visit(IXSuperKeyword node){
			setBodyLine(null, -1, -1);
			return false;
		}


		public boolean visit(IXThisKeyword node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		// Unlike a whole Javadoc, its header and tags set nothing.
		public boolean visit(IXJavadocHeader node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		public boolean visit(IXJavadocTag node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		public boolean visit(IXCStyleComment node) {
			setBodyLine(node, node.getStartLine(), node.getEndLine());
			return false;
		}

		public boolean visit(IXSingleLineComment node) {
			setBodyLine(node, node.getStartLine(), node.getEndLine());
			return false;
		}

		// Whitespace tokens such as spaces, tabs and newlines have no body and set nothing.
		public boolean visit(IXSpace node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		public boolean visit(IXTab node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		public boolean visit(IXNewLine node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		public boolean visit(IXBrace node) {
			if (node.isOpenScope()) {
				IXScopeSymbol close = node.getCorrespondingCloseScope();
				if (close != null) {
					setBodyLine(node, node.getStartLine(), close.getEndLine());
				}
			} else {
				setBodyLine(null, -1, -1);
			}
			return false;
		}

		// Parentheses follow the same open-to-matching-close rule as braces, so an argument list
		// wrapped across lines gives every line it spans.
		public boolean visit(IXParenthesis node) {
			if (node.isOpenScope()) {
				IXScopeSymbol close = node.getCorrespondingCloseScope();
				if (close != null) {
					setBodyLine(node, node.getStartLine(), close.getEndLine());
				}
			} else {
				setBodyLine(null, -1, -1);
			}
			return false;
		}

		// Square brackets use the same open-to-matching-close rule as braces and parentheses.
		public boolean visit(IXBracket node) {
			if (node.isOpenScope()) {
				IXScopeSymbol close = node.getCorrespondingCloseScope();
				if (close != null) {
					setBodyLine(node, node.getStartLine(), close.getEndLine());
				}
			} else {
				setBodyLine(null, -1, -1);
			}
			return false;
		}

		// Punctuation and operators have no body and set nothing.
		public boolean visit(IXSemiColon node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		public boolean visit(IXDot node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		public boolean visit(IXComma node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		public boolean visit(IXColon node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		public boolean visit(IXQMark node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		public boolean visit(IXOperator node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		public boolean visit(IXModifierKeyword node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		// The keyword's parent decides the span, and a parent kind not listed here sets nothing.
		// For the if case only the then-statement is used, so lines of an else branch are not
		// included in that span.
		public boolean visit(IXSyntaxKeyword node) {
			IXASTNode parent = node.getParent();
			if (parent != null) {
				if (parent.getNodeType() == IXASTNode.IF_STATEMENT) {
					IXIfStatement if_stat = (IXIfStatement) parent;
					setBodyLine(if_stat.getThenStatement(), if_stat.getThenStatement().getStartLine(), if_stat.getThenStatement().getEndLine());
				} else if (parent.getNodeType() == -125) {
					IXElseStatement else_stat = (IXElseStatement) parent;
					setBodyLine(else_stat.getBody(), else_stat.getBody().getStartLine(), else_stat.getBody().getEndLine());
				} else if (parent.getNodeType() == IXASTNode.FOR_STATEMENT) {
					IXForStatement for_stat = (IXForStatement) parent;
					setBodyLine(for_stat.getBody(), for_stat.getBody().getStartLine(), for_stat.getBody().getEndLine());
				} else if (parent.getNodeType() == IXASTNode.WHILE_STATEMENT) {
					IXWhileStatement whl_stat = (IXWhileStatement) parent;
					setBodyLine(whl_stat.getBody(), whl_stat.getBody().getStartLine(), whl_stat.getBody().getEndLine());
				} else if (parent.getNodeType() == IXASTNode.DO_STATEMENT) {
					IXDoStatement do_stat = (IXDoStatement) parent;
					setBodyLine(do_stat.getBody(), do_stat.getBody().getStartLine(), do_stat.getBody().getEndLine());
				} else if (parent.getNodeType() == IXASTNode.MODULE_DECLARATION) {
					// A module declaration spans from its first directive's start line to its last
					// directive's end line. The lines holding its braces are therefore included
					// only when a directive shares them. A null or empty directive list sets
					// nothing.
					IXModuleDeclaration module_decl = (IXModuleDeclaration) parent;
					List<IXModuleDirective> module_statements = module_decl.moduleStatements();
					if (module_statements != null && module_statements.size() > 0) {
						IXModuleDirective first = module_statements.get(0);
						IXModuleDirective last = module_statements.get(module_statements.size() - 1);
						setBodyLine(first, first.getStartLine(), last.getEndLine());
					}
				} else if (parent.getNodeType() == IXASTNode.SWITCH_CASE) {
					IXSwitchCase scase = (IXSwitchCase) parent;
					List cbody = scase.caseStatements();
					if (cbody != null && cbody.size() > 0) {
						IXASTNode first = (IXASTNode) cbody.get(0);
						IXASTNode last = (IXASTNode) cbody.get(cbody.size() - 1);
						setBodyLine(first, first.getStartLine(), last.getEndLine());
					}
				} else if (parent.getNodeType() == IXASTNode.SWITCH_STATEMENT) {
					// A switch statement spans brace to brace, and only when both braces are
					// non-null.
					IXSwitchStatement sstat = (IXSwitchStatement) parent;
					IXBrace open = sstat.getOpenBrace();
					IXBrace close = sstat.getCloseBrace();
					if(open != null && close != null){
						setBodyLine(open, open.getStartLine(), close.getEndLine());
					}
				} else if (parent.getNodeType() == IXASTNode.TRY_STATEMENT) {
					IXTryStatement try_stat = (IXTryStatement) parent;
					setBodyLine(try_stat.getBody(), try_stat.getBody().getStartLine(), try_stat.getBody().getEndLine());
				} else if (parent.getNodeType() == IXASTNode.CATCH_CLAUSE) {
					IXCatchClause cclause = (IXCatchClause) parent;
					setBodyLine(cclause.getBody(), cclause.getBody().getStartLine(), cclause.getBody().getEndLine());
				} else if (parent.getNodeType() == -126) {
					IXFinallyBlock fblock = (IXFinallyBlock) parent;
					setBodyLine(fblock.getBody(), fblock.getBody().getStartLine(), fblock.getBody().getEndLine());
				} else if (parent.getNodeType() == IXASTNode.ENHANCED_FOR_STATEMENT){
					IXEnhancedForStatement for_stat = (IXEnhancedForStatement) parent;
					setBodyLine(for_stat.getBody(), for_stat.getBody().getStartLine(), for_stat.getBody().getEndLine());
				}

			}

			return false;
		}

		// Modifiers and wildcards have no body and set nothing.
		public boolean visit(IXModifier node) {
			setBodyLine(null, -1, -1);
			return false;
		}

		public boolean visit(IXWildcard node) {
			setBodyLine(null, -1, -1);
			return false;
		}
		
		// Only a synchronized statement parent gives lines, namely the span of its body block; any
		// other parent sets nothing.
		public boolean visit(IXSynchronizedStatementKeyword node){
			IXASTNode parent = node.getParent();
			if (parent != null) {
				if (parent.getNodeType() == IXASTNode.SYNCHRONIZED_STATEMENT) {
					IXSynchronizedStatement sync_statement = (IXSynchronizedStatement)parent;
					IXBlock block = sync_statement.getBody();
					setBodyLine(block, block.getStartLine(), block.getEndLine());
				}
			}
			
			return false;
		}
		
		// Only an initializer parent gives lines, namely the span of its body block; any other
		// parent sets nothing.
		public boolean visit(IXStaticInitializerKeyword node){
			IXASTNode parent = node.getParent();
			if (parent != null) {
				if (parent.getNodeType() == IXASTNode.INITIALIZER) {
					IXInitializer initailizer = (IXInitializer)parent;
					IXBlock block = initailizer.getBody();
					setBodyLine(block, block.getStartLine(), block.getEndLine());
				}
			}
			
			return false;
		}
		
		// The parts of a Javadoc tag set nothing, just as the tag itself does.
		public boolean visit(IXJavadocTagType node){
			setBodyLine(null, -1, -1);
			return false;
		}
		public boolean visit(IXJavadocTagName node){
			setBodyLine(null, -1, -1);
			return false;
		}
		public boolean visit(IXJavadocTagValue node){
			setBodyLine(null, -1, -1);
			return false;
		}
		// Angle brackets use the same open-to-matching-close rule as braces, so a type argument
		// list split over lines gives every line it spans.
		public boolean visit(IXAngleBracket node){
			if (node.isOpenScope()) {
				IXScopeSymbol close = node.getCorrespondingCloseScope();
				if (close != null) {
					setBodyLine(node, node.getStartLine(), close.getEndLine());
				}
			} else {
				setBodyLine(null, -1, -1);
			}
			return false;
		}
	};
	
}
