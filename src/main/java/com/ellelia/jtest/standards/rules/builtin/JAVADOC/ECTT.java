/*
 * Reports required Javadoc tags missing from class, interface, enum, annotation type and record
 * declarations. build loads the visibility switches, the ';'-separated required tags and the
 * exclusion settings. It then attaches the checker and error display to head nodes of the four
 * types in HEAD_NODES. The checker stores the set of missing tags on the node under MISSING_TAGS.
 * The error display turns each entry into an error at the type's name, with a message chosen by
 * the kind of type.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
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
import java.util.List;
import java.util.Set;

public class ECTT extends AbstractInternalExclusionParamMethodJavadoc {

  /**
   * Order of tests: exclusion first, which returns null, then the modifier test, then whether
   * Javadoc exists, and only then the tag comparison; a type without Javadoc yields FALSE.
   */
  private final class CustomTagChecker implements IJavaNodeChecker{
    public CheckType.CType check( final Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode ) {
      // Every head node type is cast to the shared abstract type declaration, which supplies
      // modifiers, Javadoc and name.
      final IXAbstractTypeDeclaration typeDeclaration = (IXAbstractTypeDeclaration)javaNode;
      
      if(internalExclusion(internalRep, internalPkg, typeDeclaration)) { return null; }
      
      if (!isValidMethodModifier(typeDeclaration.getModifiers())) {
        return ICheckerType.FALSE;
      }
      IXJavadoc javadoc = typeDeclaration.getJavadoc();
      if(javadoc == null) { return ICheckerType.FALSE; }

      // enforced tags minus the tags found in the javadoc are the missing tags to report.

      List<IXJavadocTag> allExistingTags = javadoc.getTags();
      // A fresh copy per node keeps _enforcedTags intact. Example: required {A, B, C} and Javadoc
      // tags B and B leave {A, C}, which later gives two errors.
      Set<String> allEnforcedTags = new HashSet<String>( _enforcedTags );
      for( final IXJavadocTag existingTag : allExistingTags ) {
        allEnforcedTags.remove( existingTag.getType().toString().trim() );
      }
      if( allEnforcedTags.isEmpty() ) { return ICheckerType.FALSE; }

      node.setAttribute( MISSING_TAGS, allEnforcedTags );

      return ICheckerType.TRUE;
    }
  }

  /**
   * Records are listed alongside classes, interfaces, enums and annotation types.
   */
  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION,
    IXASTNode.ENUM_DECLARATION,
    IXASTNode.ANNOTATION_TYPE_DECLARATION,
    IXASTNode.RECORD_DECLARATION } ;
  private final static String MISSING_TAGS = "MISSING_TAGS";
  private final static String MISSING_TAG = "MISSING_TAG";
  /**
   * Exclusion settings read in build; the checker passes them to internalExclusion before any
   * other test.
   */
  String internalRep = null;
  String internalPkg = null;
  public static final boolean DEFAULT_CHECK_PUBLIC    = true;
  public static final boolean DEFAULT_CHECK_PROTECTED = false;
  public static final boolean DEFAULT_CHECK_PACKAGE   = false;
  public final static boolean DEFAULT_CHECK_PRIVATE   = false;
  /**
   * Required tags from ENFORCED_TAGS; cleanup empties this list in place.
   */
  private List<String> _enforcedTags = null;

  public ECTT( JtestRuleTemplate ruleRef ) {
    super( ruleRef );
  }

  protected void build( Node<IXASTNode, IXCompilationUnit> headNode ) {
    // The visibility flags are passed in the order public, package, protected, private.
    super.init(getBooleanStoreValue("CHECK_PUBLIC"),
        getBooleanStoreValue("CHECK_PACKAGE"),
        getBooleanStoreValue("CHECK_PROTECTED"),
        getBooleanStoreValue("CHECK_PRIVATE"));

    _enforcedTags = new ListModel(";").load( getStringStoreValue("ENFORCED_TAGS")).getList();
    internalRep = getStringStoreValue("INTERNAL_LINE");
    internalPkg = getStringStoreValue("INTERNAL_PKG");
    headNode.setNodeChecker( new CustomTagChecker() );
    headNode.setErrorDisplay( new CustomTagError() );
  }

  protected void cleanup() {
    if( _enforcedTags != null ) {
      _enforcedTags.clear();
    }
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class CustomTagError implements IJavaErrorDisplay {
    @SuppressWarnings("unchecked")
	public List<IJtestError> getErrors( List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node ) {
      IXAbstractTypeDeclaration type = (IXAbstractTypeDeclaration)javaNodes.get( 0 );
      Set<String> missingTags = (Set<String>)node.getAttribute( MISSING_TAGS );
      if( missingTags == null ) { return null; }
      // Sized for one error per missing tag.
      List<IJtestError> errors = new ArrayList<IJtestError>( missingTags.size() );
      String errorMessage = null;
      IXSimpleName typeName = type.getName();
      // The index depends only on the node type. An interface gets 2, other TYPE_DECLARATION nodes
      // get 1, and types ENUM_DECLARATION, ANNOTATION_TYPE_DECLARATION and RECORD_DECLARATION get
      // 3, 4 and 5.
      for( final String missingTag : missingTags ) {
        // The index is recomputed for each tag but depends only on the node, so all errors for one
        // type share it.
        int index = -1;
        if(type.getNodeType() == IXASTNode.TYPE_DECLARATION){
      	  IXTypeDeclaration tdecl = (IXTypeDeclaration)type;
        	index = tdecl.isInterface() ? 2 : 1; //interface != type
        } else if(type.getNodeType() == IXASTNode.ENUM_DECLARATION) {
          index = 3;
        }else if(type.getNodeType() == IXASTNode.ANNOTATION_TYPE_DECLARATION) {
          index = 4;
        }else if(type.getNodeType() == IXASTNode.RECORD_DECLARATION ) {
          index = 5;
        }
        // An index of -1, from a node type outside the four handled, adds no error for that tag.
        if(index > -1) {
        	errorMessage = getErrorMessage( index, missingTag, typeName.getIdentifier() );
        	// Each error is placed at the type name and records its tag under MISSING_TAG.
        	JtestError error = new JtestError(getPosition(typeName), errorMessage);
	        error.addExtraMarkerAttribute( MISSING_TAG, missingTag );
	        errors.add( error );
        }
      }
      return errors;
    }
  }
}
