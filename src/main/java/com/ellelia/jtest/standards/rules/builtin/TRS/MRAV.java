/*
 * Flags a method whose body updates two or more distinct atomic fields where no enclosing lock
 * covers the update. The checker collects update calls grouped by field name, drops every call
 * site for which getEnclosingLocks finds a lock, and counts only the fields left. Methods for
 * which isJdk14OrPrev holds, and methods with no body or an empty one, are never reported. At most
 * one error is raised per method, placed on the method name and listing the field names in sorted
 * order.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MRAV extends AbstractLockRule {
  // method declarations
  private final static int[] HEAD_NODES = { IXASTNode.METHOD_DECLARATION };
  /**
   * A call counts as atomic only if the resolved method's declaring class is in this package,
   * compared by exact package name.
   */
  private final static String JAVA_UTIL_CONCURRENT_ATOMIC = "java.util.concurrent.atomic";
  private final static String AND = "And";
  private final static String ATTEMPT = "attempt";
  
  public MRAV(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  protected void build(Node head_node) {
    head_node.setNodeChecker(new AtomicVariableChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }
  
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
  
  private final class AtomicVariableChecker
  implements IJavaNodeChecker
  {
    /**
     * The order collect, filter, count matters: locked sites are removed per site before the
     * fields are counted, so a field with both locked and unlocked updates still counts.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      if (isJdk14OrPrev(javanode)) {
        return FALSE;
      }
      final IXMethodDeclaration xmd=(IXMethodDeclaration) javanode;
      final IXBlock xb=xmd.getBody();
      if(xb==null || xb.isEmptyBlock()) {
        return FALSE;
      }
      
      // Keys are field identifiers, so repeated calls on the same field share one entry.
      final Map<String,List<IXSimpleName>> names=getAtomicUpdates(xb);
      filterLockedUpdates(names);
      
      List<JtestError> errors=new ArrayList<JtestError>();
      final Set<String> keys=names.keySet();
      // Example: unlocked a.incrementAndGet() and b.set(1) give keys {a, b} and one error naming
      // "a, b"; a single field never fires, however often it is updated.
      if (keys.size()>=2) {
        final String sorted=getSortedNames(keys);
        errors.add(new JtestError(getPosition(xmd.getName()), getErrorMessage(1,sorted)));
      }
      
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return TRUE;
      } else return FALSE;
    }
    
    /**
     * Removes all atomic updates that are protected by any locks.
     * @param updates - map of atomic field names and update sites
     */
    private void filterLockedUpdates(final Map<String,List<IXSimpleName>> updates) {
      // Removal goes through both iterators, so the lists and the map can shrink while they are
      // walked.
      Set<Map.Entry<String,List<IXSimpleName>>> entries=updates.entrySet();
      for (Iterator<Map.Entry<String,List<IXSimpleName>>> iter=entries.iterator(); iter.hasNext();) {
        Map.Entry<String,List<IXSimpleName>> me=iter.next();
        List<IXSimpleName> xmis=me.getValue();
        for(Iterator<IXSimpleName> iter0=xmis.iterator(); iter0.hasNext();) {
          IXSimpleName xsn=iter0.next();
          List<LockData> locks=getEnclosingLocks(xsn);
          if(locks.size()>0) {
            iter0.remove();
          }
        }
        // An entry is dropped only when every one of its sites was locked, so a field updated once
        // inside and once outside a lock is still reported.
        if(xmis.size()==0) {
          iter.remove();
        }
      }
    }
    
    /**
     * Walks every method invocation in the block and keeps those that pass both isAtomicField and
     * isUpdateMethod; returns an empty map when none match.
     */
    private Map<String,List<IXSimpleName>> getAtomicUpdates(final IXBlock xb) {
      Map<String,List<IXSimpleName>> updates=new HashMap<String,List<IXSimpleName>>();
  
      // method invocations
      final List xmis=xb.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
      for(Iterator iter=xmis.iterator(); iter.hasNext();) {
        final IXMethodInvocation xmi=(IXMethodInvocation) iter.next();
        if(isAtomicField(xmi) && isUpdateMethod(xmi)) {
          // The cast holds because isAtomicField only accepts a receiver of node type SIMPLE_NAME.
          final IXSimpleName xsn=(IXSimpleName) xmi.getExpression();
          String name=xsn.getIdentifier();
          List<IXSimpleName> updatesList=updates.get(name);
          if(updatesList==null) updatesList=new ArrayList<IXSimpleName>();
          updatesList.add(xsn);
          updates.put(name,updatesList);
        }
      }
      
      return updates;
    }
    
    /**
     * Joins the names in natural String order with ", " between them; {"count", "Total"} gives
     * "Total, count", because uppercase letters sort before lowercase.
     */
    private String getSortedNames(final Set<String> keys) {
      List<String> names=new ArrayList<String>(keys);
      Collections.sort(names);
      boolean isFirst=true;
      StringBuffer sb=new StringBuffer();
      for (Iterator<String> iter=names.iterator(); iter.hasNext();) {
        String name=iter.next();
        if(!isFirst) sb.append(", ");
        else isFirst=false;
        sb.append(name);
      }
      
      return sb.toString();
    }
    
    /**
     * True only when the call resolves to a method declared in java.util.concurrent.atomic and its
     * receiver is a plain name bound to a field; locals, parameters and receivers such as this.x
     * give false.
     */
    private boolean isAtomicField(final IXMethodInvocation xmi) {
      final IXMethodBinding ixmb=xmi.resolveMethodBinding();
      if(isNullBinding(ixmb)) return false;
      final IXPackageBinding ixpb=ixmb.getDeclaringClass().getPackage();
      if(ixpb==null) return false;
      if(!JAVA_UTIL_CONCURRENT_ATOMIC.equals(ixpb.getName())) return false;
      final IXExpression xe=xmi.getExpression();
      // receiver must be a simple name
      if(xe==null || xe.getNodeType()!=IXASTNode.SIMPLE_NAME) return false;
      final IXBinding ixb=((IXSimpleName) xe).resolveBinding();
      // variable binding
      if(ixb.getKind()!=IXBinding.VARIABLE) return false;
      final IXVariableBinding ixvb=(IXVariableBinding) ixb;
      return ixvb.isField();
    }
    
    /**
     * Case-sensitive substring test. "And" matches incrementAndGet, getAndSet and compareAndSet,
     * "attempt" matches attemptMark, "set" matches set, and "Set" matches lazySet. A plain get
     * matches none of them.
     */
    private boolean isUpdateMethod(final IXMethodInvocation xmi) {
      String name=xmi.getName().getIdentifier();
      return (name.indexOf(AND)!=-1 ||
          name.indexOf(ATTEMPT)!=-1 ||
          name.indexOf("set")!=-1 ||
          name.indexOf("Set")!=-1);
    }
  }
}
