/*
 * Wraps a JDT ClassInstanceCreation node as an extended syntax node. The constructor builds child
 * nodes for the anonymous class body, the type, the arguments, the optional qualifying expression
 * and the type arguments. Each argument is wrapped in an XMethodArgument that becomes the parent
 * of its expression and is handed to a parenthesized block. Tokens absent from the JDT tree (the
 * dot, the `new` keyword and commas) arrive later through the acceptor callbacks. parse1 then
 * walks the children in source order, advancing a RecordPosition and attaching bindings, and
 * accept0 visits the same children in the same order.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXParameterizedType;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;

/**
 * An instance creation expression.
 * 
 * <pre>
 * InstanceCreationExpression: 
 *      [ Expression . ]
 *      new 
 *      [ &lt;{@link IXType Type}{@code ,}&gt; ]
 *      {@link IXName Name} 
 *      {@link IXParenthesizedBlock ( {@link IXExpression Expression}{@code ,}... )} 
 *      [ {@link IXAnonymousClassDeclaration AnonymousClassDeclaration} ]
 * </pre>
 */
public class XClassInstanceCreation extends XExpression implements IXClassInstanceCreation, ISyntaxKeywordAcceptor,
	IDotAcceptor, ICommaAcceptor {

  /**
   * Qualifying outer expression, as in `outer.new Inner()`; null for an unqualified creation.
   */
  private final XExpression _optionalExpression;
  /**
   * Constructor binding, filled lazily by resolveConstructorBinding or replaced in parse1.
   */
  private IXMethodBinding _methodBinding = null;
  /**
   * Dot after the qualifier, set through setDot or by parse1; stays null when there is no
   * qualifier.
   */
  private XDot _optionalDot = null;
  /**
   * Holds the `new` token once addSyntaxKeyword supplies it; null before that.
   */
  private XSyntaxKeyword _newKeyword = null;
  private final List<IXComma> _optionalCommas = new ArrayList<IXComma>();
  private final XParenthesizedBlock _parenthesizedScope;
  private final XAnonymousClassDeclaration _optionalAnonymousClassDeclaration;

  /**
   * Argument expressions in source order, parallel to _methodArguments by index.
   */
  private final List<IXExpression> _arguments = new ArrayList<IXExpression>();
  private final List<IXMethodArgument> _methodArguments = new ArrayList<IXMethodArgument>();
  private final XType _type;
  private final List<IXType> _typeArguments;
  private final XAngleBracketBlock _optionalAngleBracketBlock;

  XClassInstanceCreation(IXAST ast, XASTNode parent, ClassInstanceCreation cic) {
    super(ast, parent, cic);
    _optionalAnonymousClassDeclaration = (XAnonymousClassDeclaration)getXAST().getXASTNode(this, getClassInstanceCreation().getAnonymousClassDeclaration());
    _type = (XType)getXAST().getXASTNode(this, getClassInstanceCreation().getType());
    // Must follow the assignment of _type, because it calls getName, which reads _type.
    initAnonymousClassDeclaration();
    // Fills _methodArguments, the list the parenthesized block below is given.
    initArguments();
    _optionalExpression = (XExpression)getXAST().getXASTNode(this, getClassInstanceCreation().getExpression());
    _parenthesizedScope = initParenthesizedBlock(_methodArguments); 
    _typeArguments = getXAST().getXASTNodeList(this, getClassInstanceCreation().typeArguments()); 
    // Must follow the assignment of _typeArguments, because typeArguments() supplies the block's
    // contents.
    _optionalAngleBracketBlock = XFactory.createBracketBlock(this, typeArguments());
  }
  
  
  /**
   * Commas are appended in the order the callbacks deliver them.
   */
  @Override
  public void addComma(XComma comma) {
    _optionalCommas.add(comma);
  }
  
  @Override
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
    // Replaces any earlier keyword, so the last one delivered is kept.
    _newKeyword = syntaxKeyword;
  }
  
  public final List<IXExpression> arguments() {
    return _arguments;
  }
  
  @Override
  public final XAnonymousClassDeclaration getAnonymousClassDeclaration() {
    return _optionalAnonymousClassDeclaration;
  }

  public final ClassInstanceCreation getClassInstanceCreation() {
    return (ClassInstanceCreation)getASTNode();
  }

  @Override
  public final XExpression getExpression() {
    return _optionalExpression;
  }
  
  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    // A qualified creation starts at its qualifier's first token. Otherwise it starts at `new`,
    // which is null until addSyntaxKeyword has run.
    return (getExpression() != null) ? getExpression().getFirstNonWhitespaceToken() : _newKeyword;
  }

  @Override
  public final INodeLocation getHighlightPosition() {
    // Null when findName finds no name for the type.
    return (getName() == null) ? null : getName().getHighlightPosition();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // Ends at the anonymous class body if there is one, otherwise at the closing parenthesized
    // argument block.
    return (getAnonymousClassDeclaration() != null) 
      ? getAnonymousClassDeclaration().getLastNonWhitespaceToken()
      : getParenthesizedBlock().getLastNonWhitespaceToken(); 
  }
    
  @Override
  public XName getName() {
    XType type = getType();
    return (XName)findName(type);
  }
  
  /**
   * Unwraps parameterized types recursively down to a simple type. For `new ArrayList<String>()`
   * the parameterized type's base is the simple type ArrayList, so its name is returned. Other
   * kinds of IXType give null.
   */
  private IXName findName(IXType type) {
    if (type == null) {
      return null;
    } else if (type instanceof IXSimpleType) {
      IXSimpleType simpleType = (IXSimpleType)type;
      return simpleType.getName();
    } else if (type instanceof IXParameterizedType) {
      IXType parameterizedType = ((IXParameterizedType)type).getParameterizedType();
      return findName(parameterizedType);
    }
    return null;
  }

  @Override
  public XSyntaxKeyword getNewKeyword() {
    return _newKeyword;
  }

  @Override
  public int getNodeType() {
    return CLASS_INSTANCE_CREATION;
  }
  
  @Override
  public final XAngleBracketBlock getOptionalAngleBracketBlock() {
    return _optionalAngleBracketBlock;
  }
  
  public List<IXComma> getOptionalCommas() {
    return _optionalCommas;
  }

  @Override
  public final XDot getOptionalDot() {
    return _optionalDot;
  }

  @Override
  public final String getOutputString() {
    return getType().resolveBinding().getQualifiedName2();
  }

  @Override
  public final XParenthesizedBlock getParenthesizedBlock() {
    return _parenthesizedScope;
  }

  @Override
  public final XType getType() {
    return _type;
  }

  public final List<IXMethodArgument> methodArguments() {
    return _methodArguments;
  }

  public final IXMethodBinding resolveConstructorBinding() {
    // Computed once from the JDT constructor binding and the inherited _contextFile. After parse1
    // has run, the binding set there is returned instead.
    if (_methodBinding == null) {
      _methodBinding = (IXMethodBinding)BindingUtil.getBinding(
        getIParserPreferences(), _contextFile,   
        getClassInstanceCreation().resolveConstructorBinding()
      );
    }
    return _methodBinding;
  }

  @Override
  public void setDot(XDot dot) {
    _optionalDot = dot;
  }

  public final List<IXType> typeArguments() {
    return _typeArguments;
  }
  
  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    // Children are visited only when visit returns true, but endVisit is called in either case.
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      if (getExpression() != null) {
	// The dot is visited only together with the qualifier it follows.
	acceptChild(visitor, getExpression(), visit_type);
	acceptChild(visitor, getOptionalDot(), visit_type);
      }
      acceptChild(visitor, getNewKeyword(), visit_type);
      acceptChild(visitor, getOptionalAngleBracketBlock(), visit_type);
      acceptChild(visitor, getType(), visit_type);
      acceptChild(visitor, getParenthesizedBlock(), visit_type);
      acceptChild(visitor, getAnonymousClassDeclaration(), visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse1(XJavaResolver resolver,
    RecordPosition current_position) throws InvalidSyntaxException {

    // Each parse call consumes input from current_position and returns the position after that
    // child. The calls must therefore follow source order: qualifier, dot, type arguments, type,
    // argument parentheses, anonymous body.
    traceAccessToRemovedMethod();
    
    IJavaFile contextFile = resolver.getIContextJavaFile();
    // Resolved against the resolver's context file, replacing any cached binding.
    _methodBinding = (IXMethodBinding)BindingUtil.getBinding(
      getIParserPreferences(), contextFile,   
      getClassInstanceCreation().resolveConstructorBinding()
    );
    if (getExpression() != null) {
      current_position = parse(resolver, getExpression(), this, current_position, null, false, false, -1);
      _optionalDot = XSymbolParser.parseXDot(resolver, current_position, this, this);
      if ( _optionalDot != null && _optionalDot.isValid()) {
	// The dot is given the qualifier's type binding only when it was parsed and is valid.
	_optionalDot.setTypeBinding(getExpression().resolveTypeBinding());
      }
    }
    if (_newKeyword != null && _newKeyword.isValid()){
      // The keyword carries both the constructor binding and the created type's binding.
      _newKeyword.setMethodBinding(resolveConstructorBinding());
      _newKeyword.setTypeBinding(resolveTypeBinding());
    }
    List<IXType> params = typeArguments();
    // The angle bracket block is parsed only when explicit constructor type arguments exist, as in
    // `new <String>Foo()`.
    if (params != null && params.size() > 0 ) {
      current_position = parse(resolver, getOptionalAngleBracketBlock(), this, current_position, null, false, true, -1);
    }
    current_position = parse(resolver, getType(), this, current_position, null, false, false, -1);
    // The argument list is attached to the block again just before it is parsed.
    _parenthesizedScope.setParenthesizedArgumentList(methodArguments());
    current_position = parse(resolver, getParenthesizedBlock(), this, current_position, null, false, true, -1);
    current_position = parse(resolver, getAnonymousClassDeclaration(), this, current_position, null, false, false, -1);
    return current_position;
  }

  /**
   * Gives the anonymous class the created type's simple name. For `new a.B() {}` the qualified
   * name a.B yields its last segment, B.
   */
  private void initAnonymousClassDeclaration() {
    if (_optionalAnonymousClassDeclaration != null) {
      IXName name = getName();
      if (name != null) {
	if (name.isQualifiedName()) {
	  _optionalAnonymousClassDeclaration.setName(((IXQualifiedName)name).getName());
	} else {
	  _optionalAnonymousClassDeclaration.setName((XSimpleName)name);
	}
      }
    }
  }

  /**
   * Each argument gets a zero-based index and the expression's own location, and the expression is
   * reparented to its wrapper. For `new Foo(x, y)`, x gets index 0 and y gets index 1. The raw
   * expressions are also kept in _arguments.
   */
  private void initArguments() {
    List<IXExpression> arguments = getXAST().getXASTNodeList(this, getClassInstanceCreation().arguments());
    if (arguments.size() > 0) {
      _arguments.addAll(arguments);
      int index = 0;
      for (IXExpression expression : arguments) {
	XExpression exp = (XExpression)expression;
	XMethodArgument arg = new XMethodArgument(getXAST(), this, exp.getLocation(), exp, index);
	index++;
	exp.setParent(arg);
	_methodArguments.add(arg);
      }
    }
  }

  private XParenthesizedBlock initParenthesizedBlock(List<IXMethodArgument> methodArguments) {
    // The block is created as a child of this node and receives the argument wrappers.
    XParenthesizedBlock block = XFactory.createParenthesizedBlock(getXAST(), this);
    block.setParenthesizedArgumentList(methodArguments);
    return block;
  }
}
