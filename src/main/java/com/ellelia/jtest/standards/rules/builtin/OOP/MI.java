package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
* Description:
*   A marker interface has no body declarations, and is used only to
*   signify inclusion in certain object groups.
*
* Compliant Solution:
*   Use metadata annotations instead of marker interfaces.
*
*/
public class MI extends AbstractParameterizedRule {

  /**
   * Both come from the one MAX_EXTENDED_INTERF option in build; with the flag off the number is
   * ignored.
   */
  private boolean _bExtendedInterfObj = false;
  private int _maxHierLevel = 0;
  private BooleanStringModel _booleanString = null;

  public MI(JtestRuleTemplate t) {
    super(t);
  }

  protected void build ( Node head_node) {
    head_node.setNodeChecker( new MarkerChecker());
    head_node.setErrorDisplay( new MarkerError());
    // One string option carries both a flag and a number, for example true with 2;
    // BooleanStringModel splits them.
    _booleanString = new BooleanStringModel(getStringStoreValue(MAX_EXTENDED_INTERF));
    _bExtendedInterfObj = _booleanString.getBooleanValue();
    _maxHierLevel = _booleanString.getIntegerValue();
  }

  /**
  * Returns an array of node types of head nodes from which the rule should start checking,
  * here type declarations.
  * <br>
  * @return
  * An integer array of node types.
  */
  protected int[] getHeadNodeTypes() {
    return new int[] {IXASTNode.TYPE_DECLARATION};
  }

  /**
   * Reports an interface with no body declarations; its own superinterfaces are not body
   * declarations and do not stop a report.
   */
  private final class MarkerChecker
    implements IJavaNodeChecker {
    public CheckType.CType check( Node node, IXASTNode javanode) {
      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;

      if ( !tdecl.isInterface()) {
         return ICheckerType.FALSE;
      }

      List<IXBodyDeclaration> bodyDecls = tdecl.bodyDeclarations();
      // Any body declaration, such as a constant or a method, means the interface is not reported.
      if( bodyDecls.size() != 0)
         return ICheckerType.FALSE;
      else {
         if(_bExtendedInterfObj) {
             List<IXType> superInterfs = tdecl.superInterfaceTypes();
             // With the flag on and number 2, an empty interface extending one interface is
             // reported and one extending two or more is not. A number of 0 or less exempts every
             // empty interface.
             if(superInterfs.size() >= _maxHierLevel) {
                return ICheckerType.FALSE;
             }
         }
         return ICheckerType.TRUE;
      }
   }
  }

  private final class MarkerError
    implements IJavaErrorDisplay {

    public List<IJtestError> getErrors( List<IXASTNode> javanodes,
                                    Node<IXASTNode, IXCompilationUnit> node)
      throws Exception
    {
      // The first node is read as the type declaration, and the error is placed on its name.
      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanodes.get(0);
      IXSimpleName sn = tdecl.getName();
      JtestError err = new JtestError( getPosition( sn), getErrorMessage( 1, sn.getIdentifier()));
      return toJtestErrorArray( err);
    }
  }

  /**
   * Rule option. Value descriptor: Boolean/Positive number.<br>
   * If the boolean part of the option value is true, the number part is checked:<br/>
   * if the number of extended interfaces is equal to or greater than this value, no error is reported.
   */
  public static final String MAX_EXTENDED_INTERF = "MAX_EXTENDED_INTERF";
  public static final boolean MAX_EXTENDED_INTERF_BOOLEAN_DEFAULT = true;
  /**
   * With these defaults, empty interfaces extending two or more interfaces are not reported.
   */
  public static final String MAX_EXTENDED_INTERF_STRING_DEFAULT = "2";
}
