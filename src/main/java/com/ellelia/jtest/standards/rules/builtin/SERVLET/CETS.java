/*
 * Reports calls inside a servlet method that can throw a declared exception that no enclosing try
 * statement catches. No node checker is set; all the work happens in
 * UncaughtExceptionError.getErrors, which runs for each method declaration. It resolves the method
 * and confirms that javax.servlet.GenericServlet is in its declaring class's hierarchy. For every
 * invocation in the body and every exception type the invoked method declares, it asks isCaught
 * and builds one error per uncaught pair, tagged with indent and exceptionType marker attributes.
 */
package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Methods within a Servlet should catch all 
 * exceptions thrown within its scope.
 * Name: CETS
 * </pre>
 **/
public class CETS extends JavaRule {

  /**
   * Subclasses of HttpServlet qualify too, since HttpServlet extends GenericServlet.
   */
  private static final String GENERIC_SERVLET = "javax.servlet.GenericServlet"; //$NON-NLS-1$

  public CETS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node headNode) {
    headNode.setErrorDisplay(new UncaughtExceptionError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] {IXASTNode.METHOD_DECLARATION};
  }

  // errorDisplay to find and report any uncaught exception in servlet
  // method
  private final class UncaughtExceptionError implements IJavaErrorDisplay {
    /**
     * Find any uncaught exception in the servlet method
     * @param javanodes method declaration
     * @param node node info
     * @return list of errors, or null if not a servlet method
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // Only the first node is used; it is a method declaration because that is the sole head node
      // type.
      IXMethodDeclaration methDecl = (IXMethodDeclaration)javanodes.get(0);
      IXMethodBinding mbind = methDecl.resolveBinding();
      if(! isNullBinding(mbind)){
        if(isServletMethod(mbind)){
          // findNodes collects invocations anywhere under the declaration, including those nested
          // inside other statements.
          List<IXMethodInvocation> methInvs = methDecl.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
          List<JtestError> errors = new ArrayList<JtestError>();
          for(IXMethodInvocation methInv : methInvs){
            IXMethodBinding invBind = methInv.resolveMethodBinding();
            // Invocations whose binding cannot be resolved are skipped, so they never produce
            // errors.
            if(isNullBinding(invBind)){
              continue;
            }
            IXTypeBinding[] exceptions = invBind.getExceptionTypes();
            // Each declared exception is checked on its own; e.g. a call declaring IOException and
            // SQLException inside a try that catches only IOException yields exactly one error,
            // for SQLException.
            for (int j = 0; j < exceptions.length; j++) {
              IXTypeBinding currExcept = exceptions[j]; 
              if (!isCaught(methInv, currExcept)) {
                  IXSimpleName name = methInv.getName();
                  JtestError err = new JtestError(getPosition(name),
                                                  getErrorMessage(1, name.getIdentifier(), currExcept.getName()));
                  // provide indentation and exception type as extra marker attributes
                  IFile prefsFile = getFile();
                  IFormattingPreferences formattingSettings = getFormatterSettings();
                  String tabPolicy = formattingSettings.getTabPolicy(prefsFile); 
                  // When the tab policy is anything other than "Tab", the indent is that many
                  // spaces; e.g. an indentation size of 4 gives four spaces.
                  if(!"Tab".equals(tabPolicy)){ //$NON-NLS-1$
                    int numSpaces = formattingSettings.getIndentationSize(prefsFile);
                    StringBuffer indent = new StringBuffer();
                    for(int index=0; index < numSpaces; index++){
                      indent.append(" "); //$NON-NLS-1$
                    }            
                    err.addExtraMarkerAttribute("indent", indent.toString()); //$NON-NLS-1$
                  } else { 
                    // Stores the two-character text backslash followed by t, not an actual tab
                    // character.
                    err.addExtraMarkerAttribute("indent", "\\t"); //$NON-NLS-1$ //$NON-NLS-2$
                  }
                  err.addExtraMarkerAttribute("exceptionType", currExcept.getName()); //$NON-NLS-1$
                  errors.add(err);
              }
            }
          }
          // Reached for every resolved servlet method, even when errors is empty; the null below
          // is returned only when the method binding is null or the method is not in a servlet.
          return toJtestErrorArray(errors);
        }
      }
      return null;
    }

    /**
     * A try statement counts only if the invocation lies in its body, not in one of its catch or
     * finally blocks. The exception is caught when the resolved type of any catch clause appears
     * in the exception's own type hierarchy list, so a catch of a superclass listed there also
     * counts. Catch clauses whose type does not resolve are ignored.
     */
    private boolean isCaught(IXMethodInvocation methInv, IXTypeBinding except) {
      List<IXTypeBinding> hierarchyList = except.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
      // All enclosing try statements are returned, so an outer try can catch what an inner one
      // does not.
      List<IXTryStatement> tryStmts = methInv.getEnclosingNodes(new int[]{IXASTNode.TRY_STATEMENT});
      for(IXTryStatement tryStmt : tryStmts){
        IXBlock tryPortion = tryStmt.getBody();
        if(!RulesUtil.isWithinNode(methInv, tryPortion)){
          continue;
        }
        
        List<IXCatchClause> catchClauses = tryStmt.catchClauses();
        for (int j = 0, size = catchClauses.size(); j < size; j++) {
          IXCatchClause catchClause = catchClauses.get(j);
          IXSingleVariableDeclaration exceptionDecl = catchClause.getException(); 
          IXType type = exceptionDecl.getType();
          IXTypeBinding tbind = type.resolveBinding();
          if(! isNullBinding(tbind)){
            if(except.isHierarchyContain(hierarchyList, tbind.getQualifiedName())){
              return true;
            }
          }
        }
      }
      return false;
    }

    /**
     * Returns false when the declaring class binding is null; otherwise true only if
     * GenericServlet appears in that class's type hierarchy list.
     */
    private boolean isServletMethod(IXMethodBinding mbind) {
      List<IXTypeBinding> hier;
      IXTypeBinding tbind = mbind.getDeclaringClass();
      if (isNullBinding(tbind)){
        return false;
      }
      hier = tbind.getTypeHierarchyList(IXTypeBinding.CLASS, false, true);
      return tbind.isHierarchyContain(hier, GENERIC_SERVLET);
    }
  }
}
