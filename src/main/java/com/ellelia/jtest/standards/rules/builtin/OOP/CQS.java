/*
 * Reports methods that return a value and also write to state outside the method, pointing at the
 * first such write. CommandQueryChecker reads its options once when it is created. For each method
 * declaration it filters by name and access level, treats any non-void method that is not a
 * constructor as a query, and scans every simple name in the body for a write access. A write
 * counts when it targets a non-static field, or an element or member reached through a parameter.
 * Locals, statics, writes inside nested method declarations and, optionally, null-guarded lazy
 * initialization are exempt. A hit is stored under the ERROR attribute for the default
 * single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *  Command-query separation.
 *  
 *  This rule detects methods that perform both command and query operations.
 *  
 *  @category OOP
 */
public class CQS extends AbstractParameterizedRule {
   public CQS(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   // method declaration
   private static final int[] NODE_TYPES = new int[] { IXASTNode.METHOD_DECLARATION };

   /**
    * Each constant must be a boolean property.
    */
   public static final String CHECK_PUBLIC = "CHECK_PUBLIC";
   public static final String CHECK_PROTECTED = "CHECK_PROTECTED";
   public static final String CHECK_PACKAGE_PRIVATE = "CHECK_PACKAGE_PRIVATE";
   public static final String CHECK_PRIVATE = "CHECK_PRIVATE";
   public static final String CHECK_ACCESS = "CHECK_ACCESS";

   // Separated string list of method names.
   public static final String IGNORED_METHODS = "IGNORED_METHODS";
   /** the separator used between entries in the IGNORED_METHODS property value. */
   public static final String SEPARATOR = "#";
   /**
    * Entries in the option value are joined with SEPARATOR; e.g. nextToken#next would name two
    * methods.
    */
   public static final String IGNORED_METHODS_DEFAULT = "nextToken";

   public static final String ALLOW_LAZY_INIT = "ALLOW_LAZY_INIT";

   /**
    * One-element node-type arrays passed as filters to findNodes and getEnclosingNodes.
    */
   static final int[] XA = new int[] { IXASTNode.ASSIGNMENT };
   static final int[] XCE = new int[] { IXASTNode.CONDITIONAL_EXPRESSION };
   static final int[] XIS = new int[] { IXASTNode.IF_STATEMENT };
   static final int[] XMD = new int[] { IXASTNode.METHOD_DECLARATION };
   static final int[] XSN = new int[] { IXASTNode.SIMPLE_NAME };
   static final int[] XVDF = new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };

   public static final boolean CHECK_PUBLIC_DEFAULT = true;
   public static final boolean CHECK_PROTECTED_DEFAULT = true;
   public static final boolean CHECK_PACKAGE_PRIVATE_DEFAULT = true;
   /**
    * Private methods are skipped unless this option is turned on.
    */
   public static final boolean CHECK_PRIVATE_DEFAULT = false;
   /**
    * By default, a write guarded by a null test of the same variable is not reported.
    */
   public static final boolean ALLOW_LAZY_INIT_DEFAULT = true;

   /**
    * Carries the option values captured at construction; build creates a new instance, so changed
    * settings apply from the next build.
    */
   private class CommandQueryChecker implements IJavaNodeChecker {
      private final boolean _checkPublic;
      private final boolean _checkProtected;
      private final boolean _checkPackagePrivate;
      private final boolean _checkPrivate;
      private final List<String> _ignoredMethods;
      private final boolean _allowLazyInit;

      CommandQueryChecker() {
         _checkPublic = getBooleanStoreValue(CHECK_PUBLIC);
         _checkProtected = getBooleanStoreValue(CHECK_PROTECTED);
         _checkPackagePrivate = getBooleanStoreValue(CHECK_PACKAGE_PRIVATE);
         _checkPrivate = getBooleanStoreValue(CHECK_PRIVATE);
         _ignoredMethods = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORED_METHODS)).getList();
         _allowLazyInit = getBooleanStoreValue(ALLOW_LAZY_INIT);
      }

      @Override
      public final CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
         IXMethodDeclaration xmd = (IXMethodDeclaration)javanode;
         IXSimpleName xsn = xmd.getName();
         final String name = xsn.getIdentifier();
         // The body scan runs only after the name, access and query tests all pass. Names match by
         // identifier alone, so every overload of an ignored name is skipped.
         if (!_ignoredMethods.contains(name) && isChecked(xmd) && isQuery(xmd)) {
            final IXSimpleName sideEffect = getSideEffect(xmd);
            if (sideEffect != null) {
               // Message 1 receives the method name, the written variable and the line on which
               // that write starts.
               final JtestError error = new JtestError(getPosition(xsn), getErrorMessage(1, name, sideEffect.getIdentifier(), String.valueOf(sideEffect.getStartLine())));
               // DefaultJavaSingleErrorDisplay, installed in build, reports what is stored under
               // this key.
               node.setAttribute("ERROR", error);
               return ICheckerType.TRUE;
            }
         }

         return ICheckerType.FALSE;
      }

      private Set<IXVariableBinding> getLocals(IXBlock xb) {
         Set<IXVariableBinding> locals = new HashSet<IXVariableBinding>();
         // A fragment whose binding does not resolve is left out, so writes to it are judged only
         // by the isField and isParameter tests in isSideEffect.
         List<IXVariableDeclarationFragment> xvdfs = xb.findNodes(XVDF);
         for (IXVariableDeclarationFragment xvdf : xvdfs) {
            IXVariableBinding ixvb = xvdf.resolveBinding();
            if (!isNullBinding(ixvb)) {
               locals.add(ixvb);
            }
         }
         return locals;
      }

      private Set<IXVariableBinding> getParameters(IXMethodDeclaration xmd) {
         Set<IXVariableBinding> parameters = new HashSet<IXVariableBinding>();
         // Only this method's own declared parameters are collected.
         List<IXSingleVariableDeclaration> xsvds = xmd.parameters();
         for (IXSingleVariableDeclaration xsvd : xsvds) {
            IXVariableBinding ixvb = xsvd.resolveBinding();
            if (!isNullBinding(ixvb)) {
               parameters.add(ixvb);
            }
         }
         return parameters;
      }

      private IXSimpleName getSideEffect(IXMethodDeclaration xmd) {
         IXBlock xb = xmd.getBody();
         // A method with no body, such as an abstract one, or with an empty body has nothing to
         // report.
         if (xb == null || xb.isEmptyBlock()) {
            return null;
         }
         Set<IXVariableBinding> locals = getLocals(xb);
         Set<IXVariableBinding> parameters = getParameters(xmd);
         // Names are tried in the order findNodes returns them, and the first qualifying write
         // ends the scan.
         List<IXSimpleName> xsns = xb.findNodes(XSN);
         for (IXSimpleName xsn : xsns) {
            IXBinding ixb = xsn.resolveBinding();
            if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
               IXVariableBinding ixvb = (IXVariableBinding)ixb;
               // Only names that XDomUtil classifies as written are considered; reads never count.
               if (XDomUtil.isVariableWriteAccess(xsn)) {
                  if (isSideEffect(xsn, ixvb, locals, parameters)) {
                     return xsn;
                  }
               }
            }
         }
         return null;
      }

      /**
       * Returns null for an expression that is not a name, or for a name that resolves to
       * something other than a variable, such as a type.
       */
      private IXVariableBinding getVariableBinding(IXExpression xe) {
         if (xe instanceof IXName) {
            IXName xn = (IXName)xe;
            IXBinding ixb = xn.resolveBinding();
            if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
               IXVariableBinding ixvb = (IXVariableBinding)ixb;
               return ixvb;
            }
         }

         return null;
      }

      /**
       * True only when the name is the array part, e.g. p in p[i] = 1, and not when it is the
       * index, as in a[p].
       */
      private boolean isArrayModification(IXSimpleName xsn, IXArrayAccess xaa) {
         IXExpression xe = xaa.getArray();
         if (xe.equals(xsn)) {
            return true;
         }
         return false;
      }

      /**
       * A name with more than one enclosing method declaration lies inside a method of a class
       * declared within the checked method, so its writes are not charged to the outer method.
       */
      private boolean isCached(IXSimpleName xsn) {
         List<IXMethodDeclaration> xmds = xsn.getEnclosingNodes(XMD);
         if (xmds.size() > 1) {
            return true;
         }
         return false;
      }

      /**
       * The flags are combined with OR: a method is checked when any enabled flag matches its
       * access level.
       */
      private boolean isChecked(IXMethodDeclaration xmd) {
         int mods = xmd.getModifiers();

         if (_checkPublic && XModifierUtil.isPublic(mods)) {
            return true;
         }
         if (_checkProtected && XModifierUtil.isProtected(mods)) {
            return true;
         }
         if (_checkPackagePrivate && XModifierUtil.isPackagePrivate(mods)) {
            return true;
         }
         if (_checkPrivate && XModifierUtil.isPrivate(mods)) {
            return true;
         }

         return false;
      }

      /**
       * Returns false only when the receiver of a field access, or the qualifier of a qualified
       * name, resolves to a variable that is neither a parameter nor a field. E.g. local.count
       * gives false, while p.count, with p a parameter or a field, gives true.
       */
      private boolean isFieldModification(IXASTNode xastn) {
         IXExpression xe = null;
         int nodeType = xastn.getNodeType();
         if (nodeType == IXASTNode.FIELD_ACCESS) {
            IXFieldAccess xfa = (IXFieldAccess)xastn;
            xe = xfa.getExpression();
         }
         if (nodeType == IXASTNode.QUALIFIED_NAME) {
            IXQualifiedName xqn = (IXQualifiedName)xastn;
            xe = xqn.getQualifier();
         }
         if (xe != null) {
            IXVariableBinding ixvb = getVariableBinding(xe);
            if (!isNullBinding(ixvb)) {
               if (!ixvb.isParameter() && !ixvb.isField()) {
                  return false;
               }
            }
         }
         return true;
      }

      /**
       * A null guard is looked for only when the written name sits directly in an assignment or
       * field access, e.g. cache = load().
       */
      private boolean isLazyInit(IXVariableBinding ixvb, IXASTNode xastn) {
         int nodeType = xastn.getNodeType();
         if (nodeType == IXASTNode.ASSIGNMENT || nodeType == IXASTNode.FIELD_ACCESS) {
            if (isNullChecked(ixvb, xastn)) {
               return true;
            }
         }
         return false;
      }

      /**
       * Determines whether the node is enclosed by an if statement or a
       * conditional expression whose condition compares the variable with
       * null using ==.
       * 
       * @param ixvb
       * @param xastn
       * @return 
       */
      private boolean isNullChecked(IXVariableBinding ixvb, IXASTNode xastn) {
         // An enclosing if at any depth counts, whichever branch holds the write; e.g. if (cache
         // == null) { cache = load(); } is accepted.
         List<IXIfStatement> xiss = xastn.getEnclosingNodes(XIS);
         for (Iterator iterator = xiss.iterator(); iterator.hasNext();) {
            IXIfStatement xis = (IXIfStatement)iterator.next();
            IXExpression ifExpr = xis.getExpression();
            // could look at block structure, but just assume that if I can find
            // this, then we have what we want.
            if (isNullChecked0(ifExpr, ixvb)) {
               return true;
            }
         }
         List<IXConditionalExpression> xces = xastn.getEnclosingNodes(XCE);
         for (Iterator iterator = xces.iterator(); iterator.hasNext();) {
            IXConditionalExpression xce = (IXConditionalExpression)iterator.next();
            // don't really need the then and else components, just assume the
            // existence of the test is enough
            IXExpression condExpr = xce.getExpression();

            if (isNullChecked0(condExpr, ixvb)) {
               return true;
            }
         }
         return false;
      }

      /**
       * Only a top-level == qualifies; cache == null && ready, cache != null, or a negated test do
       * not match.
       */
      private boolean isNullChecked0(IXExpression xe, IXVariableBinding ixvb) {
         if (xe.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
            IXInfixExpression xie = (IXInfixExpression)xe;
            IXInfixExpression.Operator o = xie.getOperator();
            if (IXInfixExpression.Operator.EQUALS.equals(o)) {
               IXExpression lhs = xie.getLeftOperand();
               IXExpression rhs = xie.getRightOperand();
               // Both operand orders are tried, so null == cache matches too.
               if (isNullComparison(lhs, rhs, ixvb) || isNullComparison(rhs, lhs, ixvb)) {
                  return true;
               }
            }
         }
         return false;
      }

      private boolean isNullComparison(IXExpression first, IXExpression second, IXVariableBinding ixvb) {
         // first is the null literal, second names the variable
         if (first.getNodeType() == IXASTNode.NULL_LITERAL) {
            // The other operand must be a name that resolves to exactly the written variable's
            // binding.
            IXVariableBinding otherBinding = getVariableBinding(second);
            if (otherBinding != null) {
               if (otherBinding.equals(ixvb)) {
                  return true;
               }
            }
         }
         return false;
      }

      /**
       * Treats every method that returns a value and is not a constructor as
       * a query.
       * @param xmd
       * @return 
       */
      private boolean isQuery(IXMethodDeclaration xmd) {
         // An unresolved method binding makes the method a non-query, so it is not checked; a
         // resolved binding without a return type throws.
         IXMethodBinding ixmb = xmd.resolveBinding();
         if (!isNullBinding(ixmb)) {
            IXTypeBinding ixtb = ixmb.getReturnType();
            if (ixtb != null) {
               if (ixtb.isVoidType() || ixmb.isConstructor()) {
                  return false;
               }
               return true;
            }
            throw new IllegalStateException("Return type is null for: " + ixmb.getFullyQualifiedName());
         }
         return false;
      }

      private boolean isSideEffect(IXSimpleName xsn, IXVariableBinding ixvb, Set<IXVariableBinding> locals, Set<IXVariableBinding> parameters) {
         // Locals are tested first, so a local that shadows a field is never reported. Any other
         // variable that is neither a field nor a parameter is local as well.
         if (locals.contains(ixvb) || (!ixvb.isField() && !ixvb.isParameter())) {
            return false;
         }
         // Reassigning a parameter itself, p = x, is not reported; a write is reported when the
         // parent is an array access on p, or a field access or qualified name through p that
         // isFieldModification accepts.
         if (parameters.contains(ixvb)) {
            IXASTNode parent = xsn.getParent();
            if (parent != null) {
               int nodeType = parent.getNodeType();
               if (nodeType == IXASTNode.ARRAY_ACCESS) {
                  if (isArrayModification(xsn, (IXArrayAccess)parent)) {
                     return true;
                  }
               }
               if (nodeType == IXASTNode.FIELD_ACCESS || nodeType == IXASTNode.QUALIFIED_NAME) {
                  if (isFieldModification(parent)) {
                     return true;
                  }
               }
            }
            return false;
         }
         // From here on the variable is a field that is not among the locals; static fields are
         // never reported.
         int mods = ixvb.getModifiers();
         if (XModifierUtil.isStatic(mods)) {
            return false;
         }
         if (isCached(xsn)) {
            return false;
         }
         IXASTNode parent = xsn.getParent();
         if (parent != null) {
            int nodeType = parent.getNodeType();
            // E.g. in if (cache == null) cache = load(); the parent is the assignment and the
            // guard matches, so this write is not reported.
            if (_allowLazyInit && isLazyInit(ixvb, parent)) {
               return false;
            }
            // For obj.count = 1 with obj a local, the field belongs to a local object and is
            // exempt; every other write that reaches past this check is reported.
            if (nodeType == IXASTNode.FIELD_ACCESS || nodeType == IXASTNode.QUALIFIED_NAME) {
               if (!isFieldModification(parent)) {
                  return false;
               }
            }
         }
         return true;
      }
   }

   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
      // The checker is created here, so the option values it holds are those in effect when build
      // runs.
      head_node.setNodeChecker(new CommandQueryChecker());
      head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return NODE_TYPES;
   }
}
