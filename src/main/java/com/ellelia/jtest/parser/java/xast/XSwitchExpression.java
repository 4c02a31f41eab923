/*
 * Wraps a JDT SwitchExpression node for the tree, exposing its selector expression, its switch
 * keyword and brace tokens, and its body grouped into cases. JDT gives the body as one flat list
 * in which case labels sit among ordinary statements. initCases walks that list once, hands each
 * case the statements that follow it and makes that case their parent. The keyword and braces are
 * filled from outside through the acceptor setters, and the open brace has to arrive before the
 * close brace for the two to be linked. Child nodes are built lazily on first access and then
 * cached.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.java.xast.acceptors.IBraceAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.SwitchExpression;

/**
 * "Switch" expression.
 */
public class XSwitchExpression extends XExpression implements IXSwitchExpression, IBraceAcceptor, ISyntaxKeywordAcceptor,
                                                              IJtestLogger {

  /**
   * Selector expression inside the parentheses, resolved lazily from the JDT node by
   * initExpression.
   */
  private IXExpression _expression = null;
  /**
   * Flat body list in JDT order, with case labels and plain statements mixed together.
   */
  private List<IXStatement> _statements;
  private XSyntaxKeyword         _switchKeyword;
  private XBrace                 _openBrace;
  private XBrace                 _closeBrace;
  /**
   * Cases in source order, filled only by initCases; the list is final and only ever appended to,
   * so without the guard flag a second grouping pass would add every case twice.
   */
  private final List<IXSwitchCase>  _cases = new ArrayList<IXSwitchCase>();
  private XParenthesizedBlock    _parenthesizedScope;
  private List                   _casesWithComment;
  private List                   _casesWithCommentAndWhitespaces;
  /**
   * Set at the very start of initCases, so the grouping runs once even when the body turns out to
   * be null or empty.
   */
  private boolean _bCasesInitialized = false;
  
  /**
   * @param ast
   * @param parent
   * @param sExpr
   */
  XSwitchExpression( IXAST ast, XASTNode parent, SwitchExpression sExpr ) {
    super( ast, parent, sExpr );
  }

  /**
   * @return a native {@link SwitchExpression}
   */
  public final SwitchExpression getSwitchExpression(){
    return (SwitchExpression)getASTNode();
  }
  
  /*
   * @see com.ellelia.jtest.parser.api.xast.IXNode#getNodeType()
   */
  public int getNodeType() {
    return SWITCH_EXPRESSION;
  }
  
  /*
   * @see com.ellelia.jtest.parser.java.xast.XASTNode#accept0(com.ellelia.jtest.parser.api.xast.XASTVisitor)
   */
  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type ) {
    // endVisit runs even when visit returns false; otherwise children go in source order, and body
    // statements are reached only through the cases, since each XSwitchCase visits its own
    // statements.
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
   * @see com.ellelia.jtest.parser.api.java.IXSwitchExpression#getParenthesizedScope()
   */
  public final IXParenthesizedBlock getParenthesizedScope() {
    if (_parenthesizedScope == null) {
      // Created on the first call with the selector placed inside it; accept0 calls this getter,
      // so simply visiting the node builds the block.
      _parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(), this);
      _parenthesizedScope.setExpression(getExpression());
    }
    return _parenthesizedScope;
  }
  
  /*
   * @see com.ellelia.jtest.parser.api.java.IXSwitchExpression#getSwitchKeyword()
   */
  public final IXSyntaxKeyword getSwitchKeyword(){
    return _switchKeyword;
  }
  
  /*
   * @see ISyntaxKeywordAcceptor#addSyntaxKeyword(XSyntaxKeyword)
   */
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
    _switchKeyword = syntaxKeyword;
  }

  public final IXBrace getOpenBrace() {
    return _openBrace;
  }
  
  public final IXBrace getCloseBrace() {
    return _closeBrace;
  }
  
  public void setOpenBrace(XBrace openBrace) {
    _openBrace = openBrace;
  }  
  
  /*
   * @see IBraceAcceptor#setCloseBrace(XBrace)
   */
  public void setCloseBrace(XBrace closeBrace) {
    this._closeBrace = closeBrace;
    // If setOpenBrace has not run yet, the close brace is stored but stays unlinked, and only a
    // warning naming the compilation unit's file is logged.
    if (_openBrace == null) {
      warn(MessageFormat.format(
        "Error while processing: {0}. Corresponding open brace is null. Token position may be invalid",
        getXCompilationUnit().getFileName()));
      return;
    }
    // Links the pair in both directions so either brace can reach its partner.
    _openBrace.setRespondingCloseScope(_closeBrace);
    _closeBrace.setCorrespondingOpenScope(_openBrace);
  }

  public final IXExpression getExpression() {
    initExpression();
    return _expression;
  }
  
  
  private void initExpression() {
    // Guarded by a null check rather than a flag, so if the lookup yields null it is retried on
    // every call.
    if (_expression == null) {
      _expression = (XExpression)getXAST().getXASTNode(this, getSwitchExpression().getExpression());
    }
  }

  
  /**
   * @return all statements of the switch body, including the switch cases
   */
  public final List statements() {
    initStatements();
    return _statements;
  }

  private void initStatements(){
    if(_statements == null){
      _statements = getXAST().getXASTNodeList( this, getSwitchExpression().statements());
    }
  }
  
  /**
   * @return the switch cases, each holding its own statements
   */
  public final List<IXSwitchCase> cases(){
    initCases();
    return _cases;
  }
  
  /**
   * @return the switch cases including comments
   */
  public final List casesWithComment() {
    if(_casesWithComment == null) {
      // Cached on first use with whatever _closeBrace holds at that moment, so setCloseBrace
      // should have run before this is first called.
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
    // Consumes no tokens here: the call is reported through traceAccessToRemovedMethod and the
    // position is returned unchanged.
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
    // Null until setCloseBrace has stored a brace.
    return _closeBrace;
  }
  
  // groups the flat statement list into switch cases with their statements
  private void initCases() {
    if(_bCasesInitialized) {
      return;
    }
    
    _bCasesInitialized = true;
    // Example: body [case A, s1, s2, case B, s3]. At case A nothing is open, so sc becomes A. s1
    // and s2 collect in case_stats and are reparented to A. At case B, A receives [s1, s2], is
    // added, and ends where s2 ends, and sc becomes B. s3 is the last item, so it joins B's list
    // in the first branch and B is closed with [s3].
    List<XASTNode> statements = statements();
    if(statements != null) {
      Iterator<XASTNode> iter = statements.iterator();
      List<XASTNode> case_stats = new ArrayList<XASTNode>();
      XSwitchCase sc = null;
      while(iter.hasNext()) {
        XASTNode stat = iter.next();
        // A case label closes the open case, and so does the final item; that is why a trailing
        // plain statement is added to the open case here rather than in the else branch.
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
              // Extends the case's location to the end of its last statement; a case with no
              // statements keeps its own end.
              sc.getLocation().setEndLocation(estat.getEndPosition(), estat.getEndLine(), estat.getEndColumn(), estat.getEndRealColumn(), true);
            }
          }
          // A new list for each case, because setCaseStatement stores the list object it is given
          // rather than a copy.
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
    // Relies on the switch keyword already being set through addSyntaxKeyword.
    return getSwitchKeyword().getHighlightPosition();
  }
  
  public final String getOutputString(){
    return "switch";
  }
}
