/*
 * Reports anonymous class bodies unless they are exempt under two optional settings: a
 * method-count limit and a list of method signatures. AnonymousChecker reads the settings once,
 * when build creates it, and tests each anonymous class declaration's type binding. AnonymousError
 * then places the error by the declaration's parent. For a class instance creation it goes on the
 * instantiated type; for an enum constant with a body it goes on the constant's name.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Anonymous Inner Classes should not be defined
 */
public final class AIC extends AbstractParameterizedRule
{

  public AIC(final JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }


  /**
   * The settings are fixed when build creates the checker. Changed settings take effect only at
   * the next build.
   */
  private final class AnonymousChecker implements IJavaNodeChecker
  {
    private final boolean _bIgnoreMethodsObj;
    private final List<String> _ignoreMethodsListObjList;
    private final boolean _bIsIgnoreNumEnabled;
    private final int _ignoreNum;
    
    private AnonymousChecker()
    {
      _bIgnoreMethodsObj = getBooleanStoreValue(IGNORE_METHODS);
      String sValue = getStringStoreValue(IGNORE_METHODS_LIST);
      // The method list is stored as one string and split into entries with DEFAULT_SEPARATOR.
      _ignoreMethodsListObjList = new ListModel(DEFAULT_SEPARATOR).load(sValue).getList();
      // IGNORE_NUM holds both the on/off flag and the count in one string, which
      // BooleanStringModel parses into the two fields below.
      final BooleanStringModel booleanInt = new BooleanStringModel().load(getStringStoreValue(IGNORE_NUM));
      _bIsIgnoreNumEnabled = booleanInt.getBooleanValue();
      _ignoreNum = booleanInt.getIntegerValue();
    }

    public CheckType.CType check(@SuppressWarnings("rawtypes") final Node node, final IXASTNode javanode)
    {
      final IXAnonymousClassDeclaration xacd = (IXAnonymousClassDeclaration) javanode;
      final IXTypeBinding ixtb = xacd.resolveBinding();
      // A class is reported only when its binding resolves and it is not exempt; unresolved
      // bindings are never reported.
      if (!isNullBinding(ixtb) && !isValidAnonymous(ixtb))
        return TRUE;
      return FALSE;
    }

    /**
     * Returns true when the class is exempt. The count test runs first, then the method list; if
     * neither applies, the class is reported.
     */
    private boolean isValidAnonymous(IXTypeBinding ixtb)
    {
      IXMethodBinding[] methods = ixtb.getDeclaredMethods();

      if(_bIsIgnoreNumEnabled)
      {
        try
        {
          // Exemption needs strictly more methods than the limit. With limit 5, six declared
          // methods exempt the class; five fall through to the list test.
          if(_ignoreNum < methods.length)
            return true;
        }
        catch(NumberFormatException nfe)
        {
          return true;
        }
      }
      
      if (_bIgnoreMethodsObj)
      {
        for (final IXMethodBinding ixmb : methods)
        {
          // A class is exempt if the string getMethodDefinition(false) returns for any of its
          // methods is exactly equal to a list entry.
          if (_ignoreMethodsListObjList.contains(ixmb.getMethodDefinition(false)))
            return true;
        }
      }
      return false;
    }
  }


  // anonymous class declarations
  private static final int[] HEAD_NODES = new int[] { IXASTNode.ANONYMOUS_CLASS_DECLARATION };

  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }


  protected void build(@SuppressWarnings("rawtypes") final Node head_node)
  {
    head_node.setNodeChecker(new AnonymousChecker());
    head_node.setErrorDisplay(new AnonymousError());
  }


  private final class AnonymousError implements IJavaErrorDisplay
  {
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode,IXCompilationUnit> node)
    {
      final List<JtestError> errors = new ArrayList<>();
      final IXAnonymousClassDeclaration xacd = (IXAnonymousClassDeclaration)javanodes.get(0);
      // The declaration's parent node decides where the error is placed and which name fills the
      // message.
      final IXASTNode xastn = xacd.getParent();
      final int nodeType = xastn.getNodeType();
      // class instance creation
      if (nodeType == IXASTNode.CLASS_INSTANCE_CREATION)
      {
        final IXClassInstanceCreation xcic = (IXClassInstanceCreation)xastn;
        final IXTypeBinding ixtb = xcic.getType().resolveBinding();
        // A class instance creation whose type cannot be resolved produces no error.
        if (!isNullBinding(ixtb))
          errors.add(new JtestError(getPosition(xcic.getType()), getErrorMessage(1, ixtb.getName())));
      }
      // enum constant declaration
      if (nodeType == IXASTNode.ENUM_CONSTANT_DECLARATION)
      {
        final IXEnumConstantDeclaration xecd = (IXEnumConstantDeclaration)xastn;
        final IXSimpleName xsn = xecd.getName();
        errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, xsn.getIdentifier())));
      }
      // Any other parent kind returns an empty list.
      return toJtestErrorArray(errors);
    }
  }


  /**
   * Setting keys read in the AnonymousChecker constructor.
   */
  public static final String IGNORE_NUM = "IGNORE_NUM";
  public static final String IGNORE_METHODS = "IGNORE_METHODS";
  public static final String IGNORE_METHODS_LIST = "IGNORE_METHODS_LIST";
  public static final String DEFAULT_IGNORE_NUM_INT = "5";
  /**
   * Separator used to split the stored IGNORE_METHODS_LIST string, as in DEFAULT_METHODS_LIST.
   */
  public static final String DEFAULT_SEPARATOR = ";";
  public static final String DEFAULT_METHODS_LIST = "readResolve();actionPerformed(ActionEvent)";
  public static final boolean DEFAULT_IGNORE_NUM_BOOLEAN = false;
  public static final boolean DEFAULT_IGNORE_METHODS = true;
}
