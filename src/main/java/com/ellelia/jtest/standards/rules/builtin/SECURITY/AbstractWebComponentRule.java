/*
 * Base for rules that examine type declarations; it holds a user-set search depth and a results
 * cache for per-method lookups. initDefaults registers the default depth. build reads and clamps
 * the depth before handing over to the subclass's ruleSpecificBuild. The inner WebComponentCache
 * uses that same depth to decide when to stop following method declarations.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;
import com.ellelia.xtest.common.math.UInteger;

import java.util.List;

/**
 * Base Class for web component rules.
 *
 */
public abstract class AbstractWebComponentRule extends LicensedJavaParameterizedRule {
 
  // type declarations
  private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };

  public static final String DEPTH = "DEPTH";
  public static final String DEFAULT_DEPTH = "2";
  public static final int DEFAULT_DEPTH_INT = 2;
  /**
   * Accepted range for the DEPTH parameter; any value outside it falls back to DEFAULT_DEPTH_INT.
   */
  public static final int MIN_DEPTH = 1;
  public static final int MAX_DEPTH = 5;
  
  private int _depth;
  /**
   * Set in build: true for depths 2 to 5, false for depth 1.
   */
  protected boolean _checkIndirect;

  protected AbstractWebComponentRule(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  public void initDefaults(ITestConfigurationFacade testConfiguration, IFormattingPreferences formatConfiguration) {
    testConfiguration.setDefault(getParameterKey(DEPTH), DEFAULT_DEPTH);
  }

  protected void build(Node head_node) {
    // This must run before ruleSpecificBuild, because subclass checks read _depth and
    // _checkIndirect. Example: a stored "9" is out of range and becomes 2, so indirect checks stay
    // on; a stored "1" turns them off.
    _depth = UInteger.parseInt(getStringStoreValue(DEPTH));
    if (_depth < MIN_DEPTH || _depth > MAX_DEPTH) {
      _depth = DEFAULT_DEPTH_INT;
    }
    _checkIndirect = _depth > 1;
    ruleSpecificBuild(head_node);
  }
  
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
     
  protected JtestError[] getJtestErrorArray(List errors) {
    // A null list and an empty list both give null rather than an empty array.
    if (errors == null) {
      return null;
    }
    int size = errors.size(); 
    if (size == 0) {
      return null;
    } 
    else {
      JtestError[] errorArray = new JtestError[size];
      for (int i=0; i<size; i++) {
        // Every element must be a JtestError, or this cast throws ClassCastException.
        errorArray[i] = (JtestError)errors.get(i);
      }  
      return errorArray;
    }
  }

  protected abstract void ruleSpecificBuild(Node<IXASTNode, IXCompilationUnit> headNode);
  
  public abstract class WebComponentCache extends AbstractResultsCache {
    
    private static final int SIZE = 1000;

    public WebComponentCache() {
      super(SIZE, -1);
    }
    
    protected IXMethodDeclaration getMethodDeclaration(IXMethodBinding ixmb,
                                                       int depth) {
      if (depth >= _depth) {
        //-- recursion limit imposed by the user reached:
        return null;
      }
      IXMethodDeclaration xmd = null;
      try {
        // Any exception while resolving the declaration is swallowed and leaves null, which
        // callers treat as nothing to follow.
        xmd = ixmb.getMethodDeclaration();
      } 
      catch (Exception e) {
        //-- continue checking; absence of declaration handled by caller:
      }
      return xmd;
    }
    
    /**
     * Entries are keyed by the first argument only; DangerousMethodCache passes the method
     * signature there.
     */
    protected Object getKey(Object[] args) {
      return args[0];
    }
    
    protected Object upToDateCriteria(Object[] args) throws Exception {
      return null;
    }
    
    protected Object upToDateCriteriaForResult(Object result) throws Exception {
      return null;
    }
  }
}
