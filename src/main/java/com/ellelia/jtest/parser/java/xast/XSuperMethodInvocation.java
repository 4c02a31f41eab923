package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * Super method invocation such as <code>super.method()</code> or <code>Outer.super.method()</code>,
 * made of a super method access and a parenthesized argument list.
 */
public class XSuperMethodInvocation extends XExpression implements IXSuperMethodInvocation {

  /** Binding of the method which this expression references. */
  private IXMethodBinding _methodBinding = null;
  /**
   * Shared with the access node, which becomes its parent in createSuperMethodAccess.
   */
  private final XName _optionalQualifier;
  /**
   * Marks that the binding lookup has run, even when it returned null, so the lookup happens at
   * most once.
   */
  private volatile boolean _isMethodBindingSet = false;

  /** Super method access of this expression. */
  private final XSuperMethodAccess _superMethodAccess;

  /** Simple name for this expression. */
  private final XSimpleName _methodName;

  /** List of arguments for this expression. */
  private final List<IXExpression> _arguments = new ArrayList<IXExpression>();

  /** Parenthesized scope for this expression. */
  private final XParenthesizedBlock _parenthesizedScope;

  /** List of method arguments for this expression. */
  private final List<IXMethodArgument> _methodArguments = new ArrayList<IXMethodArgument>();

  /** List of type arguments for this expression. */
  private final List<IXType> _typeArguments = new ArrayList<IXType>();

  XSuperMethodInvocation(IXAST ast, XASTNode parent, SuperMethodInvocation sminv) {
    super(ast, parent, sminv);
    // Fills both argument lists before the parenthesized block receives methodArguments().
    initArguments();
    _optionalQualifier = (XName)getXAST().getXASTNode(this, getSuperMethodInvocation().getQualifier());
    _methodName = (XSimpleName)getXAST().getXASTNode(this, getSuperMethodInvocation().getName());
    _typeArguments.addAll(getXAST().getXASTNodeList(this, getSuperMethodInvocation().typeArguments()));
    // Must follow the qualifier, name and type-argument assignments, which the access reads. It
    // also resolves the method binding here, using _contextFile.
    _superMethodAccess = createSuperMethodAccess();

    _parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(), this);
    // The block receives the list from methodArguments(), the same one filled by initArguments.
    _parenthesizedScope.setParenthesizedArgumentList(methodArguments());
  }

  public final List<IXExpression> arguments() {
    return _arguments;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return getSuperMethodAccess().getFirstNonWhitespaceToken();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final INodeLocation getHighlightPosition() {
    return getSimpleName().getHighlightPosition();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // Ends at the last token of the parenthesized argument list.
    return getParenthesizedBlock().getLastNonWhitespaceToken();
  }

  public final XSimpleName getSimpleName() {
    return _methodName;
  }

  @Override
  public int getNodeType() {
    return SUPER_METHOD_INVOCATION;
  }

  @Override
  public final String getOutputString() {
    return getSimpleName().getIdentifier();
  }

  @Override
  public final XParenthesizedBlock getParenthesizedBlock() {
    return _parenthesizedScope;
  }

  @Override
  public final XName getQualifier() {
    return _optionalQualifier;
  }

  @Override
  public final XSuperMethodAccess getSuperMethodAccess() {
    return _superMethodAccess;
  }

  public final SuperMethodInvocation getSuperMethodInvocation() {
    return (SuperMethodInvocation)getASTNode();
  }

  public final List<IXMethodArgument> methodArguments() {
    return _methodArguments;
  }

  /**
   * Resolves the binding of the method for this expression.
   */
  public final IXMethodBinding resolveMethodBinding() {
    // The first caller's context file decides the binding; later calls return the same result.
    initilizeMethodBinding(_contextFile);
    return _methodBinding;
  }

  public final List<IXType> typeArguments() {
    return _typeArguments;
  }

  @Override
  final RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {

    IJavaFile contextFile = resolver.getIContextJavaFile();
    // Takes effect only if no earlier call has already resolved the binding.
    initilizeMethodBinding(contextFile);
    // The access is parsed before the parentheses because each parse advances current_position.
    current_position = parse(resolver, getSuperMethodAccess(), this, current_position, null, false, true, -1);
    current_position = parse(resolver, getParenthesizedBlock(), this, current_position, null, false, true, -1);
    
    return current_position;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    final boolean children = visitor.visit(this);
    if (children) {
      acceptChild(visitor, getSuperMethodAccess(), visit_type);
      acceptChild(visitor, getParenthesizedBlock(), visit_type);
    }
    visitor.endVisit(this);
  }

  /**
   * Creates the super method access spanning from the start of this
   * expression to the end of the method name.
   */
  private XSuperMethodAccess createSuperMethodAccess() {
    // get end position of name
    XNodeLocation location = new XNodeLocation(getStartPosition(), true, getSimpleName().getEndPosition(), true,
        (getSimpleName().getEndPosition() - getStartPosition()) + 1, true);
    // create access expression
    XSuperMethodAccess superMethodAccess = new XSuperMethodAccess(getXAST(), this, location, getSimpleName(), typeArguments(),
        getQualifier(), resolveMethodBinding(), resolveTypeBinding());
    superMethodAccess.setResolveTypeBinding(resolveTypeBinding());

    // The qualifier is reparented to the access, so visitors reach it through the access rather
    // than directly.
    if (getQualifier() != null) {
      //no need to create a qualifier only use it
      _optionalQualifier.setParent(superMethodAccess);
    }
    return superMethodAccess;
  }

  /**
   * Collects the arguments of the invocation and wraps each of them
   * in a method argument.
   */
  private void initArguments() {
    List<IXExpression> arguments = getXAST().getXASTNodeList(this, getSuperMethodInvocation().arguments());

    // With no argument list, both argument lists stay empty.
    if (arguments == null) {
      return;
    }

    _arguments.addAll(arguments);

    // Create method arguments for each argument
    Iterator<IXExpression> iter = arguments.iterator();
    // Indices are zero-based in source order: for f(a, b), a gets 0 and b gets 1.
    int index = 0;
    while (iter.hasNext()) {
      XExpression exp = (XExpression)iter.next();
      XMethodArgument arg = new XMethodArgument(getXAST(), this, exp.getLocation(), exp, index++);
      // Each expression's parent becomes its wrapper, while _arguments still holds the bare
      // expressions.
      exp.setParent(arg);
      _methodArguments.add(arg);
    }
  }

  /**
   * Resolves the method binding once, using the given context file.
   * @param contextFile
   */
  private void initilizeMethodBinding(IJavaFile contextFile) {
    if (!_isMethodBindingSet) {
      // Double-checked under this instance's lock so that concurrent callers run the lookup only
      // once.
      synchronized (this) {
        if (!_isMethodBindingSet) {
          _methodBinding = (IXMethodBinding)BindingUtil.getBinding(getIParserPreferences(), contextFile,
                                                                   getSuperMethodInvocation().resolveMethodBinding());
          _isMethodBindingSet = true;
        }
      }
    }
  }

  @Override
  public IXSimpleName getName() {
    return getSimpleName();
  }
  
}
