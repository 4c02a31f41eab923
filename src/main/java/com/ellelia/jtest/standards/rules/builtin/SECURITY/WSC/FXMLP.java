/*
 * Reports variables in each type declaration whose type hierarchy matches a configured pattern but
 * which never get a setFeature call that enables secure XML processing. build loads the patterns
 * from the IGNORE_CLASSES setting into _allowedTypes and installs MethodChecker, which the
 * framework runs on each type declaration node. The checker collects every method invocation and
 * variable fragment of the type once. For each matching fragment it scans those invocations for a
 * qualifying call, and records an error at the fragment when none is found.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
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
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FXMLP extends LicensedJavaParameterizedRule implements IJtestLogger {
  private final class MethodChecker implements IJavaNodeChecker, IJtestLogger {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
      // Collected once per type and rescanned for every matching fragment, so the work grows with
      // fragments times invocations.
      List<IXMethodInvocation> methInvList = tdecl.findNodes(new int[]{IXASTNode.METHOD_INVOCATION}); // method invocations
      List<JtestError> errors = new ArrayList<JtestError>();

      List<IXVariableDeclarationFragment> varFragList = tdecl.findNodes(new int[]{IXASTNode.VARIABLE_DECLARATION_FRAGMENT}); // variable declaration fragments
      for (IXVariableDeclarationFragment varFrag : varFragList) {

        IXVariableBinding bind = varFrag.resolveBinding();
        // Fragments whose binding cannot be resolved are skipped and so are never reported.
        if (bind == null) {
          continue;
        }
        // Every type returned for the variable's type hierarchy is tested separately against the
        // configured patterns.
        List<IXTypeBinding> typeBindingList = bind.getType().getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
        for (IXTypeBinding typeBinding : typeBindingList) {
          if (typeBinding != null) {
            String typeName = typeBinding.getQualifiedName();
            // A separate search runs for each matching pair of hierarchy type and pattern, so one
            // fragment can yield more than one error.
            for(String allowed : _allowedTypes) {
              if (typeName != null && isValidRegExp(allowed, typeBinding.getQualifiedName(), true)) {
                boolean errorFlag = true;
                for (IXMethodInvocation methInv : methInvList) {
                  IXExpression mInvCaller = methInv.getExpression();
                  if (mInvCaller == null) {
                    warn("No IXASTNode for: " + methInv.getName());
                    continue;
                  }
                  // Only receivers written as a bare identifier qualify, so calls on field
                  // accesses or on other call results are skipped.
                  if (mInvCaller.getNodeType() != IXASTNode.SIMPLE_NAME) { // simple name
                    continue;
                  }

                  String varFragName = varFrag.getName().getIdentifier();
                  IXSimpleName callerNameMInv = (IXSimpleName)mInvCaller;
                  String name = callerNameMInv.getIdentifier();
                  // Receiver and fragment are matched by identifier only, so a call on a
                  // same-named variable anywhere in the type satisfies the check.
                  if (!name.equals(varFragName)) {
                    continue;
                  }

                  IXSimpleName methName = methInv.getName();
                  if (!"setFeature".equals(methName.getIdentifier())) {
                    continue;
                  }

                  List<IXExpression> argList = methInv.arguments();
                  if (2 != argList.size()) {
                    continue;
                  }

                  IXExpression first = argList.get(0);
                  IXExpression second = argList.get(1);

                  // The feature argument must be either the secure-processing URI literal,
                  // compared ignoring case, or XMLConstants.FEATURE_SECURE_PROCESSING written
                  // exactly so; a statically imported bare name or any other expression is not
                  // accepted.
                  if (first.getNodeType() == IXASTNode.STRING_LITERAL) { // string literal
                    IXStringLiteral liter = (IXStringLiteral) first;
                    if (!"http://javax.xml.XMLConstants/feature/secure-processing".equalsIgnoreCase(liter.getLiteralValue())) {
                      continue;
                    }
                  } else if (first.getNodeType() == IXASTNode.QUALIFIED_NAME) { // qualified name
                    IXQualifiedName nameFirst = (IXQualifiedName) first;
                    if (!"XMLConstants.FEATURE_SECURE_PROCESSING".equals(nameFirst.getFullyQualifiedName())) {
                      continue;
                    }
                  } else {
                    continue;
                  }

                  // Only a literal false rejects the call, so a variable or any other non-literal
                  // value counts as enabling the feature.
                  if (second.getNodeType() == IXASTNode.BOOLEAN_LITERAL) { // boolean literal
                    IXBooleanLiteral secondbool = (IXBooleanLiteral) second;
                    if (!secondbool.booleanValue()) {
                      continue;
                    }
                  }

                  errorFlag = false;
                  break; //for (IXMethodInvocation methInv : methInvList)
                }
                if (errorFlag) {
                  // The error is placed at the variable fragment, not at any call.
                  errors.add(new JtestError(getPosition(varFrag), getErrorMessage(1)));
                }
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
  }

  /**
   * build fills this from settings and every check reads it; build clears it first so that
   * repeated builds do not pile up patterns.
   */
  private final Set<String> _allowedTypes = new HashSet<String> ();
  

  public static final String IGNORE_CLASS_SEPARATOR = ";";
  public static final String IGNORE_CLASSES  = "IGNORE_CLASSES";
  /**
   * Two anchored patterns joined by IGNORE_CLASS_SEPARATOR, which is the same ";" that build
   * splits on.
   */
  public static final String DEFAULT_IGNORE_CLASS  = "^javax.xml.parsers.DocumentBuilderFactory$" + IGNORE_CLASS_SEPARATOR + 
                                                     "^javax.xml.transform.TransformerFactory$";
  
  
  public FXMLP(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    _allowedTypes.clear();
    _allowedTypes.addAll(new ListModel(";").load(getStringStoreValue(IGNORE_CLASSES)).getList());
    head_node.setNodeChecker(new MethodChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // The checker casts each head node to IXTypeDeclaration, so this array must hold only type
    // declarations.
    return new int[]{IXASTNode.TYPE_DECLARATION}; //TYPE
  }
}
