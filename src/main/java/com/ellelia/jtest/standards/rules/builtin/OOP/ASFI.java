package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * <pre>
 * Implementation of rule: ASFI
 * Description: Using the 'abstract class' as 'stateless interface' is not allowed.
 *
 * Performed Checks :
 *     c1 - top-level abstract class used as 'stateless interface' (no superclass other than 'Object', only abstract methods and static final fields)
 * </pre>
 */
public final class ASFI extends AbstractParameterizedRule {

  private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };

  /**
   * When true, classes that declare any private or protected field or method are not reported.
   */
  public static final String IGNORE_NONPUBLIC = "IGNORE_NONPUBLIC";

  public static final boolean DEFAULT_IGNORE_NONPUBLIC = false;

  /** C'tor */
  public ASFI(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new ClassToInterfaceChecker());
    head_node.setErrorDisplay(new ClassToInterfaceError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class ClassToInterfaceChecker implements IJavaNodeChecker {

    private final boolean _bIgnoreNonPublicObj;

    private ClassToInterfaceChecker() {
      // The option is read once, when the checker is created in build.
      _bIgnoreNonPublicObj = getBooleanStoreValue(IGNORE_NONPUBLIC);
    }

    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) {

      final IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
      final IXTypeBinding ixtb = xtd.resolveBinding();

      // Only resolved, top-level classes are candidates. Nested types and interfaces are never
      // reported.
      if (isNullBinding(ixtb) || !ixtb.isTopLevel() || xtd.isInterface()) {
        return FALSE;
      }
      //If it is not declared abstract there is nothing to do
      if (!XModifierUtil.isAbstract(xtd.getModifiers())) {
        return FALSE;
      }
      final IXTypeBinding ixtb0 = ixtb.getSuperclass();
      // An unresolved superclass is treated like Object, and the check continues.
      if (!isNullBinding(ixtb0)){
        final String qn = ixtb0.getQualifiedName2();
        if (!IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(qn)) {//if the abstract class extends some other class, then it cannot be used as interface
          return FALSE;
        }
      }
      final IXFieldDeclaration[] fields = xtd.getFields();
      final IXMethodDeclaration[] methods = xtd.getMethods();

      // A class with no fields and no methods passes checkMembers and is therefore reported.
      if (checkMembers(fields, methods, _bIgnoreNonPublicObj)) {
        return TRUE; //abstract class with only abstract methods and (final static) fields could be replaced by interface
      }else {
        return FALSE; //it cannot be replaced
      }
    }

    /**
     * Checks whether class declares only abstract methods and static final fields,
     * and, if ignoreNonPublic is set, no private or protected members.
     */
    private boolean checkMembers(final IXFieldDeclaration[] fields, final IXMethodDeclaration[] methods, final boolean ignoreNonPublic) {
      // Any field that is not both static and final means the class holds state and cannot become
      // an interface.
      for(int i = 0; i<fields.length; i++){
        int mods = fields[i].getModifiers();
        //If ignoreNonPublic is true, classes with private or protected members are not reported:
        if(ignoreNonPublic && (XModifierUtil.isPrivate(mods) || XModifierUtil.isProtected(mods))) {
          return false;
        }
        if(!XModifierUtil.isStatic(mods) || !XModifierUtil.isFinal(mods)) {
          return false;
        }
      }
      for(int i = 0; i<methods.length; i++){
        int mods = methods[i].getModifiers();
        //If ignoreNonPublic is true, classes with private or protected members are not reported:
        if(ignoreNonPublic && (XModifierUtil.isPrivate(mods) || XModifierUtil.isProtected(mods))) {
          return false;
        }
        // A single non-abstract method disqualifies the class.
        if(!XModifierUtil.isAbstract(mods)) {
          return false;
        }
      }
      return true;
    }
  }

  private final class ClassToInterfaceError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
      final IXTypeDeclaration xtd = (IXTypeDeclaration) javanodes.get(0);
      // The error is placed at the class name.
      return toJtestErrorArray(new JtestError(getPosition(xtd.getName()), getErrorMessage(1, xtd.getName().getIdentifier())));
    }
  }
}
