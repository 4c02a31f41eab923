/*
 * Flags calls to non-final methods inside a non-final class, as a parameterized rule applied to
 * each type declaration. build reads two switches and a table of type#method entries, then
 * installs FinalMethodCallChecker. That checker gathers two kinds of bodies: methods that are, or
 * override, a listed method, and outermost synchronized blocks not already inside a gathered body.
 * It drops blocks that belong to other types and reports each invocation in the rest whose
 * resolved method is not final. build must run before check, since the checker reads the fields
 * build sets, and cleanup empties the list.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.model.ParameterTableUtil;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Reports calls to non-final methods made in a non-final class from the bodies of
// the configured methods and from outermost synchronized blocks.
public class CFM extends LicensedJavaParameterizedRule {
  // type declarations
  private static final int[] HEAD_NODES = new int[] {IXASTNode.TYPE_DECLARATION};
  
  public static final String WHAT_TO_CHECK        = "WHAT_TO_CHECK";
  public static final String CHECK_METHODS        = "CHECK_METHODS";
  public static final String CHECKED_METHODS_TABLE    = "CHECKED_METHODS_TABLE";
  public static final String TYPE                 = "TYPE";
  public static final String METHOD               = "METHOD";
  /**
   * Joins declaring type and method name in checked-method entries, for example pkg.Base#init.
   */
  public static final String SEPARATOR            = "#";
  public static final String CHECK_SYNCHRONIZED   = "CHECK_SYNCHRONIZED";
  public static final boolean DEFAULT_CHECK_METHODS = true;
  public static final boolean DEFAULT_CHECK_SYNCHRONIZED = true;
  public static final String OBJECT                 = IJavaCommonTypeNames.JAVA_LANG_OBJECT;
  public static final String CLONE                = "clone";
  public static final String PRIVELEGED_ACTION    = "java.security.PrivilegedAction";
  public static final String RUN                  = "run";
  public static final String EXCEPTION_ACTION     = "java.security.PrivilegedExceptionAction";
  
  /**
   * These fields are set by build from the stored rule parameters; the false and null values hold
   * only before build runs.
   */
  private boolean _checkMethods = false;
  private boolean _checkSynchronized = false;
  private List<String> _checkedMethodsList = null;

  public CFM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    _checkMethods = getBooleanStoreValue(CHECK_METHODS);
    _checkSynchronized = getBooleanStoreValue(CHECK_SYNCHRONIZED);
    
    // Two text columns, declaring type and method name, are filled from the stored table string.
    TableModel tableModel = new TableModel(new TableColumnModel[]{new TableColumnTextModel(), new TableColumnTextModel()})
        .load(getStringStoreValue(CHECKED_METHODS_TABLE));
    // Each row becomes one type#method string, and isCheckedMethod matches its own signatures
    // against these exactly.
    _checkedMethodsList = ParameterTableUtil.getDefinitionList(tableModel, 0, 1, SEPARATOR);

    head_node.setNodeChecker(new FinalMethodCallChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }
  
  @Override
  protected void cleanup() {
    // The list stays null until build runs, so a cleanup before build does nothing.
    if(_checkedMethodsList != null) {
      _checkedMethodsList.clear();
    }
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class FinalMethodCallChecker implements IJavaNodeChecker {
    
    public CheckType.CType check(Node node, IXASTNode javanode) {
      List<JtestError> errors = null;
      IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
      // A final class cannot be subclassed, so none of its blocks are examined and nothing is
      // reported for it.
      if(XModifierUtil.isFinal(xtd.getModifiers())) {
        return FALSE;
      } else {
        errors = new ArrayList<JtestError>();
      }
      String tName = xtd.getName().getIdentifier();
      List<IXBlock> xbs = getCheckedBlocks(xtd);
      for(Iterator<IXBlock> iter = xbs.iterator(); iter.hasNext();) {
        IXBlock xb = iter.next();
        checkBlock(xb, tName, errors);
      }
      // Errors are kept on the node under ERRORS, and TRUE is returned only when at least one call
      // was found.
      if(errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return TRUE;
      } else {
        return FALSE;
      }
    }
    
    /**
     * Adds one error per invocation in the block whose resolved method is not final, positioned at
     * the method name; invocations without a binding are skipped. For x.foo() inside class A, with
     * foo not final, the message receives foo and A.
     */
    private void checkBlock(IXBlock xb, String tName, List<JtestError> errors) {
      // method invocations
      List<IXMethodInvocation> xmis = xb.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
      for(Iterator<IXMethodInvocation> iter = xmis.iterator(); iter.hasNext();) {
        IXMethodInvocation xmi = iter.next();
        IXMethodBinding ixmb = xmi.resolveMethodBinding();
        if(!isNullBinding(ixmb)) {
          if(!XModifierUtil.isFinal(ixmb.getModifiers())) {
            IXSimpleName xsn = xmi.getName();
            String mName = xsn.getIdentifier();          
            errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, mName, tName)));
          }
        }
      }
    }    
    
    /**
     * Method bodies are collected first so that isCheckedSynchronized can skip synchronized
     * statements already inside them; methods without a body, such as abstract ones, add nothing.
     */
    private List<IXBlock> getCheckedBlocks(IXTypeDeclaration xtd) {
      List<IXBlock> xbs = new ArrayList<IXBlock>();
      if(_checkMethods) {
        IXMethodDeclaration[] xmds = xtd.getMethods();
        for(int i=0; i<xmds.length; i++) {
          IXMethodDeclaration xmd = xmds[i];
          if(isCheckedMethod(xmd)) {
            IXBlock xb = xmd.getBody();
            if(xb != null) {
              xbs.add(xb);
            }
          }
        }
      }
      if(_checkSynchronized) {
        // synchronized statements
        List<IXSynchronizedStatement> xsss = xtd.findNodes(new int[] {IXASTNode.SYNCHRONIZED_STATEMENT});
        for(Iterator<IXSynchronizedStatement> iter = xsss.iterator(); iter.hasNext();) {
          IXSynchronizedStatement xss = iter.next();
          // At this point xbs holds the selected method bodies plus synchronized bodies accepted
          // earlier in this loop.
          if(isCheckedSynchronized(xss, xbs)) {
            IXBlock xb = xss.getBody();
            xbs.add(xb);
          }
        }
      }
      // keep only blocks declared directly in this type
      for(Iterator<IXBlock> iter = xbs.iterator(); iter.hasNext();) {
        IXBlock xb = iter.next();
        IXAbstractTypeDeclaration xatd = xb.getEnclosingType2();
        // A null enclosing type, or a different one such as a nested class holding a synchronized
        // block, removes the block, so only code of this type is checked.
        if(xatd == null || !xatd.equals(xtd)) {
          iter.remove();
        }
      }
      return xbs;
    }    
    
    /**
     * A method qualifies when its declaring type#name is listed, or when any method returned by
     * getOverriddenMethodBindingList is listed. For example, with pkg.Base#init listed, an init
     * overriding it in a subclass qualifies. Only names are compared, so every overload with a
     * listed name matches.
     */
    private boolean isCheckedMethod(IXMethodDeclaration xmd) {
      IXMethodBinding ixmb = xmd.resolveBinding();
      if(isNullBinding(ixmb)) {
        return false;
      }
      IXTypeBinding ixtb = ixmb.getDeclaringClass();
      String sig = ixtb.getQualifiedName2() +  SEPARATOR + ixmb.getName();
      if(_checkedMethodsList.contains(sig)) {
        return true;
      }
      List<IXMethodBinding> ixmbs = ixmb.getOverriddenMethodBindingList(true, false);
      for(Iterator<IXMethodBinding> iter = ixmbs.iterator(); iter.hasNext();) {
        IXMethodBinding ixmb0 = iter.next();
        IXTypeBinding ixtb0 = ixmb0.getDeclaringClass();
        sig = ixtb0.getQualifiedName2() +  SEPARATOR + ixmb0.getName();        
        if(_checkedMethodsList.contains(sig)) {
          return true;
        }
      }
      return false;
    }
    
    /**
     * Returns false also when the statement lies inside any block already in xbs, so calls inside
     * a checked method body are not reported a second time.
     */
    private boolean isCheckedSynchronized(IXSynchronizedStatement xss, List xbs) {
      // nested synchronized statements are covered by the outermost one
      List<IXSynchronizedStatement> xsss = xss.getEnclosingNodes(new int[] {IXASTNode.SYNCHRONIZED_STATEMENT});
      if(xsss.size() > 0) {
        return false;
      }
      // blocks
      List<IXBlock> xbs0 = xss.getEnclosingNodes(new int[] {IXASTNode.BLOCK});
      for(Iterator<IXBlock> iter0 = xbs0.iterator(); iter0.hasNext();) {
        IXBlock xb0 = iter0.next();
        if(xbs.contains(xb0)) {
          return false;
        }
      }
      return true;
    }
  }
}
