/*
 * Flags confusing names in a type declaration: non-constructor methods named like the class, and
 * fields named like the class or one of its methods. The checker first walks the methods,
 * reporting class-named ones and collecting the other names into a set. It then tests each field
 * fragment against the class name and that set. Errors are attached to the rule node under
 * ERROR_NODES, where the error display reads them back.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * <strong>Do not use a field name with the same name as the enclosing class or one of its methods, or use a method name with the same name of the class.</strong>
 */

public final class NAMING extends AbstractParameterizedRule
{
  private final class ConfusingNameChecker implements IJavaNodeChecker
  {
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      IXTypeDeclaration decl = (IXTypeDeclaration) javanode;
      IXFieldDeclaration[] fields = decl.getFields();
      IXMethodDeclaration[] methods = decl.getMethods();
      String cName = decl.getName().getIdentifier();
      List<JtestError> errors = new ArrayList<JtestError>();
      Set<String> mNames = new HashSet<String>();

      // Order matters: getMethodErrors fills mNames and getFieldErrors reads it, so swapping the
      // calls would leave no field able to match a method name.
      getMethodErrors(errors, cName, methods, mNames);
      getFieldErrors(errors, cName, fields, mNames);

      // The whole list is attached, so every confusing name found is reported, not just the first.
      if (!errors.isEmpty()) {
        node.setAttribute("ERROR_NODES", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    private void getFieldErrors(List<JtestError> errors, String cName, IXFieldDeclaration[] fields, Set<String> mNames)
    {
      // When both field options are off the loop is skipped, even though mNames may already be
      // filled.
      if (!(_bCheckFieldsCObj || _bCheckFieldsMObj)) {
        return;
      }
      for (IXFieldDeclaration field : fields) {
        List<IXVariableDeclarationFragment> fragments = field.fragments();
        for (IXVariableDeclarationFragment fragment : fragments) {
          String fieldName = fragment.getName().getIdentifier();
          // The class-name check wins over the method-name check; in class Foo with method bar,
          // field Foo gets message 2 and field bar gets message 3.
          if (_bCheckFieldsCObj && fieldName.equals(cName)) {
            errors.add(new JtestError(getPosition(fragment), getErrorMessage(2, fieldName)));
          }
          else if (_bCheckFieldsMObj && mNames.contains(fieldName)) {
            errors.add(new JtestError(getPosition(fragment), getErrorMessage(3, fieldName)));
          }
        }
      }
    }

    private void getMethodErrors(List<JtestError> errors, String cName, IXMethodDeclaration[] methods, Set<String> mNames)
    {
      for (IXMethodDeclaration method : methods) {
        // Constructors carry the class name by definition, so they are neither reported nor
        // collected.
        if (method.isConstructor()) {
          continue;
        }
        String methodName = method.getName().getIdentifier();
        // A class-named method is never added to mNames, so a field of that name can only be
        // caught by the class-name check.
        if (methodName.equals(cName)) {
          if (_bCheckMethodsObj) {
            errors.add(new JtestError(getPosition(method.getName()), getErrorMessage(1, methodName)));
          }
        }
        else {
          mNames.add(methodName);
        }
      }
    }
  }
  
  public static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};
  
  public static final String CHECK_METHODS = "CHECK_METHODS";
  public static final String CHECK_FIELDS_C = "CHECK_FIELDS_C";
  public static final String CHECK_FIELDS_M = "CHECK_FIELDS_M";
  public static final boolean DEFAULT_CHECK_METHODS = true;
  public static final boolean DEFAULT_CHECK_FIELDS = false;
  
  /**
   * These stay false until build loads them from the rule's stored settings.
   */
  private boolean _bCheckMethodsObj = false;
  private boolean _bCheckFieldsCObj = false;
  private boolean _bCheckFieldsMObj = false;

  public NAMING(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new ConfusingNameChecker());
    head_node.setErrorDisplay(new ConfusingNameError());
    // The checker created above reads these outer fields only when check runs, so setting them
    // after its creation still takes effect.
    _bCheckFieldsCObj = getBooleanStoreValue(CHECK_FIELDS_C);
    _bCheckFieldsMObj = getBooleanStoreValue(CHECK_FIELDS_M);
    _bCheckMethodsObj = getBooleanStoreValue(CHECK_METHODS);
  }

  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  private final static class ConfusingNameError implements IJavaErrorDisplay
  {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node){
      // The cast relies on the checker having stored a list of JtestError under this same key.
      List<JtestError> errorNodes = (List<JtestError>)node.getAttribute("ERROR_NODES");

      return toJtestErrorArray(errorNodes);
    }
  }
}
