/*
 * Reports console output that goes through java.io.Console in type declarations whose Java source
 * level is at least 6. For each type declaration the checker gathers every method invocation in it
 * and sorts them into calls on a Console and write-style calls on a PrintWriter. It checks the
 * Console calls first: flush, format and printf on the console itself are reported, and a writer()
 * result is either followed into a chained write or remembered by the variable it is stored in.
 * The PrintWriter calls are then reported only when their receiver is one of those remembered
 * variables. All errors go into one list stored under the node's "ERRORS" attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ACW extends LicensedJavaRule {
   private static final int[] HEAD_NODES = new int[]{IXASTNode.TYPE_DECLARATION};
   private static final String JAVA_IO_CONSOLE = "java.io.Console";
   private static final String JAVA_IO_PRINTWRITER = "java.io.PrintWriter";
   private static final String FLUSH = "flush";
   private static final String FORMAT = "format";
   private static final String PRINT = "print";
   private static final String PRINTF = "printf";
   private static final String PRINTLN = "println";
   private static final String WRITE = "write";
   private static final String WRITER = "writer";

   public ACW(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node top_node) {
      // The checker does the work and leaves its errors in the node's "ERRORS" attribute for the
      // display.
      top_node.setNodeChecker(new ConsoleWriteChecker());
      top_node.setErrorDisplay(new DefaultJavaErrorDisplay());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }

   private final class ConsoleWriteChecker implements IJavaNodeChecker {
      private ConsoleWriteChecker() {
      }

      @Override
      public CheckType.CType check(Node node, IXASTNode javanode) {
         IXTypeDeclaration typeDecl = (IXTypeDeclaration)javanode;
         // Below source level 6 the whole type is skipped with FALSE, so no invocation in it is
         // examined.
         if (!StandardsUtil.isJavaSourceLevelGreaterOrEqualThan(javanode, 6)) {
            return ICheckerType.FALSE;
         } else {
            List<IXMethodInvocation> consoleInvs = new ArrayList();
            List<IXMethodInvocation> writerInvs = new ArrayList();
            this.populateMethInvLists(typeDecl, consoleInvs, writerInvs);
            List<JtestError> errors = new ArrayList();
            // Must run before checkWriterMethInvs: it both adds direct errors and returns the
            // variables that hold writer() results, which the writer check needs.
            List<IXVariableBinding> consoleWriters = this.checkConsoleMethInvs(consoleInvs, errors);
            this.checkWriterMethInvs(writerInvs, consoleWriters, errors);
            if (!errors.isEmpty()) {
               node.setAttribute("ERRORS", errors);
               return ICheckerType.TRUE;
            } else {
               return ICheckerType.FALSE;
            }
         }
      }

      private void populateMethInvLists(IXTypeDeclaration typeDecl, List<IXMethodInvocation> consoleInvs, List<IXMethodInvocation> writerInvs) {
         // Calls without an explicit receiver have no expression and are never collected.
         List<IXMethodInvocation> methInvs = typeDecl.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
         Iterator iter = methInvs.iterator();

         while(true) {
            while(iter.hasNext()) {
               IXMethodInvocation methInv = (IXMethodInvocation)iter.next();
               IXExpression expr = methInv.getExpression();
               if (expr != null) {
                  IXTypeBinding typeBind = expr.resolveTypeBinding();
                  if (!ACW.isNullBinding(typeBind)) {
                     // The Console test is an exact name match, while the PrintWriter test accepts
                     // any type whose hierarchy list contains PrintWriter, so a subclass receiver
                     // is collected too; only PrintWriter calls with a write-style name are kept.
                     if (this.isConsole(typeBind)) {
                        consoleInvs.add(methInv);
                     } else if (this.isPrintWriter(typeBind) && this.isWriteMethod(methInv)) {
                        writerInvs.add(methInv);
                     }
                  }
               }
            }

            return;
         }
      }

      /**
       * Example: for "c.printf("x"); PrintWriter w = c.writer();" with c a Console, the printf
       * call is reported directly and the binding of w is returned; readLine and other Console
       * methods fall through without effect.
       */
      private List<IXVariableBinding> checkConsoleMethInvs(List<IXMethodInvocation> consoleMethInvs, List<JtestError> errors) {
         List<IXVariableBinding> consoleWriters = new ArrayList();
         Iterator iter = consoleMethInvs.iterator();

         while(true) {
            while(true) {
               while(iter.hasNext()) {
                  IXMethodInvocation methInv = (IXMethodInvocation)iter.next();
                  IXExpression expr = methInv.getExpression();
                  String sName = methInv.getName().getIdentifier();
                  if ("writer".equals(sName)) {
                     // When writer() is the receiver of an enclosing call, as in
                     // "c.writer().println(s)", that call is reported only if it has a write-style
                     // name, and nothing is remembered; when it is not chained, the variable it is
                     // stored into is remembered instead.
                     IXMethodInvocation chainedMethInv = this.getChainedMethInv(methInv);
                     if (chainedMethInv != null) {
                        if (this.isWriteMethod(chainedMethInv)) {
                           this.addError(chainedMethInv, expr, errors);
                        }
                     } else {
                        // Only a resolved binding is remembered; contains later compares bindings
                        // with equals.
                        IXVariableBinding varBind = this.getAssignedVar(methInv);
                        if (!ACW.isNullBinding(varBind)) {
                           consoleWriters.add(varBind);
                        }
                     }
                  } else if ("flush".equals(sName) || "format".equals(sName) || "printf".equals(sName)) {
                     this.addError(methInv, expr, errors);
                  }
               }

               return consoleWriters;
            }
         }
      }

      private void checkWriterMethInvs(List<IXMethodInvocation> writerMethInvs, List<IXVariableBinding> consoleWriters, List<JtestError> errors) {
         Iterator iter = writerMethInvs.iterator();

         while(iter.hasNext()) {
            IXMethodInvocation methInv = (IXMethodInvocation)iter.next();
            IXExpression expr = methInv.getExpression();
            IXVariableBinding varBind = RulesUtil.getVariableBinding(expr);
            // The receiver must resolve to a variable binding equal to one remembered from a
            // writer() call; a PrintWriter obtained any other way is not reported.
            if (!ACW.isNullBinding(varBind) && consoleWriters.contains(varBind)) {
               this.addError(methInv, expr, errors);
            }
         }

      }

      private boolean isConsole(IXTypeBinding typeBind) {
         String sQN = typeBind.getQualifiedName2();
         return "java.io.Console".equals(sQN);
      }

      private boolean isPrintWriter(IXTypeBinding typeBind) {
         List<IXTypeBinding> hier = typeBind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
         return typeBind.isHierarchyContain(hier, "java.io.PrintWriter");
      }

      private boolean isWriteMethod(IXMethodInvocation methInv) {
         String sName = methInv.getName().getIdentifier();
         return "flush".equals(sName) || "format".equals(sName) || "print".equals(sName) || "printf".equals(sName) || "println".equals(sName) || "write".equals(sName);
      }

      private IXMethodInvocation getChainedMethInv(IXMethodInvocation methInv) {
         // The candidate is the invocation getEnclosingNode returns; it counts as chained only
         // when this call lies in its receiver and RulesUtil.findExpression of that receiver is
         // this call itself, which excludes the case where this call is merely an argument.
         IXMethodInvocation parentMethInv = methInv.getEnclosingNode(new int[]{IXASTNode.METHOD_INVOCATION});
         if (parentMethInv != null) {
            IXExpression expr = parentMethInv.getExpression();
            if (expr != null && RulesUtil.isWithinNode(methInv, expr)) {
               expr = RulesUtil.findExpression(expr);
               if (expr.equals(methInv)) {
                  return parentMethInv;
               }
            }
         }

         return null;
      }

      private IXVariableBinding getAssignedVar(IXMethodInvocation methInv) {
         // Two forms are traced: a declaration "PrintWriter w = c.writer();" yields the binding of
         // w from the fragment name, and an assignment "w = c.writer();" yields the binding of the
         // left-hand side. The assignment form is only tried when no enclosing declaration
         // fragment is found.
         IXVariableDeclarationFragment varDeclFrag = methInv.getEnclosingNode(new int[]{IXASTNode.VARIABLE_DECLARATION_FRAGMENT});
         if (varDeclFrag != null) {
            IXExpression expr = varDeclFrag.getInitializer();
            if (expr != null && RulesUtil.isWithinNode(methInv, expr)) {
               expr = RulesUtil.findExpression(expr);
               if (expr.equals(methInv)) {
                  IXSimpleName name = varDeclFrag.getName();
                  return RulesUtil.getVariableBinding(name);
               }
            }
         } else {
            IXAssignment assign = methInv.getEnclosingNode(new int[]{IXASTNode.ASSIGNMENT});
            if (assign != null) {
               IXExpression rhs = assign.getRightHandSide();
               if (RulesUtil.isWithinNode(methInv, rhs)) {
                  rhs = RulesUtil.findExpression(rhs);
                  if (rhs.equals(methInv)) {
                     IXExpression lhs = assign.getLeftHandSide();
                     return RulesUtil.getVariableBinding(lhs);
                  }
               }
            }
         }

         return null;
      }

      /**
       * Message 1 names both the method and the console variable, as in "printf" and "c"; message
       * 2 carries only the method name and is used when the receiver has no resolvable variable
       * binding.
       */
      private void addError(IXMethodInvocation methInv, IXExpression console, List<JtestError> errors) {
         String sConsoleName = null;
         IXVariableBinding varBind = RulesUtil.getVariableBinding(console);
         if (!ACW.isNullBinding(varBind)) {
            sConsoleName = varBind.getName();
         }

         IXSimpleName name = methInv.getName();
         String sName = name.getIdentifier();
         if (sConsoleName != null) {
            errors.add(new JtestError(ACW.this.getPosition(name), ACW.this.getErrorMessage(1, sName, sConsoleName)));
         } else {
            errors.add(new JtestError(ACW.this.getPosition(name), ACW.this.getErrorMessage(2, sName)));
         }

      }
   }
}
