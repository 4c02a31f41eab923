/*
 * Models a Javadoc comment: its raw text, a header, tags and the comment lines that belong to
 * each. The resolver parses the content lazily on the first visit. While parsing, it calls
 * setJavadocHeader and then addJavadocTag. Each of those calls takes ownership of the comment
 * lines added since the previous call, and updates the first and last non-whitespace tokens.
 * Complete tag lists are computed through JavadocUtil and cached.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocElement;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.java.xast.util.JavadocUtil;
import com.ellelia.jtest.standards.api.IAdditionalJavadocTags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.Javadoc;

public class XJavadoc extends XComment implements IAdditionalJavadocTags, IJavadocElement, IXJavadoc {
  
  XJavadoc( IXAST xast, XASTNode parent, Javadoc javadoc, String comment)
  {
    super( xast, parent, javadoc); 
    // Index of the first comment line not yet handed to the header or a tag.
    _separatorIndex = 0;
    _comment = comment;
  }
  
  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type)
  {
    // Content must be parsed before visiting, otherwise the header, tags and lines would still be
    // empty.
    initContent();
    boolean continue_visit = visitor.visit( this);
    if( continue_visit) {
      acceptChild( visitor, getHeader(), visit_type); 
      acceptChildren( visitor, getTags(), visit_type); 
      acceptChildren( visitor, getCommentLines(), visit_type);
    }
    visitor.endVisit( this);
  }
  
  final void addJavadocTag( XJavadocTag tag)
  {
    if( tag == null)
      return;

    getTags().add( tag);
    _elements.add( tag);
    int size = getCommentLines().size();
    for( int i = _separatorIndex; i < size; i++) {
      XCommentLine jline = (XCommentLine) getCommentLines().get( i);
      tag.addLine( jline);
    }
    _separatorIndex = size;

    // The first element added becomes the first token, and each later addition replaces the last
    // token.
    if( null == getFirstNonWhitespaceToken()) {
      setFirstNonWhitespaceToken(tag);
    }
    setLastNonWhitespaceToken(tag);
  }
  
  public final String getBody() 
  {
    
    if( _body == null) {

      String comment = getComment();
      if( comment == null || comment.startsWith( "/*") == false || comment.endsWith( "*/") == false)
        return null;

      StringBuilder body = new StringBuilder( comment.substring( 2, comment.length()-2));
      while( body.length() > 0 && body.charAt( 0) == '*') {
        body.deleteCharAt( 0);
      }
      while( body.length() > 0 && body.charAt( body.length()-1) == '*') {
        body.deleteCharAt( body.length()-1);
      }
      _body = body.toString();
    }
    
    return _body;
  }

  public String getComment() {
    return _comment;
  }

  public final List<IXJavadocTag> getCompleteJavadocTags( boolean include_parent_exception) {
    return getCompleteJavadocTags(include_parent_exception, false, true);
  }

  public final List<IXJavadocTag> getCompleteJavadocTags( boolean include_parent_exception, boolean includeTypeParameterTags) {
    return getCompleteJavadocTags(include_parent_exception, false, includeTypeParameterTags);
  }

  /**
   * There are two caches, keyed only by include_parent_exception. Once a list is built, later
   * calls return it even if isUnused or includeTypeParameterTags differ.
   */
  public final List<IXJavadocTag> getCompleteJavadocTags( boolean include_parent_exception,boolean isUnused,  boolean includeTypeParameterTags)
  {
    if (include_parent_exception) {
      if (_complateJavadocTagsWithParent == null) {
        _complateJavadocTagsWithParent = new ArrayList<IXJavadocTag>();
      	JavadocUtil.setCompleteJavadocTags(_complateJavadocTagsWithParent, getParent(), this, include_parent_exception, isUnused, includeTypeParameterTags);
      }
    	return _complateJavadocTagsWithParent; 
    } else {
      if (_completeJavadocTags == null) {
        _completeJavadocTags = new ArrayList<IXJavadocTag>();
        JavadocUtil.setCompleteJavadocTags(_completeJavadocTags, getParent(), this, include_parent_exception, isUnused, includeTypeParameterTags);
      }
    	return _completeJavadocTags;
    }
  }

  public IXASTNode getFirstNonWhitespaceToken() { 
    return _firstNonWhitespaceToken; 
  }
  
  public final XJavadocHeader getHeader()
  {
    return _header;
  }

  public final Javadoc getJavadoc()
  {
    return (Javadoc) getASTNode();
  } 
  
  public final List<IXJavadocElement> getJavadocElements()
  {
    return _elements;
  }
  
  public IXASTNode getLastNonWhitespaceToken() { 
    return _lastNonWhitespaceNode; 
  }

  public int getNodeType()
  {
    return JAVADOC;
  }
  
  public List<IXJavadocTag> getTags() {
    if( _tags == null) {
       _tags = new ArrayList<IXJavadocTag>();
    }
    return _tags;
  }

  public final List<IXJavadocTag> getTags(String tag_type)
  {
    return getTags(new String[]{tag_type});
  }
  
  /**
   * Matching ignores case, and tags without a type are skipped. A tag type listed twice in
   * tag_types adds the matching tag twice.
   */
  public final List<IXJavadocTag> getTags( String[] tag_types)
  {
    List<IXJavadocTag> tags = new ArrayList<IXJavadocTag>();
    if( tag_types == null) {
      return tags;
    }

    Iterator<IXJavadocTag> iter = getTags().iterator();
    while( iter.hasNext()) {
      IXJavadocTag tag = iter.next();
      IXJavadocTagType ttype = tag.getType();
      if( ttype == null) {
        continue;
      }
      for( int i = 0; i < tag_types.length; i++) {
        if( tag_types[i].equalsIgnoreCase( ttype.getType())) {
          tags.add( tag);
        }
      }
    }

    return tags;
  }
  
  /**
   * Synchronized and flag-guarded, so parsing happens once per instance. The parse starts at this
   * comment's start position.
   */
  private synchronized void initContent()
  {
    if( _bContentInitialized == false) {
      getXAST().getResolver().parseJavadoc( getParent(), this, getLocation().getStartPosition());
      _bContentInitialized = true;
    }
  }
  
  /**
   * Does not advance the position, because content comes from initContent instead.
   */
  protected RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position)
  {
    traceAccessToRemovedMethod();
    return current_position;
  }
  
  public final String replaceUserDescriptionInJavadoc( String user_description)
  {
    return JavadocUtil.getJavadoc( getParent(), this, false, true, user_description, false, null); 
  } 

  private void setFirstNonWhitespaceToken(XASTNode node) {
    _firstNonWhitespaceToken = node;
  }

  /**
   * Clearing the elements keeps the header as the first element. The header takes the pending
   * comment lines the same way addJavadocTag does.
   */
  final void setJavadocHeader( XJavadocHeader header)
  {
    _header = header;
    _elements.clear();
    _elements.add( _header);
    int size = getCommentLines().size();
    for( int i = _separatorIndex; i < size; i++) {
      XCommentLine jline = (XCommentLine) getCommentLines().get( i);
      _header.addLine( jline);
    }
    _separatorIndex = size;
    if( null == getFirstNonWhitespaceToken()) {
      setFirstNonWhitespaceToken( header);
    }
    setLastNonWhitespaceToken( header);
  }

  private void setLastNonWhitespaceToken( XASTNode node) {
    _lastNonWhitespaceNode = node;
  }
  
  private final String _comment;
  /**
   * Holds the header followed by tags, in the order they were added.
   */
  private final List<IXJavadocElement> _elements = new ArrayList<IXJavadocElement>();
  private XJavadocHeader _header;
  private List<IXJavadocTag> _tags = new ArrayList<IXJavadocTag>(); 
  private List<IXJavadocTag> _complateJavadocTagsWithParent = null;
  private List<IXJavadocTag> _completeJavadocTags = null;
  private int _separatorIndex;
  private boolean _bContentInitialized;
  private XASTNode _lastNonWhitespaceNode;
  private XASTNode _firstNonWhitespaceToken;
  private String _body;
}
