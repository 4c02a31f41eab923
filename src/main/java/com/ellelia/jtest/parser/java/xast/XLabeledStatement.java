/*
 * Wraps a JDT labeled statement as a tree node whose children are the label, the colon and the
 * body, in that source order. The label and body wrappers are built on first request through the
 * owning tree and then cached. The colon exists only once parse0 or setColon has stored it. parse0
 * and accept0 both walk the label, then the colon, then the body, and parse0 passes the position
 * record from each step into the next.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.IColonAcceptor;

import org.eclipse.jdt.core.dom.LabeledStatement;

public class XLabeledStatement extends XStatement 
                               implements IXLabeledStatement, IColonAcceptor
{
	XLabeledStatement(IXAST ast, XASTNode parent, LabeledStatement labeled_stat) {
    super(ast, parent, labeled_stat);
  }
  
  final public LabeledStatement getLabeledStatement() {
    return (LabeledStatement) getASTNode();
  }
  
  @Override
  public int getNodeType() {
    return LABELED_STATEMENT;
  }
  
  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    // visit decides whether the children are walked, but endVisit runs either way.
    boolean visitChildren = visitor.visit(this);
    if(visitChildren){
      acceptChild(visitor, getLabel(), visit_type);
      acceptChild(visitor, getColon(), visit_type);
      acceptChild(visitor, getBody(), visit_type);
    }
    visitor.endVisit(this);
  }
  
  @Override
  final public XColon getColon(){ return _colon; }
  @Override
  public void setColon(XColon colon) { _colon = colon; } 
  
  private XSimpleName _labelName = null;
  final public XSimpleName getLabel() { 
    initLabel();
    return _labelName;  
  }
  
  private void initLabel() {
    // The wrapper is built once, so repeated getLabel calls return the same node instance.
    if(_labelName == null) {
      _labelName = (XSimpleName) getXAST().getXASTNode(this, getLabeledStatement().getLabel());
    }
  }
  
  private XStatement _body = null;
  final public XStatement getBody() {
    initBody();
    return _body; 
  }
  
  private void initBody() {
    if(_body == null) {
      _body = (XStatement)
        getXAST().getXASTNode(this, getLabeledStatement().getBody());
    }
  }

	@Override
	protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException
	{
		traceAccessToRemovedMethod();	
    final XSimpleName label = getLabel();
    if(label != null) {
      //set Label to be true 
      label.setIsLabel(true);
      // parse returns the position after the label, and the colon parser starts from there.
      current_position  = parse(resolver,label, this,current_position, null, false, false, -1);
    }
    //parse colon
    this._colon  = XSymbolParser.parseXColon(resolver, current_position, this, this);
    // The body is parsed from the position the colon parser left, so the colon must be parsed
    // first.
    current_position  = parse(resolver,getBody(), this,
			current_position, null, false, false, -1);
    return current_position;

	}

	@Override
	public IXASTNode getFirstNonWhitespaceToken()
	{
		return getLabel() != null ? getLabel() : null;
	}

	@Override
	public IXASTNode getLastNonWhitespaceToken()
	{
		// getBody is used without a null check here, so a labeled statement is expected to have a
		// body.
		return getBody().getLastNonWhitespaceToken();
	}

  private XColon _colon;
  @Override
  public final INodeLocation getHighlightPosition() {
    // Only the label is highlighted, not the colon or the body.
    return getLabel().getHighlightPosition();
  }
  
  @Override
  public final String getOutputString() { 
    // The output string is the label identifier alone, without the colon or the body.
    return getLabel().getIdentifier(); 
  }


}
