/*
 * Wraps a JDT ContinueStatement, `continue [label];`, as an XAST node that keeps its keyword,
 * optional label and semicolon tokens. parse0 records the keyword, parses the label (marked as a
 * label) when one exists, and then records the semicolon. The label node is created lazily, once,
 * under double-checked locking, and both parse0 and accept0 reach it through getLabel. Children
 * are visited in source order.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ContinueStatement;

public class XContinueStatement extends XStatement implements IXContinueStatement, ISemiColonAcceptor,
                                                              ISyntaxKeywordAcceptor {

  private XSimpleName       _optionalLabel     = null;
  /**
   * Volatile so the unlocked check in initLabel sees a value that initLabelImpl published.
   */
  private volatile boolean  _isLabelSet        = false;
  private XSyntaxKeyword    _continueKeyword   = null;
  private XSemiColon        _semiColon         = null;
  
  XContinueStatement(final IXAST ast, final XASTNode parent,
                     final ContinueStatement cstat) {
    super(ast, parent, cstat);
  }

  public final XSyntaxKeyword getContinueKeyword() {
    return _continueKeyword;
  }
  

  /**
   * Acceptor callback that stores the parsed keyword, replacing any earlier one without checking
   * its text.
   */
  public void addSyntaxKeyword(final XSyntaxKeyword syntaxKeyword) {
    _continueKeyword = syntaxKeyword;
  }  
  
  public final ContinueStatement getContinueStatement() {
    return (ContinueStatement) getASTNode();
  }

  
  /**
   * Requires the keyword to have been set by parse0 or addSyntaxKeyword.
   */
  public final INodeLocation getHighlightPosition() {
    return getContinueKeyword().getHighlightPosition();
  }

  
  /**
   * The first call creates the label node, and later calls return the cached result.
   */
  public final XSimpleName getLabel() {
    initLabel();
    
    return _optionalLabel;
  }

  public int getNodeType() {
    return ASTNode.CONTINUE_STATEMENT;
  }

  
  public final String getOutputString() {
    return "continue";
  }

  
  public final XSemiColon getSemiColon() {
    return _semiColon;
  }
  
  public void setSemiColon(final XSemiColon semiColon) {
    _semiColon = semiColon;
  }

  @Override
  protected void accept0(final XASTVisitor visitor, final IXNode.VisitType visit_type) {
    final boolean visitChildren = visitor.visit(this);
    if ( visitChildren ) {
      acceptChild(visitor, getContinueKeyword(), visit_type);
      acceptChild(visitor, getLabel(), visit_type);	
      acceptChild(visitor, getSemiColon(), visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(final XJavaResolver resolver, RecordPosition current_position) throws 
      InvalidSyntaxException {
    traceAccessToRemovedMethod();
    // The cursor is not advanced by the keyword parse, so a label is parsed from the same
    // current_position.
    _continueKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "continue");
    final XSimpleName label = getLabel();
    if (label != null) {
      // Flagged as a label before parsing so the name is handled as a statement label rather than
      // as an ordinary name.
      label.setIsLabel(true);
      current_position = parse(resolver, label, this, current_position, null, false, false, -1);
    }
    // Only the label parse moves the cursor, so the returned position is after the label, or
    // unchanged when there is no label.
    _semiColon = XSymbolParser.parseXSemiColon(resolver, current_position, this, this, false);
    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return _continueKeyword;
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return _semiColon;
  }

  /**
   * Fast path: skips the lock once the label has been created.
   */
  private void initLabel() {
    if (!_isLabelSet) {
      initLabelImpl();
    }
  }

  /**
   * Re-checks the flag inside the lock so the label node is created only once.
   */
  private synchronized void initLabelImpl() {
    if (!_isLabelSet) {
      _optionalLabel= (XSimpleName) getXAST().getXASTNode(this,
                                                          getContinueStatement().getLabel());
      _isLabelSet = true;
    }
  }

}
