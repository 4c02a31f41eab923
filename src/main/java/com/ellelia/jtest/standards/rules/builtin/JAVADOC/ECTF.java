/*
 * Reports Javadoc tags that a configured list requires but a field declaration's Javadoc lacks.
 * build reads the visibility switches, the required tags and two exclusion settings from the
 * rule's store. It then attaches a checker and an error display to the head node, whose types
 * getHeadNodeTypes limits to field declarations. The checker computes the missing tags and stores
 * them on the node under MISSING_TAGS, and the error display reads that set back to make one error
 * per missing tag spanning every variable of the declaration. build must run before checking, and
 * cleanup empties the tag list afterwards.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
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

public class ECTF extends AbstractInternalExclusionParamMethodJavadoc {

  /**
   * Yields TRUE only when the field passes the modifier test, has a Javadoc, is not excluded and
   * lacks at least one required tag; a field with no Javadoc at all yields FALSE.
   */
  private final class CustomTagChecker implements IJavaNodeChecker {
    public CheckType.CType check( final Node<IXASTNode, IXCompilationUnit> node, IXASTNode xastNode ) {
      final IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration)xastNode;
      if (!isValidMethodModifier(fieldDeclaration.getModifiers())) {
        return ICheckerType.FALSE;
      }

      IXJavadoc javadoc = fieldDeclaration.getJavadoc();
      if( javadoc == null ) { return ICheckerType.FALSE; }

      // An excluded declaration returns null rather than FALSE, and does so before any tags are
      // compared, so nothing is stored on the node.
      if(internalExclusion(internalRep, internalPkg, fieldDeclaration)) { return null; }

      List<IXJavadocTag> allExistingTags = javadoc.getTags();
      // Works on a copy so the shared _enforcedTags list is not changed between nodes; each tag
      // type found is trimmed and removed. Example: required {A, B, C} and Javadoc tags A and C
      // leave {B}. Duplicate or unrelated tags are harmless, because removing an absent element
      // does nothing.
      Set<String> allEnforcedTags = new HashSet<String>( _enforcedTags );
      for( final Iterator<IXJavadocTag> iter = allExistingTags.iterator(); iter.hasNext(); ) {
        IXJavadocTag existingTag = iter.next();
        allEnforcedTags.remove( existingTag.getType().toString().trim() );
      }
      if( allEnforcedTags.isEmpty() ) { return ICheckerType.FALSE; }

      // The error display reads this set back under the same key.
      node.setAttribute( MISSING_TAGS, allEnforcedTags );

      return ICheckerType.TRUE;
    }
  };

  /**
   * Exclusion settings read in build and handed to the inherited internalExclusion test; they stay
   * null until build runs.
   */
  String internalRep = null;
  String internalPkg = null;
  public static final boolean DEFAULT_CHECK_PUBLIC    = true;
  public static final boolean DEFAULT_CHECK_PROTECTED = false;
  public static final boolean DEFAULT_CHECK_PACKAGE   = false;
  public static final boolean DEFAULT_CHECK_PRIVATE = false;
  /**
   * Required tag names split from the ENFORCED_TAGS setting on ';'; each checked node copies it
   * instead of changing it.
   */
  private List<String> _enforcedTags = null;

  public ECTF( JtestRuleTemplate ruleRef ) {
    super( ruleRef );
  }

  protected void build( Node<IXASTNode, IXCompilationUnit> head_node ) {
    // The visibility flags are passed in the order public, package, protected, private.
    super.init(getBooleanStoreValue("CHECK_PUBLIC"),
        getBooleanStoreValue("CHECK_PACKAGE"),
        getBooleanStoreValue("CHECK_PROTECTED"),
        getBooleanStoreValue("CHECK_PRIVATE"));

    _enforcedTags = new ListModel( ";" ).load( getStringStoreValue( "ENFORCED_TAGS" ) ).getList();
    internalRep = getStringStoreValue("INTERNAL_LINE");
    internalPkg = getStringStoreValue("INTERNAL_PKG");
    head_node.setNodeChecker( new CustomTagChecker() );
    head_node.setErrorDisplay( new CustomTagError() );
  }

  /**
   * Empties the list in place, so build has to load it again before another check.
   */
  protected void cleanup() {
    if( _enforcedTags != null ) {
      _enforcedTags.clear();
    }
  }

  protected int[] getHeadNodeTypes() {
    return FIELD_DECLS;
  }

  /**
   * Node attribute key shared by the checker, which writes the missing-tag set, and the error
   * display, which reads it.
   */
  private final static Object MISSING_TAGS = "MISSING_TAGS";
  private final static int[]  FIELD_DECLS = { IXASTNode.FIELD_DECLARATION } ;

  /**
   * Marker attribute key under which each error records the single tag it reports.
   */
  private final static String MISSING_TAG = "MISSING_TAG";

  private final class CustomTagError implements IJavaErrorDisplay {
    /**
     * Builds one error per missing tag, all with the same message text pattern and the same source
     * span.
     */
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
      IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration)javanodes.get( 0 );
      Set<String> missingTags = (Set<String>)node.getAttribute( MISSING_TAGS );
      // No stored set means the checker did not flag this node, so no errors are built.
      if( missingTags == null ) { return null; }
      List<IJtestError> errors = new ArrayList<IJtestError>( missingTags.size() );
      JtestError error = null;
      Iterator<String> iter = missingTags.iterator();
      String missingTag = null;
      String errorMessage = null;
      StringBuilder fieldNameList = null;
      List<IXVariableDeclarationFragment> fragments = fieldDeclaration.fragments();
      // Names are quoted and joined with ', ': fragments a, b, c give 'a', 'b', 'c', while a
      // single fragment a gives 'a'.
      if( fragments.size() != 1 ) {
        fieldNameList = new StringBuilder();
        int size = fragments.size();
        for( int i = 0; i < size - 1; i++ ) {
          fieldNameList.append( '\'' ).append( fragments.get( i ).getName().getIdentifier() ).append( "', " );
        }
        fieldNameList.append( '\'' ).append( fragments.get(fragments.size() - 1).getName().getIdentifier() ).append( '\'' );
      } else {
        fieldNameList = new StringBuilder();
        fieldNameList.append( '\'' ).append( fragments.get( 0 ).getName().getIdentifier() ).append( '\'' );
      }

      // The span runs from the start of the first declared variable to the end of the last, so in
      // int a, b; it covers a through b.
      int startLine   = fragments.get(0).getStartLine();
      int startColumn = fragments.get(0).getStartColumn();
      int endLine     = fragments.get(fragments.size() - 1).getEndLine();
      int endColumn   = fragments.get(fragments.size() - 1).getEndColumn();

      while( iter.hasNext() ) {
        missingTag = iter.next();
        // Message 1 is filled with the tag and the quoted name list.
        errorMessage = getErrorMessage( 1, missingTag, fieldNameList.toString() );
        error = new JtestError( startLine, startColumn, endLine, endColumn, errorMessage );
        error.addExtraMarkerAttribute( MISSING_TAG, missingTag );
        errors.add( error );
      }
      return errors;
    }
  }
}
