/*
 * Reports `new` expressions that create Hashtable or Vector objects, and each type can be switched
 * off by its own parameter. build installs LegacyChecker and caches the CHECK_HASHTABLE and
 * CHECK_VECTOR flags, which isCheckedClass reads. Both flags stay false, so nothing is reported,
 * until build has run. For each class instance creation, check resolves the created type, compares
 * its qualified name, and stores a single JtestError under the "ERROR" attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 * <p>Looks for the use of synchronized Vector and Hashtable classes.
 * <pre>
 * String[] stringArray = { "Java", "C++", "Smalltalk", "Eiffel", "Ada", "Perl" };
 * Vector myVector = new Vector(Arrays.asList(stringArray)); // <font color="red">&lt;&lt;&lt; Bad</font>
 * Hashtable h = new Hashtable(); <font color="red">&lt;&lt;&lt; Bad</font>        
 * 
 * Use:
 * List myVector = new LinkedList(Arrays.asList(stringArray));
 * Map h = new HashMap();
 * 
 * and ensure the data structure is threaded properly.
 * </pre>
 */
public class HTV extends AbstractParameterizedRule
{
  public HTV(JtestRuleTemplate template) {
    super(template);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new LegacyChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    // These cached flags are consulted for every creation, and while a flag is false that class is
    // never reported.
    _checkHashtable = getBooleanStoreValue(_CHECK_HASHTABLE);
    _checkVector = getBooleanStoreValue(_CHECK_VECTOR);
  }

  @Override
  protected int[ ] getHeadNodeTypes() {
    return _HEAD_NODES;
  }

  private final class LegacyChecker implements IJavaNodeChecker
  {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXClassInstanceCreation classInstCreat = (IXClassInstanceCreation) javanode;
      IXTypeBinding typeBind = classInstCreat.resolveTypeBinding();
      // A creation whose type cannot be resolved is skipped and produces no error.
      if (!isNullBinding(typeBind)) {
        if (isCheckedClass(typeBind)) {
          String sName = typeBind.getName2();
          IXType type = classInstCreat.getType();
          // The error is positioned on the type node of the `new` expression, and the message
          // takes the binding's name.
          JtestError error = 
            new JtestError(getPosition(type), getErrorMessage(1, sName));
          node.setAttribute("ERROR", error);
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }

    private boolean isCheckedClass(IXTypeBinding typeBind) {
      // Matching is on the exact fully qualified name, so a subclass or a same-named class in
      // another package does not match. Vector's name comes from IJavaCommonTypeNames, while
      // Hashtable's comes from the local constant.
      String sQN = typeBind.getQualifiedName2();
      if ((_checkHashtable && _JAVA_UTIL_HASHTABLE.equals(sQN)) ||
          (_checkVector && IJavaCommonTypeNames.JAVA_UTIL_VECTOR.equals(sQN))) {
        return true;
      } else {
        return false;
      }
    }
  }
  private static final String _JAVA_UTIL_HASHTABLE =
    "java.util.Hashtable";

  /* We only want ClassInstanceCreation nodes from compilation units.
   */
  private static final int[] _HEAD_NODES = 
    { IXASTNode.CLASS_INSTANCE_CREATION };

  /* Parameters: */
  public static final String _CHECK_HASHTABLE = "CHECK_HASHTABLE";
  public static final boolean _CHECK_HASHTABLE_DEFAULT = true;
  /**
   * Cached CHECK_HASHTABLE value, set in build.
   */
  private boolean _checkHashtable = false;
  public static final String _CHECK_VECTOR = "CHECK_VECTOR";
  public static final boolean _CHECK_VECTOR_DEFAULT = true;
  /**
   * Cached CHECK_VECTOR value, set in build.
   */
  private boolean _checkVector = false;

}
