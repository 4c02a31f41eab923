/*
 * Flags each case in which a ThreadPoolExecutor built on a PriorityBlockingQueue is given a
 * DiscardOldestPolicy. For each type declaration the checker makes two scans. One collects the
 * variable bindings that receive a new ThreadPoolExecutor whose work-queue argument is a
 * PriorityBlockingQueue. The other collects the receiver names of setRejectedExecutionHandler
 * calls that pass a DiscardOldestPolicy. A receiver whose binding is among the collected variables
 * yields one error at that name, and the errors are stored on the rule node under "ERRORS" for the
 * default error display.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the rule:
 * DOPQ - Do not use a PriorityBlockingQueue in a ThreadPoolExecutor with a DiscardOldestPolicy.
 *
 */
public class DOPQ extends JavaRule {
  private final class SynchronizedCollectionChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXAbstractTypeDeclaration xatd = (IXAbstractTypeDeclaration) javanode;
      // The java.util.concurrent executor classes first appeared in Java 5, so older source levels
      // return FALSE without any scan.
      if (StandardsUtil.isJdk14OrPrevious(xatd)) return ICheckerType.FALSE;
      List<JtestError> errors = new ArrayList<JtestError>(); 
      
      // The policy scan runs only when at least one qualifying executor variable was found, and
      // matching runs only when both lists are non-empty.
      List<IXBinding> executors = getThreadPoolExecutors(xatd); 
      if (executors.size() > 0) {  
        List<IXExpression> policies = getDiscardOldestPolicies(xatd);
        if (policies.size() > 0) getMatchingErrors(executors, policies, errors);
      }
      
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Only calls whose receiver is a simple or qualified name are kept. A call made on another
     * kind of expression, such as a method result, is never matched to a variable.
     */
    private List<IXExpression> getDiscardOldestPolicies(IXAbstractTypeDeclaration xatd) {
      List<IXExpression> policies = new ArrayList<IXExpression>(); 
      List<IXMethodInvocation> xmis = xatd.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
      for (IXMethodInvocation xmi : xmis) {
        if (isSetRejectedExecutionHandler(xmi)) {
          // This test comes after isSetRejectedExecutionHandler, so the argument lookup is reached
          // only once exactly one argument is known to exist.
          if (isDiscardOldestPolicy(xmi)) {
            IXExpression xe = xmi.getExpression();
            if (xe instanceof IXName) policies.add(xe);
          }
        }
      }
      return policies;
    }

    /**
     * Each policy call contributes at most one error, so two handler calls on the same executor
     * variable produce two errors.
     */
    private void getMatchingErrors(List<IXBinding> executors, List<IXExpression> policies, List<JtestError> errors) {
      Iterator<IXExpression> iter = policies.iterator();
      while (iter.hasNext()) { 
        // The cast holds because getDiscardOldestPolicies adds only IXName expressions.
        IXName xn = (IXName) iter.next();
        IXBinding ixb = xn.resolveBinding();
        if (!isNullBinding(ixb)) {          
          // A name that resolves to something other than a variable, such as a type, cannot be an
          // executor variable and is passed over.
          if (ixb.getKind() == IXBinding.VARIABLE) {
            if (executors.contains(ixb)) 
              errors.add(new JtestError(getPosition(xn), 
                                       getErrorMessage(1, xn.toString())));
          }
        }
      }
    }

    /**
     * Declarations with initializers and plain assignments are both scanned. For
     * `ThreadPoolExecutor ex = new ThreadPoolExecutor(1, 2, 0L, TimeUnit.SECONDS, new
     * PriorityBlockingQueue<Runnable>());` the binding of ex is recorded. A declaration without an
     * initializer, or an assignment to a non-name target, leaves xe null and is skipped.
     */
    private List<IXBinding> getThreadPoolExecutors(IXAbstractTypeDeclaration xatd) {
      List<IXBinding> executors = new ArrayList<IXBinding>();
      
      List<IXASTNode> xa_xvdfs = xatd.findNodes(new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT});
      for (IXASTNode xastn : xa_xvdfs) {
        IXExpression xe = null;
        IXName xn = null;
        int nodeType = xastn.getNodeType();
        if (nodeType == IXASTNode.ASSIGNMENT) {
          IXAssignment xa = (IXAssignment) xastn;
          IXExpression lhs = xa.getLeftHandSide();
          if (lhs instanceof IXName) {
            xn = (IXName) lhs;
            xe = xa.getRightHandSide();
          }
        }
        else if (nodeType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
          IXVariableDeclarationFragment xvdf = (IXVariableDeclarationFragment) xastn;
          xn = xvdf.getName();
          xe = xvdf.getInitializer();
        }
        // Only a direct constructor call counts, so an executor obtained from a factory method or
        // copied from another variable is not recorded.
        if (xe != null && xe.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
          IXClassInstanceCreation xcic = (IXClassInstanceCreation) xe;
          IXTypeBinding ixtb = xcic.resolveTypeBinding();
          // The created type must equal ThreadPoolExecutor exactly, so instances of subclasses are
          // not tracked.
          if (isThreadPoolExecutor(ixtb)) {
            if (isPriorityBlockingQueue(xcic)) {
              if (xn != null) {
                IXBinding ixb = xn.resolveBinding();
                if (!isNullBinding(ixb)) {
                  if (ixb.getKind() == IXBinding.VARIABLE) {
                    executors.add(ixb);
                  }
                }
              }
            }
          }
        }
      }      
      return executors;
    }

    private boolean isDiscardOldestPolicy(IXMethodInvocation xmi) {
      // Index 0 exists because the caller has already confirmed the call has exactly one argument.
      IXExpression xe = xmi.arguments().get(0);
      IXTypeBinding ixtb = xe.resolveTypeBinding();
      if (isDiscardOldestPolicy(ixtb)) return true;
      return false;
    }    

    /**
     * The qualified name must equal the nested class name exactly, so a subclass of
     * DiscardOldestPolicy passed as the handler is not recognised.
     */
    private boolean isDiscardOldestPolicy(IXTypeBinding ixtb) {
      if (!isNullBinding(ixtb)) {
        String qn = ixtb.getQualifiedName2();
        if (DISCARD_OLDEST_POLICY.equals(qn)) {
          return true;
        }
      }
      return false;
    }

    private boolean isPriorityBlockingQueue(IXClassInstanceCreation xcic) {
      List<IXExpression> xes = xcic.arguments(); 
      // The work queue is the fifth parameter of every public ThreadPoolExecutor constructor. A
      // creation with fewer than five arguments therefore returns false.
      if (xes.size() >= 5) {
        IXExpression xe = xes.get(4);
        IXTypeBinding ixtb = xe.resolveTypeBinding();
        if (!isNullBinding(ixtb)) {
          String qn = ixtb.getQualifiedName2();
          // This is a prefix test rather than an equality test, so a qualified name that carries
          // further text after the class name still matches.
          if (qn.startsWith(PRIORITY_BLOCKING_QUEUE)) return true;
        }
      }
      return false;
    }

    private boolean isSetRejectedExecutionHandler(IXMethodInvocation xmi) {
      String name = xmi.getName().getIdentifier();
      int numArgs = xmi.arguments().size();
      // The receiver must be present and typed exactly as ThreadPoolExecutor. An unqualified call
      // made inside a subclass has no receiver and is not counted.
      if (SET_REJECTED_EXECUTION_HANDLER.equals(name) && numArgs == 1) {
        IXExpression xe = xmi.getExpression();
        if (xe != null) {
          IXTypeBinding ixtb = xe.resolveTypeBinding();  
          if (isThreadPoolExecutor(ixtb)) return true;
        }
      }
      return false;
    }

    private boolean isThreadPoolExecutor(IXTypeBinding ixtb) {
      if (!isNullBinding(ixtb)) {
        String qn = ixtb.getQualifiedName2();
        if (THREAD_POOL_EXECUTOR.equals(qn)) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Annotation, enum and class or interface declarations are each head nodes, so every kind of
   * type declaration gets its own scan and error list.
   */
  private static final int[] HEAD_NODES = new int[] {IXASTNode.ANNOTATION_TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.TYPE_DECLARATION};
  private static final String THREAD_POOL_EXECUTOR = "java.util.concurrent.ThreadPoolExecutor";
  private static final String PRIORITY_BLOCKING_QUEUE = "java.util.concurrent.PriorityBlockingQueue";
  private static final String SET_REJECTED_EXECUTION_HANDLER = "setRejectedExecutionHandler";
  private static final String DISCARD_OLDEST_POLICY = 
    "java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy";

  public DOPQ(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new SynchronizedCollectionChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
