package com.ellelia.jtest.standards.rules.prop.builtin.CODSTA;

import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.prop.IXPropComment;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.api.multirules.CODSTA.TODO.TagMessage;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.DefaultPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.prop.AbstractParametrizedPropRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Rule check for TODO, XXX, etc tags in comments.<br>
 * Based on CODSTA.TODO multi-rule but checks Java Properties files.
 */
public class TODOPROP extends AbstractParametrizedPropRule{

  /*
   * Rule Configuration variables
   */
  private static final int[] HEAD_NODES = { IXPropNodeType.COMMENT };
  /**
   * Column positions in each configuration row; they must follow the column order built in
   * initRuleTags (check box first, then text).
   */
  private static final int IS_REG_EXPR_INDEX = 0;
  /**
   * Holds the tag text, or a pattern when the check box column is set.
   */
  private static final int TAG_VALUE_INDEX = 1;

  //  rule configuration table id
  public static final String RULE_CONFIGURATION_TABLE = "TABLE_HEADER";

  /* List of TodoTags*/
  private Set<TagMessage> _ruleTags = new TreeSet<TagMessage>(); // <-- locked by field/method to monitor

  public TODOPROP(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build( final Node<IXPropNode,IXPropFile> headNode ) {
    // Tags are reloaded on every build and before the checker is attached, so a newly built
    // checker matches against the current configuration.
    initRuleTags();
    headNode.setNodeChecker(getNodeChecker());
    headNode.setErrorDisplay(new DefaultPropErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Loads rule configuration. This needs to be synchronized because it's also
   * used in checker, see comment '<--- [2]'.
   */
  private synchronized void initRuleTags(){
    String stringStoreValue = getStringStoreValue(RULE_CONFIGURATION_TABLE);
    TableModel configTable = new TableModel(
        new TableColumnModel[] {
            new TableColumnCheckBoxModel(),
            new TableColumnTextModel() })
        .load(stringStoreValue);

    List<TableRowModel> tableRows;
    // The set is filled locally and assigned to the field in one step, so the field never refers
    // to a set that is still being filled.
    Set<TagMessage> ruleTags = new TreeSet<TagMessage>();
    tableRows = configTable.getTableRows();
    for(TableRowModel row : tableRows){
      boolean bIsRegExpr = row.getCell( IS_REG_EXPR_INDEX ).getBooleanValue();
      String sValue = row.getCell( TAG_VALUE_INDEX ).getStringValue();
      // Rows with empty tag text are skipped. Rows that compare equal under the TreeSet ordering
      // become one entry.
      if ( sValue.length() > 0 ) {
        ruleTags.add( TagMessage.newInstance( bIsRegExpr, sValue ) );
      }
    }
    _ruleTags = ruleTags; // <-- [2]
  }

  /**
   * Returns the trimmed comment body only for nodes of the head node type, and null for any other
   * node or a null body.
   */
  private String getNodeBody( final Node<IXPropNode,IXPropFile> node ) {
    String body = null;
    IXPropNode propNode = node.getCurrentJavaNode();
    int iNodeType = propNode.getNodeType();
    if ( iNodeType == IXPropNodeType.COMMENT ) {
      IXPropComment comm = (IXPropComment)propNode;
      body = comm.getCommentBody();
      if ( body != null ) {
        body = body.trim();
      }
    }
    return body;
  }

  /**
   * Initialize NoteChecker. This method goes through all rule tags and
   * see if it's a valid pattern, which should appear as commented text,
   * such as "//TODO" or "#FIXME". Once it's valid pattern, get comment
   * content, and create JtestError instance with error message index,
   * which will show a certain warning message. When analyzing is done,
   * attach the JtestError instance(s) to Node instance, and return result.
   *
   * @return INodeChecker<IXPropNode,IXPropFile>
   */
  private INodeChecker<IXPropNode,IXPropFile> getNodeChecker() {
    // Non-comment nodes are never matched.
    return ( node, astNode ) -> {
      if ( ! ( astNode instanceof IXPropComment ) ) {
        return ICheckerType.FALSE;
      }

      List<JtestError> errors = new ArrayList<JtestError>();

      // only find equal token in statement with comment.
      IXPropComment comment = (IXPropComment)astNode;
      // Matching runs on the full comment text, but the message reports the trimmed body from
      // getNodeBody.
      String commentContent = comment.getComment();

      // match comments with all configured tags.
      for ( TagMessage ruleTag : _ruleTags  /* <--- [2] */) {
        for ( String template : ruleTag.getTagMessageTemplates() ) {
          boolean validRegExp = isValidRegExp( template, commentContent, false );
          if ( validRegExp ) {
            String sPropNodeBody = getNodeBody( node );
            // A match on a node with no body produces no error.
            if ( sPropNodeBody != null ) {
              // create error warning with offending node
              int iMessageIndex = ruleTag.getMessageIndex();
              String sErrorMessage = getErrorMessage( iMessageIndex, new Object[] { ruleTag.getValue(), sPropNodeBody } );
              // One error for each matching template, so a comment that matches two tags reports
              // two errors at the same position.
              errors.add( new JtestError( getPosition(astNode), sErrorMessage ) );
            }
          }
        }
      }

      // The error list is attached only when it is not empty, and TRUE is returned only then.
      if( errors.size() > 0 ) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    };
  }
}
