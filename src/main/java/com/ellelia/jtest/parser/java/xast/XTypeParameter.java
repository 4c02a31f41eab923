/*
 * Wraps a type parameter such as T extends Number & Comparable<T>, exposing the variable name, the
 * bound types, the optional extends keyword, the & separators and, at JLS8 and above, modifiers.
 * Name, bounds and modifiers are wrapped lazily from the JDT node; the extends keyword and &
 * operators are pushed in from outside through the acceptor callbacks addSyntaxKeyword and
 * setOperator. parse0 resolves and caches the type binding, parses the name and, only when bounds
 * exist, looks for the extends keyword and tags it with that binding. Visiting walks the name,
 * extends, then each bound followed by the next separator, if any.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeParameter;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IOperatorAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.TypeParameter;

/**
 * Wrapper class for <code>org.eclipse.jdt.core.dom.TypeParameter</code>, a AST node that represents a type
 * parameter.
 */
public class XTypeParameter extends XASTNode implements IXTypeParameter, ISyntaxKeywordAcceptor, IOperatorAcceptor, IJtestLogger {
  private XSimpleName       _typeVariableName = null;
  private XSyntaxKeyword _extendsKeyword;
  /**
   * Cached binding shared by parse0 and resolveBinding; stays null when there is no context Java
   * file.
   */
  private IXTypeBinding     _typeBinding = null;
  /**
   * Raw list whose elements are XType wrappers; null until initTypeBounds runs.
   */
  private List              _typeBounds; //elements: XType
  /**
   * Volatile because modifiers() fills it using a second check under the lock.
   */
  private volatile List<IXExtendedModifier>     _modifiers;
  /**
   * The & separators in the order received through setOperator; null if none was ever set.
   */
  private List<IXOperator> _andOperators = null;

  XTypeParameter(IXAST ast, XASTNode parent,  TypeParameter tp) {
    super(ast, parent, tp);
  }
  
  @Override
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
    // Only extends is kept; any other keyword is logged as a warning and dropped, leaving any
    // earlier extends keyword in place.
    if(!"extends".equals(syntaxKeyword.getKeyword())) {
      warnTrace(MessageFormat.format("Got invalid keyword, expected ''extends'', but got instead:{0}", syntaxKeyword.getKeyword()));
      return;
    }
    _extendsKeyword = syntaxKeyword;
  }

  @Override
  public final INodeLocation getHighlightPosition() {
    // Highlighting uses the name, so for T extends Number only T is marked.
    return getTypeVariableName().getHighlightPosition();
  }

  /**
   * Returns the name of this type parameter. The type parameter name is a type variable.
   * 
   * @return the type parameter name
   */
  public final XSimpleName getTypeVariableName() {
    initName();
    return _typeVariableName;
  }

  @Override
  public final int getNodeType() {
    return TYPE_PARAMETER;
  }

  @Override
  public final XSyntaxKeyword getOptionalExtendsKeyword() {
    return _extendsKeyword;
  }

  public final List<IXOperator> getOptionalTypeParameterSeparators() {
    // May return null when no separator has been added, rather than an empty list.
    return _andOperators;
  }

  @Override
  public final String getOutputString() {
    // Gives just the identifier, e.g. T, without any bounds.
    return getTypeVariableName().getIdentifier();
  }

  public final TypeParameter getTypeParameter() {
    return (TypeParameter)getASTNode();
  }

  public final IXTypeBinding resolveBinding() {
    // A cached binding is returned without asking JDT again.
    if (_typeBinding != null) {
      return _typeBinding;
    }

    IJavaFile contextFile = getXAST().getResolver().getIContextJavaFile();
    // Without a context file nothing is resolved and null is returned; a later call will try
    // again.
    if(contextFile != null) {
      ITypeBinding binding = getTypeParameter().resolveBinding();
      _typeBinding = (IXTypeBinding)BindingUtil.getBinding(getIParserPreferences(), contextFile, binding);
    }
    return _typeBinding;
  }

  /**
   * Returns the type bounds for this type parameter. Type bounds are type names, each of which is a class or
   * interface type.
   * 
   * @return a live list of element type <code>XType</code>
   */
  public final List typeBounds() {
    initTypeBounds();
    return _typeBounds;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if(visitChildren) {
      acceptChild(visitor, getTypeVariableName(), visit_type);
      acceptChild(visitor, getOptionalExtendsKeyword(), visit_type);

      Iterator iter = typeBounds().iterator();
      // With no separators recorded an empty iterator is used, so only the bounds are visited.
      Iterator<IXOperator> commas = _andOperators == null? Collections.<IXOperator>emptyList().iterator(): _andOperators.iterator();
      // For bounds A and B with one separator this visits A, &, B; a separator is visited after a
      // bound only while one remains.
      while(iter.hasNext()) {
        acceptChild(visitor, (XASTNode)iter.next(), visit_type);
        if(commas.hasNext()) {
          acceptChild(visitor, commas.next(), visit_type);
        }
      }
    }

    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    traceAccessToRemovedMethod();
    // Recomputes the binding from the resolver's context file and overwrites any value cached by
    // resolveBinding.
    IJavaFile contextFile = resolver.getIContextJavaFile();
    if(contextFile != null) {
      ITypeBinding binding = getTypeParameter().resolveBinding();
      _typeBinding = (IXTypeBinding)BindingUtil.getBinding(getIParserPreferences(), contextFile, binding);
    }

    XSimpleName name = getTypeVariableName();
    if(name != null) {
      current_position = parse(resolver, name, this, current_position, null, false, false, -1);
    }

    List bounds = typeBounds();
    // Without bounds no extends keyword is expected, so none is searched for.
    if(bounds != null && bounds.size() > 0) {
      _extendsKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "extends");
      if(_extendsKeyword != null && _extendsKeyword.isValid()) {
        _extendsKeyword.setTypeBinding(resolveBinding());
      }
    }

    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return getTypeVariableName();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // For T extends A & B this is the last token of B; without bounds it is the name.
    if(typeBounds() != null && typeBounds().size() > 0) {
      return ((XType)typeBounds().get(typeBounds().size() - 1)).getLastNonWhitespaceToken();
    }
    return getTypeVariableName();
  }

  @SuppressWarnings("unchecked")
  public List<IXExtendedModifier> modifiers() {
    // Below JLS8 the method returns null instead of a list, so callers must check for it.
    if(getXAST().getApiLevel().isLower(ApiLevel.JLS8)) {
      return null;
    }

    if(_modifiers == null) {
      // Checked again under the lock so that only one list is created when threads race on the
      // first call.
      synchronized(this) {
        if(_modifiers == null) {
          _modifiers = getXAST().getXASTNodeList(this, getTypeParameter().modifiers());
        }
      }
    }
    return _modifiers;
  }

  @Override
  public void setOperator(XOperator operator) {
    // The list is created on the first operator received.
    if (_andOperators == null) {
      _andOperators = new ArrayList<IXOperator>();
    }
    _andOperators.add(operator);
  }

  private void initName() {
    if (_typeVariableName == null) {
      _typeVariableName = (XSimpleName)getXAST().getXASTNode(this, getTypeParameter().getName());
    }
  }

  private void initTypeBounds() {
    if(_typeBounds == null) {
      _typeBounds = getXAST().getXASTNodeList(this, getTypeParameter().typeBounds());
    }
  }

  @Override
  public IXSimpleName getName() {
    return getTypeVariableName();
  }
}
