/*
 * Represents a JDT SwitchStatement as a block statement made of a switch keyword, a parenthesized
 * selector, a pair of linked braces and a list of cases. JDT hands over the body as one flat list
 * in which case labels are themselves statements. The first call to cases() splits that list so
 * that each XSwitchCase owns the statements up to the next label and becomes their parent. The
 * keyword and braces arrive through the acceptor setters, open brace first, while the selector,
 * body list and parenthesized block are created lazily and kept.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.IBraceAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.SwitchStatement;

public class XSwitchStatement extends XBlockStatement implements IXSwitchStatement, IBraceAcceptor, ISyntaxKeywordAcceptor,
                                                                 IJtestLogger {

  /**
   * Switch selector, looked up from the JDT node on first access.
   */
  private XExpression _expression = null;
  /**
   * Body statements exactly as JDT lists them, case labels included.
   */
  private List _statements;
  private XSyntaxKeyword _switchKeyword;
  private XBrace _openBrace;
  private XBrace _closeBrace;
  /**
   * Grouped cases; built by a single initCases pass and never cleared.
   */
  private final List<XSwitchCase>  _cases = new ArrayList<XSwitchCase>();
  private XParenthesizedBlock    _parenthesizedScope;
  private List                   _casesWithComment;
  private List                   _casesWithCommentAndWhitespaces;
  /**
   * Guards initCases; raised before grouping starts so re-entry or repeat calls return at once.
   */
  private boolean _bCasesInitialized = false;
  
  /**
   * @param ast
   * @param parent
   * @param sstat
   */
  XSwitchStatement( IXAST ast, XASTNode parent, SwitchStatement sstat ) {
    super( ast, parent, sstat, OTHER_STATEMENT );
  }

  /**
   * @return a native {@link SwitchStatement}
   */
  public final SwitchStatement getSwitchStatement(){
    return (SwitchStatement)getASTNode();
  }
  
  /*
   * @see com.ellelia.jtest.parser.api.xast.IXNode#getNodeType()
   */
  public int getNodeType() {
    return SWITCH_STATEMENT;
  }
  
  /*
   * @see com.ellelia.jtest.parser.java.xast.XASTNode#accept0(com.ellelia.jtest.parser.api.xast.XASTVisitor)
   */
  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type ) {
    // When the visitor declines the children, only endVisit follows; statements inside the body
    // are visited only through their owning cases.
    boolean visitChildren = visitor.visit( this );
    if (visitChildren) {
      acceptChild( visitor, getSwitchKeyword(), visit_type );
      acceptChild( visitor, getParenthesizedScope(), visit_type );
      acceptChild( visitor, getOpenBrace(), visit_type );
      acceptChildren( visitor, cases(), visit_type );
      acceptChild( visitor, getCloseBrace(), visit_type );
    }
    visitor.endVisit( this );
  }

  /*
   * @see com.ellelia.jtest.parser.api.java.IXSwitchStatement#getParenthesizedScope()
   */
  public final XParenthesizedBlock getParenthesizedScope() {
    if (_parenthesizedScope == null) {
      // Lazily wraps the selector in a parenthesized block; the first visit triggers this as well.
      _parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(), this);
      _parenthesizedScope.setExpression(getExpression());
    }
    return _parenthesizedScope;
  }
  
  /*
   * @see com.ellelia.jtest.parser.api.java.IXSwitchStatement#getSwitchKeyword()
   */
  public final XSyntaxKeyword getSwitchKeyword(){
    return _switchKeyword;
  }
  
  /*
   * @see ISyntaxKeywordAcceptor#addSyntaxKeyword(XSyntaxKeyword)
   */
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
    _switchKeyword = syntaxKeyword;
  }

  public final XBrace getOpenBrace() {
    return _openBrace;
  }
  
  public final XBrace getCloseBrace() {
    return _closeBrace;
  }
  
  public void setOpenBrace(XBrace openBrace) {
    _openBrace = openBrace;
  }  
  
  /*
   * @see IBraceAcceptor#setCloseBrace(XBrace)
   */
  public void setCloseBrace(XBrace closeBrace) {
    _closeBrace = closeBrace;
    // Without a prior open brace the pairing is skipped and a warning naming the file is logged,
    // though the close brace itself is still kept.
    if (_openBrace == null) {
      warn(MessageFormat.format(
        "Error while processing: {0}. Corresponding open brace is null. Token position may be invalid",
        getXCompilationUnit().getFileName()));
      return;
    }
    // Pairing both ways lets each brace answer for its counterpart.
    _openBrace.setRespondingCloseScope(_closeBrace);
    _closeBrace.setCorrespondingOpenScope(_openBrace);
  }

  /*
   * @see com.ellelia.jtest.parser.api.java.IXSwitchStatement#getExpression()
   */
  public final XExpression getExpression() {
    initExpression();
    return _expression;
  }

  
  private void initExpression() {
    // Retries the lookup on each call while the result is still null.
    if (_expression == null) {
      _expression = (XExpression)getXAST().getXASTNode(this, getSwitchStatement().getExpression());
    }
  }

  
  /**
   * @return all statements of the switch body, including the switch cases
   */
  public final List statements() {
    initStatements();
    return _statements;
  }

  private void initStatements() {
    if(_statements == null) {
      _statements = getXAST().getXASTNodeList(this, getSwitchStatement().statements());
    }
  }
  
  /*
   * @see com.ellelia.jtest.parser.api.java.IXSwitchStatement#cases()
   */
  public final List<XSwitchCase>  cases(){
    initCases();
    return _cases;
  }

  /**
   * @return the switch cases including comments
   */
  public final List casesWithComment() {
    if(_casesWithComment == null) {
      // The first call fixes the result using the current _closeBrace, so the braces should
      // already be set when this is first used.
      _casesWithComment = InternalParserUtil.bodyWithComment(cases(), _closeBrace);
    }
    return _casesWithComment;
  }
  
  /**
   * @return the switch cases including comments and whitespaces
   */
  public final List casesWithCommentAndWhitespaces() {
    if(_casesWithCommentAndWhitespaces == null) {
      _casesWithCommentAndWhitespaces = InternalParserUtil.bodyWithCommentAndWhitespaces(cases(), _closeBrace);
    }
    return _casesWithCommentAndWhitespaces;
  }
  
  RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position)
      throws InvalidSyntaxException {
    // No tokens are consumed: traceAccessToRemovedMethod is called and current_position is handed
    // back as is.
    traceAccessToRemovedMethod();
    return current_position;
  }
  
  /**
   * Gets first non whitespace token
   * 
   * @return a first non whitespace token
   */
  public IXASTNode getFirstNonWhitespaceToken() {
    return _switchKeyword;
  }

  /**
   * Gets last non whitespace token
   * 
   * @return a last non whitespace token
   */
  public IXASTNode getLastNonWhitespaceToken() {
    // Stays null until the close brace is supplied.
    return _closeBrace;
  }
  
  // groups the flat statement list into switch cases with their statements
  private void initCases() {
    if(_bCasesInitialized) {
      return;
    }
    
    _bCasesInitialized = true;
    // Example: body [case 1, a, case 2, case 3, b]. case 1 opens and collects a. case 2 closes
    // case 1 with [a], ending it at a, and then opens. case 3 closes case 2 with an empty list,
    // leaving its location untouched, and then opens. b is last, so it is added to case 3, which
    // is closed with [b].
    List<XASTNode> statements = statements();
    if(statements != null) {
      Iterator<XASTNode> iter = statements.iterator();
      List<XASTNode> case_stats = new ArrayList<XASTNode>();
      XSwitchCase sc = null;
      while(iter.hasNext()) {
        XASTNode stat = iter.next();
        // Either a new label or the end of the list finishes the case that is currently open.
        if(stat.getNodeType() == SWITCH_CASE || !iter.hasNext()) {
          if(sc != null) {
            if(stat.getNodeType() != SWITCH_CASE) {
              case_stats.add(stat);
              // add a parent to nested statement 
              stat.setParent(sc);
              stat.setJavaTextParent(sc);
            }
            sc.setCaseStatement(case_stats);
            _cases.add(sc);
            if(case_stats.size() > 0) {
              XStatement estat = (XStatement)case_stats.get(case_stats.size() - 1);
              // The case now spans through its final statement; the true flag is passed along to
              // setEndLocation.
              sc.getLocation().setEndLocation(estat.getEndPosition(), estat.getEndLine(), estat.getEndColumn(), estat.getEndRealColumn(), true);
            }
          }
          // Each case gets its own list, since setCaseStatement keeps a reference to the list it
          // receives.
          case_stats = new ArrayList<XASTNode>();
          if(stat.getNodeType() == SWITCH_CASE) {
            sc = (XSwitchCase)stat;
            // last statement
            if(!iter.hasNext()) {
              sc.setCaseStatement(case_stats);
              _cases.add(sc);
              if(case_stats.size() > 0) {
                XStatement estat = (XStatement)case_stats.get(case_stats.size() - 1);
                sc.getLocation().setEndLocation(estat.getEndPosition(), estat.getEndLine(), estat.getEndColumn(), estat.getEndRealColumn(), true);
              }
            }
          }
        }  else {
         case_stats.add(stat);
          if(sc != null) {
            // add a parent to nested statement 
            stat.setParent(sc);
            stat.setJavaTextParent(sc);
          }
        }
      }
    }
  }
  
  public final INodeLocation getHighlightPosition() {
    // Needs the switch keyword to have been set first.
    return getSwitchKeyword().getHighlightPosition();
  }
  
  public final String getOutputString(){
    return "switch";
  }
}
