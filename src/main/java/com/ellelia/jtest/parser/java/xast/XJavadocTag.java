package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;

/**
 * Class for extended JavadocTag.
 */
public class XJavadocTag extends XJavadocElement implements IXJavadocTag {

  /**
   * Delegates with bIsInsideBracket false, so a tag built this way never reports being inside an
   * inline tag.
   */
  public XJavadocTag(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    this(xast, parent, location, is_set_init_valid, false);
  }

  /**
   * The bracket flag is fixed here; the field is final and has no setter.
   */
  public XJavadocTag(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid,
      boolean bIsInsideBracket) {
    super(xast, parent, location, is_set_init_valid);
    _bIsInsideBracket = bIsInsideBracket;
  }

  @Override
  public int getNodeType() {
    return -118;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType vt) {
    // Children are visited in the order type, name, value, and only when visit returns true.
    if (visitor.visit(this)) {
      acceptChild(visitor, getType(), vt);
      acceptChild(visitor, getName(), vt);
      acceptChild(visitor, getValue(), vt);
    }
    visitor.endVisit(this);
  }

  /**
   * Resets both the first and last tokens to the type. Call it before setName and setValue, or the
   * name or value already set stops being the first or last token.
   */
  public final void setType(XJavadocTagType type) {
    _type = type;
    setFirstNonWhitespaceToken(_type);
    setLastNonWhitespaceToken(_type);
  }

  @Override
  final public XJavadocTagType getType() {
    return _type;
  }

  /**
   * The first token is taken only if none is set yet, and the last token is always replaced. Type
   * then name gives first = type and last = name.
   */
  public final void setName(XJavadocTagName name) {
    _name = name;
    if (getFirstNonWhitespaceToken() == null) {
      setFirstNonWhitespaceToken(_name);
    }

    setLastNonWhitespaceToken(_name);
  }

  @Override
  public final XJavadocTagName getName() {
    return _name;
  }

  /**
   * With no type or name set, the value becomes both the first and the last token.
   */
  public final void setValue(XJavadocTagValue value) {
    _value = value;
    if (getFirstNonWhitespaceToken() == null) {
      setFirstNonWhitespaceToken(_value);
    }

    setLastNonWhitespaceToken(_value);
  }

  private void setLastNonWhitespaceToken(final XASTNode node) {
    _lastNonWhitespaceToken = node;
  }

  private void setFirstNonWhitespaceToken(final XASTNode node) {
    _firstNonWhitespaceToken = node;
  }

  // Return the first token of this JavadocTag which is not Whitespace.
  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return _firstNonWhitespaceToken;
  }

  // Return the last token of this JavadocTag which is not Whitespace.
  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return _lastNonWhitespaceToken;
  }

  @Override
  final public XJavadocTagValue getValue() {
    return _value;
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
    // No parsing happens here. The access is recorded and the position is returned unchanged.
    traceAccessToRemovedMethod();
    return current_position;
  }

  @Override
  final public String toString() {
    StringBuffer str = new StringBuffer(""); //$NON-NLS-1$
    if (getType() != null) {
      str.append(getType()).append(' ');
    }
    if (getName() != null) {
      str.append(getName()).append(' ');
    }
    if (getValue() != null) {
      str.append(getValue());
    }
    return str.toString().trim();
  }

  /**
   * Get the String of this JavadocTag
   * 
   * @return the String of this JavadocTag
   */
  @Override
  final public String getOriginalTagString() {
    // Returns the source lines of the tag, not the text rebuilt by toString.
    return getLinesAsStringBuffer();
  }

  /**
   * Tells whether this JavadocTag is a part of an inline tag surrounded by a
   * pair of braces.
   * 
   * @return true if this JavadocTag is in braces, otherwise, return false
   */
  public boolean isInsideBracket() {
    return _bIsInsideBracket;
  }

  private XJavadocTagType _type;
  private XJavadocTagName _name;
  private XJavadocTagValue _value;

  private XASTNode _firstNonWhitespaceToken;
  private XASTNode _lastNonWhitespaceToken;

  private final boolean _bIsInsideBracket; // indicate that this JavadocTag
  // is a part of an InlineJavadocTag
}
