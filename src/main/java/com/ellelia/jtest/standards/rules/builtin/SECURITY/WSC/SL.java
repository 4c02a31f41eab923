/*
 * Reports string literals as violations unless they fall into one of three exemptions. The first
 * is a class whose class hierarchy includes HttpServlet. The second is a declaration of a final
 * variable. The third is a print or println call on System.out or System.err. The checker runs
 * once per literal and tests these exemptions in that order. It stores a single error under the
 * "ERROR" attribute and returns TRUE for each literal that passes all three.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * 
 * This checker flags string literals, except in servlets, in final variables
 * and in System.out/System.err print calls.
 *
 */
public class SL extends JavaRule {

   /**
    * The cast in check relies on these head nodes producing string literals only.
    */
   private static final int[] NODE_TYPES = new int[] { IXASTNode.STRING_LITERAL };
   
   /**
    * Matched against the enclosing type's class hierarchy by qualified name.
    */
   private static final String HTTP_SERVLET = "javax.servlet.http.HttpServlet";
   
   /**
    * Compared with the written qualifier text, so only a literal System.out or System.err counts.
    */
   private static final List<String> FLAGGED_SYSTEM_OBJECTS = 
      List.of("System.out", "System.err");
   
   /**
    * Compared with the invoked method's identifier, so calls such as System.out.printf("x") are
    * still reported.
    */
   private static final List<String> FLAGGED_METHODS = List.of("print", "println");
   
   private final class NodeChecker implements IJavaNodeChecker {

      @Override
      public CheckType.CType check(Node<IXASTNode,IXCompilationUnit> node, IXASTNode javaNode) {
         IXStringLiteral stringLiteral = (IXStringLiteral) javaNode;

         // setting aside classes that inherit the HTTPServlet class 
         IXAbstractTypeDeclaration enclosingType = stringLiteral.getEnclosingType2();

         // Literals in HttpServlet subclasses are never flagged. An unresolved enclosing type
         // counts as not a servlet, so its literals are still checked.
         if (extendsHttpServlet(enclosingType)) {
            return ICheckerType.FALSE;
         }
      
         // A literal is exempted here only when its declaration fragment resolves to a final
         // variable. A non-final declaration falls through to the invocation test.
         IXVariableDeclarationFragment varDeclarationEnclosing = 
            stringLiteral.getEnclosingNode(IXASTNode.VARIABLE_DECLARATION_FRAGMENT);
         
         if (varDeclarationEnclosing != null) {
         
            IXVariableBinding variableBinding = varDeclarationEnclosing.resolveBinding();
            // An unresolved variable skips the literal with no report, unlike an unresolved
            // enclosing type, which leaves the literal checked.
            if (SL.isNullBinding(variableBinding)) {
               return ICheckerType.FALSE;
            }
             
         
            // final variables are not flagged
            if (XModifierUtil.isFinal(variableBinding.getModifiers())) {
               return ICheckerType.FALSE;
            }
         }
         
         // literals passed to System.out/System.err print methods are not flagged
         IXMethodInvocation methInvocationEnclosing = (IXMethodInvocation) 
            stringLiteral.getEnclosingNode(IXASTNode.METHOD_INVOCATION);
         
         // A literal inside any other invocation, such as log("x"), is reported at once.
         if (methInvocationEnclosing != null) {
            if (isSystemOutErrMethod(methInvocationEnclosing)) {
               return ICheckerType.FALSE;
            } else {
               // A literal outside any invocation is reported as well.
               return reportViolation(node, stringLiteral);
            }
         }
         
         // Reached when no enclosing invocation exists, for example String s = "x"; in a non-final
         // declaration.
         return reportViolation(node, stringLiteral);
      }
      
      private CheckType.CType reportViolation(Node<IXASTNode,IXCompilationUnit> node, IXStringLiteral stringLiteral) {
         // The message shows the literal as written in source, in escaped form.
         node.setAttribute("ERROR", new JtestError(getPosition(stringLiteral), 
            getErrorMessage(1, stringLiteral.getEscapedValue())));
         return ICheckerType.TRUE;
      }
      
      /**
       * Gets its result in two steps. The receiver must be a qualified name whose text is
       * System.out or System.err, and the method name must be print or println. A call with no
       * receiver, or one through a local PrintStream variable, returns false.
       */
      private boolean isSystemOutErrMethod(IXMethodInvocation methodInvocation) {
         IXExpression expression = methodInvocation.getExpression();
         
         if (expression != null) {
            if (IXASTNode.QUALIFIED_NAME == expression.getNodeType()) {
               IXQualifiedName methodQN = (IXQualifiedName) expression;
               String sName = methodQN.getFullyQualifiedName();
               
               if (!FLAGGED_SYSTEM_OBJECTS.contains(sName)) {
                  return false;
               } else {
                  sName = methodInvocation.getName().getIdentifier();
                  return FLAGGED_METHODS.contains(sName);
               }
            }
         }

         return false;
      }

      private boolean extendsHttpServlet(IXAbstractTypeDeclaration enclosingType) {
         IXTypeBinding typeBinding = enclosingType.resolveBinding();
         //unresolved type: returning false
         if (SL.isNullBinding(typeBinding)) {
            return false;
         }
         // Only class types are gathered, so an interface in the hierarchy cannot match
         // HttpServlet.
         List<IXTypeBinding> typeHierarchyList = typeBinding.getTypeHierarchyList(IXTypeBinding.CLASS, false, true);
         return typeBinding.isHierarchyContain(typeHierarchyList, HTTP_SERVLET);
      }
   }
   
   public SL(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }
   
   @Override
   protected int[] getHeadNodeTypes() {
      return NODE_TYPES;
   }
   
   @Override
   protected void build(Node<IXASTNode,IXCompilationUnit> headNode) {
      // The single-error display matches the one "ERROR" attribute set by reportViolation.
      headNode.setNodeChecker(new NodeChecker());
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }
}
