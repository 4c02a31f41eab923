/*
 * Reports calls to a zero-argument start() declared in Thread or a subclass when made inside a
 * constructor. For each resolved constructor the checker decides whether the declaring class
 * itself derives from Thread, and in the default mode only such classes are examined. Inside a
 * Thread subclass only calls with no receiver or a this receiver are reported; in other classes,
 * examined only outside the default mode, the receiver's type must be declared within the
 * constructor's enclosing type. Each matching call gives its own error, stored on the head node
 * under ERRORS.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Jtest Rule: TRS.CSTART
 * Description: Reports calls to "start()" of "Thread" or its subclasses made inside constructors.
 * 
 */
public class CSTART extends AbstractParameterizedRule {
  private static final int[] HEAD_NODES = { IXASTNode.METHOD_DECLARATION };

  private class ThreadStartChecker implements IJavaNodeChecker {
    /**
     * True when CHECK_TYPES holds its default 0, limiting the check to constructors of classes
     * deriving from Thread; any other value also examines constructors of other classes.
     */
    final boolean _checkThread;
    ThreadStartChecker() {
      _checkThread = getIntStoreValue(CHECK_TYPES) == CHECK_TYPES_DEFAULT;
    }
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodDeclaration xmd = (IXMethodDeclaration) javanode;
      IXMethodBinding ixmb = xmd.resolveBinding();
      // Unresolved declarations and ordinary methods are skipped.
      if(isNullBinding(ixmb) || !xmd.isConstructor()) {
        return FALSE;
      }
      IXTypeBinding ixtb = ixmb.getDeclaringClass();
      boolean isThread = extendsThread(ixtb);
      if(_checkThread && !isThread) {
        return FALSE;
      }
      List<JtestError> errors = new ArrayList<JtestError>();
      List xmis = xmd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      for(Iterator iter = xmis.iterator(); iter.hasNext();) {
        IXMethodInvocation xmi = (IXMethodInvocation) iter.next();
        if(isThreadStart(xmi)) {
          IXExpression xe = xmi.getExpression();
          // Example: in class Worker extends Thread, start() or this.start() in the constructor is
          // reported, while other.start() on some other object is skipped.
          if(isThread) {
            // only implicit or 'this' receivers
            if(xe != null && xe.getNodeType() != IXASTNode.THIS_EXPRESSION) {
              continue;
            }
          } else {
            // In classes not deriving from Thread, calls without a receiver are not reported.
            if(xe == null) {
              continue;
            }
            IXAbstractTypeDeclaration xatd = xmd.getEnclosingType2();
            IXTypeBinding ixtb0 = xe.resolveTypeBinding();
            // Example: new Worker().start(), where Worker is a class declared inside the enclosing
            // type, is reported; new Thread(r).start() is skipped because Thread is not declared
            // there.
            if(!isInnerClass(xatd, ixtb0)) {
              continue;
            }
          }
          String name = xmd.getName().getIdentifier();
          // The error is placed on the start name and the message names the constructor.
          errors.add(new JtestError(getPosition(xmi.getName()), getErrorMessage(1, name)));
        }
      }
      if(errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
      return FALSE; 
    }
    /**
     * Searches the types RulesUtil.getTypeHierarchy returns for the given type for one whose
     * qualified name equals the Thread name in IJavaCommonTypeNames.
     */
    private boolean extendsThread(IXTypeBinding ixtb) {
      IXTypeBinding[] ixtbs = RulesUtil.getTypeHierarchy(ixtb, true, true);
      for(int i=0; i<ixtbs.length; i++) {
        IXTypeBinding ixtb0 = ixtbs[i];
        String qn = ixtb0.getQualifiedName2();
        if(IJavaCommonTypeNames.JAVA_LANG_THREAD.equals(qn)) {
          return true;
        }
      }
      return false;
    }
    /**
     * Looks through the type declarations found under the enclosing type for one whose binding
     * equals the receiver's type; an unresolved receiver type gives false.
     */
    private boolean isInnerClass(IXAbstractTypeDeclaration xatd, IXTypeBinding ixtb) {
      if(!isNullBinding(ixtb)) {
        List xtds = xatd.findNodes(new int[]{IXASTNode.TYPE_DECLARATION});
        for(Iterator iter = xtds.iterator(); iter.hasNext();) {
          IXTypeDeclaration xtd = (IXTypeDeclaration) iter.next();
          IXTypeBinding ixtb0 = xtd.resolveBinding();
          if(!isNullBinding(ixtb0) && ixtb0.equals(ixtb)) {
            return true;
          }
        }
      }
      return false;
    }
    /**
     * Matches by name and arity: a call named start with no arguments whose resolved method is
     * declared in a class deriving from Thread, so an overload such as start(int) is not counted.
     */
    private boolean isThreadStart(IXMethodInvocation xmi) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if(!isNullBinding(ixmb)) {
        IXTypeBinding ixtb = ixmb.getDeclaringClass();
        if(extendsThread(ixtb)) {
          String name = xmi.getName().getIdentifier();
          if("start".equals(name) && xmi.arguments().size() == 0) {
            return true;
          }
        }
      }
      return false;
    }
  }
  public static final String CHECK_TYPES = "CHECK_TYPES";
  public static final String CHECK_THREAD = "CHECK_THREAD";
  public static final String CHECK_ALL = "CHECK_ALL";
  public static final int CHECK_TYPES_DEFAULT = 0;
  
  public CSTART(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new ThreadStartChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
