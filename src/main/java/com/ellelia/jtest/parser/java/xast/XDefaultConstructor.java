/*
 * Stands for a default constructor that has no JDT node and is built only from a location. It
 * reports no parameters, no thrown exceptions, no return type and no body. Its name and binding
 * come through package-level setters, and getModifiers, getHighlightPosition and getOutputString
 * depend on them being set first. Parsing consumes nothing.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.ArrayList;
import java.util.List;

public class XDefaultConstructor extends XBodyDeclaration implements IXDefaultConstructor {

  private       XSimpleName     _methodName = null;
  /**
   * Set only through setMethodBinding. getModifiers dereferences it, so it must be set before
   * modifiers are requested.
   */
  private IXMethodBinding   _methodBinding  = null;
  
  XDefaultConstructor(final IXAST xast, final XASTNode parent, final XNodeLocation location) {
    super(xast, parent, location);
  }

  public int getNodeType() {
    return -137;
  }

  @Override
  protected void accept0(final XASTVisitor visitor,
                         final IXNode.VisitType visit_type) {
    // The visit result is ignored because there are no children to descend into.
    visitor.visit(this);
    visitor.endVisit(this);
    return;
  }

  public final boolean isConstructor() {
    return true;
  }

  public final int getModifiers() {
    // Modifiers come only from the binding, since there are no modifier tokens in the source.
    return resolveBinding().getModifiers();
  }

  public final XSimpleName getNameNode() {
    return _methodName;
  }
  
  final void setName(final XSimpleName name) {
    _methodName = name;
  }

  public final List parameters() {
    // Returns a fresh empty list on each call, so changes a caller makes to it do not persist.
    return new ArrayList<>();
  }

  public List thrownExceptions() {
    return new ArrayList<>();
  }
  
  public IXType getReturnType() {
    return null;
  }

  public final IXBlock getBody() {
    return null;
  }

  @Override
  public String toString() {
    return "MethodDeclaration[default constructor " + getNameNode() + "()]";
  }

  final void setMethodBinding(final IXMethodBinding mb) {
    _methodBinding = mb;
  }

  public final IXMethodBinding resolveBinding() {
    return _methodBinding;
  }

  public int getExtraDimensions() {
    return 0;
  }

  @Override
  public final INodeLocation getHighlightPosition() {
    // Requires setName to have been called, since both the highlight and the output string come
    // from the name node.
    return getNameNode().getHighlightPosition();
  }

  @Override
  public final String getOutputString() {
    return getNameNode().getIdentifier();
  }

  @Override
  final RecordPosition parse1(final XJavaResolver resolver, final RecordPosition current_position) throws
      InvalidSyntaxException {
    // Returns the position unchanged, because an implicit constructor has no tokens to consume.
    return current_position;
  }

  @Override
  protected XNodeLocation getLocationWithoutJavadoc() {
    // There is never a javadoc here, so the full location is returned.
    return getLocation();
  }

  public IXSimpleName getName() {
    return getNameNode();
  }

}
