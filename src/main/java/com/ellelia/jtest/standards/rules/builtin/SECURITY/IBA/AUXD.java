/*
 * Reports calls to readObject whose resolved method is declared by java.beans.XMLDecoder. build
 * installs the lambda checker returned by getNodeChecker and a DefaultJavaErrorDisplay. The
 * checker applies three guards in order: node type, method name, then declaring class. The first
 * guard that fails returns FALSE. On a match, the checker stores a one-element list holding a
 * JtestError under the "ERRORS" attribute, and the display reports it.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;

/**
 * Implementation of the AUXD rule
 */
public class AUXD extends JavaRule {

  // method invocation nodes
  private static final int[] NODE_TYPES = { IXASTNode.METHOD_INVOCATION };

  private static final String READ_OBJECT_METHOD = "readObject"; //$NON-NLS-1$
  private static final String XMLDECODER_CLASS = "java.beans.XMLDecoder"; //$NON-NLS-1$

  public AUXD(final JtestRuleTemplate aRuleTemplate) {
    super(aRuleTemplate);
  }

  @Override
  protected void build(Node headNode) {
    headNode.setNodeChecker(getNodeChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private INodeChecker<IXASTNode, IXCompilationUnit> getNodeChecker() {

    // node is the rule node that receives the error attribute, while astNode is the parsed
    // invocation being tested.
    return (node, astNode) -> {
      // 1. is expected node
      if (!isValidNode(astNode)) {
        return ICheckerType.FALSE;
      }
      // 2. is readObject
      IXMethodInvocation methodInvocation = (IXMethodInvocation) astNode;
      // The name is compared before the method binding is resolved, so calls with other names are
      // dropped cheaply.
      if (!isReadObjectMethod(methodInvocation)) {
        return ICheckerType.FALSE;
      }
      // 3. is XMLDecoder class 
      IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
      // A call whose method binding cannot be resolved is not reported.
      if (isNullBinding(methodBinding)) {
        return ICheckerType.FALSE;
      }
      IXTypeBinding typeBinding = methodBinding.getDeclaringClass();
      // The test uses the class that declares the resolved method, not the receiver's static type.
      if (!isXMLDecoderClass(typeBinding)) {
        return ICheckerType.FALSE;
      }
      // it is an error
      String sErrorMessage = getErrorMessage(1);
      JtestError error = new JtestError(getPosition(astNode), sErrorMessage);
      // Collections.singletonList returns an immutable list, so later code can read the attribute
      // but cannot add to it.
      node.setAttribute("ERRORS", Collections.singletonList(error));
      return ICheckerType.TRUE;
    };
  }

  private boolean isValidNode(IXASTNode astNode) { 
    // Compares against the single entry of NODE_TYPES, which keeps this guard in step with
    // getHeadNodeTypes.
    if (astNode.getNodeType() == NODE_TYPES[0]) {
      return true;
    }
    return false;
  }
  
  private boolean isReadObjectMethod(IXMethodInvocation methodInvocation) {
    return READ_OBJECT_METHOD
        .equals(methodInvocation.getName().getIdentifier());
  }

  /**
   * Uses an exact match on the qualified name of the declaring class.
   */
  private boolean isXMLDecoderClass(IXTypeBinding typeBinding) {
    return XMLDECODER_CLASS
        .equals(typeBinding.getQualifiedName());
  }

}
