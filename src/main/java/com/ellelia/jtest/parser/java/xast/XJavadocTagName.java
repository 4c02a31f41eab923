/*
 * Holds the text of a tag name plus optional type-parameter text found before or after it. Each of
 * those is carried by a nested XJavadocTypeParameter that records its own source location and
 * validity. The package-private setters fill these parts in, and the has... checks only test for
 * null. Visitors walk the references gathered by the base class, and parse0 leaves the position
 * unchanged.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;

/**
 * Class for extended JavadocTagName
 */
public class XJavadocTagName extends XJavadocTagElement implements IXJavadocTagName {

  public XJavadocTagName(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    super(xast, parent, location, is_set_init_valid);
    // The name stays null until setName, so getName and toString can return null.
    this._name = null;
  }

  @Override
  public final String getName() {
    return _name;
  }

  @Override
  public int getNodeType() {
    return -132;
  }

  public XJavadocTypeParameter getTypeParameterAfterTypeName() {
    return _typeParameterAfterName;
  }

  public XJavadocTypeParameter getTypeParameterBeforeTypeName() {
    return _typeParameterBeforeName;
  }

  /**
   * Both has... checks are true exactly when the matching setter stored a non-null value; nothing
   * else in this class sets them.
   */
  public boolean hasTypeParameterAfterTypeName() {
    if (this._typeParameterAfterName != null) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean hasTypeParameterBeforeTypeName() {
    if (this._typeParameterBeforeName != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * This flag is kept apart from the two type-parameter slots; it defaults to false and changes
   * only through setTypeParaemter.
   */
  public boolean isTypeParameter() {
    return this._isTypeParameter;
  }

  final void setTypeParaemter(boolean tp) {
    this._isTypeParameter = tp;
  }

  final void setTypeParameterAfterTypeName(XJavadocTypeParameter tp) {
    this._typeParameterAfterName = tp;
  }

  final void setTypeParameterBeforeTypeName(XJavadocTypeParameter tp) {
    this._typeParameterBeforeName = tp;
  }

  public final void setName(String name) {
    _name = name;
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);

    // The children are the reference nodes from getAllRef, visited only when visit returns true;
    // endVisit runs either way.
    if (visitChildren) {
      acceptChildren(visitor, getAllRef(), visit_type);
    }

    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
    traceAccessToRemovedMethod();
    return current_position;
  }

  private String _name;
  private XJavadocTypeParameter _typeParameterAfterName = null;
  private XJavadocTypeParameter _typeParameterBeforeName = null;
  private boolean _isTypeParameter = false;

  /**
   * Plain holder, not an AST node: the type-parameter text plus a fresh XNodeLocation that keeps
   * its defaults until setStartLocation and setEndLocation fill it.
   */
  public static class XJavadocTypeParameter {
    public XJavadocTypeParameter(String tp) {
      this._typeParameter = tp;
      _location = new XNodeLocation();
    }

    /**
     * Each location getter forwards to the wrapped XNodeLocation, so it reports whatever the
     * set...Location calls stored.
     */
    public final int getEndColumn() {
      return _location.getEndColumn();
    }

    public final int getEndLine() {
      return this._location.getEndLine();
    }

    public int getEndPosition() {
      return this._location.getEndPosition();
    }

    public final int getEndRealColumn() {
      return this._location.getEndRealColumn();
    }

    public final int getLength() {
      return this._location.getLength();
    }

    public final int getStartColumn() {
      return this._location.getStartColumn();
    }

    public final int getStartLine() {
      return this._location.getStartLine();
    }

    public final int getStartPosition() {
      return this._location.getStartPosition();
    }

    public final int getStartRealColumn() {
      return this._location.getStartRealColumn();
    }

    public final String getTypeParameter() {
      return _typeParameter;
    }

    /**
     * False until setIsValid(true) is called.
     */
    public boolean isValidTypeParameter() {
      return _validTypeParameter;
    }

    public final void setEndLocation(int ep, int el, int ec, int erc) {
      this._location.setEndLocation(ep, el, ec, erc);
    }

    public final void setIsValid(boolean valid) {
      this._validTypeParameter = valid;
    }

    public final void setStartLocation(int sp, int sl, int sc, int src) {
      this._location.setStartLocation(sp, sl, sc, src);
    }

    private XNodeLocation _location;
    private String _typeParameter;
    private boolean _validTypeParameter = false;
  }
}
