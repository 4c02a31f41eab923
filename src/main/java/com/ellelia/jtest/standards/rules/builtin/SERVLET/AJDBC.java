/*
 * Flags a servlet class when any method parameter or field has a type whose package is exactly
 * java.sql or javax.sql. The framework passes each type declaration to NodeChecker. It skips
 * virtual nodes and classes that ServletRulesUtil does not treat as servlets, then scans
 * parameters and fields and stops at the first match. A match stores one JtestError under the
 * "ERROR" attribute, placed at the class name, and the single-error display attached in build
 * reports it.
 */
package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * <pre>
 * Avoid using JDBC directly in Servlet code.
 * Flags servlet classes whose method parameters or fields
 * use java.sql or javax.sql types.
 * Name: AJDBC
 * </pre>
 */
public class AJDBC extends JavaRule {

  /**
   * Only type declarations are visited, so the rule reports at most one error per class, never one
   * per offending member.
   */
  private static final int[] NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };
  /**
   * The whole package name is compared with equals, so a subpackage below java.sql or javax.sql
   * does not match.
   */
  private static final String JAVA_SQL = "java.sql"; //$NON-NLS-1$
  private static final String JAVAX_SQL = "javax.sql"; //$NON-NLS-1$
 

  public AJDBC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private final class NodeChecker implements IJavaNodeChecker{
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      // skip virtual nodes
      if(javaNode.isVirtualNode()){
        return ICheckerType.FALSE;
      }
      
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
      // Non-servlet classes return FALSE before any member is inspected, so their JDBC usage is
      // never reported.
      if(!ServletRulesUtil.isServletClass(typeDeclaration)){
        return ICheckerType.FALSE;
      }
 
      IXSimpleName typeDeclarationName = typeDeclaration.getName();
      IXMethodDeclaration[] methods = typeDeclaration.getMethods();
      IXFieldDeclaration[] fields = typeDeclaration.getFields();
      
      if(hasServletMethodsOrFields(methods, fields)){
        // The message argument is the class identifier; e.g. class MyServlet with a field of type
        // java.sql.Connection gets one error, placed at "MyServlet".
        node.setAttribute("ERROR", new JtestError(getPosition(typeDeclarationName),
                                                getErrorMessage(1, typeDeclarationName.getIdentifier())));
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
    
    /**
     * Only method parameter types and field types are examined; return types, local variables and
     * method bodies are not. Parameters of every method are checked before any field, and the
     * method returns true at the first JDBC-typed one.
     */
    private boolean hasServletMethodsOrFields(IXMethodDeclaration[] methods, IXFieldDeclaration[] fields){
      for (IXMethodDeclaration method : methods) {
        List<IXSingleVariableDeclaration> methodParameters = method.parameters();
        for (IXSingleVariableDeclaration param : methodParameters) {
          IXTypeBinding paramTypeBinding = param.getType().resolveBinding();
          if(containsJDBCCode(paramTypeBinding)){
            return true;
          }
        }
      }
      for(IXFieldDeclaration field : fields){
        IXTypeBinding fieldBinding = field.getType().resolveBinding();
        if(containsJDBCCode(fieldBinding)){
          return true;
        }
      }
      return false;
    }
    
    /**
     * Walks from the type binding to its package to the package name, and answers false when
     * either binding is a null binding, so unresolved types never count as JDBC.
     */
    private boolean containsJDBCCode(IXTypeBinding binding){
      boolean contains = false;
      if(! XASTNodeUtil.isNullBinding(binding)){
        IXPackageBinding packageBinding = binding.getPackage();
        if(! XASTNodeUtil.isNullBinding(packageBinding)){
          String packageName = packageBinding.getName();
          if(JAVA_SQL.equals(packageName) || JAVAX_SQL.equals(packageName)){
            contains = true;
          }
        }
      }
      return contains;
    }
  }
}
