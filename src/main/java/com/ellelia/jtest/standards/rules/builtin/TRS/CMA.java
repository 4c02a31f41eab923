/*
 * Flags, for each type declaration, methods that call a synchronized collection field more than
 * once outside a block locked on that field. The checker first maps each field's declaration
 * binding to the expression that made it synchronized, found either in the field initializer or in
 * an assignment anywhere in the type. It then scans each method's calls whose receiver is a name
 * resolving to one of those fields, and does not count calls inside a synchronized statement whose
 * lock names the same field. A method yields at most one error, and the type's errors are stored
 * on the head node under the ERRORS attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description: Using Compound Collection Methods Atomically <br>
 * Jtest Rule: TRS.CMA <br>
 * Reports methods that call a synchronized collection field more than once outside a block synchronized on that field.
 * 
 */
public class CMA extends AbstractParameterizedRule {
  /**
   * The rule runs once per type declaration, so the field map is built from the whole type before
   * any method is examined.
   */
  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };

  private class CollectionAtomicityChecker implements IJavaNodeChecker {
    /**
     * Read once when the checker is built; when true, new Hashtable and new Vector also count as
     * synchronized collections, otherwise only Collections.synchronized* calls do.
     */
    final boolean _checkLegacy;
    CollectionAtomicityChecker() {
      _checkLegacy = getBooleanStoreValue(CHECK_LEGACY);
    }
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
      Map<IXVariableBinding, IXExpression> fields = getSynchronousFields(xtd);
      // With no synchronized fields no call can match, so the method scan is skipped.
      if(fields.size() == 0) {
        return FALSE;
      }
      List<JtestError> errors = new ArrayList<JtestError>();
      IXMethodDeclaration[] xmds = xtd.getMethods();
      for(int i=0; i<xmds.length; i++) {
        IXMethodDeclaration xmd = xmds[i];
        IXVariableBinding ixvb;
        // At most one field is reported per method, even if several fields are each called more
        // than once.
        if((ixvb = getCompoundAction(xmd, fields)) != null) {
          IXSimpleName xsn = xmd.getName();
          // The error is placed on the method's name, and message 1 receives the method name and
          // the field name.
          errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, xsn.getIdentifier(), ixvb.getName())));
        }
      }
      if(errors.size() > 0) {
        // Errors travel through the node's ERRORS attribute; the return value only says whether
        // any were found.
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
      return FALSE;
    }
    
    /**
     * Returns the right-hand side of the first assignment in list order whose left side is a name
     * bound to the given field and whose right side is a synchronized collection, or null;
     * non-synchronized assignments to the same field do not change the result.
     */
    private IXExpression getAssignedSynchronous(IXVariableBinding ixvb, List<IXAssignment> xas) {
      for(Iterator<IXAssignment> iter = xas.iterator(); iter.hasNext();) {
        IXAssignment xa = iter.next();
        IXExpression xe = xa.getLeftHandSide();
        if(xe instanceof IXName) {
          IXName xn = (IXName) xe;
          IXVariableBinding ixvb0 = getNameVariableBinding(xn);
          if(!isNullBinding(ixvb0) && ixvb0.equals(ixvb)) {
            IXExpression rhs = xa.getRightHandSide();
            if(isSynchronousCollection(rhs)) {
              return rhs;
            }
          }
        }
      }     
      return null;
    }

    /**
     * Groups the method's unguarded calls by field and returns the declaration binding of a field
     * with two or more, or null. For example, if (!list.contains(x)) list.add(x); on a field
     * initialised with Collections.synchronizedList gives list two entries and is reported, while
     * wrapping both calls in synchronized (list) records none.
     */
    private IXVariableBinding getCompoundAction(IXMethodDeclaration xmd, Map<IXVariableBinding, IXExpression> fields) {
      Map<IXVariableBinding, List<IXMethodInvocation>> accesses = new HashMap<IXVariableBinding, List<IXMethodInvocation>>();
      Set<IXVariableBinding> keys = fields.keySet();
      for(Iterator iter = xmd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION}).iterator(); iter.hasNext();) {
        IXMethodInvocation xmi = (IXMethodInvocation) iter.next();
        IXExpression xe = xmi.getExpression();
        // Receivers that are not names, such as a method result, are not counted.
        if(xe instanceof IXName) {
          IXName xn = (IXName) xe;
          IXVariableBinding ixvb = getNameVariableBinding(xn);
          // Both sides are declaration bindings, because getNameVariableBinding and
          // getSynchronousFields each normalise through getVariableDeclarationBinding, so contains
          // compares like with like.
          if(!isNullBinding(ixvb) && keys.contains(ixvb)) {
            List<IXVariableBinding> ixvbs = getEnclosingLockBindings(xmi);
            // A call is exempt only when an enclosing synchronized statement locks on this very
            // field; a lock on any other object leaves it counted.
            if(!ixvbs.contains(ixvb)) {
              List<IXMethodInvocation> accessList = accesses.get(ixvb);
              if(accessList == null) {
                accessList = new ArrayList<IXMethodInvocation>();
              }
              accessList.add(xmi);
              accesses.put(ixvb, accessList);
            }
          }
        }
      }
      // The map is a HashMap, so when several fields qualify, which one is returned follows its
      // iteration order.
      for(Iterator<Map.Entry<IXVariableBinding, List<IXMethodInvocation>>> iterator = accesses.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry me = iterator.next();
        List<IXMethodInvocation> accessList = (List<IXMethodInvocation>) me.getValue();
        // One call alone is not a compound action; two or more unguarded calls on the same field
        // are needed.
        if(accessList.size() > 1) {
          IXVariableBinding ixvb = (IXVariableBinding) me.getKey();
          ixvb = ixvb.getVariableDeclarationBinding();
          return ixvb;
        }
      }
      return null;
    }

    /**
     * Collects the variables named by every enclosing synchronized statement. Lock expressions
     * that are not plain names, such as this or a method call, are left out, so they never exempt
     * a call. Nodes found for SYNCHRONIZED_STATEMENT are cast to IXSynchronizedStatement.
     */
    private List<IXVariableBinding> getEnclosingLockBindings(IXASTNode xastn) {
      List<IXVariableBinding> ixvbs = new ArrayList<>();
      for(Iterator iter = xastn.getEnclosingNodes(new int[]{IXASTNode.SYNCHRONIZED_STATEMENT}).iterator();
            iter.hasNext();) {
        IXSynchronizedStatement xss = (IXSynchronizedStatement) iter.next();
        IXExpression xe = xss.getExpression();
        if(xe instanceof IXName) {
          IXName xn = (IXName) xe;
          IXVariableBinding ixvb = getNameVariableBinding(xn);
          if(!isNullBinding(ixvb)) {
            ixvbs.add(ixvb);
          }
        }
      }
      return ixvbs;
    }

    /**
     * Keeps only assignments whose left side is a name resolving to a field, so assignments to
     * local variables never mark a field as synchronized.
     */
    private List<IXAssignment> getFieldAssignments(IXTypeDeclaration xtd) {
      List<IXAssignment> assignments = new ArrayList<>();
      List xas = xtd.findNodes(new int[]{IXASTNode.ASSIGNMENT});
      for(Iterator iter = xas.iterator(); iter.hasNext();) {
        IXAssignment xa = (IXAssignment) iter.next();
        IXExpression xe = xa.getLeftHandSide();
        if(xe instanceof IXName) {
          IXName xn = (IXName) xe;
          IXVariableBinding ixvb = getNameVariableBinding(xn);
          if(!isNullBinding(ixvb) && ixvb.isField()) {
            assignments.add(xa);
          }
        }
      }
      return assignments;
    }
    
    /**
     * Returns the declaration binding so that different references to one field compare equal;
     * names that are unresolved or bound to something other than a variable give null.
     */
    private IXVariableBinding getNameVariableBinding(IXName xn) {
      IXBinding ixb = xn.resolveBinding();
      if(!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
        IXVariableBinding ixvb = (IXVariableBinding) ixb;
        ixvb = ixvb.getVariableDeclarationBinding();
        return ixvb;
      }
      return null;
    }

    /**
     * An initializer that is a synchronized collection takes precedence; only otherwise are the
     * type's field assignments searched. Fragments whose binding does not resolve are skipped.
     */
    private Map<IXVariableBinding, IXExpression> getSynchronousFields(IXTypeDeclaration xtd) {
      Map<IXVariableBinding, IXExpression> fields = new HashMap<IXVariableBinding, IXExpression>();
      List<IXAssignment> xas = getFieldAssignments(xtd);
      IXFieldDeclaration[] xfds = xtd.getFields();
      for(int i=0; i<xfds.length; i++) {
        IXFieldDeclaration xfd = xfds[i];
        List<IXVariableDeclarationFragment> xvdfs = xfd.fragments();
        for(Iterator<IXVariableDeclarationFragment> iter = xvdfs.iterator(); iter.hasNext();) {
          IXVariableDeclarationFragment xvdf = iter.next();
          IXVariableBinding ixvb = xvdf.resolveBinding();
          if(isNullBinding(ixvb)) {
            continue;
          }
          ixvb = ixvb.getVariableDeclarationBinding();
          IXExpression xe = xvdf.getInitializer();
          // A field initialised with new ArrayList() but later assigned
          // Collections.synchronizedList(...) still qualifies through the assignment search below.
          if(xe != null && isSynchronousCollection(xe)) {
            fields.put(ixvb, xe);
            continue;
          }
          IXExpression xe0 = getAssignedSynchronous(ixvb, xas);
          if(xe0 != null) {
            fields.put(ixvb, xe0);
          }
        }
      }
      return fields;
    }

    /**
     * Matches a one-parameter method of java.util.Collections whose name starts with synchronized,
     * such as synchronizedList(list); unmodifiableList fails the prefix test.
     */
    private boolean isCollectionsSynchronizedMethod(IXMethodInvocation xmi) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if(!isNullBinding(ixmb)) {
        IXTypeBinding ixtb = ixmb.getDeclaringClass();
        if(JAVA_UTIL_COLLECTIONS.equals(ixtb.getQualifiedName2())) {
          if(ixmb.getName().startsWith(SYNCHRONIZED) && ixmb.getParameterTypes().length == 1) {
            return true;
          }
        }
      }
      return false;
    }
    
    /**
     * Compares exact qualified names, so subclasses of Hashtable or Vector are not matched.
     */
    private boolean isLegacySynchronized(IXTypeBinding ixtb) {
      String qn = ixtb.getQualifiedName2();
      if(JAVA_UTIL_HASHTABLE.equals(qn) || JAVA_UTIL_VECTOR.equals(qn)) {
        
        return true;
      }
      return false;
    }
    
    /**
     * Only a Collections.synchronized* call, or with legacy checking a new Hashtable or new
     * Vector, qualifies; a variable holding such a collection does not.
     */
    private boolean isSynchronousCollection(IXExpression xe) {
      int nodeType = xe.getNodeType();
      if(nodeType == IXASTNode.METHOD_INVOCATION) {
        IXMethodInvocation xmi = (IXMethodInvocation) xe;
        if(isCollectionsSynchronizedMethod(xmi)) {
          return true;
        }
      } else if(nodeType == IXASTNode.CLASS_INSTANCE_CREATION) {
        // With legacy checking off, every instance creation is rejected before its type is
        // resolved.
        if(!_checkLegacy) {
          return false;
        }
        IXClassInstanceCreation xcic = (IXClassInstanceCreation) xe;
        IXTypeBinding ixtb = xcic.resolveTypeBinding();
        if(!isNullBinding(ixtb) && isLegacySynchronized(ixtb)) {
          return true;
        }
      }
      return false;
    }
  }

  private static final String JAVA_UTIL_COLLECTIONS = "java.util.Collections";
  private static final String JAVA_UTIL_HASHTABLE = "java.util.Hashtable";
  private static final String JAVA_UTIL_VECTOR = "java.util.Vector";
  private static final String SYNCHRONIZED = "synchronized";
  
  public static final String CHECK_LEGACY = "CHECK_LEGACY";
  public static final boolean CHECK_LEGACY_DEFAULT = false;
  
  public CMA(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new CollectionAtomicityChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
