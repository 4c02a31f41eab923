/*
 * Wraps a JDT VariableDeclarationFragment, which is a declared name with optional extra array
 * dimensions and an optional initializer, as a node in the extended tree. The constructor wraps
 * the name and the initializer straight away, and marks the name as a declared variable. parse1
 * then reads source positions in this order: name, bracket pairs, '=' operator, initializer. It
 * records the bracket and operator tokens it finds and binds them to the variable. accept0 visits
 * children in that same order, and XVariableDeclarationStatement assigns the fragment's index and
 * first/last flags through setIndexing.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IBracketAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IOperatorAcceptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class XVariableDeclarationFragment extends XVariableDeclaration implements
    IXVariableDeclarationFragment, IOperatorAcceptor, IBracketAcceptor, IJtestLogger {
  private final XSimpleName _variableName;
  private final XExpression _optionalInitializer;
  /**
   * Open and close brackets are kept in separate lists and paired by position, so entry i of each
   * belongs to extra dimension i; parse1 and the acceptor setters both append here.
   */
  private final List<IXBracket> _optionalOpenBrackets = new ArrayList<>();
  private final List<IXBracket> _optionalCloseBrackets = new ArrayList<>();
  /**
   * Stays null until parse1 finds '=' or setOperator is called.
   */
  private XOperator _optionalOperator;
  private int _index; // 0 based, index of the fragment.
  /**
   * Both flags stay false until setIndexing runs.
   */
  private boolean _isFirst;
  private boolean _isLast;


  /**
   * Delegates with bIsFieldDeclaration false, so the name is marked as a non-field variable.
   */
  XVariableDeclarationFragment(IXAST ast, XASTNode parent, VariableDeclarationFragment frag) {
    this(ast, parent, frag, false);
  }

  XVariableDeclarationFragment(IXAST ast, XASTNode parent, VariableDeclarationFragment frag, boolean bIsFieldDeclaration) {
    super(ast, parent, frag);

    // Must run before initName, which reads isFieldDeclaration() when it marks the name.
    setIsFieldDeclaration(bIsFieldDeclaration);

    _variableName = initName();
    _optionalInitializer = initInitializer();
  }

  public final VariableDeclarationFragment getVariableDeclarationFragment() {
    return (VariableDeclarationFragment) getASTNode();
  }

  @Override
  public int getNodeType() {
    return VARIABLE_DECLARATION_FRAGMENT;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getName_2(), visit_type);
      // Below JLS8 the recorded bracket tokens are visited per dimension, open then close. The
      // size checks cover lists shorter than the dimension count: with dim 2, two open brackets
      // and one close bracket, the order is open0, close0, open1.
      if(getXAST().getApiLevel().isLower(ApiLevel.JLS8)) {
        int dim = getExtraDimensions();
        List<IXBracket> open = getOptionalOpenBrackets();
        List<IXBracket> close = getOptionalCloseBrackets();
        for (int i = 0; i < dim; i++) {
          if (i < open.size())
            acceptChild(visitor, open.get(i), visit_type);
          if (i < close.size())
            acceptChild(visitor, close.get(i), visit_type);
        }
      }else{
        // From JLS8 on, the nodes from extraDimensions() are visited instead of the recorded
        // bracket lists.
        acceptChildren(visitor, extraDimensions(), visit_type);
      }
      // The operator is visited only when there is an initializer, so '=' always comes just before
      // the expression.
      if (getInitializer() != null) {
        acceptChild(visitor, getOptionalAssignmentOperator(), visit_type);
        acceptChild(visitor, getInitializer(), visit_type);
      }
    }
    visitor.endVisit(this);
  }

  public final List<IXBracket> getOptionalOpenBrackets() {
    return _optionalOpenBrackets;
  }

  public final List<IXBracket> getOptionalCloseBrackets() {
    return _optionalCloseBrackets;
  }
  
  /**
   * Each call appends, so brackets accumulate in call order rather than replacing one another.
   */
  @Override
  public void setOpenBracket(XBracket xBracket) {
    _optionalOpenBrackets.add(xBracket);
  }

  @Override
  public void setCloseBracket(XBracket xBracket) {
    _optionalCloseBrackets.add(xBracket);
  }

  @Override
  public final XOperator getOptionalAssignmentOperator() {
    return _optionalOperator;
  }

  @Override
  public void setOperator(XOperator operator) {
    _optionalOperator = operator;
  }

  public final XSimpleName getName_2() {
    return _variableName;
  }

  /**
   * Returns null after a warning when JDT gives no name; otherwise the wrapped name is flagged as
   * a declaration and as a variable, with the field flag from isFieldDeclaration().
   */
  private XSimpleName initName () {
    SimpleName name = getVariableDeclarationFragment().getName();
    if (name == null) { // should never happen
      warn("Got null name node for VariableDeclarationFragment=" + getVariableDeclarationFragment());
      return null;
    }
    XSimpleName variableName = (XSimpleName)getXAST().getXASTNode(this, name);
    variableName.setDecl(true);
    variableName.setVariable(true, isFieldDeclaration(), false);
    return variableName;
  }

  public final int getExtraDimensions () {
    return getVariableDeclarationFragment().getExtraDimensions();
  }

  @Override
  public final XExpression getInitializer() {
    return _optionalInitializer;
  }

  @Override
  public int getIndex () {
  	return _index;
  }

  public final boolean isFirstFragment () {
		return _isFirst;
	}

  public final boolean isLastFragment () {
  	return _isLast;
  }

  /**
   * Index is 0-based; for three fragments the calls are (0,true,false), (1,false,false) and
   * (2,false,true).
   */
  final void setIndexing (int index, boolean is_first, boolean is_last) {
  	_index = index;
  	_isFirst = is_first;
  	_isLast = is_last;
  }

  private XExpression initInitializer() {
    return (XExpression)getXAST().getXASTNode(this, getVariableDeclarationFragment().getInitializer());
  }

	@Override
	RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
		XSimpleName sn = getName_2();
    if (sn != null) {
      // The name flags are applied again before parsing, so they also hold for a name whose flags
      // changed after construction.
      sn.setDecl(true);
      sn.setVariable(true, isFieldDeclaration(), false);
      current_position = parse(resolver, sn, this, current_position, null, false, false, -1);
    }
		
		int extra_dim = getExtraDimensions();
		if (extra_dim > 0) {
			/**
			 * Parse bracket '[' ']' pairs and bind them to the declared variable.
			 */
			for (int i = 0; i < extra_dim; i++) {
				// Each iteration looks for '[' and then ']'; the close bracket is parsed with the
				// open bracket o as its partner, even when o is null. Missing or invalid tokens
				// are not recorded, so the lists can end up shorter than extra_dim.
				XBracket o = XSymbolParser.parseXBracket(resolver, current_position, this, this, true, false);
				if (o != null && o.isValid()) {
					o.setVariableBinding(this.resolveBinding());
					_optionalOpenBrackets.add(o);
				}
				XBracket c = XSymbolParser.parseXBracket(resolver, current_position, this, o, false, false);
				if (c != null && c.isValid()) {
					c.setVariableBinding(this.resolveBinding());
					_optionalCloseBrackets.add(c);
				}
			}
		}

    if (this.getInitializer() != null) {
			// '=' is searched for only when JDT reports an initializer; the operator is stored
			// even when invalid, but only a valid one gets the variable binding.
			_optionalOperator = XSymbolParser.parseXOperator(resolver, current_position, this, this, "=");
			if (_optionalOperator != null && _optionalOperator.isValid()) {
				_optionalOperator.setVariableBinding(this.resolveBinding());
			}
			current_position = parse(resolver, this.getInitializer(), this, current_position, null, false, false, -1);
		}
		
		// For a static final field, the initializer is recorded on the binding as its constant
		// initializer; this may be null when the field has none.
		IXVariableBinding ivb = this.resolveBinding();
		if(!XASTNodeUtil.isNullBinding(ivb)) {
		  XVariableBinding vb = (XVariableBinding)ivb; 
		  if(vb.isField() && XModifierUtil.isStatic(vb.getModifiers()) && XModifierUtil.isFinal(vb.getModifiers()))
		    vb.setConstantInitializer(getInitializer());
		}

		return current_position;
	}

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return (getName_2()!=null)? getName_2().getFirstNonWhitespaceToken():null;
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // The last token is the initializer's last token, else the last recorded ']', else the name's
    // last token; for "a[]" with no initializer it is ']'.
    if (getInitializer()!=null) { // '=' operator is optional
      return getInitializer().getLastNonWhitespaceToken();
    }
    else if (_optionalCloseBrackets!=null && _optionalCloseBrackets.size()>0) {
        return _optionalCloseBrackets.get(_optionalCloseBrackets.size()-1);
    }
    else {
      return (getName_2()!=null)? getName_2().getLastNonWhitespaceToken() : null;
    }
  }

  // IXNode
  @Override
  public final INodeLocation getHighlightPosition () {
    return getName_2().getHighlightPosition();
  }

  @Override
  public final String getOutputString() {
    return getName_2().getIdentifier();
  }
  
  // IXVariableDeclarationFragment
  @Override
  public IXSimpleName getName() {
    return getName_2();
  }
}
