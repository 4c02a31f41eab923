/*
 * Represents a constructor method reference, `Type::new`, on top of XMethodReference, which
 * supplies the `::` token and the optional type-argument block. This class adds the referenced
 * type node, created lazily and cached under double-checked locking, and the `new` keyword, which
 * arrives through the keyword acceptor callback. Visiting follows source order: type, `::`, type
 * arguments, `new`.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.text.MessageFormat;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CreationReference;

/**
 * Node type for Creation reference.
 */
public class XCreationReference extends XMethodReference implements IXCreationReference, ISyntaxKeywordAcceptor, IJtestLogger {
  
  private static final String _NEW_KEYWORD = "new";
  
  /**
   * Volatile because getType reads it outside the lock.
   */
  private volatile IXType _type;
  private XSyntaxKeyword _newKeyword;

  XCreationReference(IXAST ast, XASTNode parent, CreationReference creationRef) {
    super(ast, parent, creationRef);
  }

  @Override
  public int getNodeType() {
    return ASTNode.CREATION_REFERENCE;
  }

  @Override
  void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    final boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getType(), visit_type);
      acceptChild(visitor, getColonColon(), visit_type);
      acceptChild(visitor, getOptionalAngleBracketBlock(), visit_type);
      acceptChild(visitor, getNewKeyword(), visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  public IXType getType() {
    if(_type == null) {
      synchronized (this) {
        if(_type == null) {
          // Resolved lazily and cached. The type node is created with this reference as its parent.
          _type = (IXType)getXAST().getXASTNode(this, (((CreationReference) getASTNode()).getType()));
        }
      }
    }
    
    return _type;
  }
  
  @Override
  public void addSyntaxKeyword(final XSyntaxKeyword syntaxKeyword) {
    // Only a `new` keyword is accepted. Any other keyword is logged as a warning and ignored,
    // leaving _newKeyword unchanged.
    if(_NEW_KEYWORD.equals(syntaxKeyword.getKeyword())) {
      _newKeyword = syntaxKeyword;
    }
    else {
      warnTrace(MessageFormat.format("Invalid keyword, new expected but got >{0}<", syntaxKeyword.getKeyword()));
    }
  }

  @Override
  public IXSyntaxKeyword getNewKeyword() {
    return _newKeyword;
  }

}
