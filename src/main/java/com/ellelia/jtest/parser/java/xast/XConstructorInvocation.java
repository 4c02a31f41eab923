/*
 * Wraps an Eclipse JDT ConstructorInvocation, the `this(...)` call that hands off to another
 * constructor of the same class, as an XAST node that records each of its source tokens: optional
 * type-argument angle brackets, the `this` keyword, the parenthesized argument list and the
 * trailing semicolon. The constructor builds the argument wrappers and the parenthesized block
 * from the JDT node. parse0 then walks the source positions in token order and fills in the
 * keyword and semicolon. The constructor binding is resolved once, under double-checked locking,
 * and shared by resolveConstructorBinding, getOutputString and the parsed keyword and semicolon.
 * accept0 visits the children in that same source order.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IThisKeywordAcceptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ConstructorInvocation;

public class XConstructorInvocation extends XStatement implements IXConstructorInvocation, 
                                                                  ISemiColonAcceptor, IThisKeywordAcceptor {

  /**
   * Guards the one-time binding lookup. It is set only after _methodBinding is assigned inside the
   * synchronized block, so any thread that reads true through this volatile field also sees the
   * stored binding.
   */
  volatile boolean _isMethodBindingSet = false;
  /**
   * May stay null after initialization if BindingUtil yields nothing. The flag is still set, so
   * the lookup is never retried.
   */
  private IXMethodBinding    _methodBinding          = null;
  /**
   * Holds the raw argument expressions. _methodArguments holds one XMethodArgument wrapper for
   * each of them, in the same order.
   */
  private final List<IXExpression> _arguments               = new ArrayList<IXExpression>();
  private XThisKeyword       _thisKeyword            = null;
  private XSemiColon         _semiColon              = null;
  private final XParenthesizedBlock _parenthesizedScope;
  private final List<IXMethodArgument> _methodArguments = new ArrayList<IXMethodArgument>();
  private final List<IXType> _typeArguments = new ArrayList<IXType>();
  private XAngleBracketBlock _optionalAngleBracketBlock = null;

  XConstructorInvocation(final IXAST ast, final XASTNode parent, final ConstructorInvocation cinv) { 
    super(ast, parent, cinv);
    // Must run before the parenthesized block is configured, because the block is given
    // methodArguments(), which is still empty until initArguments fills it.
    initArguments();
    _parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(), this);
    _parenthesizedScope.setParenthesizedArgumentList(methodArguments());
    _typeArguments.addAll(getXAST().<IXType>getXASTNodeList(this, getConstructorInvocation().typeArguments()));
    if(_typeArguments.size() > 0) {
      // Built only when type arguments exist. parse0 replaces this block with one positioned from
      // the parse cursor when it runs.
      _optionalAngleBracketBlock = XFactory.createBracketBlock(this, _typeArguments, true, getStartPosition(), getLength() - 2);
    }
    
  }
  
  public final List<IXExpression> arguments() {
    return _arguments;
  }

  public final ConstructorInvocation getConstructorInvocation() {
    return (ConstructorInvocation) getASTNode();
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    // Null until parse0 or setThisKeyword sets the keyword. A type-argument block that comes
    // before `this` supplies the first token instead.
    if (_optionalAngleBracketBlock != null) {
      return _optionalAngleBracketBlock.getFirstNonWhitespaceToken();
    }
    return _thisKeyword;
  }

  @Override
  public final INodeLocation getHighlightPosition() {
    // Requires the `this` keyword to have been set by parse0 or setThisKeyword, since the keyword
    // supplies the position.
    return getThisKeyword().getHighlightPosition();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return getParenthesizedBlock().getLastNonWhitespaceToken();
  }

  public int getNodeType() {
    return ASTNode.CONSTRUCTOR_INVOCATION;
  }

  public final IXAngleBracketBlock getOptionalAngleBracketBlock() {
    return _optionalAngleBracketBlock;
  }

  @Override
  public final String getOutputString() {
    // Returns the bound constructor's name, or null when no binding could be resolved.
    final IXMethodBinding mb = resolveConstructorBinding();
    if (mb != null) {
      return mb.getName();
    }
    return null;
  }

  public final XParenthesizedBlock      getParenthesizedBlock() {
    return _parenthesizedScope;
  }

  public final XSemiColon                getSemiColon() {
    return _semiColon;
  }

  public final XThisKeyword             getThisKeyword() {
    return _thisKeyword;
  }

  public final List<IXMethodArgument> methodArguments() {
    return _methodArguments;
  }

  public final IXMethodBinding resolveConstructorBinding() {
    // Uses the inherited _contextFile, while parse0 passes the resolver's file. Whichever call
    // comes first fixes the binding for good.
    initilizeMethodBinding(_contextFile);
    return _methodBinding;
  }

  public void setSemiColon(final XSemiColon semiColon) {
    _semiColon = semiColon;
  }
  
  public void setThisKeyword(final XThisKeyword thisKeyword) {
    _thisKeyword = thisKeyword;
  }

  public final List<IXType> typeArguments() {
    return _typeArguments;
  }

  @Override
  protected void accept0(final XASTVisitor visitor, final IXNode.VisitType visit_type) {
    final boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      // Order follows the source text: `<T> this ( args ) ;`.
      acceptChild(visitor, getOptionalAngleBracketBlock(), visit_type);
      acceptChild(visitor, getThisKeyword(), visit_type);
      acceptChild(visitor, getParenthesizedBlock(), visit_type);
      acceptChild(visitor, getSemiColon(), visit_type);
    }
    visitor.endVisit(this);
  }
  
  @Override
  protected RecordPosition parse0(final XJavaResolver resolver, RecordPosition current_position) throws 
      InvalidSyntaxException {
    traceAccessToRemovedMethod();
    final IJavaFile contextFile = resolver.getIContextJavaFile();
    // Resolving here, against the resolver's context file, means the later
    // resolveConstructorBinding calls in this method reuse that result.
    initilizeMethodBinding(contextFile);
    final List params = typeArguments();
    if (params != null && params.size() > 0) {
      _optionalAngleBracketBlock = new XAngleBracketBlock(getXAST(), this, new XNodeLocation(current_position.getNextPosition(), false, 
                                    current_position.getNextPosition(), false, 1, false), params );
      // Advances the cursor past the closing angle bracket, so the keyword is looked for after the
      // type arguments.
      current_position = parse(resolver, getOptionalAngleBracketBlock(), this, current_position, null, false, true, -1);
    }
    // current_position is not reassigned here, so the parenthesized block parse below starts from
    // the same position handed to the keyword parser.
    _thisKeyword = XKeywordParser.parseXThisKeyword(resolver,
                                                    current_position,
                                                    this,
                                                    this,
                                                    null);
    // The binding is attached only to a keyword that parsed as valid.
    if (_thisKeyword != null && _thisKeyword.isValid()) {
      _thisKeyword.setMethodBinding(resolveConstructorBinding());
    }
    current_position = parse(resolver, getParenthesizedBlock(), this, current_position, null, false, true, -1);
    _semiColon = XSymbolParser.parseXSemiColon(resolver,
                                               current_position,
                                               this,
                                               this,
                                               false);
    if (_semiColon != null && _semiColon.isValid()) {
      _semiColon.setMethodBinding(resolveConstructorBinding());
    }
    // The returned position is the one after the parenthesized block, because the semicolon parse
    // does not reassign current_position.
    return current_position;
  }

  /**
   * Wraps each argument expression in an XMethodArgument with a zero-based index and reparents the
   * expression under that wrapper, so the tree runs from invocation to argument to expression. For
   * `this(a, b)`, a gets index 0 and b gets index 1. If the list is null, both lists stay empty.
   */
  private void initArguments() {
    final List<IXExpression> arguments =
      getXAST().getXASTNodeList(this, getConstructorInvocation().arguments());

    if (arguments != null) {
      _arguments.addAll(arguments);

      final Iterator<IXExpression> iter = arguments.iterator();
      int index = 0;
      while (iter.hasNext()) {
        final XExpression exp = (XExpression) iter.next();
        final XMethodArgument arg = new XMethodArgument(getXAST(), this, exp.getLocation(), exp, index++);
        // Reparenting is needed so that walks up from an expression pass through its argument
        // wrapper rather than jumping straight to the invocation.
        exp.setParent(arg);
        _methodArguments.add(arg);
      }
    }
  }
  
  /**
   * Double-checked locking: the unlocked volatile read is the fast path, and the second check
   * inside the lock stops two threads from both running the lookup.
   */
  private void initilizeMethodBinding(final IJavaFile contextFile) {
    if (!_isMethodBindingSet) {
      synchronized (this) {
        if (!_isMethodBindingSet) {
          _methodBinding = (IXMethodBinding) BindingUtil.getBinding(getIParserPreferences(), contextFile, 
                                                                    getConstructorInvocation().resolveConstructorBinding());
          _isMethodBindingSet = true;
        }
      }
    }
  }

}
