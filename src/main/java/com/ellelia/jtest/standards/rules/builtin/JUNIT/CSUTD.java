/*
 * Reports JUnit test case classes whose setUp and tearDown methods misuse the superclass calls.
 * The rule runs once per type declaration, returns nothing for classes that JUnitUtil does not
 * treat as test cases, and otherwise walks every method. In a non-empty setUp method, each super
 * call that resolves to the JUnit 3 setUp is flagged if it lies outside the first statement (type
 * 1), and again if its enclosing try has a catch clause (type 2). In a non-empty tearDown method,
 * unless the whole body is a single super tearDown call, two kinds of error are reported: super
 * tearDown calls lacking an enclosing node of the requested kind give type 3, and the first
 * top-level statement outside any try gives type 4. Each error carries its type in the ERROR_TYPE
 * marker attribute, and type 4 also carries an indent string built from the file's formatter
 * settings.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * CSUTD-FIX
 * Detects JUnit test case classes with setUp() and tearDown() methods if they 
 * do not call their superclass's corresponding method and do not finish with try-catch-finally blocks.
 */
public class CSUTD extends JavaRule {
   public CSUTD( final JtestRuleTemplate ruleTemplate ) {
      super( ruleTemplate );
   }

   @Override
   protected void build( final Node head_node ) {
      // Only an error display is attached here, so the test-class filtering and all per-method
      // checks happen inside JUnitImplementationError.getErrors.
      head_node.setErrorDisplay( new JUnitImplementationError() );
   }

   @Override
   protected int[] getHeadNodeTypes() {
      // Because the rule is driven only by type declarations, getErrors can cast its first node
      // without checking its kind.
      return new int[]{ IXASTNode.TYPE_DECLARATION };
   }


   /**
    * Collects every error for one type declaration in a single pass over its methods; setUp and
    * tearDown are handed to separate helpers because their rules differ.
    */
   private final class JUnitImplementationError implements IJavaErrorDisplay {
      @SuppressWarnings( { "unchecked", "rawtypes" } )
      public List<IJtestError> getErrors( final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node ) {
         // The head node kind is TYPE_DECLARATION, so the first node is always cast to a type
         // declaration here.
         IXTypeDeclaration tdecl = (IXTypeDeclaration) javanodes.get( 0 );
         // Non-test classes short-circuit with NO_ERROR before any method is inspected.
         if( !JUnitUtil.isTestCaseClass( tdecl ) ) {
            return NO_ERROR;
         }
         List<JtestError> errors = new ArrayList<JtestError>();
         IXMethodDeclaration[] meths = tdecl.getMethods();
         for( int i = 0; i < meths.length; i++ ) {
            IXMethodDeclaration mdecl = meths[ i ];
            if( JUnitUtil.isSetupMethod( mdecl ) ) {
               IXBlock body = mdecl.getBody();
               // Bodiless or empty setUp methods have nothing to inspect, and skipping them
               // guarantees that stmts.get(0) below has an element.
               if( body == null || body.isEmptyBlock() ) {
                  continue;
               }

               List<IXStatement> stmts = body.statements();
               // Only the first top-level statement matters for setUp, so a super.setUp() call
               // nested anywhere inside that statement still counts as first.
               IXStatement firstStmt = stmts.get( 0 );
               errors.addAll( getSetUpErrors( mdecl, firstStmt ) );
            } else if( JUnitUtil.isTearDownMethod( mdecl ) ) {
               IXBlock body = mdecl.getBody();
               // Same guard as for setUp: bodiless or empty tearDown methods produce no errors.
               if( body == null || body.isEmptyBlock() ) {
                  continue;
               }
               List<IXStatement> stmts = body.statements();

               // ignore the case of only having super.tearDown() in [which cannot be inside try]
               if( !isOnlyCallToSuperMethod( stmts ) ) {
                  errors.addAll( getTearDownErrors( mdecl, stmts ) );
               }
            }
         }
         // An empty list here means the class passed every check.
         return toJtestErrorArray( errors );
      }

      /**
       * Returns the keyword of the first catch clause of the enclosing try statement, or null when
       * there is none. Null also covers a try with only a finally. Error 2 is positioned on this
       * keyword.
       */
      private IXSyntaxKeyword getCatchKeyword( final IXSuperMethodInvocation superMethInv ) {
         IXTryStatement enclTry = superMethInv.getEnclosingNode( IXASTNode.TRY_STATEMENT );
         if( enclTry == null ) {
            return null;
         }
         List<IXCatchClause> catchClauses = enclTry.catchClauses();
         if( catchClauses.size() == 0 ) {
            return null;
         }
         IXCatchClause firstCatch = catchClauses.get( 0 );
         return firstCatch.getCatchKeyword();
      }

      /**
       * Scans every super call anywhere in the method, not just top-level ones, so a single call
       * can yield both error 1 and error 2. Calls whose binding is unresolved, or that resolve to
       * something other than the JUnit 3 setUp, are ignored.
       */
      private List<JtestError> getSetUpErrors( final IXMethodDeclaration mdecl, final IXStatement firstStmt ) {
         List<JtestError> errors = new ArrayList<JtestError>();
         List superMethInvs = mdecl.findNodes( new int[]{ IXASTNode.SUPER_METHOD_INVOCATION } );
         for( int j = 0, size = superMethInvs.size(); j < size; j++ ) {
            IXSuperMethodInvocation superMethInv = (IXSuperMethodInvocation) superMethInvs.get( j );
            IXMethodBinding mbind = superMethInv.resolveMethodBinding();
            if( !isNullBinding( mbind ) && JUnitUtil.isJUnit3SetupMethod( mbind ) ) {
               // Example: a body of log(); super.setUp(); gives error 1 on the setUp name, because
               // the call is not inside the first statement log();.
               if( !RulesUtil.isWithinNode( superMethInv, firstStmt ) ) {
                  JtestError err = new JtestError( getPosition( superMethInv.getName() ), getErrorMessage( 1 ) );
                  err.addExtraMarkerAttribute( ERROR_TYPE, "1" );
                  errors.add( err );
               }

               // A try with only a finally yields a null keyword, so error 2 comes only from try
               // statements that have at least one catch clause.
               IXSyntaxKeyword catchKeyword = getCatchKeyword( superMethInv );
               if( catchKeyword != null ) {
                  JtestError err = new JtestError( getPosition( catchKeyword ), getErrorMessage( 2 ) );
                  err.addExtraMarkerAttribute( ERROR_TYPE, "2" );
                  errors.add( err );
               }
            }
         }

         return errors;
      }

      /**
       * Runs two independent checks that append to the same list: one pass over super calls for
       * error 3, then one pass over the top-level statements for error 4.
       */
      private List<JtestError> getTearDownErrors( final IXMethodDeclaration mdecl, final List<IXStatement> stmts ) {
         List<JtestError> errors = new ArrayList<JtestError>();
         List superMethInvs = mdecl.findNodes( new int[]{ IXASTNode.SUPER_METHOD_INVOCATION } );
         for( int j = 0, size = superMethInvs.size(); j < size; j++ ) {
            IXSuperMethodInvocation superMethInv = (IXSuperMethodInvocation) superMethInvs.get( j );
            IXMethodBinding mbind = superMethInv.resolveMethodBinding();
            if( !isNullBinding( mbind ) && JUnitUtil.isJUnit3TearDownMethod( mbind ) ) {
               // The node kind is requested by a raw numeric constant. When no enclosing node of
               // that kind exists, the call is reported as error 3 on its name.
               IXFinallyBlock finallyBlock = superMethInv.getEnclosingNode( -126 );
               if( finallyBlock == null ) {
                  JtestError err = new JtestError( getPosition( superMethInv.getName() ), getErrorMessage( 3 ) );
                  err.addExtraMarkerAttribute( ERROR_TYPE, "3" );
                  errors.add( err );
               }
            }
         }

         int[] tryCatch = { IXASTNode.TRY_STATEMENT };
         // Error 4 is raised at most once per method, on the method name. It fires for the first
         // statement that is neither a try statement nor enclosed by one, and the break stops
         // further reports.
         for( IXStatement statement : stmts ) {
            IXTryStatement maybe = statement.getEnclosingNode( tryCatch );
            // A statement counts as covered only if it is itself a try statement or sits inside
            // one. For example, a body of try{...}finally{super.tearDown();} followed by
            // cleanup(); fires on cleanup().
            if( maybe == null && statement.getNodeType() != IXASTNode.TRY_STATEMENT ) {
               JtestError err = new JtestError( getPosition( mdecl.getName() ), getErrorMessage( 4 ) );
               err.addExtraMarkerAttribute( ERROR_TYPE, "4" );
               // The indent attribute is derived from the formatter settings for the current file
               // at the time the error is built.
               IFormattingPreferences formatterSettings = getFormatterSettings();
               String tabPolicy = formatterSettings.getTabPolicy( getFile() );
               // Any tab policy other than exactly "Tab", including null, takes the spaces branch.
               // For example, an indentation size of 4 gives four spaces, and a size of 0 or less
               // gives an empty string.
               if( !"Tab".equals( tabPolicy ) ) {
                  int numSpaces = formatterSettings.getIndentationSize( getFile() );
                  StringBuffer indent = new StringBuffer();
                  for( int i = 0; i < numSpaces; i++ ) {
                     indent.append( ' ' );
                  }
                  err.addExtraMarkerAttribute( "indent", indent.toString() );
               } else {
                  // The value is the two characters backslash and t, not a tab character.
                  err.addExtraMarkerAttribute( "indent", "\\t" );
               }
               errors.add( err );
               break;
            }
         }
         return errors;
      }

      /**
       * True only when the body is exactly one expression statement whose expression, as located
       * by RulesUtil.findExpression, is a super call resolving to the JUnit 3 tearDown. An extra
       * statement, another statement kind or an unresolved binding returns false, so the full
       * tearDown checks run.
       */
      private boolean isOnlyCallToSuperMethod( final List<IXStatement> stmts ) {
         if( stmts.size() != 1 ) {
            return false;
         }
         IXStatement onlyStatement = stmts.get( 0 );
         if( onlyStatement.getNodeType() != IXASTNode.EXPRESSION_STATEMENT ) {
            return false;
         }
         IXExpressionStatement exprStmt = (IXExpressionStatement) onlyStatement;
         IXExpression expr = RulesUtil.findExpression( exprStmt.getExpression() );
         if( expr == null ) {
            return false;
         }
         if( expr.getNodeType() != IXASTNode.SUPER_METHOD_INVOCATION ) {
            return false;
         }
         IXSuperMethodInvocation smi = (IXSuperMethodInvocation) expr;
         IXMethodBinding mbind = smi.resolveMethodBinding();
         if( !isNullBinding( mbind ) && JUnitUtil.isJUnit3TearDownMethod( mbind ) ) {
            return true;
         }

         return false;
      }

   }


   /** Marker attribute key for the type of error: super.setUp() not first (1), super.setUp() inside a try with catch (2), super.tearDown() not in finally (3), tearDown() statements outside a try (4). */
   public static final String ERROR_TYPE = "ERROR_TYPE";
}
