package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.NodeLocation;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.java.xast.acceptors.IArrowAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.SwitchCase;

/**
 * A single case or default label of a switch, plus the statements that follow it. The enclosing
 * switch fills in those statements when it groups its flat statement list; until then the list is
 * empty.
 */
public class XSwitchCase extends XBlockStatement implements IXSwitchCase, ISyntaxKeywordAcceptor, IColonAcceptor, IArrowAcceptor {

  /**
   * The optional case expression.
   */
  private XExpression            _optionalExpression = null;
  /**
   * Labels taken from the native node's expressions(). The list is null until first requested, and
   * an empty list marks a default case.
   */
  private List<IXExpression>       _expressions        = null;
  /**
   * A default case has no single expression, so null cannot tell "not looked up yet" apart from
   * "looked up and absent". This flag records the lookup instead.
   */
  private boolean                _isExpressionSet    = false;
  private XSyntaxKeyword         _caseKeyword;
  private XColon                 _colon;
  private XArrow                 _arrow;
  private List                   _caseStatements     = new ArrayList();
  private List                   _caseStatementsWithComment;
  private List                   _caseStatementsWithCommentAndWhitespaces;


  /**
   * @param ast
   * @param parent
   * @param scase
   */
  XSwitchCase(IXAST ast, XASTNode parent, SwitchCase scase) {
    super(ast, parent, scase, OTHER_STATEMENT);
  }

  /**
   * @return a native {@link SwitchCase}
   */
  public final SwitchCase getSwitchCase() {
    return (SwitchCase)getASTNode();
  }

  /*
   * @see com.ellelia.jtest.parser.api.xast.IXNode#getNodeType()
   */
  public int getNodeType() {
    // initCases in the switch classes recognizes case nodes by this value, so it must match the
    // checks made there.
    return SWITCH_CASE;
  }

  /*
   * @see com.ellelia.jtest.parser.java.xast.XASTNode#accept0(com.ellelia.jtest.parser.api.xast.XASTVisitor, com.ellelia.jtest.parser.api.xast.IXNode.VisitType)
   */
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    // Children are visited in source order. endVisit runs even when visit returns false.
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getCaseKeyword(), visit_type);
      acceptChildren(visitor, getExpressions(), visit_type);
      acceptChild(visitor, getColon(), visit_type);
      acceptChild(visitor, getArrow(), visit_type);
      acceptChildren(visitor, caseStatements(), visit_type);
    }
    visitor.endVisit(this);
  }

  /*
   * @see com.ellelia.jtest.parser.api.java.IXSwitchCase#getCaseKeyword()
   */
  public final XSyntaxKeyword getCaseKeyword() {
    return _caseKeyword;
  }

  /*
   * @see ISyntaxKeywordAcceptor#addSyntaxKeyword(XSyntaxKeyword)
   */
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
    _caseKeyword = syntaxKeyword;
  }

  /*
   * @see IXSwitchCase#getColon()
   */
  public final XColon getColon() {
    return _colon;
  }

  /**
   * @return the arrow token of this case, or null if there is none
   */
  public IXArrow getArrow() {
    return _arrow;
  }

  /*
   * @see IColonAcceptor#setColon(XColon)
   */
  public void setColon(XColon colon) {
    _colon = colon;
  }

  /*
   * @see com.ellelia.jtest.parser.api.java.IXSwitchCase#getExpression()
   */
  public final XExpression getExpression() {
    initExpression();
    return _optionalExpression;
  }
  
  private void initExpression() {
    if(!_isExpressionSet) {
      _optionalExpression = (XExpression)getXAST().getXASTNode(this, getSwitchCase().getExpression());
      _isExpressionSet = true;
    }
  }

  /*
   * @see com.ellelia.jtest.parser.api.java.IXSwitchCase#isDefault()
   */
  public final boolean isDefault() {
    // a case without any expression is the default case
    if(getExpressions() != null && getExpressions().isEmpty() == false){
      return false;
    }
    // A null label list and an empty one both count as default.
    return true;
  }

  /**
   * @return the statements belonging to this case
   */
  public final List caseStatements() {
    return _caseStatements;
  }

  /**
   * @return the statements of this case including comments
   */
  public final List caseStatementsWithComment() {
    // Built once and cached, so statements set later through setCaseStatement are not reflected.
    if(_caseStatementsWithComment == null) {
      _caseStatementsWithComment = new ArrayList();
      // with no statements, the end token of this case is used
      List cases = caseStatements();
      IXASTNode last_node = getLastNonWhitespaceToken();
      if(cases.size() > 0) {
        last_node = ((IXASTNode)cases.get(cases.size() - 1)).getLastNonWhitespaceToken();
      }
      if (last_node != null) {
        // The boundary for bodyWithComment is the first node after this case's last token that is
        // neither whitespace nor a comment. With no last token the boundary stays null.
        last_node = last_node.getNextNonWhitespaceAndCommentNode();
      }
      _caseStatementsWithComment = InternalParserUtil.bodyWithComment(caseStatements(), last_node);
    }
    return _caseStatementsWithComment;
  }

  /**
   * @return the statements of this case including comments and whitespaces
   */
  public final List caseStatementsWithCommentAndWhitespaces() {
    // Same caching and boundary as caseStatementsWithComment, except whitespace nodes are kept.
    if(_caseStatementsWithCommentAndWhitespaces == null) {
      _caseStatementsWithCommentAndWhitespaces = new ArrayList();
      // with no statements, the end token of this case is used
      List cases = caseStatements();
      IXASTNode last_node = getLastNonWhitespaceToken();
      if(cases.size() > 0) {
        last_node = ((XASTNode)cases.get(cases.size() - 1)).getLastNonWhitespaceToken();
      }
      if (last_node != null) {
        last_node = last_node.getNextNonWhitespaceAndCommentNode();
      }
      _caseStatementsWithCommentAndWhitespaces = InternalParserUtil.bodyWithCommentAndWhitespaces(caseStatements(), last_node);
    }
    return _caseStatementsWithCommentAndWhitespaces;
  }
  
  
  /**
   * Sets the statements belonging to this case; null is ignored.
   * 
   * @param statements
   */
  final void setCaseStatement(List statements) {
    // A null list keeps the current one. A non-null list is stored by reference.
    if (statements != null) {
      _caseStatements = statements;
    }
  }

  RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    // The keyword text follows the native node, so a default case is matched against "default"
    // even though it has no labels.
    String case_str = getSwitchCase().isDefault() ? "default" : "case";
    _caseKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, case_str);
    // Tokens are consumed in source order: keyword, expressions, colon or arrow, then statements.
    // Colon and arrow are both parsed from the same current_position; only the expression and
    // statement parses reassign it.
    current_position = parseList(resolver, getExpressions(), this, current_position, null, false);
    _colon = XSymbolParser.parseXColon(resolver, current_position, this, this);
    _arrow = XSymbolParser.parseXArrow(resolver, current_position, this, this);
    current_position = parseList(resolver, caseStatements(), this, current_position, null, false);
    return current_position;
  }

  /**
   * Gets first non whitespace token
   * 
   * @return a first non whitespace token
   */
  public IXASTNode getFirstNonWhitespaceToken() {
    // Null until the keyword has been parsed or added.
    return _caseKeyword;
  }

  /**
   * Gets last non whitespace token
   * 
   * @return a last non whitespace token
   */
  public IXASTNode getLastNonWhitespaceToken() {
    if(caseStatements() != null && caseStatements().size() > 0) {
      return ((XASTNode)caseStatements().get(caseStatements().size() - 1) ).getLastNonWhitespaceToken();
    }
    // With no statements the case ends at its separator. The arrow wins when both arrow and colon
    // are set.
    return getArrow() != null? getArrow(): getColon();
  }
  
  /**
   * Spans the keyword and, if present, the single expression. For "case 3:" it ends after "3", for
   * "default:" after "default". Statements are never included. The keyword must already be set.
   */
  public final INodeLocation getHighlightPosition() {
    XSyntaxKeyword caseKeyword = getCaseKeyword();
    int endLine = caseKeyword.getEndLine();
    int endLineOffset = caseKeyword.getEndColumn();
    XExpression expression = getExpression();
    if(expression != null) {
      endLine = expression.getEndLine();
      endLineOffset = expression.getEndColumn();
    }
    return new NodeLocation(caseKeyword.getStartLine(), caseKeyword.getStartColumn(), endLine, endLineOffset);
  }

  /**
   * @param arrow
   */
  public void setArrow(XArrow arrow) {
    this._arrow = arrow;
  }

  /**
   * Looked up on the first call; later calls return the same list.
   */
  public List<IXExpression> getExpressions() {
    if(_expressions == null){
      initExpressions();
    }
    return _expressions;
  }
  
  private void initExpressions() {
    if(_expressions == null){
      _expressions = getXAST().getXASTNodeList(this, getSwitchCase().expressions());
    }
  }
}
