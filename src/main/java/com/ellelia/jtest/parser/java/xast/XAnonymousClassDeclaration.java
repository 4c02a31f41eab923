/*
 * Builds the source-token view of an anonymous class body on top of its JDT node: the two braces,
 * the body declarations, and cached variants of the body list that include comments and
 * whitespace. parse0 parses the open brace, then the body list, then the close brace, threading a
 * RecordPosition through them. Each valid brace gets the type binding from resolveBinding, which
 * falls back to the binding of the type name set by setName when JDT cannot resolve the anonymous
 * class. setCloseBrace links the two braces to each other. The body lists are built once and then
 * reused.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IBraceAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IEmptyDeclarationAcceptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.IBinding;

/**
 * {@linkplain IXAnonymousClassDeclaration} implementation
 */
public class XAnonymousClassDeclaration extends XASTNode implements
    IXAnonymousClassDeclaration, IBraceAcceptor, IEmptyDeclarationAcceptor, IJtestLogger {

  /**
   * Set only by setName, and only for XSimpleName values; null until then.
   */
  private IXSimpleName _typeName;

  /**
   * Lazy cache filled from the JDT body declarations on first access.
   */
  private List _bodyDeclaration;
  
  private XBrace _openBrace;

  private XBrace _closeBrace;

  /**
   * Built on first call and never rebuilt, so it reflects the close brace as it was at that
   * moment.
   */
  private List _bodyDeclarationsWithCommentAndWhitespaces;
  
  /**
   * Volatile so the double-checked locking in bodyDeclarationsWithComment publishes a fully built
   * list to other threads.
   */
  private volatile List _bodyDeclarationsWithComment;

  XAnonymousClassDeclaration(IXAST xast, XASTNode parent,
      AnonymousClassDeclaration anonyc) {
    super(xast, parent, anonyc);
  }

  public final AnonymousClassDeclaration getAnonymousClassDeclaration() {
    return (AnonymousClassDeclaration)this.getASTNode();
  }

  /* (non-Javadoc)
   * @see com.ellelia.jtest.parser.api.IXNode#getNodeType()
   */
  public int getNodeType() {
    return ANONYMOUS_CLASS_DECLARATION;
  }

  @Override
  public final XBrace getOpenBrace() {
    return this._openBrace;
  }

  @Override
  public final XBrace getCloseBrace() {
    return this._closeBrace;
  }
  
  @Override
  public void setOpenBrace(XBrace openBrace) {
      this._openBrace = openBrace;
  }
  @Override
  public void setCloseBrace(XBrace closeBrace) {
      // The open brace must be set first; otherwise a warning is logged and the close brace is
      // stored but left unlinked.
      this._closeBrace = closeBrace;
      if( null == this._openBrace ) {
        warn(MessageFormat.format("Error while processing: {0} - corresponding open brace is null. Token position may be invalid", getXCompilationUnit().getFileName()));
        return;
    }
     // Links both ways so either brace can find its partner.
     this._openBrace.setRespondingCloseScope(this._closeBrace);
     this._closeBrace.setCorrespondingOpenScope(this._openBrace);

  }

  public final List bodyDeclarations() {
    this.initBodyDeclaration();
    return this._bodyDeclaration;
  }
  
  /**
   * The plain body list doesn't include leading comments. This list also holds
   * the leading comments of the first body declaration and of the closing brace.
   * @return list of Body with leading comment
   */
  public final List bodyDeclarationsWithComment() {
      // Checked once without the lock for speed and again inside it, so only one thread builds the
      // list.
      if(null == this._bodyDeclarationsWithComment) {
          synchronized(this) {
              if(null == this._bodyDeclarationsWithComment) {
                  List bodyDeclarationsWithComment = new ArrayList();
                  List body = this.bodyDeclarations();
                  // Example: two methods, one comment before the first and one before the close
                  // brace, gives the list [comment, method, method, comment] with 4 entries.
                  if(body.size() > 0) {
                      List cl = ((XASTNode)body.get(0)).getLeadingCommentList();
                      if(null != cl && cl.size() > 0) {
                          bodyDeclarationsWithComment.addAll(cl);
                      }
                  }
                  bodyDeclarationsWithComment.addAll(body);
                  // If the close brace is still null, its comments are left out, and the cached
                  // list is not rebuilt later.
                  if(null != _closeBrace) {
                      List cl = _closeBrace.getLeadingCommentList();
                      if(null != cl && cl.size() > 0) {
                          bodyDeclarationsWithComment.addAll(cl);
                      }
                  }
                  _bodyDeclarationsWithComment = bodyDeclarationsWithComment;
              }
          }
      }
      
      return _bodyDeclarationsWithComment;
  }
  
  
  @Override
  public IXMethodDeclaration[] getMethods() {
      List bodyDeclarations = bodyDeclarations();
      // Returns an empty array when the XAST gives no list.
      if (bodyDeclarations == null) {
          return new IXMethodDeclaration[0];
      }

      List<XMethodDeclaration> methodList = new ArrayList(bodyDeclarations.size());
      
      for (Iterator iter = bodyDeclarations.iterator(); iter.hasNext();) {
          Object listElement = iter.next();
          // Keeps only method declarations and drops every other body entry.
          if (listElement instanceof IXMethodDeclaration) {
              methodList.add((XMethodDeclaration)listElement);
          }
      }
  
      // The array is typed XMethodDeclaration[], which is also a valid IXMethodDeclaration[].
      return (XMethodDeclaration[]) methodList.toArray(new XMethodDeclaration[methodList.size()]);
  }
  
  /**
   * @return A List of body declarations and any comments or whitespaces that appear between
   * the opening and closing braces of this declaration.
   */
  public final List bodyDeclarationsWithCommentAndWhitespaces() {
      if (_bodyDeclarationsWithCommentAndWhitespaces == null) {
          // Computed from the current body list and close brace, then cached.
          _bodyDeclarationsWithCommentAndWhitespaces = InternalParserUtil.bodyWithCommentAndWhitespaces(
                  bodyDeclarations(), _closeBrace);
      }
      return _bodyDeclarationsWithCommentAndWhitespaces;
  }

  public final IXSimpleName getTypeName() {
    return this._typeName;
  }

  /* (non-Javadoc)
   * @see com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration#resolveBinding()
   */
  public final IXTypeBinding resolveBinding() {
    IBinding astBinding = null;
    astBinding = this.getAnonymousClassDeclaration()
        .resolveBinding();
    // When JDT gives no binding for the anonymous class, the type name's binding is used instead,
    // which per the existing note is the super class's type binding.
    if(null == astBinding && null != this.getTypeName()) {
      astBinding = ((XName)this.getTypeName()).getASTName()
      .resolveBinding();//get typebinding of super class
    }
    return (IXTypeBinding)BindingUtil.getBinding(getIParserPreferences(), _contextFile, astBinding);
  }

  @Override
  public final INodeLocation getHighlightPosition() {
    // Depends on setName having run; with a null type name this call fails.
    return this.getTypeName().getHighlightPosition();
  }

  @Override
  public final String getOutputString() {
    // Uses the type name's toString, so it also requires setName to have run.
    return this.getTypeName().toString();
  }
  
  @Override
  protected final void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getOpenBrace(), visit_type);
      acceptChildren(visitor, this.bodyDeclarations(), visit_type);
      acceptChild(visitor, getCloseBrace(), visit_type);
    }
    visitor.endVisit(this);
  }

  final void setName(IXSimpleName name) {
    // Names that are not XSimpleName are ignored and leave the current name unchanged.
    if(name instanceof XSimpleName) {
      this._typeName = name;
      ((XSimpleName)this._typeName).setIsAnonyDecl(true);
    }
  }

  public void addEmptyDeclaration(XEmptyDeclaration emptyDeclaration) {
    // Inserts the empty declaration into the cached body list, so it changes what bodyDeclarations
    // returns.
    XJavaResolver.addEmptyDeclarationInBody(this, this.bodyDeclarations(), emptyDeclaration);
  }

  @Override
  protected final RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {  
    // Each valid brace gets the same type binding that resolveBinding produces for the class.
    _openBrace = XSymbolParser.parseXBrace(resolver, current_position, this, this,  true, true);
    if(null != _openBrace && _openBrace.isValid()) {
      _openBrace.setTypeBinding(resolveBinding());
    }
    
    // The open brace is passed where the parent scope goes, so body members are parsed relative to
    // it; the returned position is where the close brace search starts.
    current_position = parseList(resolver, this.bodyDeclarations(), _openBrace,  current_position,null,false);
    
    // The open brace is passed as the counterpart of the close brace being searched for.
    _closeBrace = XSymbolParser.parseXBrace(resolver, current_position, this, _openBrace, 
        false, true);
    if(null != _closeBrace && _closeBrace.isValid()) {
      this._closeBrace.setTypeBinding(resolveBinding());
    }
    
    return current_position;
  }

  private void initBodyDeclaration() {
    if(null == _bodyDeclaration) {
      _bodyDeclaration = getXAST().getXASTNodeList(this, 
          getAnonymousClassDeclaration().bodyDeclarations());
    }
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    // Both brace accessors return null before parse0 runs.
    return _openBrace;
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return _closeBrace;
  }
  
}
