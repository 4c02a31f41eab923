/*
 * Flags catch clauses that catch java.lang.InterruptedException and then neither rethrow it nor
 * restore the thread's interrupt status. Two settings can also accept any throw statement or a
 * reference to a configured logger type. build attaches one InterruptedExceptionChecker to
 * catch-clause head nodes. For each clause, check resolves the caught type and skips clauses in
 * types whose hierarchy holds java.lang.Thread. It then asks isInterruptedExceptionError whether
 * any accepted handling is present. On a violation it stores a JtestError under "ERROR" on the
 * node and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Iterator;
import java.util.List;

public class CIET extends AbstractParameterizedRule {
  private static final int[] HEAD_NODES = { IXASTNode.CATCH_CLAUSE }; // catch clauses

  private static final String JAVA_LANG_INTERRUPTEDEXCEPTION = "java.lang.InterruptedException";
  private static final String INTERRUPT = "interrupt";
  
  private final class InterruptedExceptionChecker implements IJavaNodeChecker {
    private final boolean _bAllowRethrow;
    private final boolean _bAllowLogging;
    private final List<String> _listLoggerList;
	
	/**
	 * Settings are read only here, when build creates the checker, so these final fields keep
	 * those values for every clause this instance checks; the logger names come from the
	 * LOGGER_LIST string loaded through ListModel with SEPARATOR.
	 */
	private InterruptedExceptionChecker() {
	  _bAllowRethrow = getBooleanStoreValue(ALLOW_RETHROW);
	  _bAllowLogging = getBooleanStoreValue(ALLOW_LOGGING);
	  _listLoggerList = new ListModel(SEPARATOR).load(getStringStoreValue(LOGGER_LIST)).getList();
	}

	public CheckType.CType check(Node node, IXASTNode javanode) {
	  IXCatchClause xcc = (IXCatchClause)javanode;
	  if (isInterruptedException(xcc)){
	    IXAbstractTypeDeclaration xatd = xcc.getEnclosingType2();
	    IXTypeBinding ixtb = xatd.resolveBinding();
	    // A catch in a type with Thread in its hierarchy is never reported, and an unresolved
	    // enclosing type binding also ends the check with FALSE.
	    if(isNullBinding(ixtb) || extendsThread(ixtb)) return FALSE;
	    if (isInterruptedExceptionError(xcc)){ 
	      String name = xatd.getName().getIdentifier();
          // The error is placed at the catch keyword and uses message 1 with the enclosing type's
          // simple name.
          JtestError error = new JtestError(getPosition(xcc.getCatchKeyword()), getErrorMessage(1, name));
          node.setAttribute("ERROR", error);
	      return TRUE;
	    }
	  }
	  return FALSE;
	}

	private boolean extendsThread(IXTypeBinding ixtb) {
	  // Scans each type RulesUtil returns for this binding and matches java.lang.Thread by
	  // qualified name.
	  IXTypeBinding[] ixtbs = RulesUtil.getTypeHierarchy(ixtb, true, true);
	  for (int i = 0; i < ixtbs.length; i++) {
        IXTypeBinding superType = ixtbs[i];
        String qn = superType.getQualifiedName2();
        if (IJavaCommonTypeNames.JAVA_LANG_THREAD.equals(qn)) return true;
	  }
	  return false;
	}

	private boolean isInterruptedException(IXCatchClause xcc) {
      IXSingleVariableDeclaration xsvd = xcc.getException();
	  // The declared type of the catch parameter decides; an unresolved binding counts as not
	  // InterruptedException.
	  IXVariableBinding ixvb = xsvd.resolveBinding();
      if (!isNullBinding(ixvb)){
        IXTypeBinding ixtb = ixvb.getType();
        if (isInterruptedException(ixtb)) return true;
      }
      return false;
    }

	private boolean isInterruptedException(IXTypeBinding ixtb) {
	  String name = ixtb.getQualifiedName2();
      // Exact name match, so catch (Exception e) is not treated as catching InterruptedException.
      if (JAVA_LANG_INTERRUPTEDEXCEPTION.equals(name)) return true;
	  return false;
	}
	  
	private boolean isInterruptedExceptionError(IXCatchClause xcc) {
      List xtss = xcc.findNodes(new int[] { IXASTNode.THROW_STATEMENT }); // throw statements
      // && binds tighter than ||, so the error is cleared by (rethrow allowed and any throw
      // present), (logging allowed and a logger referenced), a thrown InterruptedException, or an
      // interrupt() call; with both settings off, a body "throw new RuntimeException(e);" is
      // reported, while with ALLOW_RETHROW on it is accepted.
      if (_bAllowRethrow && xtss.size() > 0 ||
          _bAllowLogging && isLogged(xcc, _listLoggerList) ||
          throwsInterruptedException(xtss) ||
          resetsInterruptedStatus(xcc)) return false;
	  return true;
	}

	private boolean isLogged(IXCatchClause catchClause, List loggers) {
      // A variable name contributes its declared type and a type name contributes itself, so both
      // LOG.warning(...) on a Logger field and a call through the logger class match; other
      // binding kinds are skipped.
      List simpleNames = catchClause.findNodes(new int[] { IXASTNode.SIMPLE_NAME }); // simple names
      for (Object name : simpleNames) {
        IXSimpleName ixSimpleName=(IXSimpleName) name;
        IXBinding ixBinding = ixSimpleName.resolveBinding();
        if (isNullBinding(ixBinding)) continue;  
        IXTypeBinding ixTypeBinding;
        if (ixBinding.getKind() == IXBinding.VARIABLE){ // variable binding
          IXVariableBinding ixVarBinding = (IXVariableBinding) ixBinding;
          ixTypeBinding = ixVarBinding.getType();
        } else if (ixBinding.getKind() == IXBinding.TYPE){ // type binding
          ixTypeBinding = (IXTypeBinding)ixBinding;
        } else  continue;

        List<IXTypeBinding> lTypeBinding = ixTypeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
        for( Object logger : loggers ){
          String loggerName = (String)logger;
          // Matches when a configured name appears anywhere in the type hierarchy, so a subclass
          // of a listed logger also counts.
          if(ixTypeBinding.isHierarchyContain(lTypeBinding, loggerName)) return true;
        }
      }
      return false;
    }

	private boolean resetsInterruptedStatus(IXCatchClause xcc) {
	  List xmis = xcc.findNodes(new int[] { IXASTNode.METHOD_INVOCATION }); // method invocations
	  for (Iterator iter = xmis.iterator(); iter.hasNext();) {
	    IXMethodInvocation xmi = (IXMethodInvocation) iter.next();
	    String name = xmi.getName().getIdentifier();
	    int args = xmi.arguments().size();
	    // Only zero-argument calls named interrupt whose declaring class has Thread in its
	    // hierarchy count, e.g. Thread.currentThread().interrupt(); an unresolved call does not.
	    if (INTERRUPT.equals(name) && 0 == args) {
	      IXMethodBinding ixmb = xmi.resolveMethodBinding();
	      if (!isNullBinding(ixmb)) {
            IXTypeBinding ixtb = ixmb.getDeclaringClass();
            if (extendsThread(ixtb))return true;
          }
        }
      }
	  return false;
	}

    private boolean throwsInterruptedException(List xtss) {
      for (Iterator iter = xtss.iterator(); iter.hasNext();) {
        IXThrowStatement xts = (IXThrowStatement) iter.next();
        IXExpression xe = xts.getExpression();
        // Uses the thrown expression's static type, so "throw e" on the caught exception clears
        // the error, while wrapping it in another exception does not.
        IXTypeBinding ixtb = xe.resolveTypeBinding();
        if (isInterruptedException(ixtb)) return true;
      }
      return false;
    }
	}

  public static final String LOGGER_LIST = "LOGGER_LIST"; //$NON-NLS-1$
  /**
   * Default for LOGGER_LIST: a single logger type name.
   */
  public static final String LOGGER_LIST_DEFAULT = "java.util.logging.Logger"; //$NON-NLS-1$
  public static final String SEPARATOR = ";"; //$NON-NLS-1$

  /**
   * Defaults for ALLOW_RETHROW and ALLOW_LOGGING; with both off, only throwing an
   * InterruptedException or calling interrupt() satisfies the rule.
   */
  public static final boolean DEFAULT_ALLOW_RETHROW = false;
  public static final boolean DEFAULT_ALLOW_LOGGING = false;
  public static final String ALLOW_RETHROW = "ALLOW_RETHROW"; //$NON-NLS-1$
  public static final String ALLOW_LOGGING = "ALLOW_LOGGING"; //$NON-NLS-1$

  public CIET(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    // A new checker on each build, so it reads the store values current at that moment.
    head_node.setNodeChecker(new InterruptedExceptionChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
