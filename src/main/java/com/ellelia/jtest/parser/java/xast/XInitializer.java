package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IStaticInitializerKeywordAcceptor;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.Initializer;

/**
 * Implements the XAST node for JDT equivalent ASTNode <code>Initializer</code>.
 */
public class XInitializer extends XBodyDeclaration implements IXInitializer, IStaticInitializerKeywordAcceptor  {

  /**
   * _body is resolved by its field initializer as soon as the super constructor returns. It
   * therefore needs getXAST() and getInitializer() to work at that point.
   */
  XInitializer(IXAST ast, XASTNode parent, Initializer initializer) {
    super(ast, parent, initializer);
  }

  /**
   * Returns the block that represents the body of this initializer
   * @return the block that represents the body of this initializer. 
   */
  public final XBlock getBodyBlock() {
    return _body;
  }

  /**
   * Gets the location where the non-Javadoc part of this ASTNode
   * begins in the XAST.
   *
   * @return a INodeLocation representing the position.
   */
  @Override
  public final INodeLocation getHighlightPosition() {
    // Highlights "static" when present. Otherwise it highlights the opening brace of the body.
    XStaticInitializerKeyword kw = getOptionalStaticInitializerKeyword();
    if(kw!=null) {
      return kw.getHighlightPosition();
    }
    return getBodyBlock().getOpenBrace().getHighlightPosition();
  }

  /**
   * Gets the Initializer.
   */
  public final Initializer getInitializer() {
    return (Initializer) getASTNode();
  }

  @Override
  public int getNodeType() {
    return INITIALIZER;
  }

  /**
   * Gets XSyntaxKeyword for "static".
   */
  @Override
  public final XStaticInitializerKeyword getOptionalStaticInitializerKeyword() {
    return _optionalStaticInitializerKeyword;
  }

  /**
   * Returns a boolean value indicating if this is a static initializer.
   * @return a boolean value indicating if this is a static initializer.
   */
  public final boolean isStaticInitializer() {
    return XModifierUtil.isStatic(getModifiers());
  }

  @Override
  public void setStaticInitializerKeyword(XStaticInitializerKeyword staticInitKeyword) {
    _optionalStaticInitializerKeyword = staticInitKeyword;
  }

  @Override
  public void addNodeToLeadingWhitespaceAndComment(IXASTNode node) {
    addNodeToLeadingSkipCStyle(node);
  }

  @Override
  final RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    // Consumes no tokens and returns the position unchanged.
    return current_position;
  }
  
  @Override
  protected XNodeLocation getLocationWithoutJavadoc() {
    // Without Javadoc this is the whole node. With Javadoc it starts at "static", or at the body
    // when there is no "static".
    if(getJavadoc()==null) {
      return getLocation();
    }
    return _optionalStaticInitializerKeyword!=null ? _optionalStaticInitializerKeyword.getLocation() : 
      getBodyBlock().getLocation();
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return _optionalStaticInitializerKeyword!=null ? _optionalStaticInitializerKeyword :
      getBodyBlock().getFirstNonWhitespaceToken();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return getBodyBlock().getLastNonWhitespaceToken();
  }

  /**
   * Accepts a visitor.
   * @param visitor java AST visitor
   */
  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visitType) {
    boolean visitChildren = visitor.visit(this);
    if(visitChildren) {
      acceptChild(visitor, getJavadoc(), visitType);
      acceptChildren(visitor, modifiers(), visitType);
      // "static" is visited here as its own keyword node. It is not visited among modifiers(),
      // because setModifierList removes it from that list.
      acceptChild(visitor, getOptionalStaticInitializerKeyword(), visitType);
      acceptChild(visitor, getBodyBlock(), visitType);
    }

    visitor.endVisit(this);
  }
  
  /** remove the static modifier */
  @Override
  protected void setModifierList(List< ? extends IXASTNode> modifierList) {
    // Removes every "static" modifier in place through the iterator, so the list passed in must be
    // modifiable. The same list, now changed, is then handed to the superclass.
    int staticModifier = XModifier.toModifierType("static");
    
    Iterator<? extends IXASTNode> iterator = modifierList.iterator();
    while (iterator.hasNext()) {
      IXASTNode next = iterator.next();
      if(next instanceof XModifier) {
        XModifier xModifier = (XModifier) next;
        if(xModifier.getModifierType() == staticModifier) {
          iterator.remove();
        } 
      }
    }
    
    super.setModifierList(modifierList);
  }

  @Override
  public IXBlock getBody() {
    return getBodyBlock();
  }

  // Variables
  private final XBlock _body = (XBlock) getXAST().getXASTNode(this, getInitializer().getBody());
  private XStaticInitializerKeyword _optionalStaticInitializerKeyword;
}
