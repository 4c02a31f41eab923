/*
 * Reports BigDecimal values built from double or float, in two syntactic forms. For a constructor
 * call it checks the type of the first argument. For a constructor reference it checks each type
 * argument of the reference's resolved type, after removeSuperKeyword strips a lower-bound
 * wildcard prefix. All errors for one node go into a list stored under "ERRORS", which pairs with
 * the DefaultJavaErrorDisplay set in build.
 */
package com.ellelia.jtest.standards.rules.builtin.PB.NUM;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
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

/**
 <p><code>BigDecimal</code> values should not initialize with inexact<br>
 <code>double</code> or <code>float</code> values.</p>
 */
public class BBDCC extends JavaRule {

  private final class BBDCCChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode)
      throws Exception {
      List<JtestError> errors = new ArrayList<>();
      if (javaNode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
        // The cast relies on the node type test above; getHeadNodeTypes supplies only class
        // instance creations and creation references.
        IXClassInstanceCreation xClassInstanceCreation = (IXClassInstanceCreation)javaNode;
        // Each binding is checked before use, so an unresolved type anywhere makes the node pass
        // silently instead of failing.
        if(isNullBinding(xClassInstanceCreation.resolveTypeBinding())) {
          return ICheckerType.FALSE;
        }
        if (xClassInstanceCreation.resolveTypeBinding().getQualifiedName().equals(BIGDECIMAL_QUALIFIED_NAME)) {
          if(isNullBinding(xClassInstanceCreation.methodArguments().get(0).resolveTypeBinding())) {
            return ICheckerType.FALSE;
          }
          String classInstanceName = xClassInstanceCreation.methodArguments().get(0).resolveTypeBinding().getQualifiedName();
          // Primitive and boxed forms both match, so new BigDecimal(0.1) and new
          // BigDecimal(Double.valueOf(0.1)) are both reported, while an int or String argument
          // passes.
          if (classInstanceName.equals(DOUBLE_SHORT_NAME) || classInstanceName.equals(FLOAT_SHORT_NAME) || classInstanceName.equals(DOUBLE_QUALIFIED_NAME) || classInstanceName.equals(FLOAT_QUALIFIED_NAME)) {
            // The error points at the offending argument rather than at the whole creation
            // expression.
            errors.add(new JtestError(getPosition((INode)xClassInstanceCreation.arguments().get(0)), getErrorMessage(1)));
          }
        }
      }else if (javaNode.getNodeType() == IXASTNode.CREATION_REFERENCE){
        IXCreationReference xCreationReference = (IXCreationReference)javaNode;
        if(isNullBinding(xCreationReference.getType().resolveBinding())) {
          return ICheckerType.FALSE;
        }
        // The reference's own type, the part before ::new, must be BigDecimal; the type arguments
        // checked next come from the reference's resolved type.
        if (xCreationReference.getType().resolveBinding().getQualifiedName().equals(BIGDECIMAL_QUALIFIED_NAME)) {
          if(isNullBinding(xCreationReference.resolveTypeBinding())) {
            return ICheckerType.FALSE;
          }
          IXTypeBinding[] typeBindings = xCreationReference.resolveTypeBinding().getTypeArguments();
          for (IXTypeBinding xParameterType: typeBindings) {
            // If a bound's qualified name comes back as "? super java.lang.Double",
            // removeSuperKeyword reduces it to "java.lang.Double", which matches.
            String parameterQualifiedType = xParameterType.getBound().getQualifiedName();
            String strippedParameterType = removeSuperKeyword(parameterQualifiedType);
            if (strippedParameterType.equals(DOUBLE_SHORT_NAME) || strippedParameterType.equals(FLOAT_SHORT_NAME) || strippedParameterType.equals(DOUBLE_QUALIFIED_NAME) || strippedParameterType.equals(FLOAT_QUALIFIED_NAME)) {
              // One error is added per matching type argument, all at the reference's position, so
              // a single reference can yield several errors.
              errors.add(new JtestError(getPosition(xCreationReference), getErrorMessage(1)));
            }
          }
        }
      }

      // An empty list means neither form matched.
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  private static final String BIGDECIMAL_QUALIFIED_NAME = "java.math.BigDecimal";
  private static final String DOUBLE_SHORT_NAME = "double";
  private static final String FLOAT_SHORT_NAME = "float";
  private static final String DOUBLE_QUALIFIED_NAME = "java.lang.Double";
  private static final String FLOAT_QUALIFIED_NAME = "java.lang.Float";

  public BBDCC(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new BBDCCChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] {IXASTNode.CLASS_INSTANCE_CREATION, IXASTNode.CREATION_REFERENCE};
  }
  /**
   * Returns the text after the last space when the entry is longer than five characters, does not
   * end in a space and contains "super". Example: "? super java.lang.Float" becomes
   * "java.lang.Float", while "java.lang.Float" contains no "super" and is returned unchanged. If
   * "super" appears but there is no space, lastIndexOf gives -1 and substring(0) returns the whole
   * entry.
   */
  String removeSuperKeyword(String entry){
    if (entry.length() > "super".length() && entry.charAt(entry.length()-1) != ' '){
      if(entry.contains("super")){
        return entry.substring(entry.lastIndexOf(" ")+1);
      }
    }
    return entry;
  }
}
