package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.google.common.base.Strings;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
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
 * <p>
 * Look for uses of variables that are constants and ensure these constants are 
 * fully qualified inside the block code that the interface is intended to
 * decorate.
 * 
 * <pre>
 * public interface Constant
 * {
 *   public static final int A = 7;
 * }
 * 
 * public class Test implements Constant
 * {
 *   public void method()
 *   {
 *     int a = A;        <<< <font color="red">A should be replaced with Constant.A.</font>
 *   }
 * }
 * </pre>
 */
public final class FQNIC extends JavaRule implements IJtestLogger
{
  public FQNIC(JtestRuleTemplate template) {
    super(template);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new BlockChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[ ] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  /**
   * Checks one type declaration per run and reports all its violations together.
   */
  private class BlockChecker implements IJavaNodeChecker, IJtestLogger
  {
    public final CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node,
                       IXASTNode javanode) {

      /* Get the names of all variables. */
      IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
      List<IXSimpleName> simpleNameList = tdecl.findNodes(new int[] {IXASTNode.SIMPLE_NAME});
      List<JtestError> errors = new ArrayList<JtestError>();

      /* Loop through each variable, checking for instances of undecorated 
       * access of constants.
       */
      for (IXSimpleName name : simpleNameList) {

        /* Check if this is a variable name. */
        if (name.isField()) {

          /* Check if the variable is a constant. */
          IXBinding nameBind = name.resolveBinding();
          // Only names that resolve to a variable binding are considered. Unresolved names and
          // other bindings are skipped.
          if (nameBind instanceof IXVariableBinding) {
            IXVariableBinding nameVarBind = (IXVariableBinding) nameBind;
            IXTypeBinding nameDeclaringClass = nameVarBind.getDeclaringClass();

            /*
             * If no declaring class (es: array member like length), skip it. 
             */
            if (nameDeclaringClass == null) {
              debug("Could not resolve variable declaring class, probably array member: " + name.toString());
              continue;
            }

            boolean bIsAbstract = XModifierUtil.isAbstract(nameDeclaringClass.getModifiers());
            // Interface fields are implicitly static and final in Java, so only fields of an
            // abstract class need the modifier check below.
            if (nameDeclaringClass.isInterface()
                || bIsAbstract) {
              /* Check if it's an exception to the rules. */
              if (!isIgnoreName(name)) {

                // If class is abstract then check if field is static and final.
                if (bIsAbstract) {
                  int modifiers = nameVarBind.getModifiers();
                  if (!XModifierUtil.isStatic(modifiers)
                      || !XModifierUtil.isFinal(modifiers)) {
                    // A field of an abstract class that is not both static and final may be used
                    // unqualified.
                    continue;
                  }
                }

                /*
                 * If the variable is used in the same class it was declared in,
                 * skip it.
                 */
                String declaringClassQName = nameDeclaringClass.getQualifiedName();
                String declaringClassSName = nameDeclaringClass.getName();
                // The name's own enclosing type is compared, not the head type. A use inside a
                // nested type therefore counts as outside the outer type. If that type gives an
                // empty qualified name, the head declaration's name is used instead.
                String sUsedInClass = name.getEnclosingType2().resolveBinding().getQualifiedName2();
                if (Strings.isNullOrEmpty(sUsedInClass)) {
                  sUsedInClass = tdecl.resolveBinding().getQualifiedName();
                }
                // Uses inside the declaring type itself never need qualification.
                if (!sUsedInClass.equals(declaringClassQName)) {

                  /* Check if this variable is qualified, if so, then determine
                   * if it is qualified with the given type name.  If not the
                   * type must match exactly.  If not this generates an 
                   * undqualified warning.
                   */
                  String nameId = name.getIdentifier();
                  // For a qualified use, either the full or the simple declaring name is accepted.
                  // For A declared in p.Constant, both Constant.A and p.Constant.A pass, while
                  // Test.A is reported with "Constant".
                  IXASTNode holder = name.getEnclosingNode(IXASTNode.QUALIFIED_NAME);
                  IXQualifiedName possibleQualified = null;;
                  if (holder != null) {
                    possibleQualified = (IXQualifiedName) holder;
                    IXName qualname = possibleQualified.getQualifier();
                    String qualString = qualname.getFullyQualifiedName();
                    if (!declaringClassQName.equals(qualString)
                        && !declaringClassSName.equals(qualString)) {
                      errors.add(new JtestError(getPosition(name), 
                        getErrorMessage(1, nameId, declaringClassSName)));
                    }
                  } else {

                    /* Here we know we are variable and not qualified.  So we 
                     * don't warn if the enclosing class of the simple name is
                     * in it's implements list.  This is legal since it can be
                     * accessed like this.
                     */
                    boolean thereIsAnErrFlag = true;
                    // Only an interface may use an inherited constant bare, and only when the
                    // declaring type's simple name equals a listed super-interface as text. A
                    // class implementing the interface is still reported, as in the example above.
                    if (tdecl.isInterface()) {

                      /* Check the superInterfaceTypes list instead.  This
                       * is guarded so that it only does this for interfaces.
                       * Note, we can simplify this by comparing ITypeDeclarations
                       * but it is sufficient just to check the names.
                       */
                      List<IXType> list = tdecl.superInterfaceTypes();
                      for (IXType interfaceType : list) {
                        String interfaceName = interfaceType.toString();
                        // No early exit is needed, because once cleared the flag stays false.
                        if (declaringClassSName.equals(interfaceName)) {
                          thereIsAnErrFlag = false;
                        }
                      }
                    }
                    if (thereIsAnErrFlag) {
                      errors.add(new JtestError(getPosition(name), 
                        getErrorMessage(1, nameId, declaringClassSName)));
                    }
                  }
                }
              }
            }
          }
        }
      }
      // The list is always created, so emptiness, not null, means nothing was found.
      if (errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }

    private boolean isIgnoreName(IXSimpleName name) {

      /* Names directly under a node of type MEMBER_REF are exempt from the rule.
       */
      IXASTNode parent = name.getParent();
      // Only the immediate parent is tested. A name nested deeper under such a node is still
      // checked.
      if (parent != null && parent.getNodeType() == IXASTNode.MEMBER_REF) {
        return true;
      }
      return false;
    }
  }

  /* Define the head node type for this checker.
   */
  private final static int[] HEAD_NODE_TYPES = {
      IXASTNode.TYPE_DECLARATION
    };
}
