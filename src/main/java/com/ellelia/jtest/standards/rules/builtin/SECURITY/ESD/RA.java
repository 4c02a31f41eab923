/*
 * Reports return statements that hand back a field the caller could change, judged by the field's
 * type and by how its access compares with the method's. build reads the two rule parameters and
 * installs ReturnChecker and ReturnError on each method-declaration head node. ReturnChecker.check
 * walks every return in the method, resolves its value to a field, applies the array or
 * mutable-type test and the access comparison, and stores any findings on the tree node under
 * ERRORS. ReturnError later reads that attribute back to produce the reported errors.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Return arrays that may have been exposed to malicious code<p>
 *
 * <p>Do not return arrays that may have been exposed to untrusted code. </p>
 *
 */
public class RA extends LicensedJavaParameterizedRule implements IJtestLogger {
   // method declaration node type
   private static final int[] METH_DECLS = {IXASTNode.METHOD_DECLARATION};

   /**
    * Parameter-store keys read by getBooleanStoreValue in build; array fields and non-array object
    * fields are switched on and off separately.
    */
   public static final String CHECK_ARRAYS = "CHECK_ARRAYS";
   public static final boolean CHECK_ARRAYS_DEFAULT = true;
   public static final String CHECK_MUTABLE_TYPES = "CHECK_MUTABLE_TYPES";
   public static final boolean CHECK_MUTABLE_TYPES_DEFAULT = true;

   //-------------------------------------------------------------------------------------------------------

   private boolean _bCheckArrays = false;
   /**
    * Both flags stay false until build copies the parameter values in, so check sees the
    * configured values only after build has run.
    */
   private boolean _bCheckMutableTypes = false;

//-------------------------------------------------------------------------------------------------------

   public RA(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

//-------------------------------------------------------------------------------------------------------

   /**
    * construction.
    */
   @Override
   protected void build( Node head_node)
   {
      // The checker and the display share data only through the node attribute ERRORS, which the
      // checker writes and the display reads.
      head_node.setNodeChecker(new ReturnChecker());
      head_node.setErrorDisplay( new ReturnError() );

      // get rule parameters
      _bCheckArrays = getBooleanStoreValue( CHECK_ARRAYS );
      _bCheckMutableTypes = getBooleanStoreValue( CHECK_MUTABLE_TYPES );
   }

//-------------------------------------------------------------------------------------------------------

   /**
    * Determine what our head node is.
    * @return int[] - node type
    */
   @Override
   protected int[] getHeadNodeTypes() {
      return METH_DECLS;
   }

//-------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------

   private final class ReturnChecker implements IJavaNodeChecker, IJtestLogger
   {
      /**
       * Message numbers passed to getErrorMessage: ARRAY for array-typed fields, OBJECT for other
       * mutable reference types.
       */
      private static final int ARRAY = 1;
      private static final int OBJECT = 2;

      /**
       * Check the node.  Save messages in the node.
       * @param node: node of out our tree to check and save messages
       */
      public CheckType.CType check(Node node, IXASTNode javanode) {
         IXMethodDeclaration mdecl = (IXMethodDeclaration)javanode;

         // Modifiers of the enclosing method, compared later with the returned field's modifiers
         // to decide whether the return is reported.
         int mods = mdecl.getModifiers();

         // return statements
         List<IXReturnStatement> retStmts = mdecl.findSubNodes( new int[] { IXASTNode.RETURN_STATEMENT } );

         List<JtestError> errors = new ArrayList<JtestError>();

         for (Iterator<IXReturnStatement> iter = retStmts.iterator(); iter.hasNext(); ) {
            IXReturnStatement retStmt = iter.next();
            IXExpression expr = retStmt.getExpression();

            // A return with no value is skipped, and the remaining returns are still checked.
            if (expr == null)
               continue;

            // The value is first passed through RulesUtil.findExpression, and the name tests below
            // run on its result.
            expr = RulesUtil.findExpression(expr);

            // field access, simple name or qualified name
            IXSimpleName sn = null;
            // Only this.field, a bare name, or Type.field style values are examined; any other
            // expression, such as a method call or an array element, is skipped.
            if (expr.getNodeType() == IXASTNode.FIELD_ACCESS)
               sn = ((IXFieldAccess)expr).getName();
            else
            if (expr.getNodeType() == IXASTNode.SIMPLE_NAME)
               sn = (IXSimpleName)expr;
            else
            if (expr.getNodeType() == IXASTNode.QUALIFIED_NAME)
               sn = ((IXQualifiedName)expr).getName();
            else
               continue;

            IXVariableBinding varBind = (IXVariableBinding)sn.resolveBinding();
            if (isNullBinding(varBind))
               continue;

            // Locals and parameters are skipped; only a field returned directly can be reported.
            if (!varBind.isField())
               continue;

            IXTypeBinding declType = varBind.getDeclaringClass();
            IXTypeBinding tb = varBind.getType();

            boolean isMutable;
            // Starts as the array message and becomes OBJECT only in the non-array branch.
            int errorNum = ARRAY;
            if (tb.isPrimitive())
               continue;
            if (tb.isArray()) {
               if (!_bCheckArrays) continue;
               // An array whose declaration initializes it to an empty array, as judged by
               // RulesUtil.isEmptyArray, is not reported.
               try {
                  if (isEmptyArray(varBind)) {
                     continue;
                  }
               } catch (ParseException e) {
                  // When the declaration cannot be read, a warning is logged and this return is
                  // skipped instead of reported.
                  warn(e);
                  continue;
               } catch (BigFileException e) {
                  warn(e);
                  continue;
               }
               // Any other array field counts as mutable without further analysis.
               isMutable = true;
            } else {
               if (!_bCheckMutableTypes) continue;
               // For non-array types the decision rests on ImmutabilityUtil, given the method's
               // Java project.
               isMutable = !ImmutabilityUtil.isImmutable(tb, false, mdecl.getJavaProject());
               errorNum = OBJECT;
            }

            if (isMutable) {
               int fieldMods = varBind.getModifiers();

               // The message names the field's declaring class and the field itself, and is
               // positioned at the return statement.
               JtestError errorMsg = new JtestError( getPosition(retStmt),
                     getErrorMessage( errorNum, declType.getName(), varBind.getName() ));

               // A public method is reported unless the field is itself public: public int[] get()
               // { return data; } with private int[] data is reported, while the same method
               // returning a public field is skipped. A protected or package-private method is
               // reported only for private fields, and a private method is never reported.
               if (XModifierUtil.isPublic(mods)) {
                  if ((!XModifierUtil.isProtected(fieldMods)) && !XModifierUtil.isPackagePrivate(fieldMods) && (!XModifierUtil.isPrivate(fieldMods))) continue;
                  errors.add(errorMsg);
               } else if ( (XModifierUtil.isProtected(mods) || XModifierUtil.isPackagePrivate(mods)) && XModifierUtil.isPrivate(fieldMods)) {
                  errors.add(errorMsg);
               }
            }
         }

         if (errors.size() == 0)
            return ICheckerType.FALSE;

         node.setAttribute( "ERRORS", errors );

         return TRUE;
      }

      /**
       * Gives true only when the field's declaration is a variable declaration fragment whose
       * initializer RulesUtil.isEmptyArray accepts; a missing declaration or any other declaration
       * kind yields false, so the field is treated as a reportable array.
       */
      private boolean isEmptyArray(IXVariableBinding ixvb) throws ParseException, BigFileException {
         IXVariableDeclaration xvd = ixvb.getVariableDeclaration();
         if (xvd == null) return false;
         // variable declaration fragment
         if (xvd.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
            return RulesUtil.isEmptyArray(xvd.getInitializer());
         }
         return false;
      }
   }

   /**
    * Class to display errors.
    * This class does nothing more that return a list of errors.  These errors were saved as
    * part of the node visitation.
    */
   private static final class ReturnError implements IJavaErrorDisplay
   {
      /**
       * Return the list of error messages.
       * @param javanodes  A list of AST nodes
       * @param node       A tree node
       * @return List      errors.
       */
      public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
         // The list check stored under ERRORS for this node.
         List<JtestError> errors = (List<JtestError>)node.getAttribute("ERRORS");
         return RA.toJtestErrorArray(errors);
      }
   }
}
