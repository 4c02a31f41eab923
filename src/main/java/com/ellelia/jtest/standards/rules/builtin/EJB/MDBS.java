/*
 * Reports a message-driven bean whose direct superclass is also a message-driven bean. Each type
 * declaration is resolved to a binding and skipped at source levels of JDK 1.4 or earlier. It is
 * then matched against bean data read from ejb-jar.xml through AbstractDescriptorRule. A type
 * counts as message-driven when it carries the javax.ejb.MessageDriven annotation or when its
 * descriptor entry says so. The same test is applied to the superclass binding, and a match stores
 * an error naming both classes.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.BeanData;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.Map;

/**
 * Message-driven beans should not extend any other bean.
 * Message-driven beans do not have remote or local interfaces, and therefore it does not make much sense for them to 
 * extend another message-driven bean.
 */
public class MDBS extends AbstractDescriptorRule {
  
  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };

  public MDBS (JtestRuleTemplate template) {
    super(template);
  }
  
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // The parent's build runs before this rule installs its own checker and error display.
    super.build(head_node);
    head_node.setNodeChecker(new MessageDrivenChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }
  
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
  
  private final class MessageDrivenChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javanode;
      IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
      if (isNullBinding(typeBinding)) return ICheckerType.FALSE;
      if (StandardsUtil.isJdk14OrPrevious(typeDeclaration)) return ICheckerType.FALSE;

      // The map is looked up by qualified class name in isMessageDriven, which also accepts a null
      // map.
      Map<String, BeanData> beanData = getBeanData(typeDeclaration, "ejb-jar.xml", MDBS.this);
      if (!isMessageDriven(typeBinding, beanData)) return ICheckerType.FALSE;
      // Only the immediate superclass is tested. For C extends B extends A, with A and C
      // message-driven and B not, nothing is reported.
      IXTypeBinding superBinding = typeBinding.getSuperclass();
      if (!isNullBinding(superBinding) && isMessageDriven(superBinding, beanData)) {
        // A message-driven bean should not extend another message-driven bean
        IXSimpleName simpleName = typeDeclaration.getName();
        String className = simpleName.getIdentifier();
        String superclassName = superBinding.getName2();
        // For Foo extending Bar, both message-driven, the message arguments are "Foo" and Bar's
        // name as returned by getName2.
        JtestError error = new JtestError(getPosition(simpleName), getErrorMessage(1, className, superclassName));
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    /**
     * The annotation takes precedence, so an annotated type is message-driven whatever its
     * descriptor entry says. Without the annotation, a null map or a missing entry gives false.
     */
    private boolean isMessageDriven(IXTypeBinding typeBinding, Map<String, BeanData> beanData) {
      if (RulesUtil.hasAnnotation(typeBinding, "javax.ejb.MessageDriven"))
        return true;
      if (beanData != null) {
        String className = typeBinding.getQualifiedName2();
        BeanData bd = beanData.get(className);
        if (bd != null)
          return bd.isMessageDriven();
      }
      return false;
    }
  }
}
