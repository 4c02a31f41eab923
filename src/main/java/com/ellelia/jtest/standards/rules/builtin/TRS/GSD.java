/*
 * Reports calls to getState() with no arguments on a receiver whose type hierarchy includes
 * java.lang.Thread, unless debug output appears to follow the call. After the call, the checker
 * looks in the nearest enclosing block and in the then-branch of the nearest enclosing if. It
 * searches there for a print-style call or a call on a java.util.logging.Logger, and finding one
 * suppresses the report. A reported call stores a single error at the method name under "ERROR"
 * for the single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Iterator;
import java.util.List;

/**
 * Implementation of rule:
 * GSD - Do not call "getState()" on Thread instances.
 * 
 * Use of "getState()" is generally for debugging or other infrequent purposes.
 * 
 */
public class GSD extends JavaRule {
  private final class GetStateChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation xmi = (IXMethodInvocation) javanode;
      IXSimpleName xsn = xmi.getName();
      String name = xsn.getIdentifier();
      int args = xmi.arguments().size();
      if (GETSTATE.equals(name) && args == 0) {
        IXExpression xe = xmi.getExpression();
        // A call with no explicit receiver, such as getState() written inside a Thread subclass,
        // has a null expression and is never reported.
        if (xe != null) {
          IXTypeBinding ixtb = xe.resolveTypeBinding();
          if (extendsThread(ixtb)) {
            // Calls followed by debug output are allowed
            if (!isUsedDebug(xmi)) {
              JtestError error = new JtestError(getPosition(xsn),
                                               getErrorMessage(1, xe.toString()));
              node.setAttribute("ERROR", error);
              return TRUE;
            }
          }
        }
      }
      return FALSE;
    }

    /**
     * Walks the hierarchy array returned by RulesUtil and succeeds on the first type whose
     * qualified name equals the given name. An empty array gives false.
     */
    private boolean extendsHelper(IXTypeBinding ixtb, String name) {
      IXTypeBinding[] ixtbs = RulesUtil.getTypeHierarchy(ixtb, true, true);
      for (int i=0; i<ixtbs.length; ++i) {
        IXTypeBinding ixtb0 = ixtbs[i];
        String qn = ixtb0.getQualifiedName2();
        if (name.equals(qn)) return true;
      }  
      return false;
    }
    
    private boolean extendsLogger(IXTypeBinding ixtb) {
      return extendsHelper(ixtb, JAVA_UTIL_LOGGING_LOGGER);
    }
    
    private boolean extendsThread(IXTypeBinding ixtb) {
      return extendsHelper(ixtb, IJavaCommonTypeNames.JAVA_LANG_THREAD);
    }

    /**
     * Only invocations that begin at or after sp count. A call that wraps getState, like
     * println(t.getState()), starts earlier and does not suppress the report. Any method whose
     * name starts with "print" counts regardless of its receiver, including printStackTrace. So
     * does any call whose receiver type has Logger in its hierarchy.
     */
    private boolean hasDebugMethod(IXStatement xs, int sp) {
      List xmis = xs.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
      Iterator iter = xmis.iterator();
      while (iter.hasNext()) {
        IXMethodInvocation xmi = (IXMethodInvocation) iter.next();
        if (xmi.getStartPosition() < sp) continue;
        String name = xmi.getName().getIdentifier();
        if (name.startsWith(PRINT)) return true;
        IXExpression xe = xmi.getExpression();
        if (xe != null) {
          IXTypeBinding ixtb = xe.resolveTypeBinding();
          if (extendsLogger(ixtb)) return true;
        }
      }      
      return false;
    }
    
    /**
     * The end position of the getState call is the cutoff passed to both searches. The nearest
     * enclosing block is searched first and the then-branch of the nearest enclosing if second,
     * and a later debug call in either is enough to allow the call.
     */
    private boolean isUsedDebug(IXMethodInvocation xmi) {
      int sp = xmi.getEndPosition();
      IXBlock xb = xmi.getEnclosingNode(new int[] {IXASTNode.BLOCK});
      if (xb != null) {
        if (hasDebugMethod(xb, sp)) return true;
      }
      IXIfStatement xis = xmi.getEnclosingNode(new int[] {IXASTNode.IF_STATEMENT});
      IXStatement xs = (xis != null) ? xis.getThenStatement() : null;
      if (xs != null) {
        if (hasDebugMethod(xs, sp)) return true;
      }
      return false;
    }
  }

  private static final int[] HEAD_NODES = new int[] {IXASTNode.METHOD_INVOCATION};
  private static final String GETSTATE = "getState";
  private static final String PRINT = "print"; // Used in println and printf! 
  private static final String JAVA_UTIL_LOGGING_LOGGER = "java.util.logging.Logger";
  
  public GSD(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new GetStateChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
