/*
 * Wraps a JDT package declaration as an XAST node and builds its Javadoc, annotation and name
 * wrappers from the underlying node on first access. parse0 walks those children in source order,
 * advancing a shared RecordPosition. In the same pass it reads the package keyword and semicolon
 * tokens, attaches the resolved package binding to them and records a location that starts at the
 * keyword rather than at the Javadoc. accept0 hands children to a visitor in that same order, and
 * getOutputString reduces the declaration to a bare package name.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.PackageDeclaration;

public class XPackageDeclaration extends XASTNode implements IXPackageDeclaration, ISyntaxKeywordAcceptor,
                                                             ISemiColonAcceptor {

  /**
   * Built by initName on the first getName call and cached afterwards.
   */
  private XName _packageName = null;
  private XSyntaxKeyword _pkgKeyword;
  private XSemiColon _semiColon;
  /**
   * Starts at the package keyword when a Javadoc precedes it; parse0 assigns it, and a read before
   * parsing falls back to the full location.
   */
  private XNodeLocation _locationWithoutJavadoc;

  private List              _annotations;

  private XJavadoc _javadoc;

  XPackageDeclaration(IXAST ast, XASTNode parent, PackageDeclaration pdecl) {
    super(ast, parent, pdecl);

    // getNodeType is final and returns PACKAGE_DECLARATION, so this check holds for every
    // instance; a Javadoc at a different start position pulls the node's start back to the
    // Javadoc.
    if (getNodeType() == PACKAGE_DECLARATION) {
      XJavadoc javadoc = getJavadoc();
      if (javadoc != null && javadoc.getStartPosition() != getStartPosition()) {
        // update to include start location of java doc
        getLocation().setStartLocation(javadoc.getLocation(), true);
      }
    }
  }

  public final PackageDeclaration getPackageDeclaration() {
    return (PackageDeclaration) getASTNode();
  }

  @Override
  public final int getNodeType() {
    return PACKAGE_DECLARATION;
  }

  @Override
  public final XSyntaxKeyword getPackageKeyword() {
    return _pkgKeyword;
  }

  @Override
  public void addSyntaxKeyword(final XSyntaxKeyword syntaxKeyword) {
    _pkgKeyword = syntaxKeyword;
  }

  @Override
  public final XSemiColon getSemiColon() {
    return _semiColon;
  }

  @Override
  public void setSemiColon(final XSemiColon semiColon) {
    _semiColon = semiColon;
  }

  @Override
  public final XName getName() {
    initName();
    return _packageName;
  }

  private void initName() {
    if (_packageName == null) {
      // The XAST maps the JDT name node to its wrapper with this node as parent, and caching it
      // means later calls reuse the same wrapper.
      _packageName = (XName) getXAST().getXASTNode(this, getPackageDeclaration().getName());
    }
  }

  public final IXPackageBinding resolveBinding() {
    IPackageBinding binding = getPackageDeclaration().resolveBinding();
    return (IXPackageBinding) BindingUtil.getBinding(getIParserPreferences(), _contextFile, binding);
  }

  @Override
  public final INodeLocation getHighlightPosition() {
    return getName().getHighlightPosition();
  }

  @Override
  public final String getOutputString() {
    String str = null;
    // A resolvable binding supplies the text; otherwise the node's source text is trimmed and cut
    // at its last ';'.
    IXPackageBinding pb = resolveBinding();
    if (pb != null) {
      str = pb.toString();
    }
    else {
      str = toString();
      if (str == null) {
        str = "";
      }
      str = str.trim();

      // strip the trailing ';' and anything after it
      int ep = str.lastIndexOf(';');
      // Only a ';' after index 0 is cut, so text that begins with ';' is kept whole.
      if (ep > 0) {
        str = str.substring(0, ep);
      }
    }

    final String pkg_str = "package ";
    int sp = str.indexOf(pkg_str);
    // Whenever "package " occurs, the first eight characters (its length) are dropped; "package
    // a.b; // x" is cut at index 11 to "package a.b" and then becomes "a.b".
    if (sp  >=  0) {
      str = str.substring(pkg_str.length());
    }

    return str;
  }

  private void initLocationWithoutJavadoc() {
    if (_locationWithoutJavadoc == null) {
      // Used only when parse0 has not yet assigned the field.
      _locationWithoutJavadoc = getLocation();
    }
  }

  public final int getStartPositionWithoutJavadoc() {
    initLocationWithoutJavadoc();
    return _locationWithoutJavadoc.getStartPosition();
  }

  public final int getStartLineWithoutJavadoc() {
    initLocationWithoutJavadoc();
    return _locationWithoutJavadoc.getStartLine();
  }

  public final int getStartColumnWithoutJavadoc() {
    initLocationWithoutJavadoc();
    return _locationWithoutJavadoc.getStartColumn();
  }

  public final int getStartRealColumnWithoutJavadoc() {
    initLocationWithoutJavadoc();
    return _locationWithoutJavadoc.getStartRealColumn();
  }

  public final List annotations() {
    initAnnotations();
    return _annotations;
  }

  private void initAnnotations() {
    if (_annotations  ==  null) {
      _annotations = getXAST().getXASTNodeList(this, getPackageDeclaration().annotations());
    }
  }

  @Override
  public final XJavadoc getJavadoc() {
    initJavadoc();
    return _javadoc;
  }

  private void initJavadoc() {
    if (_javadoc  ==  null) {
      _javadoc = (XJavadoc) getXAST().getXASTNode(this, getPackageDeclaration().getJavadoc());
    }
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    // endVisit runs even when the visitor declines the children.
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getJavadoc(), visit_type);
      acceptChildren(visitor, annotations(), visit_type);
      acceptChild(visitor, getPackageKeyword(), visit_type);
      acceptChild(visitor, getName(), visit_type);
      acceptChild(visitor, getSemiColon(), visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position)
      throws InvalidSyntaxException {
    traceAccessToRemovedMethod();

    boolean has_javadoc = false;
    XNodeLocation start_location = null;
    if (getJavadoc()  !=  null) {
      has_javadoc = true;
      // Each child parse consumes its text from current_position and returns the position after
      // it, so Javadoc, annotations, keyword, name and semicolon must be read in this order.
      current_position = parse(resolver, getJavadoc(), this, current_position, null, false, false, -1);
    }

    List ann = annotations();
    if (ann  !=  null) {
      Iterator iter = ann.iterator();
      while (iter.hasNext()) {
        XAnnotation xan = (XAnnotation) iter.next();
        current_position = parse(resolver, xan, this, current_position, null, false, false, -1);
      }
    }

    // start_location is set only when a valid "package" keyword is found at the current position.
    _pkgKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "package");
    if ((_pkgKeyword != null) && _pkgKeyword.isValid()) {
      _pkgKeyword.setPackageBinding(resolveBinding());
      start_location = _pkgKeyword.getLocation();
    }

    current_position = parse(resolver, getName(), this, current_position, null, false, false, -1);

    _semiColon = XSymbolParser.parseXSemiColon(resolver, current_position, this, this, false);
    if ((_semiColon  !=  null) && _semiColon.isValid()) {
      _semiColon.setPackageBinding(resolveBinding());
    }

    // With a Javadoc the node's own location starts at the Javadoc, so a separate location
    // beginning at the keyword is kept; without one the full location is used unchanged.
    if (has_javadoc) {
      _locationWithoutJavadoc = new XNodeLocation();
      _locationWithoutJavadoc.setStartLocation(start_location, true);
    }
    else {
      _locationWithoutJavadoc = getLocation();
    }

    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    // Keyword and semicolon bound the declaration's tokens; both stay null until parse0 or the
    // acceptor setters assign them.
    return _pkgKeyword;
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return _semiColon;
  }

  @Override
  public void addNodeToLeadingWhitespaceAndComment(IXASTNode node) {
    // A C-style comment that begins where this node's Javadoc begins is the Javadoc itself,
    // already held as a child, so it is not added again as a leading comment.
    if (node instanceof XCStyleComment) {
        XJavadoc nodeJavaDoc = getJavadoc();
        if (nodeJavaDoc != null && nodeJavaDoc.getStartPosition() == ((XCStyleComment)node).getStartPosition()){
            return;
        }
    }

    super.addNodeToLeadingWhitespaceAndComment(node);
  }
}
