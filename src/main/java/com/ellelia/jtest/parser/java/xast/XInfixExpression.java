/*
 * Wraps a JDT infix expression as an XAST node, lazily building child nodes for the left, right
 * and extended operands from the JDT tree and recording the operator tokens found in the source.
 * parse1 walks the source in order: left operand, operator token, right operand, then one operator
 * token followed by its operand for each extended operand, with each step starting where the
 * previous one ended. accept0 visits children in that same source order. setOperator receives
 * operator tokens from the parsers and folds consecutive shift characters into one operator.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.java.xast.acceptors.IOperatorAcceptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.InfixExpression;

public class XInfixExpression extends XExpression implements IXInfixExpression, IOperatorAcceptor {

  XInfixExpression(IXAST ast, XASTNode parent, InfixExpression infixExpression) {
    super(ast, parent, infixExpression);
  }

  public final InfixExpression getInfixExpression() {
    return (InfixExpression)getASTNode();
  }

  @Override
  public int getNodeType() {
    return INFIX_EXPRESSION;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visitType) {
    boolean visitChildren = visitor.visit(this);
    if(visitChildren) {
      acceptChild(visitor, getLeftOperand(), visitType);
      acceptChild(visitor, getXOperator(), visitType);
      acceptChild(visitor, getRightOperand(), visitType);
      if(hasExtendedOperands()) {
        Iterator operands = extendedOperands().iterator();
        Iterator ops = extendedOperators().iterator();
        // Loops over operands, not operators, so every extended operand is still visited when
        // fewer operators were recorded; each operator that remains is visited just before its
        // operand, giving a, +, b, +, c for a + b + c.
        while(operands.hasNext()) {
          if(ops.hasNext()) {
            acceptChild(visitor, (XASTNode)ops.next(), visitType);
          }
          acceptChild(visitor, (XASTNode)operands.next(), visitType);
        }
      }
    }

    visitor.endVisit(this);
  }

  /** The operator. */
  private Operator _op = null;

  /**
   * Cached after the first call, converted from the JDT operator's token string.
   */
  public final Operator getOperator() {
    if(_op==null) {
      _op = Operator.toOperator(getInfixExpression().getOperator().toString());
    }
    return _op;
  }

  @Override
  public final XOperator getXOperator() {
    return _xop;
  }

  @Override
  public void setOperator(XOperator operator) {
    // The first token becomes the main operator; later tokens either extend it or go to the
    // extended-operator list.
    if(_xop==null) {
      _xop = operator;
    } else if (isShiftOperator(_xop) && isShiftOperator(operator)) {
      // Consecutive shift tokens are merged into a single operator.
      XNodeLocation l = new XNodeLocation();
      // For ">" then ">", the merged operator spans from the first start to the second end with
      // symbol ">>"; a further ">" gives ">>>", since ">>" still counts as a shift piece.
      l.setStartPosition(_xop.getStartPosition(), true);
      l.setEndPosition(operator.getEndPosition(), true);
      XOperator oper = new XOperator(getXAST(), this, l, true);
      String symbol = _xop.getSymbol() + operator.getSymbol();
      oper.setSymbol(symbol);
      _xop = oper;
    } else {
      // Called for its side effect, so the list exists before the add below when extended operands
      // are present.
      extendedOperators();  // Initialize Extended Operators.
      if(_extendedOperators!=null) {
          _extendedOperators.add(operator);
      }
    }
  }

  private static boolean isShiftOperator(XOperator operator) {
    if (">".equals(operator.getSymbol()) 
        || "<".equals(operator.getSymbol()) 
        || ">>".equals(operator.getSymbol())) {
      return true;
    }
    return false;
  }

  public List<IXOperator> extendedOperators() {
    // A list is created here only when the field is null and extended operands exist; otherwise
    // the current field is returned as it is.
    if(hasExtendedOperands() && _extendedOperators==null) {
      _extendedOperators = new ArrayList<IXOperator>();
    }
    return _extendedOperators;
  }


  /**
   * Returns the left operand of this infix expression.
   */
  @Override
  public final IXExpression getLeftOperand() {
    initLeftOperand();
    return _leftOperand;
  }

  private void initLeftOperand() {
    if(_leftOperand==null) {
      _leftOperand = (XExpression)getXAST().getXASTNode(this, getInfixExpression().getLeftOperand());
    }
  }

  /**
   * Returns the right operand of this infix expression.
   */
  public final IXExpression getRightOperand() {
    initRightOperand();
    return _rightOperand;
  }

  private void initRightOperand() {
    if(_rightOperand==null) {
      _rightOperand = (XExpression)getXAST().getXASTNode(this, getInfixExpression().getRightOperand());
    }
  }

  /**
   * Checks for extended operands (more than two operands).
   */
  public final boolean hasExtendedOperands() {
    // The first call fetches the operand list; the result is true only for a non-empty list, as
    // for the trailing c in a + b + c.
    if(_extendedOperands==null) {
      extendedOperands();
    }

    if(_extendedOperands!=null && _extendedOperands.size() > 0) {
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Gets a list of XAST node representing extended operands.
   */
  public final List<IXExpression> extendedOperands() {
    initExtendedOperands();
    return _extendedOperands;
  }

  private void initExtendedOperands() {
    if(_extendedOperands==null) {
      _extendedOperands = getXAST().getXASTNodeList(this, getInfixExpression().extendedOperands());
    }
  }


  // **** Parse-Based Methods ****

  /**
   * Method for parsing the source code element into XAST. XASTNode-specific parse code goes in this method.
   * @param resolver      Reference to the Opaque AST resolver object.
   * @param current_position The source code position for this ASTNode.
   */
  @Override
  /* package */ RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    current_position = parse(resolver, getLeftOperand(), this, current_position, null, false, false, -1);

    String op_str = getOperator().toString();
    // The JDT operator string is the token to match, and it is reused below for every extended
    // operator because all operands of one JDT infix expression share that operator.
    _xop = XSymbolParser.parseXOperator(resolver, current_position, this, this, op_str);
    if(_xop!=null && _xop.isValid()) {
      // The main operator is typed with the whole expression's type, while each extended operator
      // below takes the type of the operand that follows it.
      _xop.setTypeBinding(resolveTypeBinding());
    }

    current_position = parse(resolver, getRightOperand(), this, current_position, null, false, false, -1);



    if(hasExtendedOperands()) {
      // Starts an empty list, so it holds only the operators matched in this pass; an operator
      // that fails to parse is left out, but its operand is still parsed.
      _extendedOperators = new ArrayList<IXOperator>();
      Iterator operands = extendedOperands().iterator();
      while(operands.hasNext()) {
        XExpression next_oprand = (XExpression)operands.next();
        XOperator op = XSymbolParser.parseXOperator(resolver, current_position, this, this, op_str);
        if(op!=null && op.isValid()) {
          op.setTypeBinding(next_oprand.resolveTypeBinding());
          _extendedOperators.add(op);
        }
        current_position = parse(resolver, next_oprand, this, current_position, null, false, false, -1);
      }
    }

    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return getLeftOperand().getFirstNonWhitespaceToken();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
     if(hasExtendedOperands()) {
      // With extended operands the expression ends at the last of them, since in a + b + c the
      // right operand is only b.
      return extendedOperands().get(extendedOperands().size() - 1).getLastNonWhitespaceToken();
    }
    return getRightOperand().getLastNonWhitespaceToken();
  }

  /**
   * Returns a list of the operands in this infix expression.
   * <p>
   * A list of operands is more convenient than invoking
   * <code>getLeftOperand</code>, <code>getRightOperand</code>, and
   * <code>extendedOperands</code> because those methods return the 
   * operands in an unconventional order.
   */
  public List<IXExpression> getAllOperands() {
    // For a - b - c this returns [a, b, c]: left, right, then the extended operands in order.
    List<IXExpression> opers = new ArrayList<IXExpression>();
    opers.add(getLeftOperand());
    opers.add(getRightOperand());
    opers.addAll(extendedOperands());
    return opers;
  }

  public List<IXOperator> getAllOperators() {
    List<IXOperator> operators = new ArrayList<IXOperator>();
    // The main operator comes first, then the extended ones; a - b - c gives two entries when both
    // tokens parsed.
    operators.add(getXOperator());
    operators.addAll(extendedOperators());
    return operators;
  }

  ////////////////////////////////////
  // FIELDS
  private XExpression _leftOperand = null;

  /**
   * Null until first requested, then filled from the JDT right operand.
   */
  private XExpression _rightOperand = null;

  /**
   * Null means not fetched yet; after the fetch it may be an empty list.
   */
  private List<IXExpression>  _extendedOperands = null;

  /**
   * Starts empty, so getAllOperators and extendedOperators return a list for a two-operand
   * expression instead of null.
   */
  private List<IXOperator> _extendedOperators = new ArrayList<IXOperator>();
  private XOperator _xop = null;
}
