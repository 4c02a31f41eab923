/*
 * Reports every constructor that declares thrown exceptions in a public, non-final type
 * declaration. The checker runs once per type declaration. For each such constructor it builds one
 * error at the constructor's name, with the identifier and the comma-joined exception type names
 * as message arguments. The list is stored under the ERRORS attribute for the display installed in
 * build.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags constructors declaring thrown exceptions in public non-final classes.
 */
public class EPNFC extends JavaRule {

  // type declarations
  private final static int[] HEAD_NODES = new int[]{
    IXASTNode.TYPE_DECLARATION
  };

  public EPNFC(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node){       
    head_node.setNodeChecker(new ConstructorExceptionChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes(){
    return HEAD_NODES;
  }
  
  
  
  private final class ConstructorExceptionChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node,
        IXASTNode javanode) throws Exception {
      IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
      int mods = xtd.getModifiers();
      // A final or non-public type returns FALSE without its members being looked at.
      if (!XModifierUtil.isPublic(mods) || 
          XModifierUtil.isFinal(mods)){
        // not public
        // or final class
        return FALSE;
      }
      List<JtestError> errors = new ArrayList<JtestError>();      
      IXMethodDeclaration[] xmds = xtd.getMethods();
      for (int i=0; i<xmds.length; i++){
        IXMethodDeclaration xmd = xmds[i];
        if (xmd.isConstructor()){
          IXMethodBinding ixmb = xmd.resolveBinding();
          // Constructors whose binding cannot be resolved are skipped, since their exception types
          // are not available.
          if (!isNullBinding(ixmb)){
            IXTypeBinding[] ixtbs = ixmb.getExceptionTypes();
            // The exception types come from the binding, so a constructor declared with throws
            // IOException, SQLException yields one error that names both types.
            if (ixtbs.length > 0){
              IXSimpleName xsn = xmd.getName();
              errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, xsn.getIdentifier(),
                getTypeArrayString(ixtbs))));
            }
          }
        }
      }
      // The attribute is set only when at least one constructor was reported, and TRUE tells the
      // framework that this type has errors.
      if (errors.size() > 0){
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
            
      return FALSE;
    }

    /**
     * Joins each type's getName2() value with ", " and leaves no trailing separator, so two types
     * A and B give "A, B". check calls it only with non-empty arrays.
     */
    private String getTypeArrayString(IXTypeBinding[] ixtbs){
      StringBuffer sb = new StringBuffer(); 
      for (int i=0; i<ixtbs.length; i++){
        if (i>0){
          sb.append(", ");
        }
        sb.append(ixtbs[i].getName2());
      }
      return sb.toString();
    }
    
  }

}
