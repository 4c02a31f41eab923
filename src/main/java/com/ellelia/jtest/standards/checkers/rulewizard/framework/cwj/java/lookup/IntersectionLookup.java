/*
 * Collects the intersection-type nodes found beneath a declaration or statement node and stores
 * them as the lookup's value. The constructor passes the flow name to JavaLookup.
 * getJavaLookupVisitor returns the one visitor kept in a final field. Each of that visitor's
 * overloads sends its node to setIntersectionType, which calls getIntersectionTypes and stores the
 * list it gets through setValue. Because getIntersectionTypes is protected, a subclass can change
 * how the list is gathered without touching any of the visit overloads.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

public class IntersectionLookup extends JavaLookup {

  public IntersectionLookup(String flowName) {
    super(flowName);
  }

  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }  
  
  /**
   * Built once with the lookup and returned by every getJavaLookupVisitor call, so repeated
   * lookups on one instance reuse the same anonymous visitor object.
   */
  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

    // A null node still produces a value: the empty ArrayList created first is what gets stored. A
    // non-null node replaces that list with the search result, so the stored value is never null.
    private void setIntersectionType(IXASTNode xNode) {
      List<IXIntersectionType> intersectionTypes = new ArrayList<IXIntersectionType>();
      if (xNode != null) {
        intersectionTypes = getIntersectionTypes(xNode);
      }
      setValue(intersectionTypes);
    }

    //All declarations node
    public boolean visit(IXCompilationUnit node) {
      // Declaration nodes (compilation unit, type, method, anonymous class) all search their whole
      // subtree, so a method declaration also reports intersection types used inside its body.
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXTypeDeclaration node) {
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXMethodDeclaration node) {
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXAnonymousClassDeclaration node) {
      setIntersectionType(node);
      return false;
    }

    //All statements node
    public boolean visit(IXBlock node) {
      // Statement containers from here on use the same subtree search, so an if statement includes
      // intersection types found in both of its branches.
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXIfStatement node) {
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXForStatement node) {
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXWhileStatement node) {
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXDoStatement node) {
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXTryStatement node) {
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXCatchClause node) {
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXSwitchStatement node) {
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXElseStatement node) {
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXSynchronizedStatement node) {
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXFinallyBlock node) {
      setIntersectionType(node);
      return false;
    }

    // Enum declarations sit among the statement handlers but behave the same way: the search
    // covers the enum's whole subtree.
    public boolean visit(IXEnumDeclaration node) {
      setIntersectionType(node);
      return false;
    }

    public boolean visit(IXEnhancedForStatement node) {
      setIntersectionType(node);
      return false;
    }
  };

  /**
   * Searches below xNode for nodes of kind INTERSECTION_TYPE. xNode must be non-null, which
   * setIntersectionType checks before calling. An override here changes the result of every visit
   * overload above.
   */
  protected List<IXIntersectionType> getIntersectionTypes(IXASTNode xNode) {
    return xNode.findSubNodes(new int[] {IXASTNode.INTERSECTION_TYPE});
  }
}
