/*
 * Wraps a JDT lambda expression with its optional parentheses, parameters, separating commas,
 * arrow and body. The parameter list and the body wrapper are created lazily through the owning
 * tree, using double-checked locking on volatile fields so that concurrent first calls build them
 * once. Parentheses, commas and arrow are filled in from outside through the acceptor setters and
 * addComma. accept0 visits these pieces in source order and pairs each parameter with the next
 * recorded comma.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IArrowAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IParenthesisAcceptor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.LambdaExpression;

public class XLambdaExpression extends XExpression
                               implements IXLambdaExpression, IParenthesisAcceptor, ICommaAcceptor, IArrowAcceptor
{
	XLambdaExpression(IXAST ast, XASTNode parent, LambdaExpression exp) {
    super(ast, parent, exp);
  }
  
  @Override
  public int getNodeType() {
    return LAMBDA_EXPRESSION;
  }
  
  @Override
  void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if(visitChildren){
      acceptChild(visitor, _openParenthesis, visit_type);
      // The commas are copied into a queue so that visiting consumes the copy and leaves
      // _optionalCommas intact; for (a, b) with one comma the order is a, comma, b, and null is
      // passed after the last parameter.
      LinkedList<XComma> commas= _optionalCommas==null? new LinkedList<XComma>() : new LinkedList<XComma>(_optionalCommas); 
      for(Object paramNode:parameters()){
        acceptChild(visitor, (IXASTNode)paramNode, visit_type);
        acceptChild(visitor, commas.isEmpty()? null: commas.remove(), visit_type);
      }
      acceptChild(visitor, _closeParenthesis, visit_type);
      acceptChild(visitor, getArrow(), visit_type);
      acceptChild(visitor, getBody(), visit_type);
    }
    visitor.endVisit(this);
  }
  
  private XParenthesis _openParenthesis, _closeParenthesis;
  @Override
	public void setOpenParenthesis(XParenthesis openParenthesis) {_openParenthesis=openParenthesis;}
  @Override
	public void setCloseParenthesis(XParenthesis closeParenthesis) { _closeParenthesis=closeParenthesis; }

  /**
   * Volatile so that a list published inside the synchronized block is seen fully built by threads
   * that skip the lock.
   */
  private volatile List _parameters = null;
	@SuppressWarnings({ "rawtypes" })
	public List parameters() {
    if(_parameters == null) {
      synchronized (this) {
        // The second check inside the lock stops two threads that both saw null from building the
        // list twice.
        if(_parameters == null) {
          final IXAST xast = getXAST();
          _parameters = xast.getXASTNodeList(this, ((LambdaExpression)getASTNode()).parameters());
        }
      }
    }
    return _parameters;
  }

  /**
   * Same lazy double-checked pattern as the parameters; the body may be an expression or a block,
   * so it is typed only as a node.
   */
  private volatile IXASTNode _body = null;
	public IXASTNode getBody() {
    if (_body == null) {
      synchronized (this) {
        if (_body == null) {
          final IXAST xast = getXAST();
          _body = xast.getXASTNode(this, ((LambdaExpression)getASTNode()).getBody());
        }
      }
    }
    return _body;
  }

	/**
	 * Stays null until the first comma arrives; accept0 treats null as no commas.
	 */
	private List<XComma> _optionalCommas= null;
	@Override
	public void addComma(XComma comma) {
		if(_optionalCommas==null){
			_optionalCommas= new ArrayList<XComma>();
		}
		_optionalCommas.add(comma);
	}

	@Override
	public void setArrow(XArrow arrow) {
		_arrow = arrow;
	}
	
	public IXArrow getArrow() {
		return _arrow;
	}
	
  public IXMethodBinding resolveMethodBinding() {
	  IMethodBinding binding = ((LambdaExpression)getASTNode()).resolveMethodBinding();
    // Converts JDT's binding into this parser's binding form, using the parser preferences and the
    // context file.
    return (IXMethodBinding)BindingUtil.getBinding(getIParserPreferences(), _contextFile, binding);
  }
	
  private XArrow _arrow;
}
