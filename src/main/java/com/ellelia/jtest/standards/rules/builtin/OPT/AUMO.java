/*
 * Flags a Map containsKey call that is later followed by get with the same receiver and arguments,
 * and a Map get later followed by remove with the same receiver and arguments. MapOperationChecker
 * resolves each method invocation and tests whether it is one of these Map methods. It then
 * collects later invocations of the paired method in the enclosing scope and compares receivers by
 * variable binding, and arguments by variable binding or equal string literal. On a match it
 * stores a JtestError under the ERROR attribute, using message 1 or 2 and the receiver text, for
 * DefaultJavaSingleErrorDisplay to report.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AUMO extends JavaRule {
  // method invocation
  private static final int[] HEAD_NODES = {
    IXASTNode.METHOD_INVOCATION,
  };
  private static final String CONTAINS_KEY = "containsKey";
  private static final String GET = "get";
  private static final String REMOVE = "remove";
  private static final String JAVA_UTIL_MAP = "java.util.Map";

  public AUMO(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new MapOperationChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class MapOperationChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation xmi = (IXMethodInvocation)javanode;
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if (!isNullBinding(ixmb)) {
        // -1 means no finding; 1 and 2 are the message ids for the containsKey/get and get/remove
        // patterns.
        int errorInt = -1;
        if (isMapMethod(ixmb, CONTAINS_KEY)) {
          if (isFollowedByMethod(xmi, GET)) {
            errorInt = 1;
          }
        }
        else {
          if (isMapMethod(ixmb, GET)) {
            if (isFollowedByMethod(xmi, REMOVE)) {
              errorInt = 2;
            }
          }
        }
        if (errorInt != -1) {
          IXSimpleName xsn = xmi.getName();
          IXExpression xe = xmi.getExpression();
          // An unqualified call such as containsKey(k) inside a Map subclass has no receiver
          // expression and is not reported, because the message needs the receiver text.
          if (xe != null) {
            String name = xe.toString();
            JtestError error = new JtestError(getPosition(xsn), 
                getErrorMessage(errorInt, name));
            node.setAttribute("ERROR", error);
            return ICheckerType.TRUE;
          }
        }
      }
      return ICheckerType.FALSE;
    }
    
    /**
     * Returns the invocations in the reference's enclosing scope that start after the reference
     * ends and resolve to the named Map method; all others are removed through the iterator.
     * "After" means source position, not control flow, so a get in a later else branch still
     * counts.
     */
    private List<IXMethodInvocation> findMethodsAfter(IXExpression reference, String name) { 
      int sp = reference.getEndPosition();
      if (sp == -1) {
        return Collections.emptyList();
      }
      IXASTNode xastn = reference.getEnclosingScope();
      if (xastn == null) {
        return Collections.emptyList();
      }
      List<IXMethodInvocation>  xmis = xastn.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      Iterator<IXMethodInvocation> iter = xmis.iterator();
      while(iter.hasNext()) {
        IXMethodInvocation xmi = iter.next();
        int sp0 = xmi.getStartPosition();
        // A single invocation without a position ends the whole search with an empty list instead
        // of being skipped.
        if (sp0 == -1) {
          return Collections.emptyList();
        }
        // The comparison is strict, so the reference call itself, which starts before its own end
        // position, is never a candidate.
        if (sp0 > sp) {
          IXMethodBinding ixmb = xmi.resolveMethodBinding();
          if (!isNullBinding(ixmb)) {
            if (isMapMethod(ixmb, name)) {
              continue;
            }
          }
        }
        // Reached for calls that start before the reference ends, calls with unresolved bindings,
        // and calls to other methods.
        iter.remove();
      }
      return xmis;
    }

    /**
     * Returns true at the first later call whose receiver and arguments all match the given call.
     */
    private boolean isFollowedByMethod(IXMethodInvocation xmi, String name) { 
      List<IXMethodInvocation> xmis = findMethodsAfter(xmi, name);
      for(IXMethodInvocation xmi0: xmis) {
        if (isSameCallerAndParameters(xmi, xmi0)) {
          return true;
        }
      }
      return false;
    }
    
    /**
     * Matches the simple name first, then requires java.util.Map in the declaring class's
     * interface hierarchy; a get on a HashMap passes, a get on a List does not.
     */
    private boolean isMapMethod(IXMethodBinding ixmb, String name) { 
      if (name.equals(ixmb.getName())) {
        IXTypeBinding ixtb = ixmb.getDeclaringClass();
        if (isNullBinding(ixtb)) {
          return false;
        }
        List hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
        return ixtb.isHierarchyContain(hierarchy, JAVA_UTIL_MAP);
      }
      return false;
    }

    /**
     * Two expressions are the same when both resolve to equal variable bindings, or, when
     * checkStringLiterals is set, when both are string literals with equal escaped text. A null on
     * either side returns false, so an unqualified receiver never matches.
     */
    private boolean isSame(IXExpression xe0, IXExpression xe1, boolean checkStringLiterals) { 
      if ((xe0 == null) || (xe1 == null)) {
        return false;
      }
      IXVariableBinding ixvb0 = RulesUtil.getVariableBinding(xe0);
      IXVariableBinding ixvb1 = RulesUtil.getVariableBinding(xe1);
      if ((!isNullBinding(ixvb0)) && (!isNullBinding(ixvb1))) {
        if (ixvb0.equals(ixvb1)) {
          return true;
        }
      }
      if (checkStringLiterals) {
        // string literal
        if (xe0.getNodeType() == IXASTNode.STRING_LITERAL) {
          if (xe1.getNodeType() == IXASTNode.STRING_LITERAL) {
            IXStringLiteral xsl0 = (IXStringLiteral)xe0;
            IXStringLiteral xsl1 = (IXStringLiteral)xe1;
            if (xsl0.getEscapedValue().equals(xsl1.getEscapedValue())) {
              return true;
            }
          }
        }
      }
      return false;
    }

    /**
     * Receivers are compared without string-literal matching, and arguments with it, position by
     * position. m.containsKey("a") then m.get("a") matches; m.get(k) then m.get(j) with different
     * variables does not.
     */
    private boolean isSameCallerAndParameters(IXMethodInvocation xmi0, IXMethodInvocation xmi1) { 
      IXExpression xe0 = xmi0.getExpression();
      IXExpression xe1 = xmi1.getExpression();
      if (isSame(xe0, xe1, false)) { //both receivers refer to the same variable
        List<IXExpression> args0 = xmi0.arguments();
        List<IXExpression> args1 = xmi1.arguments();
        int size = args0.size();
        // Calls with different argument counts never match.
        if (size == args1.size()) { //every argument must be the same
          for(int i = 0; i < size; ++i) {
            IXExpression xe2 = args0.get(i);
            IXExpression xe3 = args1.get(i);
            if (isSame(xe2, xe3, true)) {
              continue;
            }
            else {
              return false;
            }
          }
          return true;
        }
      }
      return false;
    }
  }

}
