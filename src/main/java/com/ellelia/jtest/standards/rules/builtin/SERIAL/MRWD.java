/*
 * Flags serializable classes whose readResolve or writeReplace methods have a return type other
 * than Object. It checks type declarations that resolve to a type listing java.io.Serializable
 * among its superinterfaces. For each such method with no parameters, it reports the method name
 * when the resolved return type is an array, or is neither primitive nor java.lang.Object. build
 * attaches the checker and a default error display to each head node. The checker stores its
 * errors under the "ERRORS" attribute and returns TRUE only when at least one was found.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class MRWD extends JavaRule {
  /**
   * The rule is only entered at type declarations, so the checker can always cast its node to
   * IXTypeDeclaration.
   */
  private static final int[] _NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };
  
  public MRWD(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  @Override
  protected int[] getHeadNodeTypes() {
    return _NODE_TYPES;
  }
  
  @Override
  protected void build(Node<IXASTNode,IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }
  
  private class NodeChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node<IXASTNode,IXCompilationUnit> node, IXASTNode javaNode) {
      List<JtestError> errors = new ArrayList<JtestError>();
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
      if (!isSerializable(typeDeclaration)) {
        // Types that are not serializable, or whose binding does not resolve, yield FALSE and
        // store no attribute.
        return ICheckerType.FALSE;
      }
      IXMethodDeclaration[] methods = typeDeclaration.getMethods();
      for (IXMethodDeclaration method : methods) {
        String methodName = method.getName().getIdentifier();
        if (methodName.equals("readResolve") || methodName.equals("writeReplace")) { 
          if (method.parameters().isEmpty()) { // 0 parameter
            IXTypeBinding returnTypeBinding = method.getReturnType2().resolveBinding();
            // An unresolved return type is skipped rather than reported.
            if (!isNullBinding(returnTypeBinding)){
              // Any array is flagged whatever its element type, so Object[] readResolve() is
              // reported, while Object readResolve() and int writeReplace() are not.
              if (method.getReturnType2().isArrayType()) { // array
                errors.add(new JtestError(getPosition(method.getName()), getErrorMessage(1,  new StringBuilder(methodName).append("()").toString())));
              } else if (!returnTypeBinding.getQualifiedName2().equals("java.lang.Object") && !method.getReturnType2().isPrimitiveType()) { // Object
                // primitive is allowed
                errors.add(new JtestError(getPosition(method.getName()), getErrorMessage(1,  new StringBuilder(methodName).append("()").toString())));
              }
            }
          }
        }
      }
      
      if (!errors.isEmpty()) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } 
      return ICheckerType.FALSE;
    }
    
    private boolean isSerializable(IXTypeDeclaration typeDeclaration){
      IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
      // An unresolved type binding counts as not serializable.
      if (isNullBinding(typeBinding)) {
        return false;
      }
      return typeBinding.isSuperInterfaceContain("java.io.Serializable", true);
    }
  }
}
