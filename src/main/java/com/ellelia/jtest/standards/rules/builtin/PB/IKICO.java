/*
 * Reports a mutable field used inside a public, non-static, non-abstract equals, hashCode or
 * compareTo method. The framework hands each method declaration to the node checker. The checker
 * filters the method with isAllowed, then walks the simple names inside it and stops at the first
 * one that resolves to a non-final field not yet reported for that method. That name is stored as
 * a node attribute, and the error display reads it back together with the method declaration to
 * build the message. The set of reported method-field pairs lives on the rule instance, so it
 * spans every method this instance checks.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public class IKICO extends JavaRule {
  
  /**
   * Node attribute key shared by both sides: the checker stores the offending IXName under it and
   * the error display reads it back.
   */
  private static final String INVALID_FIELD_ATTR = "invalid_field";
  /**
   * Holds the method binding key joined with the field binding key. Only isNotDuplicate adds to it
   * and nothing here clears it, so a given pair yields TRUE from the checker at most once per rule
   * instance.
   */
  private final Set<String> _alreadyReportedBindings = new HashSet<>();

  
  public IKICO(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }


  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(getNodeChecker());
    headNode.setErrorDisplay(getErrorDisplay());
  }


  private IErrorDisplay<IXASTNode, IXCompilationUnit> getErrorDisplay() {
    return (astNodes, node) -> {
      // The first AST node is taken to be the method declaration, which matches the single
      // METHOD_DECLARATION head node type.
      IXMethodDeclaration methodDeclaration = (IXMethodDeclaration)astNodes.get(0);
      IXName attribute = (IXName)node.getAttribute(INVALID_FIELD_ATTR);
      return toJtestErrorArray(new JtestError(getPosition(attribute),
          getErrorMessage(1, methodDeclaration.getName(), attribute.getOutputString())));
    };
  }

  
  private INodeChecker<IXASTNode, IXCompilationUnit> getNodeChecker() {
    // Returns TRUE on the first qualifying name, so only one field is flagged per call even when
    // the method reads several mutable fields.
    return (node, astNode) -> {
      if (!(astNode instanceof IXMethodDeclaration)) {
        return ICheckerType.FALSE;
      }
      
      IXMethodDeclaration methodDeclaration = (IXMethodDeclaration)astNode;
      if (!isAllowed(methodDeclaration)) {
        return ICheckerType.FALSE;
      }
      
      for (IXASTNode nameNode : methodDeclaration.findNodes(new int[]{IXASTNode.SIMPLE_NAME})) {
        IXBinding bind = ((IXName)nameNode).resolveBinding();
        // isNotDuplicate records the pair as a side effect, so it must stay last in this
        // condition; moved earlier, it would record keys for names that are not mutable fields.
        if (!isNullBinding(bind) && isBindingMutableField(bind) && isNotDuplicate(methodDeclaration, bind)) {
          node.setAttribute(INVALID_FIELD_ATTR, nameNode);
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    };
  }


  private boolean isNotDuplicate(IXMethodDeclaration methodDeclaration, IXBinding bind) {
    // Without a resolved method binding there is no key to pair with, so the field is treated as
    // already reported.
    IXMethodBinding resolveBinding = methodDeclaration.resolveBinding();
    if (isNullBinding(resolveBinding)) {
      return false;
    }
    
    String key = resolveBinding.getKey() + bind.getKey();
    if (_alreadyReportedBindings.contains(key)) {
      return false;
    }
    
    _alreadyReportedBindings.add(key);
    return true;
  }


  private boolean isBindingMutableField(IXBinding bind) {
    return !isNullBinding(bind) && (bind.getKind() == IXBinding.VARIABLE)
        && (((IXVariableBinding)bind).isField() && !Modifier.isFinal(((IXVariableBinding)bind).getModifiers()));
  }


  private boolean isAllowed(IXMethodDeclaration methodDeclaration) {
    int modifiers = methodDeclaration.getModifiers();
    // Constructors, abstract, non-public and static methods are rejected before any signature
    // comparison is made.
    return !methodDeclaration.isConstructor() && !Modifier.isAbstract(modifiers) && Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)
        && isAllowedMethod(methodDeclaration);
  }


  private boolean isAllowedMethod(IXMethodDeclaration methodDeclaration) {
    return isEqualsMethod(methodDeclaration) || 
        isHashcodeMethod(methodDeclaration) || 
        isCompareToMethod(methodDeclaration);
  }


  private boolean isHashcodeMethod(IXMethodDeclaration methodDeclaration) {
    return isMethod(methodDeclaration, ".hashCode()I");
  }


  private boolean isCompareToMethod(IXMethodDeclaration methodDeclaration) {
    return isMethod(methodDeclaration, ".compareTo(Ljava/lang/Object;)I")
        || isCompareToMethodGeneric(methodDeclaration);
  }


  private boolean isCompareToMethodGeneric(IXMethodDeclaration methodDeclaration) {
    IXMethodBinding xMethodBinding = methodDeclaration.resolveBinding();
    if (isNullBinding(xMethodBinding)) {
      return false;
    }
    
    IXTypeBinding xTypeBinding = xMethodBinding.getDeclaringClass();
    if (isNullBinding(xTypeBinding)) {
      return false;
    }
    
    String declaringClassKey = xTypeBinding.getKey();
    // Matches a compareTo whose parameter is the declaring class itself; for example, the
    // declaring class key Lp/Foo; gives the suffix .compareTo(Lp/Foo;)I.
    return isMethod(methodDeclaration, ".compareTo(" + fixForDefaultPackage(declaringClassKey) + ")I")
        || isMethod(methodDeclaration, ".compareTo(L" + declaringClassKey + ")I");
  }

  
  private String fixForDefaultPackage(String classKey) {
    // Adds the leading L only when it is missing, so p/Foo; becomes Lp/Foo; and Lp/Foo; is left
    // unchanged.
    return classKey.startsWith("L") ? classKey : ("L" + classKey);
  }


  private boolean isEqualsMethod(IXMethodDeclaration methodDeclaration) {
    return isMethod(methodDeclaration, ".equals(Ljava/lang/Object;)Z");
  }


  private boolean isMethod(IXMethodDeclaration methodDeclaration, String methodKey) {
    IXMethodBinding resolveBinding = methodDeclaration.resolveBinding();
    if (isNullBinding(resolveBinding)) {
      return false;
    }
    
    String key = resolveBinding.getKey();
    // Uses a suffix match on the binding key, so the declaring-type part of the key is ignored; a
    // null key counts as no match.
    return key != null ? key.endsWith(methodKey) : false;
  }


  @Override
  protected int[] getHeadNodeTypes() {
    return new int[]{IXASTNode.METHOD_DECLARATION};
  }

}
