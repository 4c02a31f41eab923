/*
 * Shared base for the tag type, name and value nodes that keeps the reference nodes found inside
 * one element. setTypeAndMethodRef takes each new node as a child of this element and remembers
 * the first member reference, the first method reference and the first name it sees. The getters
 * then expose those picks and the full list.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXJavadocTagElement;
import com.ellelia.jtest.parser.api.java.IXMemberRef;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXName;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of JavadocTagType, JavadocTagName and JavadocTagValue. Mainly
 * saves the MemberRef, MethodRef and name references found in the element.
 */

abstract public class XJavadocTagElement extends XASTNode implements IExtendedTokenLeaf,
    IJavadocElement, IXJavadocTagElement {

  XJavadocTagElement(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    super(xast, parent, location, is_set_init_valid);
  }

  /**
   * Returns true for any non-empty list, even if every node was already held, and false for null
   * or empty input. Duplicates are skipped through contains. Example: member-reference nodes A
   * then B are both stored, but getMemberRef returns A.
   */
  boolean setTypeAndMethodRef(List<XASTNode> type_and_methods) {
    if (type_and_methods != null && !type_and_methods.isEmpty()) {
      for (XASTNode n : type_and_methods) {
        if (_typeAndMethodRef.contains(n)) {
          continue;
        }
        _typeAndMethodRef.add(n);
        n.setParent(this);
        n.setJavaTextParent(this);
        if (_memberRef == null && n.getNodeType() == MEMBER_REF) {
          _memberRef = (IXMemberRef) n;
        }
        else if (_methodRef == null && n.getNodeType() == METHOD_REF) {
          _methodRef = (IXMethodRef) n;
        }
        else if (_nameRef == null && n instanceof IXName) {
          // An IXName node is cast to XName, so names must be XName instances; the chosen name is
          // flagged with setInJavadoc.
          _nameRef = (XName) n;
          _nameRef.setInJavadoc();
        }
      }
      return true;
    }
    return false;
  }

  public IXMemberRef getMemberRef() {
    return _memberRef;
  }

  public IXMethodRef getMethodRef() {
    return _methodRef;
  }

  public IXName getNameRef() {
    return _nameRef;
  }
  
  /**
   * Returns the internal list itself, so changes made by the caller alter this element's
   * references.
   */
  public List getAllRef() {
    return _typeAndMethodRef;
  }

  private List<IXASTNode> _typeAndMethodRef = new ArrayList<IXASTNode>();

  private IXMemberRef _memberRef;
  private IXMethodRef _methodRef;
  private XName _nameRef;
}
