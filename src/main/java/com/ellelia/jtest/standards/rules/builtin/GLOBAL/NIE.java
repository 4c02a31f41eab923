/*
 * Reports abstract classes and interfaces that the global type data shows no other type extending
 * or implementing. build installs the checker and error display on the head node, which visits
 * type declarations. It also loads the constant-interface option into a field that the checker
 * reads later. Concrete classes, abstract classes without abstract methods that pass the
 * utility-class test and, when the option is on, constant-only interfaces are skipped. The error
 * display places a message at the type name.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;
import java.util.Optional;

public class NIE extends AbstractUtilityClassRule implements IJtestLogger
{
  /**
   * Returns TRUE to report the visited type declaration and FALSE to skip it.
   */
  private final class NeverImplementedChecker implements IJavaNodeChecker, IJtestLogger
  {
    @Override
    public CheckType.CType check (Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception
    {
      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;

      int mods = tdecl.getModifiers();

      if (tdecl.isInterface()) {
       // The option is read from the rule store in build, so build must run before any check. With
       // the option off, constant-only interfaces go on to the subtype test like any other
       // interface.
       if (_ignoreConstantsInterface && hasOnlyConstants(tdecl))
         return FALSE;  // Ignore interfaces with only static fields
      }
      else if (! XModifierUtil.isAbstract(mods) || // abstract, has not abstract methods but is utility
           (! RulesUtil.hasAbstractMethod(tdecl) && isUtilityClass(tdecl, true)))
        return FALSE;

      // has it been inherited??
      boolean inherited = isInheritedBy(tdecl);

      return (inherited? FALSE : TRUE);
    }

    private boolean isInheritedBy(IXAbstractTypeDeclaration tdecl) {
      Optional<SDType> optSDType = getGlobalAPI().getSDType(tdecl);
      // Without global data for the type, it counts as having no subtypes, so check reports it.
      if(optSDType.isEmpty()) return false;
      SDType sdType = optSDType.get();
      if (sdType.getImplementsBy().isEmpty() && sdType.getExtendsBy().isEmpty()) {
        return false;
      }
      return true;
    }

    private boolean hasOnlyConstants(IXTypeDeclaration tdecl) {
      IXMethodDeclaration[] meths = tdecl.getMethods();
      IXTypeDeclaration[] innerTypes = tdecl.getTypes();
      // True only with no methods, no nested types and at least one field. An empty interface
      // returns false and still goes on to the subtype test.
      if (meths.length == 0 && innerTypes.length == 0) {
        IXFieldDeclaration[] fields = tdecl.getFields();
        if (fields.length > 0) {
          return true;
        }
      }
      return false;
    }
  }

  // type declaration node type
  private static final int[] TYPE_DECLS = { IXASTNode.TYPE_DECLARATION };
  private static final String IGNORE_CONSTANTS = "IGNORE_CONSTANTS";

  /**
   * Defaults to true but is overwritten from the store in build.
   */
  boolean _ignoreConstantsInterface = true;

  public NIE( JtestRuleTemplate ruleTemplate )
  {
     super(ruleTemplate);
  }


  @Override
  @SuppressWarnings("unchecked")
  protected void build( Node<IXASTNode, IXCompilationUnit> headNode )
  {
    headNode.setNodeChecker(new NeverImplementedChecker());
    headNode.setErrorDisplay(new NeverImplementedError());
    _ignoreConstantsInterface = getBooleanStoreValue(IGNORE_CONSTANTS);
  }


  @Override
  protected int[] getHeadNodeTypes()
  {
    return TYPE_DECLS;
  }

  private final class NeverImplementedError implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node )
      throws Exception
    {
      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanodes.get(0);
      int errNum;
      // Message 1 is used for interfaces and message 2 for abstract classes, each filled with the
      // type identifier.
      if (tdecl.isInterface()) {
       errNum = 1;
      } else {        
       errNum = 2;
      }
      IXSimpleName name = tdecl.getName();
      JtestError err = new JtestError(getPosition(name), getErrorMessage(errNum, name.getIdentifier()));
      return NIE.toJtestErrorArray(err);
    }
  }
}
