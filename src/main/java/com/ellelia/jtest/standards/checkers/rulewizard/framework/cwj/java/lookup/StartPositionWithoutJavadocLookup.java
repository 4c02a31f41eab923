/*
 * Gives a lookup whose value is the source offset where a declaration starts once any leading
 * Javadoc is left out. One visitor instance, returned by getJavaLookupVisitor, handles each
 * supported node kind. Each handler reads one position and passes it to the inherited setValue.
 * Node kinds with no handler set nothing, and so does a question mark that is not inside a
 * wildcard. Every handler returns false after recording at most one value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Not Applicable Result:
 * 
 * 1. An anonymous class declaration
 * 2. A simple name which represents an operator
 */
public class StartPositionWithoutJavadocLookup
extends JavaLookup
{
  public StartPositionWithoutJavadocLookup(String label) {
    super(label);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  /**
   * Built once per lookup as a field initializer, so every call to getJavaLookupVisitor hands back
   * the same visitor object.
   */
  private final JavaLookupVisitor _visitor = (JavaLookupVisitor) new JavaLookupVisitor() {

    // Every handler sends its integer offset through here to setValue, so a change to how
    // positions are stored needs editing only in this method.
    private void setPosition(int pos) {
      setValue(pos);
    }

    @Override
    public boolean visit(IXTypeDeclaration node) {
      setPosition(node.getStartPositionWithoutJavadoc());
      return false;
    };

    // A default constructor is read with getStartPosition, not with the Javadoc-free variant that
    // the other declaration handlers use.
    @Override
    public boolean visit(IXDefaultConstructor node) {
      setPosition(node.getStartPosition());
      return false;
    }

    @Override
    public boolean visit(IXMethodDeclaration node) {
      setPosition(node.getStartPositionWithoutJavadoc());
      return false;
    };

    @Override
    public boolean visit(IXAnnotationTypeDeclaration node) {
      setPosition(node.getStartPositionWithoutJavadoc());
      return false;
    };

    @Override
    public boolean visit(IXAnnotationTypeMemberDeclaration node) {
      setPosition(node.getStartPositionWithoutJavadoc());
      return false;
    };

    @Override
    public boolean visit(IXEnumDeclaration node) {
      setPosition(node.getStartPositionWithoutJavadoc());
      return false;
    };

    @Override
    public boolean visit(IXEnumConstantDeclaration node) {
      setPosition(node.getStartPositionWithoutJavadoc());
      return false;
    };

    @Override
    public boolean visit(IXPackageDeclaration node) {
      setPosition(node.getStartPositionWithoutJavadoc());
      return false;
    };

    @Override
    public boolean visit(IXInitializer node) {
      setPosition(node.getStartPositionWithoutJavadoc());
      return false;
    }

    @Override
    public boolean visit(IXRecordDeclaration node) {
      setPosition(node.getStartPositionWithoutJavadoc());
      return false;
    }

    // Only a question mark whose parent node type is WILDCARD_TYPE records its own start offset.
    // One with no parent or with a different parent sets no value, so the lookup gets no result.
    @Override
    public boolean visit(IXQMark node) {
      IXASTNode parent = node.getParent();
      if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
        setPosition(node.getStartPosition());
      }
      return false;
    }
  };
}
