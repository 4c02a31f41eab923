/*
 * Flags static fields of a type whose initializer produces a value the project does not treat as
 * immutable. `build` reads the CHECK_PRIVATE and IGNORE_TYPES settings and attaches
 * `ImmutabilityChecker` to each type-declaration head node. The checker gathers every static field
 * fragment, runs `checkImmutable` on each, and, if any errors result, stores the list on the node
 * under "ERRORS" and returns TRUE. Final fields are reported with message 1 (mutable object) or 2
 * (non-empty array); other non-private fields get message 3 only when CHECK_PRIVATE is on.
 * Initializers that call one of `UNMODIFIABLE_METHODS`, even inside casts or parentheses, are
 * never reported.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class IMM extends AbstractParameterizedRule {
  /**
   * Store key for the option that also checks static fields that are not final, as long as they
   * are not private.
   */
  public static final String CHECK_PRIVATE  = "CHECK_PRIVATE";
  public static final boolean CHECK_PRIVATE_DEFAULT   = false;

  /**
   * Store key for a semicolon-separated list of qualified type names; fields of those types are
   * skipped.
   */
  public static final String IGNORE_TYPES  = "IGNORE_TYPES";

  // type declarations
  private static int[] HEAD_NODES = new int[] {IXASTNode.TYPE_DECLARATION};

  private boolean _checkPrivate = CHECK_PRIVATE_DEFAULT;
  private static final String SEPARATOR = ";";  
  private List<String> _ignoreTypes = new ArrayList<>();
  
  /**
   * Each entry is compared by exact string equality with `getMethodSignatureWithDeclType(true)` of
   * the call in an initializer.
   */
  public static String[] UNMODIFIABLE_METHODS = new String[] {"java.util.Collections#unmodifiableList(java.util.List)",
                                                            "java.util.Collections#unmodifiableCollection(java.util.Collection)",
                                                            "java.util.Collections#unmodifiableMap(java.util.Map)",
                                                            "java.util.Collections#unmodifiableSet(java.util.Set)",
                                                            "java.util.Collections#unmodifiableNavigableMap(java.util.NavigableMap)",
                                                            "java.util.Collections#unmodifiableNavigableSet(java.util.NavigableSet)",
                                                            "java.util.Collections#unmodifiableSortedMap(java.util.SortedMap)",
                                                            "java.util.Collections#unmodifiableSortedSet(java.util.SortedSet)",                                                    
                                                            };
  

  public IMM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    // Options are read again on every build, so a changed setting takes effect on the next build.
    _checkPrivate = getBooleanStoreValue(CHECK_PRIVATE);
    
    
    // For example, "java.util.Date;java.io.File" becomes a two-element list that is matched
    // against field type names.
    _ignoreTypes = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORE_TYPES)).getList();

    head_node.setNodeChecker(new ImmutabilityChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }
  

  private final class ImmutabilityChecker implements IJavaNodeChecker{
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
      List<IXVariableDeclarationFragment> xvdfs = getStaticFields(xtd);
      // A type with no static fields yields FALSE right away, before any error list is created.
      if(xvdfs.size() == 0){
        return FALSE;
      }

      List<JtestError> errors = new ArrayList<JtestError>();
      
      for(Iterator<IXVariableDeclarationFragment> iter = xvdfs.iterator(); iter.hasNext(); ){
        IXVariableDeclarationFragment xvdf = iter.next();
        checkImmutable(xvdf, errors);
      }
      
      if(errors.size() > 0){
        // The attribute is set only when at least one field was reported.
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }

      return FALSE;
    }
    
    private void checkImmutable(IXVariableDeclarationFragment xvdf, List<JtestError> errors){
      IXVariableBinding ixvb = xvdf.resolveBinding();
      // Without a binding there is no field type, so the ignore check and the immutability check
      // cannot run.
      if(isNullBinding(ixvb)){
        return;
      }
      IXTypeBinding ixtb = ixvb.getType();
      // Matching is exact against `getQualifiedName2`, so an entry must be spelled the same way
      // that name is produced.
      if(_ignoreTypes.contains(ixtb.getQualifiedName2())){
        return;
      }
      
      IXExpression xe = xvdf.getInitializer();
      // Fields without an initializer are not checked, because values assigned later are not
      // looked at.
      if (xe == null){
        return;
      }
      if(checkUnmodifiable(xe)) {
        return;
      }
      IXSimpleName xsn = xvdf.getName();
      int mods = ixvb.getModifiers();
      // For final fields, the number returned by `getErrorType` is used directly as the message
      // index.
      if(XModifierUtil.isFinal(mods)){
        int errorType = getErrorType(xe, ixtb, xvdf.getJavaProject());
        if(errorType != -1){
          errors.add(new JtestError(getPosition(xsn),
                  getErrorMessage(errorType, xsn.getIdentifier(), ixtb.getName2())));
        }
      }
      else if(_checkPrivate){
        // Non-final fields are reported only when the option is on and the field is not private;
        // message 3 is always used, and `getErrorType` only decides whether to report.
        if(!XModifierUtil.isPrivate(mods)){
          int errorType = getErrorType(xe, ixtb, xvdf.getJavaProject());
          if(errorType != -1){
            errors.add(new JtestError(getPosition(xsn),
                  getErrorMessage(3, xsn.getIdentifier(), ixtb.getName2())));
          }
        }
      }
    }

    // true if the initializer wraps a call to one of UNMODIFIABLE_METHODS
    private boolean checkUnmodifiable(IXExpression xExpression) {
      // Recurses through casts and parentheses. `(List) (Collections.unmodifiableList(x))` unwraps
      // the cast, then the parentheses, and then matches the call signature.
      if(xExpression == null) {
        return false;
      }
      if(xExpression.getNodeType() == IXASTNode.CAST_EXPRESSION) {
        IXCastExpression xCastExpression = ((IXCastExpression)xExpression);
        if(checkUnmodifiable(xCastExpression.getExpression())) {
          return true;
        }
      }
      if(xExpression.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION) {
        IXParenthesizedExpression xParenthesizedExpression = ((IXParenthesizedExpression)xExpression);
        if(checkUnmodifiable(xParenthesizedExpression.getExpression())) {
          return true;
        }
      }
      if(xExpression.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        IXMethodInvocation xMethodInvocation = (IXMethodInvocation)xExpression;
        IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();
        String sMethodSignature = xMethodBinding.getMethodSignatureWithDeclType(true);
        if(Arrays.asList(UNMODIFIABLE_METHODS).contains(sMethodSignature)) {
          return true;
        }
      }
      return false;
    }
    
    /**
     * Returns -1 for no error, 2 for a non-empty array, and 1 for any other value of a mutable
     * type. `static final int[] A = {}` gives -1, `{1}` gives 2, `null` gives -1, and a `List`
     * built with `new ArrayList<>()` gives 1 unless the project marks `List` as immutable.
     */
    private int getErrorType(IXExpression xe, IXTypeBinding ixtb, IJtestProject project){
      if(ixtb.isArray()){
        if (RulesUtil.isEmptyArray(xe)){
          return -1;
        }
        else{
          return 2;
        }
      }
      else{
        if(xe.getNodeType() == IXASTNode.NULL_LITERAL ||
               ixtb.isImmutable(project)){
          return -1;
        }
        else{
          return 1;
        }
      }
      
    }

    /**
     * Returns the fragments of static field declarations in declaration order; `static int a, b;`
     * adds two fragments.
     */
    private List<IXVariableDeclarationFragment> getStaticFields(IXTypeDeclaration xtd){
      List<IXVariableDeclarationFragment>  xvdfs =  new ArrayList<IXVariableDeclarationFragment>();
      IXFieldDeclaration[] xfds = xtd.getFields();
      
      for (int i = 0; i < xfds.length; i++) {
        IXFieldDeclaration xfd = xfds[i];
        if(XModifierUtil.isStatic(xfd.getModifiers())){
          xvdfs.addAll((List<IXVariableDeclarationFragment>)xfd.fragments());
        }
      }

      return xvdfs;
    }
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
