/*
 * Reports required Javadoc tags missing from method and annotation type member declarations. build
 * loads the visibility switches, the ';'-separated required tags and the exclusion settings. It
 * then installs the checker and error display on head nodes of the two types in NODE_TYPES. The
 * checker reads modifiers and Javadoc from whichever declaration type it receives, computes the
 * tags still missing and stores them on the node under MISSING_TAGS. The error display reads that
 * set back and emits one error per missing tag, positioned at the declaration's name.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Runs the same missing-tag check for nodes of type METHOD_DECLARATION, cast to
 * IXMethodDeclaration, and type ANNOTATION_TYPE_MEMBER_DECLARATION, cast to
 * IXAnnotationTypeMemberDeclaration.
 */
public class ECTM extends AbstractInternalExclusionParamMethodJavadoc {

  /**
   * The exclusion test runs last here, only after tags are found missing and only for body
   * declarations; an excluded node returns null and leaves no attribute on the node.
   */
  private final class CustomTagChecker implements IJavaNodeChecker{
    public CheckType.CType check( final Node<IXASTNode, IXCompilationUnit> node, IXASTNode xastNode ) {
      // The value -1 remains only if the node is neither accepted type, and it is then passed to
      // the modifier test as is.
      int modifier = -1;
      IXJavadoc javadoc = null;
      if (xastNode.getNodeType() == IXASTNode.METHOD_DECLARATION ) {
        IXMethodDeclaration methodDeclaration = (IXMethodDeclaration)xastNode;
        modifier = methodDeclaration.getModifiers();
        javadoc = methodDeclaration.getJavadoc();
      } else if(xastNode.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION) {
        IXAnnotationTypeMemberDeclaration tmdecl = (IXAnnotationTypeMemberDeclaration)xastNode;
        modifier = tmdecl.getModifiers();
        javadoc = tmdecl.getJavadoc();
      }
      if (!isValidMethodModifier(modifier)) {
        return ICheckerType.FALSE;
      }
      
      // A member with no Javadoc yields FALSE, so only Javadoc that exists but is incomplete is
      // reported.
      if(javadoc == null){ return ICheckerType.FALSE; }

      List<IXJavadocTag> allExistingTags = javadoc.getTags();
      // Set difference on a copy of the required list: required {A, B} and a Javadoc holding A and
      // an unrelated tag X leave {B}; removing X changes nothing.
      Set<String> allEnforcedTags = new HashSet<String>( _enforcedTags );
      for( final Iterator<IXJavadocTag> iter = allExistingTags.iterator(); iter.hasNext(); ) {
        IXJavadocTag existingTag = iter.next();
        allEnforcedTags.remove( existingTag.getType().toString().trim() );
      }
      // Returning here, before the exclusion test, means fully tagged members are never tested for
      // exclusion.
      if( allEnforcedTags.isEmpty() ) { return ICheckerType.FALSE; }

      if(xastNode instanceof IXBodyDeclaration) {
      if(internalExclusion(internalRep, internalPkg, (IXBodyDeclaration)xastNode)) { return null; }
      }
      node.setAttribute( MISSING_TAGS, allEnforcedTags );

      return ICheckerType.TRUE;
    }
  }

  /**
   * Head node types; the checker and the error display each have one branch for each of these two.
   */
  private static final int[] NODE_TYPES = { IXASTNode.METHOD_DECLARATION, IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION };
  /**
   * Key shared by the checker, which stores the missing-tag set, and the error display, which
   * reads it.
   */
  private final static String MISSING_TAGS = "MISSING_TAGS";
  private final static String MISSING_TAG = "MISSING_TAG";
  /**
   * Exclusion settings filled in build from INTERNAL_LINE and INTERNAL_PKG.
   */
  String internalRep = null;
  String internalPkg = null;
  public static final boolean DEFAULT_CHECK_PUBLIC    = true;
  public static final boolean DEFAULT_CHECK_PROTECTED = false;
  public static final boolean DEFAULT_CHECK_PACKAGE   = false;
  public static final boolean DEFAULT_CHECK_PRIVATE = false;
  /**
   * Required tags; each node works on a copy, so the list stays the same across checks until
   * cleanup clears it.
   */
  private List<String> _enforcedTags = null;

  public ECTM( JtestRuleTemplate ruleRef ) {
    super( ruleRef );
  }

  protected void build( Node<IXASTNode, IXCompilationUnit> head_node ) {
    super.init(getBooleanStoreValue("CHECK_PUBLIC"),
        getBooleanStoreValue("CHECK_PACKAGE"),
        getBooleanStoreValue("CHECK_PROTECTED"),
        getBooleanStoreValue("CHECK_PRIVATE"));
    // Required tags are split from the ENFORCED_TAGS setting on ';'.
    _enforcedTags = new ListModel(";").load( getStringStoreValue("ENFORCED_TAGS")).getList();
    internalRep = getStringStoreValue("INTERNAL_LINE");
    internalPkg = getStringStoreValue("INTERNAL_PKG");

    head_node.setNodeChecker( new CustomTagChecker() );

    head_node.setErrorDisplay( new CustomTagError() );
  }

  protected void cleanup() {
    if( _enforcedTags != null ) {
      _enforcedTags.clear();
    }
  }
  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private final class CustomTagError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
    	
    	// The message index is 1 for METHOD_DECLARATION nodes and 2 for
    	// ANNOTATION_TYPE_MEMBER_DECLARATION nodes. If neither matches, name stays null and no
    	// errors are produced.
    	int index = -1;
    	IXSimpleName name = null;
    	if(javanodes.get(0).getNodeType() == IXASTNode.METHOD_DECLARATION){
    		IXMethodDeclaration method = (IXMethodDeclaration)javanodes.get( 0 );
    		name = method.getName();
    		index = 1;
    	} else if(javanodes.get(0).getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION) {
    		IXAnnotationTypeMemberDeclaration tmdecl = (IXAnnotationTypeMemberDeclaration)javanodes.get(0);
    		name = tmdecl.getName();
    		index = 2;
    	}
    	if(null == name) return null;
    	
      // Raw Set; each element is cast to String below, since the checker stores a set of strings.
      Set missingTags = (Set)node.getAttribute( MISSING_TAGS );
      if( missingTags == null ) { return null; }
      List<IJtestError> errors = new ArrayList<IJtestError>( missingTags.size() );
      Iterator<?> iter = missingTags.iterator();
      String missingTag = null;
      String errorMessage = null;

      while( iter.hasNext() ) {
        missingTag = (String)iter.next();
        // The message uses the index chosen above together with the tag and the bare member name,
        // without quotes.
        errorMessage = getErrorMessage( index, missingTag, name.getIdentifier() /* tagText, methodName */ );

        // Every error for this node shares the name's position; the MISSING_TAG marker attribute
        // tells them apart.
        JtestError error = new JtestError(getPosition(name), errorMessage);
        error.addExtraMarkerAttribute( MISSING_TAG, missingTag );
        errors.add( error );
      }
      return errors;
    }
  }
}
