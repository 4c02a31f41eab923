package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.ArrayList;
import java.util.List;

public class UPJT extends AbstractParameterizedRule {
 // node types for which this rule applies to (type declarations)
  private static final int[] TYPE_DECLS = { IXASTNode.TYPE_DECLARATION };

  // separator used to split required tags.
  public static final String SEPARATOR = ";";
  // list of default required tags
  public static final String DEFAULT_TAG_LIST = "@pr;@fr";

  public static final String REQUIRED_TAGS = "REQUIRED_TAGS";
  public static final String REQUIRE_TOKEN = "REQUIRE_TOKEN";
  public static final String CASE_SENSITIVE = "CASE_SENSITIVE";
  
  /**
   * This marker attribute carries the first required tag, for errors raised at the method name.
   */
  static final String MISSING_TAG = "MISSING_TAG";
  static final String PR_TAG = "PR_TAG";
  
  /**
   * These are slot indexes into the array returned by getJavadocError.
   */
  static final int STATUS_INDEX = 0;
  static final int TAG_INDEX = 1;

  public static final boolean REQUIRE_TOKEN_DEFAULT = true;
  public static final boolean CASE_SENSITIVE_DEFAULT = false;

  /**
   * Creates an instance of the UPJT rule. 
   * @param ruleTemplate <code>ruleTemplate</code> is the factory object
   */
  public UPJT( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  /* (non-Javadoc)
   * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
   */
  @Override
  protected void build( Node head_node ) {
    // Set the actual node which has capabilies to
    // visit the AST node and later report errors 
    
    head_node.setNodeChecker( new UnitChecker() );
    head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );
  }

  /* (non-Javadoc)
   * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#getHeadNodeTypes()
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return TYPE_DECLS;
  }
  
	/**
	 * The UnitChecker class defines the rule checking algorithm.
	 * It implements the {@link IJavaNodeChecker} interface which
	 * is used as a helper to traverse the Java constructs and report any errors
	 * found.
	 *
	 */
  private class UnitChecker implements IJavaNodeChecker {

    /**
     * Options are read once, when the checker is built. Any one of these tags is enough; not all
     * are required.
     */
    private final List<String> _enforcedTags;
    private final boolean _checkToken;
    private final boolean _caseSens;
    
    /**
     * Creates an instance of the UnitChecker class.
     */
    UnitChecker(){
      //get values from parameterized rule options.
      _enforcedTags = new ListModel(SEPARATOR).load(getStringStoreValue(REQUIRED_TAGS)).getList();
      _checkToken = getBooleanStoreValue(REQUIRE_TOKEN);  
      _caseSens = getBooleanStoreValue(CASE_SENSITIVE);
    }
    
    /**
     * Rule checker implementation.
     * @param node Tree structure hosting AST nodes
     * @param javanode IXAST Node to be checked for the rule violations
     */
    @Override
    public final CheckType.CType check( Node node, IXASTNode javanode ) {

      IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;
      IXTypeBinding typeBind = typeDecl.resolveBinding();

      // only test case classes are checked
      typeBind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, false, true);
      if(!JUnitUtil.isTestCaseClass(typeDecl)) {
        return ICheckerType.FALSE;
      }
      
      //collect errors for test methods without the Javadoc tags specified in the user setting
      IXMethodDeclaration[] methDecls = typeDecl.getMethods();
      List<JtestError> errors = checkMethods(methDecls);
      
      if ( errors.size() == 0 ) {
        return ICheckerType.FALSE;
      } else {
        // The attribute is set only when there is at least one error.
        node.setAttribute( "ERRORS", errors ); 
        return ICheckerType.TRUE;
      }
    }
    
    /**
     * Method calculates and returns the error location for test methods.
     * 
     * @param methDecls array of test methods
     * @return {@link List} of {@link JtestError}; errors for the Javadoc
     */
    private List<JtestError> checkMethods(IXMethodDeclaration[] methDecls) {
      List<JtestError> errors = new ArrayList<JtestError>();
      
      for(IXMethodDeclaration methDecl : methDecls) {
        String name = methDecl.getName().getIdentifier();
        
        // a JUnit3 method
        if( !JUnitUtil.isJUnit4TestMethod( methDecl )
            && !JUnitUtil.isJunit5TestMethod( methDecl ) ) {
          if( !name.startsWith("test") ) {
            continue;
          }
          IXType retType = methDecl.getReturnType2();
          if( retType == null ) {
            continue;
          }
          IXTypeBinding retTypeBind = retType.resolveBinding();
          if( !retTypeBind.isVoidType() || XModifierUtil.isStatic( methDecl.getModifiers()) ) {
            continue;
          }
        }

        Object[] statusArr = getJavadocError( methDecl );
        int status = (Integer)statusArr[STATUS_INDEX];
        // NOT_CORRECT and NO_JAVADOC errors point at the method name. NO_TOKEN errors point at the
        // offending tag and carry no MISSING_TAG.
        if (status == NOT_CORRECT){
          JtestError err = new JtestError(getPosition(methDecl.getName()),
              getErrorMessage(NOT_CORRECT, methDecl.getName().getIdentifier()));
          if (_enforcedTags.size() >= 1) {
            err.addExtraMarkerAttribute(MISSING_TAG, _enforcedTags.get(0));
          }
          errors.add(err);
        } else if (status == NO_JAVADOC) {
          JtestError err = new JtestError(getPosition(methDecl.getName()),
              getErrorMessage(NO_JAVADOC, methDecl.getName().getIdentifier()));
          if (_enforcedTags.size() >= 1) {
            err.addExtraMarkerAttribute(MISSING_TAG, _enforcedTags.get(0));
          }
          errors.add(err);
        } else if (status == NO_TOKEN) {
          errors.add(new JtestError(getPosition((IXASTNode)statusArr[TAG_INDEX]),
              getErrorMessage(NO_TOKEN, methDecl.getName().getIdentifier())));
        }
      }
      return errors;
    }

    private boolean containsIgnoreCase(List<String> tags, String thisTag) {
      return tags.stream().anyMatch(it -> it.equalsIgnoreCase(thisTag));
    }

    /**
     * Method calculates and returns the Javadoc status of a test method. Error
     * location is a Javadoc tag if a required tag is found without a token value;
     * a method name if no Javadoc or no required tag found.
     * 
     * @param methDecl JUnit test method for which Javadoc check is performed
     * @return Object[] Array; Integer (see constants:
     * {@link UnitChecker#CORRECT}, {@link UnitChecker#NOT_CORRECT},
     * {@link UnitChecker#NO_JAVADOC}, {@link UnitChecker#NO_TOKEN}); <br>
     * <br>
     * For {@link UnitChecker#NO_TOKEN} the JavadocTag is
     * passed as second parameter
     */
    private Object[] getJavadocError(IXMethodDeclaration methDecl) {
      
      IXJavadoc javadoc = methDecl.getJavadoc();

      Object[] status = new Object[2];
      // NOT_CORRECT is the starting status: Javadoc is present but none of its tags is required.
      status[STATUS_INDEX] = NOT_CORRECT;
      
      if(javadoc == null) {
        status[STATUS_INDEX] = NO_JAVADOC;
        return status;
      }
      
      List<IXJavadocTag> tags = javadoc.getTags();
      for (IXJavadocTag tag : tags) {
        String name = tag.getType().getType();
        boolean contains;
        if(_caseSens){
          contains = _enforcedTags.contains(name);
        }else{
          contains = containsIgnoreCase(_enforcedTags, name);
        }
        // A required tag with no value sets NO_TOKEN and the scan goes on, so "@pr" followed by
        // "@fr 123" still passes. If no later tag has a value, the last valueless required tag is
        // reported.
        if(contains) {
          //if required, check for a token
          if (_checkToken) {
            IXJavadocTagValue val = tag.getValue(); 
            if (val == null) {
              status[STATUS_INDEX] = NO_TOKEN;
              status[TAG_INDEX] = tag;
            } else if (val.getValue().trim().length() == 0) {
              status[STATUS_INDEX] = NO_TOKEN;
              status[TAG_INDEX] = tag;
            } else {
              status[STATUS_INDEX] = CORRECT;
              return status;
            }
          } else {
            status[STATUS_INDEX] = CORRECT;
            return status;
          }
        }
      }
      return status;
    }
    
    //status constants for use in messages
    private static final int CORRECT = 0;
    private static final int NOT_CORRECT = 1;
    private static final int NO_JAVADOC = 2;
    private static final int NO_TOKEN = 3;
  }
}
