/*
 * Flags for loops whose body writes a local variable that the loop condition reads and the
 * updaters also write, as in "for (int i = 0; i < n; i++) { i += 2; }". The checker first gathers
 * variables written in the updaters. It keeps those that also appear in the condition and are not
 * fields, then reports each body write to one of them. Errors are stored on the node under
 * "ERRORS" for the default error display, and a loop without a condition is never flagged.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks for modifications to a loopvar in both the loop header and body.<br>
 */
public class FLVA extends JavaRule {
  
  private final class RecursionChecker implements IJavaNodeChecker {
      
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXForStatement forStmt = (IXForStatement)javanode;
      final IXExpression cond = forStmt.getExpression();
      if (cond == null)
        return ICheckerType.FALSE;
      
      // The raw list holds simple-name nodes, which are cast one by one below.
      List sns = cond.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
      final List<JtestError> errors = new ArrayList<JtestError>();
      final Set<IXBinding> modifiedInUpdaters = getVariablesModifiedInUpdaters(forStmt);
      final Set<IXVariableBinding> controlVars = new HashSet<IXVariableBinding>();
      for (int i = 0, size = sns.size(); i < size; i++) {
        final IXSimpleName sn = (IXSimpleName)sns.get(i);
        final IXBinding bind = sn.resolveBinding();
        if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE)
          continue;
        
        final IXVariableBinding vbind = (IXVariableBinding)bind;
        // A variable must be both read in the condition and written in an updater. In "for (i = 0;
        // j < n; i++)", i never appears in the condition, so body writes to i are not reported.
        // Fields are excluded even when they are updated in the header.
        if (!vbind.isField() && modifiedInUpdaters.contains(vbind))
          controlVars.add(vbind);
      }
      
      final IXStatement body = forStmt.getBody();
      sns = body.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
      
      for (int i = 0, size = sns.size(); i < size; i++) {
        final IXSimpleName sn = (IXSimpleName)sns.get(i);
        // Each write site yields its own error, so two writes to the same control variable in the
        // body give two errors.
        if (XDomUtil.isVariableWriteAccess(sn)) {
          final IXBinding bind = sn.resolveBinding();
          if (isNullBinding(bind))
            continue;
          if (controlVars.contains(bind)) {
            final JtestError err = new JtestError(getPosition(sn), getErrorMessage(1, sn.getIdentifier()));
            errors.add(err);
          }
        }
      }
          
      if (errors.size() == 0)
        return ICheckerType.FALSE;
      else {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
    }
      
    /**
     * Collects every name written anywhere in the updaters, so "i++, j = i" yields both i and j.
     */
    private Set<IXBinding> getVariablesModifiedInUpdaters(final IXForStatement forStmt) {
      final Set<IXBinding> vars = new HashSet<IXBinding>();
      final List<IXExpression> updaters = forStmt.updaters();
      
      for (final IXExpression updater : updaters) {
        final List<IXSimpleName> sns =  updater.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
        for (final IXSimpleName sn : sns) {
          if (!XDomUtil.isVariableWriteAccess(sn))
            continue;
          
          final IXBinding bind = sn.resolveBinding();
          if (isNullBinding(bind))
            continue;
        
          vars.add(bind);
        }
      }
      return vars;
    }
  }  
  
  public FLVA(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new RecursionChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return new int[]{ IXASTNode.FOR_STATEMENT };      
  }
}
