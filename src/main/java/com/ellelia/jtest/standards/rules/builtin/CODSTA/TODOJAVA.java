/*
 * Reports comments whose text matches configured task tags. build first reloads the tags from the
 * stored TABLE_HEADER table, where each row has a checkbox column for the regular-expression flag
 * and a text column for the tag value. It then installs a checker on comment nodes. The checker
 * tests every template of every tag against the raw comment text. For each match it builds an
 * error from the tag value and the trimmed comment body, and stores the list on the node under
 * "ERRORS".
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXComment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.standards.api.multirules.CODSTA.TODO.TagMessage;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Requires all tasks to be commented in code.
 */
public class TODOJAVA extends AbstractParameterizedRule {
  /**
   * The heads are the comment node types taken from the inherited COMMENT constant.
   */
  private static final int[] HEAD_NODES = COMMENT;

  /**
   * Column positions matching the checkbox-then-text table model built in initRuleTags.
   */
  private static final int IS_REG_EXPR_INDEX = 0;
  private static final int TAG_VALUE_INDEX = 1;
  /**
   * Key under which the serialized configuration table is stored.
   */
  public static final String RULE_CONFIGURATION_TABLE = "TABLE_HEADER";
  
  /**
   * Ordered and de-duplicated by TagMessage's ordering; initRuleTags replaces it wholesale rather
   * than editing it.
   */
  private Set<TagMessage> _ruleTags = new TreeSet<TagMessage>();

  public TODOJAVA(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(final Node<IXASTNode,IXCompilationUnit> headNode) {
    initRuleTags();
    headNode.setNodeChecker(getNodeChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
  
  /**
   * Builds a fresh set and assigns it only at the end, so tags from an earlier build never linger.
   */
  private synchronized void initRuleTags() {
    final String stringStoreValue = getStringStoreValue(RULE_CONFIGURATION_TABLE);
    final TableModel configTable = 
      new TableModel( new TableColumnModel[]{ new TableColumnCheckBoxModel(), new TableColumnTextModel() } ).load( stringStoreValue );
    final Set<TagMessage> ruleTags = new TreeSet<TagMessage>();
    final List<TableRowModel> tableRows = configTable.getTableRows();
    for (TableRowModel row : tableRows ) {
      final boolean bIsRegExpr = row.getCell(IS_REG_EXPR_INDEX).getBooleanValue();
      final String sValue = row.getCell(TAG_VALUE_INDEX).getStringValue();
      // Rows with an empty tag value add no tag.
      if(sValue.length() <= 0) continue;
      ruleTags.add(TagMessage.newInstance(bIsRegExpr, sValue));
    }
    _ruleTags = ruleTags;
  }
  
  /**
   * Picks the body accessor by node type, and casts any type other than the two listed to a
   * Javadoc node. Returns the trimmed body, or null when the node has none.
   */
  private String getNodeBody(final Node<IXASTNode,IXCompilationUnit> node) {
    final IXASTNode javanode = node.getCurrentJavaNode();
    final int iNodeType = javanode.getNodeType();
    String body;
    if(iNodeType == -119) { // C-style comment
      final IXCStyleComment comm = (IXCStyleComment) javanode;
      body = comm.getBody();
    }
    else if(iNodeType == -120) { // single line comment
      final IXSingleLineComment comm = (IXSingleLineComment) javanode;
      body = comm.getBody();
    }
    else {
      final IXJavadoc comm = (IXJavadoc) javanode;
      body = comm.getBody();
    }
    if (body != null) body = body.trim();
    return body;
  }
  
  private INodeChecker<IXASTNode,IXCompilationUnit> getNodeChecker() {
    return (node, astNode) -> {
      List<JtestError> errors = new ArrayList<JtestError>();
      // Non-comment nodes never produce errors.
      if (!(astNode instanceof IXComment)) return ICheckerType.FALSE;
      final IXComment comment = (IXComment) astNode;

      String sCommentContent = comment.getComment();
      // optimization step to avoid excessive loops of trimming comment body
      // if comment does not match any rule template - there is no need in creating
      // trimmed comment for this specific javacc node.
      for (TagMessage ruleTag : _ruleTags) {
        for (String template : ruleTag.getTagMessageTemplates()) {
          // Matching runs against the raw comment text; the trimmed body is fetched only after a
          // match.
          boolean validRegExp = isValidRegExp(template, sCommentContent, false);
          if (validRegExp) {
            String sJavaNodeBody = getNodeBody(node);
            // A match on a comment with no body adds no error.
            if (sJavaNodeBody != null) {
              int iMessageIndex = ruleTag.getMessageIndex();
              // The tag's own message index selects the message, which is filled with the tag
              // value and the trimmed body.
              String sErrorMessage = getErrorMessage(iMessageIndex, ruleTag.getValue(), sJavaNodeBody);
              // One comment can collect several errors, one for each matching template across all
              // tags.
              errors.add(new JtestError(getPosition(astNode), sErrorMessage));
            }
          }
        }
      }
      // TRUE is returned only when at least one error was collected, and those errors travel with
      // the node under "ERRORS".
      if(errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      else return ICheckerType.FALSE; 
    };
  }
}
