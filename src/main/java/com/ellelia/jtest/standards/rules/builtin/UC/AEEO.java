/*
 * Checks class declarations against a stored choice between avoiding and enforcing an explicit
 * "extends Object". In avoid mode, selected when the setting equals AVOID_INDEX, a declaration is
 * reported when its superclass resolves to java.lang.Object and the token right after its name is
 * the extends keyword. In any other mode, a class is reported when it has no superclass, or when
 * the superclass is Object but extends does not follow the name. TypeChecker builds the error,
 * stores it on the node under "ERROR" and returns TRUE; TypeError then reads it back and tags it
 * with a quick-fix type of "remove" or "add" to match the mode.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXKeyword;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class AEEO extends AbstractParameterizedRule
{
  ///////////////////////////////////////////////////////////////////////////
  // constructors

  public AEEO(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // collect analyzer

  @Override
  protected void build( final Node head_node )
  {
    head_node.setNodeChecker(new TypeChecker());
    head_node.setErrorDisplay(new TypeError());
    
    // Any stored value other than AVOID_INDEX (0) selects the enforce branch in both TypeChecker
    // and TypeError.
    _index = getIntStoreValue( ENFORCE_OR_AVOID );
  }
  
  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  ///////////////////////////////////////////////////////////////////////////
  // private classes

  private final class TypeChecker implements IJavaNodeChecker
  {
    /**
     * Both branches return FALSE when the superclass binding does not resolve, so an unresolved
     * superclass is never reported; the only report made without a binding is the
     * missing-superclass case in enforce mode.
     */
    public CheckType.CType check(final Node node, final IXASTNode javanode)
    {
      JtestError err = null;      
      if (_index == AVOID_INDEX) {
        IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
        // No written superclass means there is no explicit extends Object to report.
        IXType super_class = tdecl.getSuperclassType();
        if (super_class == null) {
          return ICheckerType.FALSE;
        }
        
        IXTypeBinding stb = super_class.resolveBinding(); 
        if (isNullBinding(stb)) {
          return ICheckerType.FALSE;
        }
        
        if (!IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(stb.getQualifiedName())) {
          return ICheckerType.FALSE;
        } 
   
        // report an explicit 'extends Object'
        IXSimpleName name = tdecl.getName();
        // Looks at the first token after the name; for "class A extends Object" that is the
        // extends keyword, and any other following token gives FALSE.
        IXASTNode next = getNext(name);
        if (next == null) {
          return ICheckerType.FALSE;
        }

        if (next instanceof IXKeyword && "extends".equals(next.toString())) { //$NON-NLS-1$
          err = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
          node.setAttribute("ERROR", err); //$NON-NLS-1$
          return ICheckerType.TRUE;
        }
        else {
          return ICheckerType.FALSE;
        }
      }
      else {
        IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
        // Interfaces cannot declare a superclass, so they are not reported.
        if (tdecl.isInterface()) {
          return ICheckerType.FALSE;
        }
        IXType super_class = tdecl.getSuperclassType();
        IXSimpleName name = tdecl.getName();
        // In enforce mode a class with no extends clause at all is reported at once, using message
        // 2 with the class name.
        if (super_class == null) {
          err = new JtestError(getPosition(name), getErrorMessage(2, name.getIdentifier()));
          node.setAttribute("ERROR", err); //$NON-NLS-1$
          return ICheckerType.TRUE;
        }
        
        IXTypeBinding stb = super_class.resolveBinding(); 
        if (isNullBinding(stb)) {
          return ICheckerType.FALSE;
        }
        
        // Same test as in the avoid branch, written with a literal name: any superclass other than
        // java.lang.Object is accepted.
        if (!"java.lang.Object".equals(stb.getQualifiedName())) { //$NON-NLS-1$
          return ICheckerType.FALSE;
        }
   
        // report when 'extends Object' is not written explicitly
        IXASTNode next = getNext(name);
        if (next == null) {
          err = new JtestError(getPosition(name), getErrorMessage(2, name.getIdentifier()));
          node.setAttribute("ERROR", err); //$NON-NLS-1$
          return ICheckerType.TRUE;
        }

        // An extends keyword right after the name satisfies the rule; a missing next token or any
        // other token is reported.
        if (next instanceof IXKeyword && "extends".equals(next.toString())) { //$NON-NLS-1$
          return ICheckerType.FALSE;
        }
        else {
          err = new JtestError(getPosition(name), getErrorMessage(2, name.getIdentifier()));
          node.setAttribute("ERROR", err); //$NON-NLS-1$
          return ICheckerType.TRUE;
        }
        
      }
    }

    // next node after the given one, skipping comments, whitespace and line breaks
    private IXASTNode getNext(IXASTNode node) {
      // Passes the two merged skip sets to getNextNode; callers treat a null result as no
      // following token.
      IXASTNode next = getNextNode(new int[] {-99997}, mergeNodeArray(COMMENT_AND_LINE, WHITESPACES_AND_LINE), node);
      return next;
    }

  } // end of class TypeChecker 

  private final class TypeError implements IJavaErrorDisplay
  {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception
    {
      // Reads the error that TypeChecker stored under "ERROR" for this node before returning TRUE.
      final JtestError error = (JtestError) node.getAttribute("ERROR"); //$NON-NLS-1$
      
      if (_index == AVOID_INDEX) {
        // The quick-fix type mirrors the mode: remove the explicit extends in avoid mode, add it
        // otherwise.
        error.addExtraMarkerAttribute(QUICKFIX_TYPE, "remove"); //$NON-NLS-1$
      }
      else {
        error.addExtraMarkerAttribute(QUICKFIX_TYPE, "add"); //$NON-NLS-1$
      }
      return toJtestErrorArray(error);
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // variables
  
  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION }; // type declaration

  public static final String ENFORCE_OR_AVOID = "ENFORCE_OR_AVOID"; //$NON-NLS-1$
  public static final int AVOID_INDEX = 0;  
  public static final String AVOID = "AVOID"; //$NON-NLS-1$
  private static final String QUICKFIX_TYPE = "QUICKFIX_TYPE"; //$NON-NLS-1$
    
  /**
   * Avoid mode is the default until build loads the stored setting.
   */
  private int _index = AVOID_INDEX;
       
}
