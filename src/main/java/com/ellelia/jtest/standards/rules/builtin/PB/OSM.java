/*
 * Flags, in each concrete class whose direct superclass is not java.lang.Object, visible inherited
 * methods that overload a method the class overrides but are not redeclared by the class. The
 * checker groups the class's own methods by name and keeps names where some method overrides.
 * getSuperMap then collects candidates from the class hierarchy, and filterEntries prunes them.
 * One error is reported per remaining candidate, at the first matching declaration, and the list
 * is stored as the ERRORS node attribute. Whether a candidate body is "empty", calls an abstract
 * overload, or calls an overload unconditionally is computed once per method signature in
 * OSMCache, which is shared through a cross-rule attribute. build must run before check, because
 * it loads the ignored-name list and the two flags the checker reads.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings( "deprecation" )
public final class OSM extends AbstractParameterizedRule {
  /*-------------------------------------------------------------------------*
   * Constants
   *-------------------------------------------------------------------------*/
  // node types of the type declarations that are checked
  private static final int[]  HEAD_NODES             = { IXASTNode.ANNOTATION_TYPE_DECLARATION,
          IXASTNode.ENUM_DECLARATION, IXASTNode.TYPE_DECLARATION };

  /**
   * Store key for the ignored method names, held as one string of names joined by SEPARATOR; a
   * method whose simple name is listed is dropped before grouping, together with all its
   * overloads.
   */
  public static final String  IGNORED_METHODS        = "IGNORED_METHODS";
  public static final String  SEPARATOR              = "#";
  /**
   * Default ignored names, parsed in build by ListModel using the same separator.
   */
  public static final String  IGNORED_METHODS_DEFAULT= 
                               "visit" + SEPARATOR +
                               "accept" + SEPARATOR +
                               "beginVisit" + SEPARATOR +
                               "endVisit" + SEPARATOR +
                               "run" + SEPARATOR +
                               "print" + SEPARATOR +
                               "write" + SEPARATOR +
                               "read";

  /**
   * Store key: when set, superclass candidates whose body is a single return or throw are dropped
   * from the candidate list.
   */
  public static final String  IGNORE_EMPTY           = "IGNORE_EMPTY";
  /**
   * Store key: when set, a name is skipped entirely if any candidate calls one of its own
   * overloads at a point isConditionallyCalled treats as unconditional.
   */
  public static final String  IGNORE_CHAINED         = "IGNORE_CHAINED";

  /**
   * Cross-rule attribute name under which the OSMCache instance is shared; the static LOCK guards
   * its lazy creation, so concurrent rule instances end up with one cache.
   */
  private static final String OSM_CACHE              = "OSM_CACHE";
  private static final Object LOCK                   = new Object();

  public static final boolean IGNORE_EMPTY_DEFAULT   = true;
  public static final boolean IGNORE_CHAINED_DEFAULT = true;

  /*-------------------------------------------------------------------------*
   * Members
   *-------------------------------------------------------------------------*/
  List<String>               _ignoredMethods         = null;
  /**
   * Copies of the IGNORE_EMPTY and IGNORE_CHAINED settings, read in build; they stay false until
   * build runs.
   */
  boolean                    _ignoreEmpty            = false;
  boolean                    _ignoreChained          = false;

  
  /*-------------------------------------------------------------------------*
   * Methods
   *-------------------------------------------------------------------------*/
  
  public OSM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void cleanup() {
    // Only empties the list loaded in build; the flags keep their values, and the next build
    // replaces the list anyway.
    if (_ignoredMethods != null) {
      _ignoredMethods.clear();
    }
  }
  

  /**
   * {@inheritDoc}
   */
  @Override
  protected void build(Node head_node) {
    // A new checker is attached to each head node; it reads the settings loaded below only when
    // check runs.
    head_node.setNodeChecker(new OverloadedMethodChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    
    // get ignored methods list
    _ignoredMethods = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORED_METHODS)).getList();
    _ignoreEmpty    = getBooleanStoreValue(IGNORE_EMPTY);
    _ignoreChained  = getBooleanStoreValue(IGNORE_CHAINED);
  }


  /*-------------------------------------------------------------------------*
   * Protected functions
   *-------------------------------------------------------------------------*/
  /**
   * {@inheritDoc}
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  
  /*-------------------------------------------------------------------------*
   * Inner classes
   *-------------------------------------------------------------------------*/
  private static class MethodData {
    /**
     * Per-method facts produced by OSMCache.computeResult; all fields are final, so one instance
     * can be returned for every lookup of the same key.
     */
    private final boolean _isEmpty;
    private final boolean _isCallsAbstractSelf;
    private final boolean _isChained;
    
    MethodData(boolean isEmpty, boolean isCallsAbstractSelf, boolean isChained) {
      _isEmpty              = isEmpty;
      _isCallsAbstractSelf = isCallsAbstractSelf;
      _isChained            = isChained;
    }
    
    boolean isCallsAbstractSelf() {
      return _isCallsAbstractSelf;
    }
    
    boolean isChained() {
      return _isChained;
    }
    
    boolean isEmpty() {
      return _isEmpty;
    }
  }

  private final class OverloadedMethodChecker implements IJavaNodeChecker {
    public OverloadedMethodChecker() {}

    
    /**
     * {@inheritDoc}
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXAbstractTypeDeclaration xatd = (IXAbstractTypeDeclaration)javanode;
      IXTypeBinding ixtb = xatd.resolveBinding();
      
      // An unresolved type binding, or a type rejected by isChecked, produces no finding.
      if(!isNullBinding(ixtb) && isChecked(ixtb)){
        IXMethodBinding[] ixmbs = ixtb.getDeclaredMethods();
        Map<String, List<IXMethodBinding>> methods = getOverridingMethodMap(ixmbs);
        
        // No declared method overrides anything, so there is no inherited overload to report.
        if (methods.size() == 0) {
          return FALSE;
        } 
        
        // supers gets a key for every name in methods, and filterEntries removes names from both
        // maps together, so supers.get in the loop below finds a list.
        Map<String, List<IXMethodBinding>> supers = getSuperMap(methods, ixtb);
        filterEntries(methods, supers);
        
        List<JtestError> errors = new ArrayList<JtestError>();
        Set<Map.Entry<String, List<IXMethodBinding>>> entries = methods.entrySet();
        Iterator<Map.Entry<String, List<IXMethodBinding>>> iter = entries.iterator();
        while(iter.hasNext()) {
          Map.Entry<String, List<IXMethodBinding>> me = iter.next();
          String name = me.getKey();
          List<IXMethodBinding> mList = me.getValue();
          List<IXMethodBinding> sList = supers.get(name);
          
          // Errors are anchored at the first method of that name in getDeclaredMethods order; if
          // no declaration in this type's AST matches its binding, the whole name produces no
          // errors.
          IXMethodBinding ixmb = mList.get(0);
          IXMethodDeclaration xmd = findDeclaration(xatd, ixmb);
          if(xmd != null) {
            IXSimpleName xsn = xmd.getName();
            Iterator<IXMethodBinding> superIter = sList.iterator();
            while(superIter.hasNext()) {
              IXMethodBinding superBinding = superIter.next();
              // The message uses getMethodDefinition(false), while all matching in this checker
              // uses the true form.
              String md = superBinding.getMethodDefinition(false);
              // One error per surviving candidate, all at the same name position; for example,
              // overriding foo(int) while the superclass also declares foo(String) and foo(long)
              // yields two errors.
              errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, name, md)));
            }
          }
        }  
        // The errors reach the display through the ERRORS attribute, and TRUE marks the node as a
        // violation.
        if (errors.size() > 0){
          node.setAttribute("ERRORS", errors);
          return TRUE;
        }
      }
      return FALSE;
    }
    

    /**
     * Filter the two entry that have same signature in their overloaded 
     * methods. when the filter is finished, the result entries of both 
     * the methods map and super map should be one-to-one mapping.
     * 
     * @param methods map that contains all the methods in the current 
     * analyzed type.
     * @param supers map that contains all the possible overloaded super
     * methods. 
     */
    private void filterEntries(Map<String, List<IXMethodBinding>> methods, Map<String, List<IXMethodBinding>> supers) {
      Set<Map.Entry<String, List<IXMethodBinding>>> entries = methods.entrySet();
      Iterator<Map.Entry<String, List<IXMethodBinding>>> iter = entries.iterator();
      
      while(iter.hasNext()) {
        Map.Entry<String, List<IXMethodBinding>> me = iter.next();
        String name                   = me.getKey();
        List<IXMethodBinding> mList   = me.getValue();
        List<IXMethodBinding> sList   = supers.get(name);
        
        // The size test runs before isCallsAbstractSelf, which can itself empty sList by removing
        // "empty" candidates; a list emptied that way yields true, so the name is still dropped.
        // Removing through iter keeps the entry-set iteration valid.
        if((mList == null) || (sList == null) ||
           (mList.size() == 0) || (sList.size() == 0) || 
           isCallsAbstractSelf(sList) || 
           isChainedMethod(sList)) {
          iter.remove();
          supers.remove(name);
          continue;
        }
        
        // mds drops candidates whose definition the class itself declares, and seen drops repeated
        // definitions, so each remaining candidate is a distinct overload the class does not
        // redeclare.
        Set<String> seen = new HashSet<String>();
        Set<String> mds = getMethodDefinitions(mList);
        Iterator<IXMethodBinding> superIter = sList.iterator();
        while (superIter.hasNext()) {
          IXMethodBinding ixmb = superIter.next();
          String md = ixmb.getMethodDefinition(true);
          if(mds.contains(md) || seen.contains(md)) {
            superIter.remove();
          }
          seen.add(md);
        }
      }
    }
    

    /**
     * Get the AST node of current binding argument.
     * 
     * @param xatd current analyzed type node.
     * @param ixmb the method binding of the current analyzed declaration.
     * @return AST node that corresponds to the binding.
     */
    private IXMethodDeclaration findDeclaration(IXAbstractTypeDeclaration xatd, IXMethodBinding ixmb) {
      IXMethodDeclaration[] xmds = xatd.getMethods();
    
      for(int i = 0; i < xmds.length; i++) {
        IXMethodDeclaration xmd = xmds[i];
        IXMethodBinding declBinding = xmd.resolveBinding();
        if(declBinding.equals(ixmb)) {
          return xmd;
        }
      } return null;
    }
    
    
    private MethodData getCachedMethodData(IXMethodBinding ixmb) {
      // get the shared method data cache
      OSMCache osmCache;
      // Check-then-set under the static LOCK, so two rules arriving here at once share one cache
      // instead of each installing its own.
      synchronized (LOCK) {
        osmCache = (OSMCache)getCrossRuleAttribute(OSM_CACHE);
        if (osmCache == null) {
          osmCache = new OSMCache();
          setCrossRuleAttribute(OSM_CACHE, osmCache);
        }
      }
      // The key includes the declaring type, so same-named methods of different classes are cached
      // separately; args[1] is what OSMCache.getKey returns, and args[0] is what computeResult
      // reads.
      String key = ixmb.getMethodSignatureWithDeclType(true);
      return (MethodData)osmCache.getResultNoExceptions(new Object[]{ixmb, key});
    }
    
    
    /**
     * Bindings with the same getMethodDefinition(true) string collapse into one entry.
     */
    private Set<String> getMethodDefinitions(List<IXMethodBinding> ixmbs){
      Set<String> mds = new HashSet<String>();
      Iterator<IXMethodBinding> iter = ixmbs.iterator();
      while(iter.hasNext()) {
        IXMethodBinding ixmb = iter.next();
        mds.add(ixmb.getMethodDefinition(true));
      } 
      return mds;
    }
    
    
    private Map<String, List<IXMethodBinding>> getOverridingMethodMap(IXMethodBinding[] ixmbs) {
      Map<String, List<IXMethodBinding>> methods = new HashMap<String, List<IXMethodBinding>>();
      
      // get method set of the current analyzed binding
      for(int i = 0; i < ixmbs.length; i++) {
        IXMethodBinding ixmb = ixmbs[i];
        // Constructors are never grouped, so they can never be reported.
        if(ixmb.isConstructor()) {
          continue;
        } 
        
        String name = ixmb.getName();
        // get all methods without ignored method set
        if(!_ignoredMethods.contains(name)) {
          List<IXMethodBinding> mList = methods.get(name);
          if(mList == null) {
            mList = new ArrayList<IXMethodBinding>();
            methods.put(name, mList);
          }     
          mList.add(ixmb);
        }
      }
      
      // drop names that have no overriding method
      Set<Map.Entry<String, List<IXMethodBinding>>> entrySet = methods.entrySet();
      Iterator<Map.Entry<String, List<IXMethodBinding>>> iter = entrySet.iterator();
      while(iter.hasNext()) {
        Map.Entry<String, List<IXMethodBinding>> me = iter.next();
        List<IXMethodBinding> methodList = me.getValue();
        // A name stays only if at least one of its methods overrides a supertype method; for
        // example, a class declaring only helper(int) and helper(String), neither overriding,
        // contributes nothing.
        if((methodList == null) || !hasOverridingMethod(methodList)) {
          iter.remove();
        }
      }
      return methods;
    }
    
    
    /**
     * Get all the overridden methods and their overloaded methods for the 
     * current analyzed method bindings.
     *  
     * @param ixmbs list of method bindings with the same name in the current analyzed type.
     * @return candidates list of possible overloaded methods.
     */
    private List<IXMethodBinding> getPossibleOverloaded(List<IXMethodBinding> ixmbs) {
      List<IXMethodBinding> possibles = new ArrayList<IXMethodBinding>();
      Iterator<IXMethodBinding> iter = ixmbs.iterator();
      while(iter.hasNext()) {
        IXMethodBinding ixmb = iter.next();
        // Each overridden method, plus every overload of it, becomes a candidate; the contains
        // test keeps the overloads unique in the list.
        List<IXMethodBinding> override = ixmb.getOverriddenMethodBindingList(false, false);
        Iterator<IXMethodBinding> overrideIter = override.iterator();
        while(overrideIter.hasNext()) {
          IXMethodBinding overridden = overrideIter.next(); 
          if(!possibles.contains(ixmb)) {
            possibles.add(overridden);
          }
          
          List<IXMethodBinding> overloads = overridden.getOverloadingMethods();
          Iterator<IXMethodBinding> overloadIter = overloads.iterator();
          while(overloadIter.hasNext()) {
            IXMethodBinding overloading = overloadIter.next();
            if(!possibles.contains(overloading)) {
              possibles.add(overloading);
            }
          }
        }
      } 
      return possibles;
    }


    /**
     * For all the methods with the same name in current analyzed file.
     * {@code getPossibleOverloaded(List<IXMethodBinding>) 
     * getPossibleOverloaded(List<IXMethodBinding>)} is called on to
     * get a map mapping the method name to its possible overloaded 
     * method list.   
     *  
     * @param methods the method binding map of 
     * {@code Map<String, List<IXMethodBindings>>} type. 
     * @return possible overloaded method list for every name of 
     * all the overriding methods in current analyzed file.
     */
    private Map<String, List<IXMethodBinding>> getPossibleOverloadedMap(Map<String, List<IXMethodBinding>> methods) {
      // Maps each name to its getPossibleOverloaded list; getSuperMap accepts only hierarchy
      // methods found in these lists.
      Map<String, List<IXMethodBinding>> possibleMap = new HashMap<String, List<IXMethodBinding>>();
      Set<Map.Entry<String, List<IXMethodBinding>>> entrySet = methods.entrySet();
      Iterator<Map.Entry<String, List<IXMethodBinding>>> iter = entrySet.iterator();
      while(iter.hasNext()) {
        Map.Entry<String, List<IXMethodBinding>> me = iter.next();
        String key = me.getKey();
        List<IXMethodBinding> value = me.getValue(); 
        List<IXMethodBinding> possible = getPossibleOverloaded(value);
        possibleMap.put(key, possible);
      } return possibleMap;
    }

      
    /**
     * Get all the super methods'map of the current analyzed type.
     * 
     * @param methods methods map of current analyed type binding.
     * @param ixtb the type binding of the current analyzed type.
     * @return map that maps all the possible overloaded super method
     * of the map type to it's overloaded method list.
     */
    private Map<String, List<IXMethodBinding>> getSuperMap(Map<String, List<IXMethodBinding>> methods, IXTypeBinding ixtb) {    
      // get possible overloaded methods of the overriding methods
      Map<String, List<IXMethodBinding>> possibleMethodsMap = getPossibleOverloadedMap(methods);
      // supersMap gets an empty list for every name up front, so later gets never return null for
      // a name in methods.
      Map<String, List<IXMethodBinding>> supersMap = new HashMap<String, List<IXMethodBinding>>();
      // ignoredMap tracks, per name, the definitions already accounted for; it is seeded with the
      // class's own definitions, so the overridden methods themselves are never added.
      Map<String, List<String>>          ignoredMap = new HashMap<String, List<String>>(); 
      
      Set<Map.Entry<String, List<IXMethodBinding>>> entrySet = methods.entrySet();
      Iterator<Map.Entry<String, List<IXMethodBinding>>> iter = entrySet.iterator();
      while(iter.hasNext()){
        Map.Entry<String, List<IXMethodBinding>> me = iter.next();
        String key = me.getKey();
        List<IXMethodBinding> value = me.getValue();
        
        supersMap.put(key, new ArrayList<IXMethodBinding>());
        
        List<String> ignoredList = new ArrayList<String>();
        ignoredMap.put(key, ignoredList);
        if (value != null) {
          Iterator<IXMethodBinding> valueIter = value.iterator();
          while(valueIter.hasNext()) {
            IXMethodBinding ixmb = valueIter.next();
            String md = ixmb.getMethodDefinition(true);
            ignoredList.add(md);
          }
        }
      }
     
      // The order of this list decides which of two same-definition methods is kept: the first one
      // met wins.
      List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.CLASS, false, true);
      Iterator<IXTypeBinding> hierIter = hier.iterator();
      while(hierIter.hasNext()) {
        IXTypeBinding hierBinding = hierIter.next();
        IXMethodBinding[] ixmbs = hierBinding.getDeclaredMethods();
        
        for(int i = 0; i < ixmbs.length; i++) {
          IXMethodBinding ixmb = ixmbs[i];
          if(ixmb.isConstructor()) {
            continue;
          }
           
          String name = ixmb.getName();
          List<IXMethodBinding> possibleMethodsList = possibleMethodsMap.get(name);
          // Only methods reached through an override relation qualify; other same-named methods in
          // the hierarchy are skipped.
          if ((possibleMethodsList == null) || !possibleMethodsList.contains(ixmb)) {
            continue;
          }
          
          List<String>          ignoredMethodsList = ignoredMap.get(name);
          List<IXMethodBinding> supersList = supersMap.get(name);
          String md = ixmb.getMethodDefinition(true);
          // A method that is not visible is not added, but its definition is still recorded, so a
          // method with the same definition met later in the walk is also skipped.
          if(!isVisible(ixtb, ixmb)) { 
            ignoredMethodsList.add(md);
          } else if(!ignoredMethodsList.contains(md)) {
            supersList.add(ixmb);
            ignoredMethodsList.add(md);
          }
        }
      }
      return supersMap;
    }
    
    
    /**
     * Check whether the list of the current analyzed type contains an
     * overriding binding.
     *  
     * @param mList contains all the bindings of the current analyzed
     * type binding.
     * @return if overriding is existing, return TRUE; else return FALSE.
     */
    private boolean hasOverridingMethod(List<IXMethodBinding> mList) {
      Iterator<IXMethodBinding> iter = mList.iterator();
      while(iter.hasNext()) {
        IXMethodBinding ixmb = iter.next();
        IXMethodBinding overriden = ixmb.getOverriddenMethodBinding(false, false);
        if(overriden != null) {
          return true; 
        }
      } 
      return false;
    }
    
    
    /**
     * Returns true when every non-abstract candidate calls an abstract overload of itself;
     * abstract candidates are passed over. With IGNORE_EMPTY set, candidates whose cached data is
     * "empty" are also removed from sList as a side effect. A list holding only abstract or
     * removed candidates therefore yields true, which makes filterEntries drop the name.
     */
    private boolean isCallsAbstractSelf(List<IXMethodBinding> sList) {
      Iterator<IXMethodBinding> iter = sList.iterator();
      while(iter.hasNext()) {
        IXMethodBinding ixmb = iter.next();
        if(!XModifierUtil.isAbstract(ixmb.getModifiers())) {
          MethodData checker = getCachedMethodData(ixmb);
          if (_ignoreEmpty && checker.isEmpty()) {
            iter.remove();
            continue;
          }
          if(!checker.isCallsAbstractSelf()) { 
            return false; 
          }
        }
      }
      return true;
    }
    
    
    private boolean isChainedMethod(List<IXMethodBinding> sList) {
      // With IGNORE_CHAINED off, chaining never suppresses a name.
      if (!_ignoreChained) {
        return false;
      }
      
      Iterator<IXMethodBinding> iter = sList.iterator();
      while(iter.hasNext()) {
        IXMethodBinding ixmb = iter.next();
        // One chained candidate is enough for filterEntries to drop the whole name.
        MethodData checker = getCachedMethodData(ixmb);
        if(checker.isChained()) { 
          return true; 
        }
      }
      return false;  
    }
    

    /**
     * Interfaces, abstract types and classes whose direct superclass is java.lang.Object are
     * skipped; a null superclass binding does not exclude the type.
     */
    private boolean isChecked(IXTypeBinding ixtb) {
      if(ixtb.isInterface() || XModifierUtil.isAbstract(ixtb.getModifiers())) {
        return false;
      }

      IXTypeBinding superBinding = ixtb.getSuperclass();
      if (!isNullBinding(superBinding)) {
        String qn = superBinding.getQualifiedName2();
        if(IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(qn)) {
          return false;   
        }
      }
      return true; 
    }
    

    /**
     * Final and private methods never count as visible, and public and protected ones always do. A
     * package-private method counts only when both package names are equal, and a missing package
     * binding counts as not visible.
     */
    private boolean isVisible(IXTypeBinding ixtb, IXMethodBinding ixmb) {
      int mods = ixmb.getModifiers();
      
      if(XModifierUtil.isFinal(mods) || XModifierUtil.isPrivate(mods)) {
        return false;
      } else if(XModifierUtil.isPublic(mods) || XModifierUtil.isProtected(mods)){
        return true;
      }
      
      IXPackageBinding thisPkg = ixtb.getPackage();
      IXPackageBinding declPkg = ixmb.getDeclaringClass().getPackage();
      if ((thisPkg == null) || (declPkg == null)) {
        return false;
      }
      
      if(thisPkg.getName().equals(declPkg.getName())) { 
        return true;
      }
      return false;
    }
  }
  

  /**
   * Computes one MethodData from args {binding, key} and is looked up through getCachedMethodData;
   * SIZE is the capacity passed to AbstractResultsCache.
   */
  private final class OSMCache extends AbstractResultsCache {
    private static final int SIZE = 10000;
    
    OSMCache() {
      super(SIZE, -1);
    }

    /*-----------------------------------------------------------------------*
     * AbstractResultsCache implementation 
     *-----------------------------------------------------------------------*/
    private List<IXMethodInvocation> getOverloadedMethodInvs(IXBlock xb, IXMethodBinding ixmb) {
      // Keeps only the invocations in the body that resolve to one of ixmb's overloads; unresolved
      // calls are dropped.
      List<IXMethodBinding> overloaded = ixmb.getOverloadingMethods();
      List<IXMethodInvocation> xmis = xb.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      Iterator<IXMethodInvocation> iter = xmis.iterator();
      while (iter.hasNext()) {
        IXMethodInvocation xmi = iter.next();
        IXMethodBinding invokedBinding = xmi.resolveMethodBinding();
        if (isNullBinding(invokedBinding) || !overloaded.contains(invokedBinding)) {
          iter.remove();
        }
      }
      return xmis;
    }
    
    
    private boolean isCallsAbstractSelf(List<IXMethodInvocation> xmis) {
      Iterator<IXMethodInvocation> iter = xmis.iterator();
      while (iter.hasNext()) {
        IXMethodInvocation xmi = iter.next();
        IXMethodBinding ixmb = xmi.resolveMethodBinding();
        // A single call to an abstract overload is enough.
        if (!isNullBinding(ixmb) && XModifierUtil.isAbstract(ixmb.getModifiers())) {
          return true;
        }
      }
      return false;
    }
    
    
    /**
     * Chained means at least one overload call is not conditional as isConditionallyCalled defines
     * it; an empty list is never chained.
     */
    private boolean isChained(List<IXMethodInvocation> xmis) {
      Iterator<IXMethodInvocation> iter = xmis.iterator();
      while (iter.hasNext()) {
        IXMethodInvocation xmi = iter.next();
        if (!isConditionallyCalled(xmi)) {
          return true;
        }
      }
      return false;
    }
   
    
    /**
     * Returns true when the call lies inside the nearest enclosing if statement or conditional
     * expression but outside its test, or when that node is of the other listed type, whose test
     * is never taken. A call with no such enclosing node, a call under an else-if, or a call in
     * the test itself counts as unconditional. For example, in if (done) foo(1); the call is
     * conditional, while in if (foo(1)) {} it is not.
     */
    private boolean isConditionallyCalled(IXMethodInvocation xmi) {
      IXASTNode encl = xmi.getEnclosingNode(new int[]{IXASTNode.IF_STATEMENT, -125, IXASTNode.CONDITIONAL_EXPRESSION});
      if (encl != null) {
        IXExpression xe = null;
        if (encl.getNodeType() == IXASTNode.IF_STATEMENT) {
          IXIfStatement xis = (IXIfStatement)encl;
          if (xis.isElseIfStatement()) {
            return false;
          } else {
            xe = ((IXIfStatement)encl).getExpression();
          }
        } else if (encl.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION) {
          xe = ((IXConditionalExpression)encl).getExpression();
        }
        
        if ((xe == null) || !RulesUtil.isWithinNode(xmi, xe)) {
          return true;
        }
      }
      return false;
    }
    
    
    /**
     * "Empty" here means exactly one statement, either a return or a throw, as in { return null;
     * }. computeResult never passes a block that isEmptyBlock accepts, so such a body counts as
     * not empty.
     */
    private boolean isEmpty(IXBlock xb) {
      List<IXStatement> xss = xb.statements();
      if (xss.size() == 1) {
        IXStatement xs = xss.get(0);
        int nodeType = xs.getNodeType();
        if ((nodeType == IXASTNode.RETURN_STATEMENT) || 
            (nodeType == IXASTNode.THROW_STATEMENT)) {
          return true;
        }
      } 
      return false;
    }
      
    
    /**
     * args[0] is the method binding. A missing declaration or body, or an empty block, leaves all
     * three flags false. An exception stops the computation but keeps any flags set before it, and
     * a MethodData is still returned.
     */
    protected Object computeResult(Object[] args) throws Exception {
      IXMethodBinding ixmb = (IXMethodBinding)args[0];
      boolean isEmpty                   = false;
      boolean isCallsAbstractSelf       = false;
      boolean isChained                 = false;
      try {
        IXMethodDeclaration xmd = ixmb.getMethodDeclaration();
        if (xmd != null) {
          IXBlock xb = xmd.getBody();
          if ((xb != null) && !xb.isEmptyBlock()) {
            isEmpty                    = isEmpty(xb);
            List<IXMethodInvocation> xmis = getOverloadedMethodInvs(xb, ixmb);
            isCallsAbstractSelf       = isCallsAbstractSelf(xmis);
            isChained                 = isChained(xmis);
          }
        }
      } catch (Exception e) {
      }
      return new MethodData(isEmpty, isCallsAbstractSelf, isChained);
    }


    /**
     * The cache key is args[1], the signature string built in getCachedMethodData.
     */
    protected Object getKey(Object[] args) {
      return args[1];
    }


    protected Object upToDateCriteria(Object[] args) throws Exception {
      return null;
    }


    protected Object upToDateCriteriaForResult(Object result) throws Exception {
      return null;
    }
  }
}
