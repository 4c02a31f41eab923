/*
 * Reports calls whose receiver's static type is exactly javax.swing.JLayer and whose resolved
 * method is an add overload declared by java.awt.Container. The checker first consults
 * CompatibilityChecker with the rule name. It then needs an explicit receiver expression and
 * compares the type name and method name. A match produces one JtestError, stored under ERRORS and
 * shown by DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.CompatibilityChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 该规则用于检测是否在 javax.swing.JLayer 组件上调用 {@code java.awt.Container.add()} 方法。
 */
public class JLAY extends JavaRule{
  /**
   * The prefix ends at the opening parenthesis, so it matches every Container.add overload
   * whatever its parameters. A name that continues past add, such as addNotify, does not match.
   */
  private static final String _METHOD_TYPE_NAME = "java.awt.Container$add(";
  private static final String _JLAYER_QUALIFIED_NAME = "javax.swing.JLayer";
  /**
   * Rule identifier passed to the compatibility check.
   */
  private static final String _RULE_NAME = "PB.RE.JLAY";

  private final class JLAYChecker implements IJavaNodeChecker{

    @Override
    public CheckType.CType check(final Node node,final IXASTNode javanode){
      // The cast relies on getHeadNodeTypes supplying only method invocations.
      IXMethodInvocation xMethodInvocation = (IXMethodInvocation)javanode;
      if (!CompatibilityChecker.isJava7Compatible(node,javanode,_RULE_NAME)){
        return ICheckerType.TRUE;
      }
      List<IJtestError> errors = new ArrayList<IJtestError>();
      // 方法调用表达式
      IXExpression xExpression = xMethodInvocation.getExpression();
      // 如果方法调用表达式为 NULL，返回 FALSE
      if(xExpression==null){
        return ICheckerType.FALSE;
      }
      // 获取表达式的类型绑定信息并检测是否属于 javax.swing.JLayer
      IXTypeBinding typeBinding = xMethodInvocation.getExpression().resolveTypeBinding();
      // The exact qualified name is compared, so a receiver whose static type is a subclass of
      // JLayer is not matched.
      if(!_JLAYER_QUALIFIED_NAME.equals(typeBinding.getQualifiedName())){
        return ICheckerType.FALSE;
      }

      IXMethodBinding methodBinding = xMethodInvocation.resolveMethodBinding();
      String sMethodTypeName = methodBinding.getFullyQualifiedName();
      // For example, layer.add(button) resolves to an add declared by Container and is reported. A
      // method whose binding names another declaring class does not start with the prefix.
      if(sMethodTypeName.startsWith(_METHOD_TYPE_NAME)){
        errors.add(new JtestError(getPosition(xMethodInvocation),getErrorMessage(1)));
      }
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      else{
        return ICheckerType.FALSE;
      }
    }

  }

  public JLAY(JtestRuleTemplate ruleTemplate){
    super(ruleTemplate);
  }

  @Override
  protected void build(Node headNode){
    headNode.setNodeChecker(new JLAYChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes(){
    // Method invocations are the only head node kind, and check casts to that type without
    // testing.
    return new int[] { IXASTNode.METHOD_INVOCATION };
  }
}
