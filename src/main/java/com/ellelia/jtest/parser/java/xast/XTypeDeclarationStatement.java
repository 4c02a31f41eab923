/*
 * Wraps a JDT statement that declares a local type and exposes the wrapped declaration as its
 * single child. The child wrapper is created lazily through getDeclaration and cached, so
 * visiting, parsing and token lookup all share the same instance. The statement has no tokens of
 * its own: its first and last tokens, its parse and its visit all forward to the declaration.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;

/**
 * Wrapper class for <code>org.eclipse.jdt.core.dom.TypeDeclarationStatement</code>,
 * a AST node that represents a statement
 * declaring an local type.
 */
public class XTypeDeclarationStatement extends XStatement implements IXTypeDeclarationStatement {

  /**
   * Null until initDeclaration runs; after that it holds the wrapper created with this statement
   * as its parent.
   */
  private IXAbstractTypeDeclaration _declaration;

  XTypeDeclarationStatement(IXAST ast, XASTNode parent, TypeDeclarationStatement tdstat) {
    super(ast, parent, tdstat);
  }

  //
  //abstractTypeDeclaration property
  //
  public final IXAbstractTypeDeclaration getDeclaration() {
    initDeclaration();
    return _declaration;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    // Delegates because the statement's source extent is exactly that of the declared type.
    return getDeclaration().getFirstNonWhitespaceToken();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return getDeclaration().getLastNonWhitespaceToken();
  }

  @Override
  public int getNodeType() {
    return TYPE_DECLARATION_STATEMENT;
  }

  public final TypeDeclarationStatement getTypeDeclarationStatement() {
    return (TypeDeclarationStatement)getASTNode();
  }

  public final IXTypeBinding resolveBinding() {
    // The JDT binding is converted into this parser's binding form using the parser preferences
    // and the inherited context file.
    ITypeBinding binding = getTypeDeclarationStatement().resolveBinding();
    return (IXTypeBinding)BindingUtil.getBinding(getIParserPreferences(), _contextFile, binding);
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if(visitChildren) {
      acceptChild(visitor, getDeclaration(), visit_type);
    }

    visitor.endVisit(this);
  }

  @Override
  protected final RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    // The declaration is the only child, so the position returned by parsing it is where this
    // statement ends.
    current_position = parse(resolver, getDeclaration(), this, current_position, null, false, true, -1);
    return current_position;
  }

  //
  //private and protected methods
  //
  private void initDeclaration() {
    // Creates the wrapper once; later calls return the cached node.
    if(_declaration == null) {
      _declaration = (IXAbstractTypeDeclaration)getXAST().getXASTNode(this, getTypeDeclarationStatement().getDeclaration());
    }
  }
}
