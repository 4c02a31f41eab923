/*
 * Finds the body of the construct that owns a selected Java text token and publishes it through
 * setValue. Each overridden visit method picks a (current, parent) pair of nodes and hands it to
 * setBody. setBody switches on the parent's node type code and, in most cases, also checks the
 * current node's type code before it calls one of the parent's body accessors. Opening and closing
 * braces, parentheses, brackets and angle brackets are first mapped to the opening token, so both
 * ends of a pair lead to the same body. Tokens with no body pass a null parent, or skip setBody,
 * and leave the value unset.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXComma;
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
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQMark;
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

/**
 * Returns the body of a given statement or list of statements.
 * For example, for an if statement, get the body of the if statement.
 */
public class BodyLookup extends JavaTextLookup {
  /**
   * The menu string is passed unchanged to the JavaTextLookup constructor.
   */
  public BodyLookup( String menu ) {
    super( menu );
  }

  /**
   * Returns the same visitor instance, held in _visitor, on every call.
   */
  @Override
protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  /**
   * Anonymous visitor that is created once per lookup. Every override below returns false after it
   * has chosen what, if anything, to pass to setBody.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    /**
       * Set body of parent to {@link #setValue}.
       * Node kinds are matched by the codes returned from getNodeType().
       */
      private void setBody( IXASTNode current, IXASTNode parent ) {
        // If either argument is null, nothing is set. Many visit methods below pass a null parent
        // on purpose, which makes their call a no-op. For example, visit(IXSpace) calls
        // setBody(node, null) and no value results.
        if ((current != null) && (parent != null)) {
          // Both the current and the parent codes are read before the switch. The parent code
          // selects the case, and the current code decides whether that case fires.
          int current_type = current.getNodeType();
          int type = parent.getNodeType();

          // In most cases the inner test on current_type ties the body to the token that reached
          // the parent. When that test fails, the case breaks and the value stays unset. For
          // example, a closing brace is first swapped for its opening brace. If that brace's Java
          // text parent has the BLOCK code and the brace's own code is -104, the block's
          // statements, with comments and whitespace, become the value.
          switch (type) {
          // A parent with code -141 is cast to IXAngleBracketBlock. Its body is taken only when
          // the current code is -140.
          case -141:
              if ( current_type == -140 ) {
                IXAngleBracketBlock angle_block = ((IXAngleBracketBlock)parent);
                setValue( angle_block.getBodyWithCommentAndWhitespaces() );
              }
            break;

          // For an anonymous class, the value is its body declarations. This case is reached here
          // only through a token with code -104.
          case IXASTNode.ANONYMOUS_CLASS_DECLARATION:
              if ( current_type == -104 ) {
                IXAnonymousClassDeclaration anony = ((IXAnonymousClassDeclaration)parent);
                setValue( anony.bodyDeclarationsWithCommentAndWhitespaces() );
              }
            break;

          // There is no current-type check here, so any token that resolves to an
          // array-initializer parent sets the initializer's expressions.
          case IXASTNode.ARRAY_INITIALIZER:
              IXArrayInitializer array_initializer = (IXArrayInitializer) parent;
              setValue( array_initializer.expressionWithCommentAndWhitespaces() );
            break;

          case IXASTNode.BLOCK:
              if ( current_type == -104 ) {
                IXBlock block = ((IXBlock)parent);
                setValue( block.statementsWithCommentAndWhitespaces() );
              }
            break;

          case -139:
              if ( current_type == -106 ) {
                IXBracketBlock args = ((IXBracketBlock)parent);
                setValue( args.getBodyWithCommentAndWhitespaces() );
              }
            break;

          // For a catch clause, the value comes from getBody rather than a
          // WithCommentAndWhitespaces accessor.
          case IXASTNode.CATCH_CLAUSE:
              if ( current_type == -116 ) {
                IXCatchClause cclause = ((IXCatchClause)parent);
                setValue( cclause.getBody() );
              }
            break;

          // For a cast, the value is the cast's type, with comments and whitespace, and not an
          // operand.
          case IXASTNode.CAST_EXPRESSION:
              if ( current_type == -105 ) {
                IXCastExpression cast = (IXCastExpression) parent;
                setValue( cast.getTypeWithCommentAndWhitespaces() );
              }
            break;

          // This case fires only for a simple name, and only when the creation has an anonymous
          // class. A creation without one, where getAnonymousClassDeclaration returns null, leaves
          // the value unset.
          case IXASTNode.CLASS_INSTANCE_CREATION:
              if ( current_type == IXASTNode.SIMPLE_NAME ) {
                IXClassInstanceCreation cic = (IXClassInstanceCreation)parent;
                IXAnonymousClassDeclaration anony = cic.getAnonymousClassDeclaration();
                if (anony != null) {
                  setValue( anony.bodyDeclarationsWithCommentAndWhitespaces() );
                }
              }
            break;

          // Here the parent and current codes must be equal. That happens when
          // visit(IXCStyleComment) passes the same node as both arguments. The value is then the
          // comment's lines.
          case -119:
              if ( current_type == -119 ) {
                IXCStyleComment ccomment = ((IXCStyleComment)parent);
                setValue( ccomment.getCommentLines() );
              }
            break;

          // Code -120 works the same way, but the value is the parent node itself rather than a
          // part of it.
          case -120:
              if ( current_type == -120 ) {
                setValue( parent );
              }
            break;

          case IXASTNode.DO_STATEMENT:
              if ( current_type == -116 ) {
                IXDoStatement do_stat = ((IXDoStatement)parent);
                setValue( do_stat.getBodyWithCommentAndWhitespaces() );
              }
            break;

          case -125:
              if ( current_type == -116 ) {
                IXElseStatement else_stat = ((IXElseStatement)parent);
                setValue( else_stat.getBodyWithCommentAndWhitespaces() );
              }
            break;

          // There is no current-type check here. The value is the declaration's own semicolon
          // token.
          case -136:
              IXEmptyDeclaration empty_decl = ((IXEmptyDeclaration)parent);
              setValue( empty_decl.getSemiColon() );
            break;

          case IXASTNode.ENHANCED_FOR_STATEMENT:
              if ( current_type == -116 ) {
                IXEnhancedForStatement for_stat = ((IXEnhancedForStatement)parent);
                setValue( for_stat.getBodyWithCommentAndWhitespaces() );
              }
            break;

          // This works like class instance creation. A constant's name yields the body of its
          // anonymous class, and a constant without one sets nothing.
          case IXASTNode.ENUM_CONSTANT_DECLARATION:
              if ( current_type == IXASTNode.SIMPLE_NAME ) {
                IXEnumConstantDeclaration enum_constant_decl = (IXEnumConstantDeclaration) parent;
                IXAnonymousClassDeclaration anony_decl = enum_constant_decl.getAnonymousClassDeclaration();
                if (anony_decl != null) {
                  setValue( anony_decl.bodyDeclarationsWithCommentAndWhitespaces() );
                }
              }
            break;

          // The value is a new list with the enum constants first and then the other body
          // declarations. Both are taken with comments and whitespace, so either part may be empty
          // without affecting the other.
          case IXASTNode.ENUM_DECLARATION:
              if (   ( current_type == -104 )
                  || ( current_type == IXASTNode.SIMPLE_NAME ) ) {
                IXEnumDeclaration enum_decl = ((IXEnumDeclaration)parent);

                List body = new ArrayList();
                body.addAll( enum_decl.enumConstantsWithCommentAndWhitespaces() );
                body.addAll( enum_decl.bodyDeclarationsWithCommentAndWhitespaces() );
                setValue( body );
              }
            break;

          case -126:
              if ( current_type == -116 ) {
                IXFinallyBlock fblock = ((IXFinallyBlock)parent);
                setValue( fblock.getBody() );
              }
            break;

          case IXASTNode.FOR_STATEMENT:
              if ( current_type == -116 ) {
                IXForStatement for_stat = ((IXForStatement)parent);
                setValue( for_stat.getBodyWithCommentAndWhitespaces() );
              }
            break;

          case IXASTNode.IF_STATEMENT:
              if ( current_type == -116 ) {
                IXIfStatement if_stat = ((IXIfStatement)parent);
                setValue( if_stat.getThenStatementWithCommentAndWhitespaces() );
              }
            break;

          // The value is the initializer's body block. It is taken only when the current code is
          // -130.
          case IXASTNode.INITIALIZER:
              if ( current_type == -130 ) {
                IXInitializer initailizer = ((IXInitializer)parent);
                IXBlock block = initailizer.getBody();
                setValue( block );
              }
            break;

          // This case is reached from visit(IXJavadoc), which passes the node as both arguments.
          // The value is the Javadoc's element list.
          case IXASTNode.JAVADOC:
              if ( current_type == IXASTNode.JAVADOC ) {
                IXJavadoc javadoc = (IXJavadoc) parent;
                setValue( javadoc.getJavadocElements() );
              }
            break;

          // The name of a method declaration yields the method's body through getBody.
          case IXASTNode.METHOD_DECLARATION:
              if ( current_type == IXASTNode.SIMPLE_NAME ) {
                IXMethodDeclaration mdecl = (IXMethodDeclaration) parent;
                setValue( mdecl.getBody() );
              }
            break;

          // For a module declaration, the value is its module statements.
          case IXASTNode.MODULE_DECLARATION:
              if ( current_type == -116 ) {
                IXModuleDeclaration module_decl = (IXModuleDeclaration) parent;
                setValue( module_decl.moduleStatements() );
              }
            break;

          // A parent with code -134 is cast to IXParenthesizedBlock. Its body is taken when the
          // current code is -105, which is the same code the parenthesized-expression case below
          // checks.
          case -134:
              if ( current_type == -105 ) {
                IXParenthesizedBlock args = ((IXParenthesizedBlock)parent);
                setValue( args.getBodyWithCommentAndWhitespaces() );
              }
            break;

          case IXASTNode.PARENTHESIZED_EXPRESSION:
              if ( current_type == -105 ) {
                IXParenthesizedExpression pexp = (IXParenthesizedExpression) parent;
                setValue( pexp.getExpressionWithCommentAndWhitespaces() );
              }
            break;

          // The value is the case's statements, with comments and whitespace, taken when the
          // current code is -116.
          case IXASTNode.SWITCH_CASE:
              if ( current_type == -116 ) {
                IXSwitchCase scase = ((IXSwitchCase)parent);
                setValue( scase.caseStatementsWithCommentAndWhitespaces() );
              }
            break;

          // Either of two current codes, -116 or -104, yields the list of cases.
          case IXASTNode.SWITCH_STATEMENT:
              if (   ( current_type == -116 )
                  || ( current_type == -104 ) ) {
                IXSwitchStatement sstat = ((IXSwitchStatement)parent);
                setValue( sstat.casesWithCommentAndWhitespaces() );
              }
            break;

          case IXASTNode.SYNCHRONIZED_STATEMENT:
              if ( current_type == -116 ) {
                IXSynchronizedStatement sync_statement = ((IXSynchronizedStatement)parent);
                IXBlock block = sync_statement.getBody();
                setValue( block );
              }
            break;

          case IXASTNode.TRY_STATEMENT:
              if (   ( current_type == -116 )
                  || ( current_type == -104 ) ) {
                IXTryStatement try_stat = ((IXTryStatement)parent);
                setValue( try_stat.getBody() );
              }
            break;

          // A type, enum or annotation type declaration accepts either code -104 or a simple name,
          // such as the declared name. In each of these cases the value is the declaration's body
          // declarations.
          case IXASTNode.TYPE_DECLARATION:
              if (   ( current_type == -104 )
                  || ( current_type == IXASTNode.SIMPLE_NAME ) ) {
                IXTypeDeclaration tdecl = ((IXTypeDeclaration)parent);
                setValue( tdecl.bodyDeclarationsWithCommentAndWhitespaces() );
              }
            break;

          case IXASTNode.WHILE_STATEMENT:
              if ( current_type == -116 ) {
                IXWhileStatement whl_stat = ((IXWhileStatement)parent);
                setValue( whl_stat.getBodyWithCommentAndWhitespaces() );
              }
            break;

          case IXASTNode.ANNOTATION_TYPE_DECLARATION:
              if (   ( current_type == -104 )
                  || ( current_type == IXASTNode.SIMPLE_NAME ) ) {
                IXAnnotationTypeDeclaration annt_decl = (IXAnnotationTypeDeclaration) parent;
                setValue( annt_decl.bodyDeclarationsWithCommentAndWhitespaces() );
              }
            break;

          // Any other parent code leaves the value unset.
          default:
            break;
          }
        }
      }

    // Primitive types and literals pass two nulls, so setBody returns at once and these tokens
    // never produce a value.
    @Override
    public boolean visit( IXPrimitiveType node ) {
      setBody(null, null);
      return false;
    }

    @Override
    public boolean visit( IXCharacterLiteral node ) {
      setBody(null, null);
      return false;
    }

    @Override
    public boolean visit( IXStringLiteral node ) {
      setBody(null, null);
      return false;
    }

    @Override
    public boolean visit( IXBooleanLiteral node ) {
      setBody(null, null);
      return false;
    }

    // The node is passed as both current and parent, which matches the JAVADOC case, where both
    // codes are equal.
    @Override
    public boolean visit( IXJavadoc node ) {
      setBody(node, node);
      return false;
    }

    @Override
    public boolean visit( IXNullLiteral node ) {
      setBody(null, null);
      return false;
    }

    @Override
    public boolean visit( IXNumberLiteral node ) {
      setBody(null, null);
      return false;
    }

    @Override
    public boolean visit( IXSimpleName node ) {
      // Only declaring names and anonymous class names are used. A name used in an expression sets
      // nothing. A declaring name is paired with its AST parent, for example a method declaration,
      // whose body then becomes the value.
      if ( node.isDeclaration() || node.isAnonymousClassDeclaration() ) {
        IXASTNode parent = node.getParent();
        setBody(node, parent);
      }
      return false;
    }

    // These keyword, whitespace, punctuation and Javadoc-part visits pass a null parent, so they
    // set no value.
    @Override
    public boolean visit( IXSuperKeyword node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXThisKeyword node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXJavadocHeader node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXJavadocTag node ) {
      setBody(node, null);
      return false;
    }

    // Comment nodes are passed as their own parent, so that the comment cases in setBody can match
    // on equal codes.
    @Override
    public boolean visit( IXCStyleComment node ) {
      setBody(node, node);
      return false;
    }

    @Override
    public boolean visit( IXSingleLineComment node ) {
      setBody(node, node);
      return false;
    }

    @Override
    public boolean visit( IXSpace node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXTab node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXNewLine node ) {
      setBody(node, null);
      return false;
    }

    // A closing brace is replaced by its opening partner. If getCorrespondingOpenScope returns
    // null, nothing is set. The opening brace is then paired with its Java text parent, not with
    // its AST parent.
    @Override
    public boolean visit( IXBrace node ) {
      IXASTNode scope = node;

      if (!node.isOpenScope()) {
        scope = (IXASTNode) node.getCorrespondingOpenScope();
      }
      if ( scope != null ) {
        setBody(scope, scope.getJavaTextParent());
      }
      return false;
    }

    // This uses the same opening-token mapping as braces, so a closing parenthesis yields the same
    // body as its opening one.
    @Override
    public boolean visit( IXParenthesis node ) {
      IXASTNode scope = node;

      if (!node.isOpenScope()) {
        scope = (IXASTNode) node.getCorrespondingOpenScope();
      }
      if ( scope != null ) {
        setBody(scope, scope.getJavaTextParent());
      }
      return false;
    }

    // Brackets use the same opening-token mapping before the parent lookup.
    @Override
    public boolean visit( IXBracket node ) {
      IXASTNode scope = node;

      if (!node.isOpenScope()) {
        scope = (IXASTNode) node.getCorrespondingOpenScope();
      }
      if ( scope != null ) {
        setBody(scope, scope.getJavaTextParent());
      }
      return false;
    }

    @Override
    public boolean visit( IXSemiColon node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXDot node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXComma node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXColon node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXQMark node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXOperator node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXModifierKeyword node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXSyntaxKeyword node ) {
      // The keyword text decides whether the keyword is passed on with its AST parent.
      String syntax = node.getKeyword();

      // These six keywords never reach setBody, so they produce no value. Any other keyword goes
      // to its parent's case. For example, a keyword whose parent has the WHILE_STATEMENT code
      // sets the loop body only when the keyword's own code is -116.
      if (   !"class".equals( syntax )
          && !"interface".equals( syntax )
          && !"extends".equals( syntax )
          && !"implements".equals( syntax )
          && !"throws".equals( syntax )
          && !"new".equals( syntax ) ) {
        setBody(node, node.getParent());
      }

      return false;
    }

    @Override
    public boolean visit( IXModifier node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXWildcard node ) {
      setBody(node, null);
      return false;
    }

    // The keyword is paired with its own parent statement. For that statement's body to be set,
    // the keyword's code must pass the case's current-type check.
    @Override
    public boolean visit( IXSynchronizedStatementKeyword node ) {
      setBody(node, node.getParent());
      return false;
    }

    // The parent of this keyword may match the INITIALIZER case, which requires the current code
    // -130.
    @Override
    public boolean visit( IXStaticInitializerKeyword node ) {
      setBody(node, node.getParent());
      return false;
    }

    @Override
    public boolean visit( IXJavadocTagType node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXJavadocTagName node ) {
      setBody(node, null);
      return false;
    }

    @Override
    public boolean visit( IXJavadocTagValue node ) {
      setBody(node, null);
      return false;
    }

    // Angle brackets use the same opening-token mapping as braces before the parent lookup.
    @Override
    public boolean visit( IXAngleBracket node ) {
      IXASTNode scope = node;

      if (!node.isOpenScope()) {
        scope = (IXASTNode) node.getCorrespondingOpenScope();
      }
      if ( scope != null ) {
        setBody(scope, scope.getJavaTextParent());
      }
      return false;
    }
  };
}
