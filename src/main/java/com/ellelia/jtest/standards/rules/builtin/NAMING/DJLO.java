/*
 * Reports type, enum and annotation type declarations whose simple name, joined to any configured
 * package, names a class present in the bootpath. build attaches a JavaNameChecker and a
 * JavaNameError display to the head node and loads the package list from the store. check skips
 * virtual nodes and calls findName, which asks the parser service about each package in turn. When
 * check answers TRUE, JavaNameError produces the single error at the declaration's name.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Do not reuse names of classes from the checked packages.
 * 
 */
public final class DJLO extends AbstractParameterizedRule {
  
  // checker : IJavaNodeChecker
  private final class JavaNameChecker implements IJavaNodeChecker {
    
    /**
     * Parser service taken from the rule context in build; it is used only to ask whether a
     * qualified class name exists in the bootpath of the current file's compilation.
     */
    private final IParserService _parser;
    
    private JavaNameChecker(IParserService parser) {
      _parser = parser;
    }
    
    /**
     * Returns <b>true</b> if a class with given name is present in the bootpath in one of given packages.
     */
    private boolean findName(String sName, List<String> packages) {
      // The rule's current file is cast to IJavaFile to reach its compilation data, which scopes
      // the bootpath lookup.
      IJavaFile javafile = (IJavaFile)getFile();
      IJtestCompilation compilationData = javafile.getCompilationData();
      // for each package
      for (Iterator<String> iterator = packages.iterator(); iterator.hasNext();) {
        // Packages are tried in list order and the first hit ends the search: for name List with
        // packages java.util then java.io, java.util.List is looked up first and, if present,
        // java.io is never tried.
        String sPackage = iterator.next();
        // check <package>.<name>
        if(_parser.isClassPresentInBootpath(compilationData, sPackage + "." + sName)){
          return true; 
        }
      }
      // An empty package list skips the loop entirely, so no declaration is reported.
      return false;
    }
    
    /*
     * (non-Javadoc)
     * @see
     * com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest
     * .standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
     */
    public final CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      IXAbstractTypeDeclaration tdecl = (IXAbstractTypeDeclaration)javanode;
      // Virtual nodes are never reported, whatever their name.
      if(tdecl.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      // Only the simple identifier is used, so a nested type Outer.Entry is tested as Entry in
      // each package.
      String name = tdecl.getName().getIdentifier();
      // check node name in _checkedPackages list
      if(findName(name, _checkedPackages)) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }
  
  // errorDisplay : IJavaErrorDisplay
  private final class JavaNameError implements IJavaErrorDisplay {
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay#getErrors(java.util.List
     * , com.ellelia.jtest.standards.rules.framework.java.Node)
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                       Node<IXASTNode, IXCompilationUnit> node) {
      // Only the first node of the list is read and cast as a type declaration, the same cast
      // check relies on.
      IXAbstractTypeDeclaration tdecl = (IXAbstractTypeDeclaration)javanodes.get(0);
      IXSimpleName name = tdecl.getName();
      // Exactly one error per declaration, positioned at its name rather than the whole
      // declaration, with the identifier as the message argument.
      return Collections.singletonList((IJtestError)new JtestError(getPosition(name),
                                                                   getErrorMessage(1,
                                                                                   name.getIdentifier())));
    }
  }
  
  // type, enum and annotation type declarations
  private static final int[] TYPE_DECLS = {IXASTNode.TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.ANNOTATION_TYPE_DECLARATION};
  
  /** Values from list of packages names separated by ';' */
  private static final String CHECKED_PACKAGES = "CHECKED_PACKAGES";
  /**
   * Null until build loads it. The checker reads this field each time check runs, so it sees the
   * list loaded at the end of build.
   */
  private List<String> _checkedPackages = null;
  private static final String SEPARATOR = ";";
  
  /**
   * Constructor to be invoked by the rule template's API
   */
  public DJLO(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  protected int[] getHeadNodeTypes() {
    return TYPE_DECLS;
  }
  
  protected void build(Node<IXASTNode, IXCompilationUnit> javanode) {
    // The service is looked up once per build and shared by the checker for all of its bootpath
    // lookups.
    IParserService parserService = (IParserService)ServiceUtil.getService(IParserService.class, getContext());
    javanode.setNodeChecker(new JavaNameChecker(parserService));
    javanode.setErrorDisplay(new JavaNameError());
    
    // Runs after the checker is attached, which is harmless because the checker reads
    // _checkedPackages only when check is called.
    _checkedPackages = new ListModel(SEPARATOR).load(getStringStoreValue(CHECKED_PACKAGES))
                                               .getList();
  }
}
