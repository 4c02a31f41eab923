/*
 * Reports java.net.URL values placed into collections and maps: add calls on a Collection or List,
 * put calls on a Map, and creations of Collection or Map types whose first type argument is URL.
 * The framework passes method-invocation and class-instance-creation nodes to URLChecker. On a
 * match it stores one JtestError under the node's ERROR attribute and returns TRUE, and URLError
 * later reads that attribute back to report it. List additions get an extra filter that scans the
 * whole compilation unit for lookup-style calls on the same variable.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.common.collections.UCollection;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class IUMS extends JavaRule {

  /**
   * Method name matched for List and Collection receivers; it is compared with equals, so
   * interning does not change which calls match.
   */
  private static final String _ADD = "add".intern();
  /**
   * The two node kinds routed to the checker; check branches on exactly these two kinds.
   */
  private static final int[] HEAD_NODE_TYPES = new int[]{IXASTNode.CLASS_INSTANCE_CREATION, IXASTNode.METHOD_INVOCATION};
  static final String COLLECTION = IJavaCommonTypeNames.JAVA_UTIL_COLLECTION;
  static final String MAP = IJavaCommonTypeNames.JAVA_UTIL_MAP;
  static final String URL = IJavaCommonTypeNames.JAVA_NET_URL;
  /**
   * Names of lookup-style methods; a call to any of them on a List variable anywhere in the unit
   * makes an add of a URL to that variable reportable.
   */
  static final Set<String> METH_NAMES;

  static {
    Set<String> methodNames = UCollection.createHashSet(9);
    methodNames.add("contains");
    methodNames.add("containsAll");
    methodNames.add("equals");
    methodNames.add("hashCode");
    methodNames.add("indexOf");
    methodNames.add("lastIndexOf");
    methodNames.add("remove");
    methodNames.add("removeAll");
    methodNames.add("retainAll");
    // The set is filled once here and then shared read-only through the static field by every
    // checker instance.
    METH_NAMES = Collections.unmodifiableSet(methodNames);
  }

  /**
   * Constructor.
   */
  public IUMS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void build(Node head_node) {
    // The checker stores its error on the node and URLError reads it back, so both must be
    // installed together and use the same ERROR key.
    head_node.setNodeChecker(new URLChecker());
    head_node.setErrorDisplay(new URLError());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  private final class URLChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      JtestError err = null;

      if (javanode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        IXMethodInvocation methInv = (IXMethodInvocation)javanode;
        IXMethodBinding mbind = methInv.resolveMethodBinding();
        // An unresolved call cannot be matched to a declaring type, so it is never reported.
        if (IUMS.isNullBinding(mbind)) {
          return ICheckerType.FALSE;
        }

        String name = mbind.getName();
        IXTypeBinding tbind = mbind.getDeclaringClass();
        // The declaring type's interface hierarchy is computed once and reused by the List,
        // Collection and Map tests below.
        final List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
        int errNum;
        // List is tested before Collection because a List is also a Collection; only this branch
        // applies the variable filter.
        if (tbind.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_LIST)) {
          if (!_ADD.equals(name)) {
            return ICheckerType.FALSE;
          }
          IXExpression callExpr = RulesUtil.findExpression(methInv.getExpression());
          // A receiver that is a name resolving to a variable is reported only if
          // isKeyMethodCalledOn finds a lookup call on that same variable; a name that does not
          // resolve, or does not resolve to a variable, falls through to the error.
          if (callExpr instanceof IXName) {
            IXName varName = (IXName)callExpr;
            IXBinding bind = varName.resolveBinding();
            if (!IUMS.isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
              if (!this.isKeyMethodCalledOn((IXVariableBinding)bind, methInv)) {
                return ICheckerType.FALSE;
              }
            }
          }
          //else -- designers may find it reasonable to call the method on an array element, which is similar
          //to variable assignment in this aspect, so if it is not a variable, it is ok to have an error
          errNum = 1;
        }
        else if (tbind.isHierarchyContain(hier, IUMS.COLLECTION)) {
          if (!_ADD.equals(name)) {
            return ICheckerType.FALSE;
          }
          errNum = 1;
        }
        else if (tbind.isHierarchyContain(hier, IUMS.MAP)) {
          // Only put is matched on maps, and the URL test below checks its first argument, the
          // key, so URL values stored under other key types are not reported.
          if (!"put".equals(name)) {
            return ICheckerType.FALSE;
          }
          errNum = 2;
        }
        else {
          return ICheckerType.FALSE;
        }

        @SuppressWarnings("unchecked")
        List<IXExpression> args = methInv.arguments();
        // Only the first argument is compared with URL, so list.add(0, url) is not matched: its
        // first argument is the int index.
        IXExpression arg0 = args.get(0);
        IXTypeBinding argType = arg0.resolveTypeBinding();
        // The exact qualified name of the argument's static type is compared, so an Object-typed
        // variable that holds a URL is not matched.
        if (!URL.equals(argType.getQualifiedName())) {
          return ICheckerType.FALSE;
        }
        // Message 1 is used for add on a List or Collection and message 2 for put on a Map.
        err = new JtestError(getPosition(arg0), getErrorMessage(errNum));
      }
      else if (javanode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
        IXClassInstanceCreation cic = (IXClassInstanceCreation)javanode;
        final IXType type = cic.getType();
        IXTypeBinding tbind = type.resolveBinding();
        if (IUMS.isNullBinding(tbind)) {
          return ICheckerType.FALSE;
        }

        final List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.INTERFACE, false, true);
        if (!tbind.isHierarchyContain(hier, IUMS.COLLECTION) && !tbind.isHierarchyContain(hier, IUMS.MAP)) {
          return ICheckerType.FALSE;
        }

        IXTypeBinding[] typeArgs = tbind.getTypeArguments();
        // Raw creations such as new HashSet() have no type arguments and are skipped. new
        // HashMap<URL, String>() passes, because the first type argument of a Map is its key type.
        if (typeArgs.length == 0) {
          return ICheckerType.FALSE;
        }
        IXTypeBinding typeArg0 = typeArgs[0];
        String qualName = typeArg0.getQualifiedName();
        if (URL.equals(qualName)) {
          // The error is placed on the type node, and message 3 gets the created type's name and
          // the type argument's name.
          err = new JtestError(getPosition(type), getErrorMessage(3, tbind.getName(), typeArg0.getName()));
        }
      }

      if (err != null) {
        node.setAttribute("ERROR", err);
        return ICheckerType.TRUE;
      }
      else {
        return ICheckerType.FALSE;
      }
    }

    /**
     * Scans every method invocation in the compilation unit, not only the enclosing method, and
     * returns true on the first call named in METH_NAMES whose receiver resolves to a binding
     * equal to vbind. Position does not matter: a contains call before or after the add counts the
     * same, and a unit with no such call yields false.
     */
    private boolean isKeyMethodCalledOn(IXVariableBinding vbind, IXMethodInvocation methInv) {
      IXCompilationUnit cunit = methInv.getXCompilationUnit();
      List<IXMethodInvocation> methInvs = cunit.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      int size = methInvs.size();
      for (int i = 0; i < size; i++) {
        IXMethodInvocation currInv = methInvs.get(i);
        String name = currInv.getName().getIdentifier();
        if (METH_NAMES.contains(name)) {
          IXExpression expr = RulesUtil.findExpression(currInv.getExpression());
          if (expr instanceof IXName) {
            IXName xname = (IXName)expr;
            IXBinding bind = xname.resolveBinding();
            if (!IUMS.isNullBinding(bind) && bind.equals(vbind)) {
              return true;
            }
          }
        }
      }
      return false;
    }
    
  }
  
  private static final class URLError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // Reads back the error that URLChecker stored under the same key; the cast depends on that
      // pairing.
      JtestError err = (JtestError)node.getAttribute("ERROR");
      return toJtestErrorArray(err);
    }

  }
}
