/*
 * Flags a message-driven bean class that declares no ejbCreate method. The checker runs on each
 * type declaration and resolves its binding. It keeps only non-interface types that EJBRulesUtils
 * recognises as beans of the MessageDrivenBean kind, and then looks up ejbCreate on the
 * declaration. When that lookup finds nothing, a JtestError naming the class is stored under the
 * node's "ERROR" attribute and TRUE is returned.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.EJBRulesUtils;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * A message-driven bean should have an ejbCreate method with no parameters. In fact, only one such method may 
 * be defined.
 * This rule flags message-driven beans which do not have the required ejbCreate() method.
 */
public class MDBC extends JavaRule {

  private static final int[] _NODE_TYPES = {IXASTNode.TYPE_DECLARATION};
  private static final String _EJB_CREATE_METHOD = "ejbCreate";
  /**
   * The only bean kind passed to EJBRulesUtils.isJavaBeanClass, so classes of other bean kinds are
   * never checked.
   */
  private static final List<String> _BEAN_TYPES = List.of("MessageDrivenBean");

  public MDBC (JtestRuleTemplate template) {
    super(template);
  }

  
  @Override
  protected int[] getHeadNodeTypes() {
    return _NODE_TYPES;
  }
  
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new NodeChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }
  
  private class NodeChecker implements IJavaNodeChecker {
    
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      // Virtual nodes are skipped before the cast and before the binding is resolved.
      if(javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
      IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
      if(XASTNodeUtil.isNullBinding(typeBinding)) {
        return ICheckerType.FALSE;
      }

      // Interfaces are excluded even when they match the bean kind.
      if(!EJBRulesUtils.isJavaBeanClass(typeBinding, _BEAN_TYPES) || typeDeclaration.isInterface()) {
        return ICheckerType.FALSE;
      }
     
      // The lookup is by name on this declaration, with null passed for the parameter types, and
      // only a null result leads to a report.
      IXMethodDeclaration methodDeclaration = typeDeclaration.findMethod(_EJB_CREATE_METHOD, null);
      if(methodDeclaration == null) {
        // The error sits on the type's name node and takes the binding's simple name as its
        // message argument.
        node.setAttribute("ERROR",
                          new JtestError(getPosition(typeDeclaration.getName()),
                                         getErrorMessage(1, typeBinding.getName())));
        return ICheckerType.TRUE;
      }
      
      return ICheckerType.FALSE;
    }
  }
}
