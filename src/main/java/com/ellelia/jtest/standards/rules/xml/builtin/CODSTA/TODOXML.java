/*
 * Flags XML comments whose text matches tags configured in a stored two-column table. build
 * reloads the tag set from that table and then installs a checker that runs on each comment node.
 * The checker tests every template of every tag against the full comment text. Each match adds an
 * error whose message carries the tag value and the trimmed comment body. The errors are stored on
 * the node under "ERRORS", and the checker returns TRUE only if at least one was recorded.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.CODSTA;

import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.xml.IXMLComment;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.multirules.CODSTA.TODO.TagMessage;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.AbstractXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlErrorDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reports XML comments that match the configured tags.
 */
public class TODOXML extends AbstractXMLParameterizedRule
{

  /**
   * Only comment nodes start the checker.
   */
  private static final int[] HEAD_NODES = { IXMLNodeType.COMMENT };

  /**
   * Column positions within each configuration row: column 0 is the checkbox marking the tag as a
   * regular expression, column 1 is the tag text.
   */
  private static final int IS_REG_EXPR_INDEX = 0;
  private static final int TAG_VALUE_INDEX = 1;

  public static final String RULE_CONFIGURATION_TABLE = "TABLE_HEADER";
  /**
   * The TreeSet keeps tags in TagMessage's ordering, and entries that compare as equal collapse
   * into one.
   */
  private Set<TagMessage> _ruleTags = new TreeSet<>();

  /**
   * Constructor that gets as a parameter the rule template.
   * 
   * @param templat The rule template.
   */
  public TODOXML( JtestRuleTemplate templat )
  {
    super( templat );
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.jtest.standards.rules.xml.XMLRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
   */
  @Override
  protected void build( Node<IXMLNode, IXMLDocument> headNode )
  {
    // Tags must be loaded before the checker runs, because the checker reads _ruleTags; reloading
    // on each build picks up the current stored configuration.
    initRuleTags();
    headNode.setNodeChecker( getNodeChecker() );
    headNode.setErrorDisplay( new DefaultXmlErrorDisplay() );
  }

  /**
   * Defines an array of XML node types processed by the checker implemented in this rule.
   * 
   * @return list with XML node types that define where the rule checker should start processing.
   */
  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  /**
   * Fills a local set and assigns the field only at the end, so the field is replaced as a whole
   * rather than changed in place.
   */
  private synchronized void initRuleTags()
  {
    String stringStoreValue = getStringStoreValue( RULE_CONFIGURATION_TABLE );
    TableModel configTable = new TableModel(//
        new TableColumnModel[] {//
            new TableColumnCheckBoxModel(), //
            new TableColumnTextModel() //
        }).load( stringStoreValue );
    Set<TagMessage> ruleTags = new TreeSet<TagMessage>();

    for( TableRowModel row : configTable.getTableRows() ) {
      boolean bIsRegExpr = row.getCell( IS_REG_EXPR_INDEX ).getBooleanValue();
      String sValue = row.getCell( TAG_VALUE_INDEX ).getStringValue();
      // Rows whose tag text is empty are skipped and add no tag.
      if( sValue.length() > 0 ) {
        ruleTags.add( TagMessage.newInstance( bIsRegExpr, sValue ) );
      }
    }
    _ruleTags = ruleTags;
  }

  /**
   * Reads the comment through the wrapper's current node, not the checker's astNode argument, and
   * returns null for non-comment nodes or a null body.
   */
  private String getNodeBody( Node<IXMLNode, IXMLDocument> node )
  {
    String body = null;
    IXMLNode xmlNode = node.getCurrentJavaNode();
    int iNodeType = xmlNode.getNodeType();
    if( iNodeType == IXMLNodeType.COMMENT ) {
      IXMLComment comm = (IXMLComment) xmlNode;
      body = comm.getCommentBody();
      if( body != null ) {
        body = body.trim();
      }
    }
    return body;
  }

  private INodeChecker<IXMLNode, IXMLDocument> getNodeChecker()
  {
    return ( node, astNode ) -> {
      List<JtestError> errors = new ArrayList<JtestError>();
      // Non-comment nodes produce no errors.
      if( !(astNode instanceof IXMLComment) ) {
        return ICheckerType.FALSE;
      }
      IXMLComment comment = (IXMLComment) astNode;
      // Matching uses getComment, while the reported text comes from getCommentBody in
      // getNodeBody.
      String commentContent = comment.getComment();

      for( TagMessage ruleTag : _ruleTags ) {
        for( String template : ruleTag.getTagMessageTemplates() ) {
          boolean validRegExp = isValidRegExp( template, commentContent, false );
          // Each matching template adds one error, so two tags that each have one matching
          // template give two errors at the same position.
          if( validRegExp ) {
            String sXMLNodeBody = getNodeBody( node );
            if( sXMLNodeBody != null ) {
              int iMessageIndex = ruleTag.getMessageIndex();
              // The tag's message index selects the message; argument 0 is the tag value and
              // argument 1 is the trimmed comment body.
              String sErrorMessage = getErrorMessage( iMessageIndex, new Object[] { ruleTag.getValue(), sXMLNodeBody } );
              errors.add( new JtestError( getPosition( astNode ), sErrorMessage ) );
            }
          }
        }
      }
      // Errors are attached to the node only when at least one was found.
      if( errors.size() > 0 ) {
        node.setAttribute( "ERRORS", errors );
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    };
  }
}
