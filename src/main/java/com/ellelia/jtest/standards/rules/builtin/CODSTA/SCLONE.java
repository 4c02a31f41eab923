/*
 * Reports a clone() method that never calls super.clone() in a class whose binding lists
 * java.lang.Cloneable among its super-interfaces. MainChecker.check gets one type declaration at a
 * time and runs a chain of early exits. Interfaces, classes without a clone method, unresolved
 * bindings, non-Cloneable classes and bodiless methods are passed over first. The method is then
 * cleared if its body has a no-argument super.clone(), if the nearest superclass declaring clone()
 * makes it abstract, or if the first statement reached throws a new CloneNotSupportedException.
 * Only when every test fails is a JtestError stored under the ERROR attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Reports the clone() method of a class implementing Cloneable when it
 * does not call super.clone().
 * 
 * Summary:
 *        A violation is not reported when a superclass declares clone() as
 *        abstract, or when the method body starts with a throw of
 *        java.lang.CloneNotSupportedException.
 * 
 */
public class SCLONE extends JavaRule implements IJtestLogger {

  /**
   * Installs the checker and the single-error display on the head node; the checker reports
   * through the ERROR attribute it sets on that node.
   */
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new MainChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  public SCLONE(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected int[] getHeadNodeTypes() {
    // Only type declarations are head nodes, so check is called once per type declaration and
    // casts it to IXTypeDeclaration.
    return new int[] { IXASTNode.TYPE_DECLARATION }; // type declarations
  }

  //
  //  Node Checker start from here.
  //
  public class MainChecker implements INodeChecker<IXASTNode, IXCompilationUnit>, IJtestLogger {
    /**
     * Each FALSE ends the check at once; the order means the body scans run only for Cloneable
     * classes whose clone() has a body.
     */
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
      final IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
      
      // Interfaces are never reported.
      if (tdecl.isInterface()) {
        return ICheckerType.FALSE;
      }
      
      final IXMethodDeclaration cloneMethod = tdecl.findMethod(_CLONE_METHOD_NAME, null);
      if (cloneMethod == null) { // if no method exists.
        return ICheckerType.FALSE;
      }

      // Without a resolved binding the Cloneable test cannot be made, so the class is not
      // reported.
      final IXTypeBinding tb = tdecl.resolveBinding();
      if (isNullBinding(tb)) {
        return ICheckerType.FALSE;
      }
      
      // Only classes whose binding reports Cloneable among its super-interfaces go further; the
      // true argument is passed straight to that lookup.
      if (!tb.isSuperInterfaceContain("java.lang.Cloneable", true)) {
        return ICheckerType.FALSE;
      }
      
      final IXBlock body = cloneMethod.getBody();
      // A null body means the clone declaration has no block, for example an abstract or native
      // method, so there is no call to look for.
      if (body == null) {
        return ICheckerType.FALSE;
      }
      
      if (isSuperCloneCallPresent(body) ) {
        return ICheckerType.FALSE;  // super.clone() is present.
      }
      
      // This test and the throw test run only after the super.clone() scan has found nothing.
      if (isSuperClassAbstractCloneMethodPresent(tdecl)) {
        return ICheckerType.FALSE;
      }
      
      if (isThrowsOnlyPresent(body)) {
        return ICheckerType.FALSE;
      }
      
      // The error is placed at the name of the clone method and uses message 1, the only message
      // this rule builds.
      final JtestError error = new JtestError(getPosition(cloneMethod.getName()), getErrorMessage(1));
      node.setAttribute("ERROR", error); 
      return ICheckerType.TRUE;
    }
    
    /**
     * Resolves the binding again and returns false when it is null; passing this class itself is
     * correct because the recursive walk steps up to the superclass before looking.
     */
    private boolean isSuperClassAbstractCloneMethodPresent(final IXTypeDeclaration tdecl) {
      final IXTypeBinding typeBinding = tdecl.resolveBinding();
      if (isNullBinding(typeBinding)) {
        return false;
      }
      return isAbstractCloneMethodPresent(typeBinding);
    }

    /**
     * Walks up the superclass chain until it reaches the first superclass that declares a clone
     * with no parameters. That declaration alone decides the result, so a nearer concrete
     * clone() hides an abstract one further up. The walk returns false when the superclass binding
     * is null.
     */
    public boolean isAbstractCloneMethodPresent(IXTypeBinding typeBinding) {
      // Stepping up before looking means the class's own clone() is never examined by this walk.
      typeBinding = typeBinding.getSuperclass();
      if (isNullBinding(typeBinding)) { // no further superclass
        return false;
      }
      final IXMethodBinding[] declaredMethods = typeBinding.getDeclaredMethods();
      for (final IXMethodBinding methodBinding : declaredMethods) {
        // Only a clone binding with an empty parameter list is considered.
        if (_CLONE_METHOD_NAME.equals(methodBinding.getName()) && methodBinding.getParameterTypes().length==0) {
          return XModifierUtil.isAbstract(methodBinding.getModifiers());
        }
      }
      // No parameterless clone() in this superclass, so the walk continues from it.
      return isAbstractCloneMethodPresent(typeBinding);
    }

    private boolean isThrowsOnlyPresent(final IXBlock body) {
      // Takes the first node reached from the body that is neither whitespace nor a comment; a
      // null result means there is nothing to test.
      IXASTNode n0 = body.getNextNonWhitespaceAndCommentNode();
      if (n0 == null) {
        return false;
      }
      
      // A node of type -104 at this point is stepped over once, so the node after it is the one
      // tested for a throw.
      if (n0.getNodeType() == -104) {
        n0 = n0.getNextNonWhitespaceAndCommentNode();
      }
      
      if (n0 == null) {
        return false;
      }
      
      if (n0.getNodeType() == IXASTNode.THROW_STATEMENT) { // throw statement
        final IXThrowStatement throwStatement = (IXThrowStatement) n0;
        
        // Every class instance creation inside the throw statement is checked, so throw new
        // CloneNotSupportedException() matches, while rethrowing a variable creates no such node
        // and does not.
        List<IXClassInstanceCreation> nodes = throwStatement.findNodes(new int[] { IXASTNode.CLASS_INSTANCE_CREATION }); // class instance creations
        
        for (final IXClassInstanceCreation cic : nodes) {
          final IXType type = cic.getType();
          final IXTypeBinding tb = type.resolveBinding();
          if (isNullBinding(tb)) {
            // An unresolved creation type is logged as a warning and skipped, so one bad binding
            // does not stop the other creations being checked.
            warn(MessageFormat.format("Got null binding for type={0}", type));
            continue;
          }
          
          // The name is compared with the full java.lang name, so only that exact type matches,
          // not a subclass of it.
          if (_CLONE_NOT_SUPPORTED_EXCEPTION_NAME.equals(tb.getQualifiedName2())) {
            return true;
          }
        }
      }
            
      return false;
    }

    public boolean isSuperCloneCallPresent(final IXBlock body) { // super.clone() is present.
      // Every super method invocation that findNodes returns for the body is examined; one match
      // is enough, with no test of whether it runs on every path.
      List<IXASTNode> nodes = body.findNodes(new int[] { IXASTNode.SUPER_METHOD_INVOCATION }); // super method invocations
      for (final IXASTNode methodInvocation : nodes) {
        final IXSuperMethodInvocation superMethodinvocation = (IXSuperMethodInvocation) methodInvocation;
        
        List<IXExpression> arguments = superMethodinvocation.arguments();
        // Both conditions are required: super.clone(x) with an argument, or super.toString(), does
        // not count.
        if (arguments.size() == 0 && _CLONE_METHOD_NAME.equals(superMethodinvocation.getName().toString())) {
          return true;
        }
      }
      
      return false;
    }
  }
  
  /**
   * Compared with the qualified name of each exception created in a leading throw statement.
   */
  private static final String _CLONE_NOT_SUPPORTED_EXCEPTION_NAME="java.lang.CloneNotSupportedException";
  /**
   * Used to find the class's clone declaration, to match super calls and to match superclass
   * method bindings.
   */
  private static final String _CLONE_METHOD_NAME="clone";
}
