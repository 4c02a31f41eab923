/*
 * Flags static fields and static methods that are reached through an expression instead of through
 * the declaring type's name. The framework passes field-access, qualified-name and
 * method-invocation nodes to VariableChecker. The matching check method resolves bindings and
 * rejects non-static or type-qualified uses. On a hit it stores the offending node and its
 * declaring class as node attributes, and VariableError later reads that pair back to build a
 * single error suggesting the type-qualified form. The ALLOW_CHAINED option, read in build, drops
 * reports for calls whose receiver is itself a call.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 *  Reports static fields and methods that are accessed through an instance
 *  expression instead of through their declaring class.
 *  
 *  @category OOP
 */
public final class AUO extends AbstractParameterizedRule {
   public AUO(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   // field access, qualified name, method invocation
   private static final int[] NODE_TYPES = new int[] { IXASTNode.FIELD_ACCESS, IXASTNode.QUALIFIED_NAME, IXASTNode.METHOD_INVOCATION };

   // boolean
   public static final String ALLOW_CHAINED = "ALLOW_CHAINED";

   /**
    * With the default, chained static calls are reported unless the option is switched on.
    */
   public static final boolean ALLOW_CHAINED_DEFAULT = false;

   /**
    * Holds the default until build copies the stored option into it; VariableChecker.check reads
    * it for every method-invocation node.
    */
   boolean _allowChained = ALLOW_CHAINED_DEFAULT;

   /***************************************************************************
    * CHECKERS AND ERROR DISPLAYS
    **************************************************************************/
   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
      // The checker writes the REPLACE and TYPE attributes that this error display reads back, so
      // the two must be installed as a pair.
      head_node.setNodeChecker(new VariableChecker());
      head_node.setErrorDisplay(new VariableError());

      // OPTIONS
      {
         _allowChained = getBooleanStoreValue(ALLOW_CHAINED);
      }
   }

   @Override
   protected int[] getHeadNodeTypes() {
      // Only these three kinds reach VariableChecker.check; any other kind would fall through
      // there to FALSE.
      return NODE_TYPES;
   }

   private final class VariableChecker implements IJavaNodeChecker {

      @Override
      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
         IXASTNode astnode = javanode;
         // Only the method-invocation branch assigns this; the other two branches return their own
         // result directly.
         CheckType.CType retval = ICheckerType.FALSE;

         if (astnode.getNodeType() == IXASTNode.QUALIFIED_NAME) {
            return checkQualifiedName(node, (IXQualifiedName)astnode);
         } else if (astnode.getNodeType() == IXASTNode.FIELD_ACCESS) {
            return checkFieldAccess(node, (IXFieldAccess)astnode);
         } else if (astnode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
            IXMethodInvocation methInv = (IXMethodInvocation)astnode;
            retval = checkMethodInvocation(node, methInv);
            // With chaining allowed, a positive result is withdrawn when the receiver, after
            // removing parentheses and one cast, is itself an invocation or the other listed kind;
            // e.g. getHolder().staticCall() yields FALSE.
            if (_allowChained) {
               IXMethodAccess methAcc = methInv.getMethodAccess();
               // A call with no method access or no receiver expression keeps the result from
               // checkMethodInvocation.
               if (methAcc == null) {
                  return retval;
               }
               IXExpression leftSide = methAcc.getExpression();
               if (leftSide == null) {
                  return retval;
               }
               // Parentheses are stripped before the cast test, so (getA()).m() is treated as
               // chained; only one cast level is unwrapped, and parentheses inside that cast are
               // not stripped again.
               leftSide = leftSide.getRidOfParenthesizedExpression();
               // unwrap a cast
               if (leftSide.getNodeType() == IXASTNode.CAST_EXPRESSION) {
                  IXCastExpression cast = (IXCastExpression)leftSide;
                  leftSide = cast.getExpression();
               }
               // chained call: the left side is itself a method invocation or chain
               if (leftSide.getNodeType() == IXASTNode.METHOD_INVOCATION || leftSide.getNodeType() == -122) {
                  return ICheckerType.FALSE;
               }
            }
         }

         return retval;
      }

      /**
       * Stores the node to replace and the suggested declaring type in the
       * node attributes
       * 
       * @param node
       * @param astnode
       * @param tb 
       */
      private void addType(Node<IXASTNode, IXCompilationUnit> node, IXASTNode astnode, IXTypeBinding tb) {
         // An unresolved declaring class stores nothing, so VariableError yields no error for this
         // node even though the caller still returns TRUE.
         if (isNullBinding(tb)) return;

         if (astnode != null) {
            // Both keys are written in the same call, so this call never leaves a node without its
            // type when it sets a replacement.
            node.setAttribute(AUO.REPLACE, astnode);
            node.setAttribute(AUO.TYPE, tb);
         }
      }

      /**
       * A static field reached through a field-access node is reported whatever the receiver
       * expression is, provided isValid accepts the field.
       */
      private CheckType.CType checkFieldAccess(Node<IXASTNode, IXCompilationUnit> node, IXFieldAccess fa) {
         // check if left hand is SimpleName or qualified name
         IXExpression exp = fa.getExpression();
         // Without a receiver there is nothing to replace with a type name.
         if (exp == null) {
            return ICheckerType.FALSE;
         }

         // else check if field name is static
         IXSimpleName name = fa.getName();
         IXBinding b = name.resolveBinding();
         if (!isValid(b)) {
            return ICheckerType.FALSE;
         }

         // The cast holds because isValid accepts only VARIABLE bindings that are static fields.
         IXVariableBinding vb = (IXVariableBinding)b;

         addType(node, fa, vb.getDeclaringClass());
         return ICheckerType.TRUE;
      }

      /**
       * Reports calls like obj.staticMethod(): an unqualified call has no expression and returns
       * FALSE, and Math.abs(x) is excluded by isClassType because Math resolves to a type.
       */
      private CheckType.CType checkMethodInvocation(Node<IXASTNode, IXCompilationUnit> node, IXMethodInvocation mv) {
            IXExpression exp = mv.getExpression();

            if (exp == null) return ICheckerType.FALSE;

            IXMethodBinding mb = mv.resolveMethodBinding();
            if (isNullBinding(mb)) {
               return ICheckerType.FALSE;
            }

            int modifier = mb.getModifiers();

            if (!XModifierUtil.isStatic(modifier)) {
               return ICheckerType.FALSE;
            }

            // Runs after the static test, so instance calls never reach the binding lookups inside
            // isClassType.
            if (isClassType(exp)) {
               return ICheckerType.FALSE;
            }

            addType(node, mv, mb.getDeclaringClass());
            return ICheckerType.TRUE;

      }

      /**
       * Handles names like a.b; e.g. holder.LIMIT, with holder a variable and LIMIT a static
       * field, is reported with LIMIT's declaring class, while Limits.LIMIT is excluded by
       * isClassType.
       */
      private CheckType.CType checkQualifiedName(Node<IXASTNode, IXCompilationUnit> node, IXQualifiedName qn) {
         // check if left hand is SimpleName or qualified name
         IXName q = qn.getQualifier();
         if (q == null) {
            return ICheckerType.FALSE;
         }

         // The type of the whole name's value decides this; a name whose value is an enum or
         // annotation type, such as an enum constant, is never reported.
         IXTypeBinding tb = qn.resolveTypeBinding();
         if (isNullBinding(tb)) {
            return ICheckerType.FALSE;
         }

         if (tb.isEnum() || tb.isAnnotation()) {
            return ICheckerType.FALSE;
         }

         IXSimpleName name = qn.getName();
         IXBinding b = name.resolveBinding();
         if (!isValid(b)) {
            return ICheckerType.FALSE;
         }

         IXVariableBinding vb = (IXVariableBinding)b;

         if (isClassType(q)) {
            return ICheckerType.FALSE;
         }

         addType(node, qn, vb.getDeclaringClass());
         return ICheckerType.TRUE;
      }

      /**
       * Checks whether the expression is simply a class type
       * @param exp
       * @return 
       */
      private boolean isClassType(IXExpression exp) {
         // if some random variable is the same name as some other class but they
         // are not related, it may return a binding to that random variable

         // if some_object and SomeObject are related then it 
         // returns a binding to SomeObject
         IXSimpleName simpleName = null;
         // For a qualified receiver only its last segment is resolved, so java.lang.Math counts as
         // a type through Math; any other expression kind, such as a call or a field access,
         // leaves simpleName null and yields false.
         if (exp.getNodeType() == IXASTNode.QUALIFIED_NAME) {
            // exp is qualified name
            IXQualifiedName qualName = (IXQualifiedName)exp;
            simpleName = qualName.getName();
         } else if (exp.getNodeType() == IXASTNode.SIMPLE_NAME) {
            // exp is simple name
            simpleName = (IXSimpleName)exp;
         }

         if (simpleName != null) {
            IXBinding simpleBinding = simpleName.resolveBinding();
            if (!isNullBinding(simpleBinding) && simpleBinding.getKind() == IXBinding.TYPE) {
               // exp represents a name that is associated with a class that
               // was found
               return true;
            }

            IXASTNode enclEnum = simpleName.getEnclosingNode(IXASTNode.ENUM_CONSTANT_DECLARATION);
            if (enclEnum != null) {
               // inside an enum constant declaration the name may match the
               // enum type; check whether the enclosing qualified name refers
               // to a field declared in a type with that name

               IXASTNode parent = exp.getParent();
               // Climbs to the nearest qualified-name ancestor; when exp is a qualifier, that
               // ancestor is its own parent.
               while (parent != null && parent.getNodeType() != IXASTNode.QUALIFIED_NAME) {
                  parent = parent.getParent();
               }

               if (parent != null) {
                  IXQualifiedName qn = (IXQualifiedName)parent;
                  IXBinding bind = qn.resolveBinding();

                  if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
                     IXVariableBinding vbind = (IXVariableBinding)bind;
                     IXTypeBinding tbind = vbind.getDeclaringClass();
                     if (isNullBinding(tbind)) return false;
                     String name = tbind.getName();

                     // The match uses the simple type name only; e.g. a qualifier Color whose
                     // enclosing qualified name resolves to a field declared in a type named Color
                     // returns true.
                     if (name.equals(simpleName.getIdentifier())) {
                        return true;
                     }
                  }
               }
            }
         }
         return false;
      }

      /**
       * Only static fields pass. A variable binding is cast as such, and isField() then
       * excludes locals and parameters.
       */
      private boolean isValid(IXBinding b) {
         // The kind is checked before the cast below, so type or method bindings return false
         // here.
         if (isNullBinding(b) || b.getKind() != IXBinding.VARIABLE) return false;

         IXVariableBinding vb = (IXVariableBinding)b;
         if (!vb.isField()) return false;

         int modifier = vb.getModifiers();

         if (!XModifierUtil.isStatic(modifier)) return false;

         return true;
      }

   }

   /**
    * Attribute keys shared between VariableChecker, which writes them, and VariableError, which
    * reads them.
    */
   private static final String REPLACE = "REPLACE";
   private static final String TYPE = "TYPE";

   private final class VariableError implements IJavaErrorDisplay {

      @Override
      public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
         List<JtestError> errors = new ArrayList<JtestError>();

         // If addType stored nothing for this node, both reads are null and the returned list is
         // empty.
         IXASTNode astnode = (IXASTNode)node.getAttribute(AUO.REPLACE);
         IXTypeBinding tb = (IXTypeBinding)node.getAttribute(AUO.TYPE);

         if ((astnode != null) && !isNullBinding(tb)) {
            JtestError error = new JtestError(getPosition(astnode), getErrorMessage(astnode, tb));
            errors.add(error);
         }

         return toJtestErrorArray(errors);
      }

      private String getErrorMessage(IXASTNode name, IXTypeBinding suggestedType) {
         if (name.getNodeType() == IXASTNode.QUALIFIED_NAME) {
            // Message 1 receives the node's string form and the suggested replacement; e.g.
            // holder.MAX whose field is declared in Limits gives the pair holder.MAX and
            // Limits.MAX.
            return AUO.super.getErrorMessage(1, name.toString(), suggestedType.getName() + '.' + ((IXQualifiedName)name).getName().getIdentifier());
         } else if (name.getNodeType() == IXASTNode.FIELD_ACCESS) {
            return AUO.super.getErrorMessage(1, name.toString(), suggestedType.getName() + '.' + ((IXFieldAccess)name).getName().getIdentifier());
         } else if (name.getNodeType() == IXASTNode.METHOD_INVOCATION) {
            IXMethodInvocation method = (IXMethodInvocation)name;

            // Arguments are dropped from both strings, so obj.run(5) declared in Util becomes
            // obj.run() and Util.run().
            if (method.getExpression() != null) { return AUO.super.getErrorMessage(2, method.getExpression().toString() + '.' + method.getName() + "()", suggestedType.getName()
                  + '.' + method.getName() + "()"); }
            return AUO.super.getErrorMessage(2);
         } else {
            // addType is only called with the three kinds above, so any other kind gets an empty
            // message.
            return "";
         }
      }
   }
}
