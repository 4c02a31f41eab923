/*
 * Flags interfaces that only hold constants: a type declaration whose binding is an interface with
 * at least one field, no methods and no member types. The error is reported at the interface name
 * with message 1 and the identifier, and stored under "ERROR" for DefaultJavaSingleErrorDisplay.
 * Interfaces with a field of their own type, or an array of it, are exempt.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public final class ACIAP extends JavaRule
{
  private final class InterfaceChecker implements IJavaNodeChecker
  {
    public InterfaceChecker()
    {
      //default constructor
    }
    public CheckType.CType check( final Node node, final IXASTNode javanode) {
      // The cast relies on this checker being registered only for TYPE_DECLARATION head nodes.
      final IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
      final IXTypeBinding ixtb = xtd.resolveBinding();
      if( !isNullBinding(ixtb) && ixtb.isInterface() ) {
        final IXVariableBinding[] ixvbs = ixtb.getDeclaredFields();
        final int numFields = ixvbs.length;
        final int numMethods = ixtb.getDeclaredMethods().length;
        final int numTypes = ixtb.getDeclaredTypes().length;

        // interface Colors { int RED = 1; } is reported. Adding any method or nested type, or a
        // field such as Colors DEFAULT, suppresses the error.
        if( numFields > 0 && numMethods == 0 && numTypes == 0 && !isSelfReferential(ixtb, ixvbs) ) {
          final IXSimpleName xsn = xtd.getName();
          JtestError error = new JtestError( getPosition(xsn),
              getErrorMessage(1, xsn.getIdentifier() ) );
          node.setAttribute("ERROR", error );
          return TRUE;
        }
      }
      return FALSE;


    }

    /**
     * Compares each field's type, or an array field's element type, with the interface itself. For
     * example, Colors[] ALL inside Colors makes it self-referential.
     */
    private boolean isSelfReferential(final IXTypeBinding ixtb, final IXVariableBinding[] ixvbs) {
      for (int i = 0; i < ixvbs.length; i++)
      {
        final IXVariableBinding ixvb = ixvbs[i];
        IXTypeBinding ixtb0 = ixvb.getType();
        if (ixtb0.isArray()) {
            ixtb0 = ixtb0.getElementType();
        }
        if (ixtb.equals(ixtb0)) return true;
      }
      return false;
    }
  }

  public ACIAP(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  // type declaration
  private static final int[] HEAD_NODES = new int[]
  {
    IXASTNode.TYPE_DECLARATION
  };

  protected void build(final Node head_node) {
    head_node.setNodeChecker( new InterfaceChecker() );
    head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
  }

  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }
}
