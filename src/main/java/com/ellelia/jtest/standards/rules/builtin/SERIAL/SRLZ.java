/*
 * Flags type declarations that declare a field named serialVersionUID even though their resolved
 * type hierarchy holds no java.io.Serializable interface. The rule registers type declarations as
 * its head node kind. build gives that node a SerializableChecker and a
 * DefaultJavaSingleErrorDisplay. For each visited type, the checker first tests serializability
 * and then looks for the field. On a hit it stores a JtestError under the "ERROR" node attribute
 * and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

/**
 * SRLZ<br>
 * Reports type declarations that declare a serialVersionUID field without implementing java.io.Serializable.
 */
public class SRLZ extends JavaRule {

  private final class SerializableChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeDeclaration typeInv = (IXTypeDeclaration) javanode;
      // Serializability is tested before the field scan. A type whose binding cannot be resolved
      // also counts as serializable here, so it is skipped without scanning its fields.
      if (isSerializeable(typeInv)) {
        return ICheckerType.FALSE;
      }
      if (!hasUID(typeInv)) {
        return ICheckerType.FALSE;
      }
      IXSimpleName name = typeInv.getName();
      // The error is positioned at the type's name, and the name's identifier is passed as the
      // argument of message 1.
      JtestError error = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
      node.setAttribute("ERROR", error);
      return ICheckerType.TRUE;
    }

    /**
     * One field declaration can declare several variables, as in `long a, serialVersionUID;`, so
     * every fragment of every found declaration is compared. Only the name is matched; the field's
     * type and modifiers are not checked.
     */
    private boolean hasUID(IXTypeDeclaration typeDecl) {
      List<IXFieldDeclaration> childList = typeDecl.findNodes(CHILD_NODES);
      for (IXFieldDeclaration fd : childList) {
        List<IXVariableDeclarationFragment> varFragList = fd.fragments();
        for (IXVariableDeclarationFragment varFrag: varFragList) {
          if (SERIAL_VERSION_UID.equals(varFrag.getName().getIdentifier())) {
            return true;
          }
        }
      }
      return false;
    }

    private boolean isSerializeable(IXTypeDeclaration typeDecl) {
      IXTypeBinding binding = typeDecl.resolveBinding();
      if (binding == null) {
        // An unresolved type cannot be judged, so it is treated as serializable and skipped.
        return true;
      }
      // Asks the binding for the interface types in its hierarchy. The first one whose qualified
      // name equals java.io.Serializable makes the method return true; an empty list yields false.
      List<IXTypeBinding> parentList = binding.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
      for (IXTypeBinding ixTypeBinding : parentList) {
        if (JAVA_IO_SERIALIZABLE.equals(ixTypeBinding.getQualifiedName())) {
          return true;
        }
      }
      return false;
    }
  }

  private static final String JAVA_IO_SERIALIZABLE = "java.io.Serializable";
  private static final String SERIAL_VERSION_UID = "serialVersionUID".intern();

  /**
   * HEAD_NODES names the node kind the rule is checked against; CHILD_NODES names the kind
   * searched for inside each such type.
   */
  private static final int[] HEAD_NODES = new int[] {IXASTNode.TYPE_DECLARATION};
  private static final int[] CHILD_NODES = new int[] {IXASTNode.FIELD_DECLARATION};

  public SRLZ(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new SerializableChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
