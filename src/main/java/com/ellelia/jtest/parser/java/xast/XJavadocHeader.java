package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TextElement;

/**
 * Leading description block of a Javadoc. It owns the block tags and the type, member and method
 * references.
 */
public class XJavadocHeader extends XJavadocElement implements IExtendedTokenLeaf, IXJavadocHeader {

  XJavadocHeader(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid)
  {
    super( xast, parent, location, is_set_init_valid);
  }
  
  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type)
  {
    boolean continue_visit = visitor.visit( this);
    if( continue_visit) {
      // Only the references are visited as children; the tags are not.
      acceptChildren( visitor, _typeAndMethodRef, visit_type);
    }
    visitor.endVisit( this);
  }

  /**
   * Return all javadoc references which includes {@link NameType}, {@link MemberRef}, {@link MethodRef}
   * in this Javadoc.
   * @return <code>List</code> of {@link IXASTNode}'s.
   */
  public final List getAllRef()
  {
    return _typeAndMethodRef;
  }

  public final String getHeader()
  {
    return _header;
  }
  
  public List getMemberRef()
  {
    return _memberRef;
  }
  
  public List getMethodRef()
  {
    return _methodRef;
  }

  public int getNodeType()
  {
    return -117;
  }

  public final String getOriginalHeaderString()
  {
    return getLinesAsStringBuffer();
  }
  
  public final List getTags()
  {
    return _tags;
  }

  public final List getTags( String tag_type)
  {
    return getTags(new String[]{tag_type});
  }
  
  /**
   * Matching here is case-sensitive, unlike XJavadoc.getTags.
   */
  public final List getTags( String[] tag_types)
  {
    List tags = new ArrayList();
    if( tag_types == null) {
      return tags;
    }

    Iterator iter = getTags().iterator();
    while( iter.hasNext()) {
      IXJavadocTag tag = (IXJavadocTag) iter.next();
      IXJavadocTagType ttype = tag.getType();
      if( ttype == null) {
        continue;
      }
      for( int i = 0; i < tag_types.length; i++) {
        if( tag_types[i].equals( ttype.getType())) {
          tags.add( tag);
        }
      }
    }

    return tags;
  }
  
  protected RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position)
  {
    traceAccessToRemovedMethod();
    return current_position;
  }
  
  final void setHeader( String header)
  {
    _header = header;
  }

  /**
   * <p>Intentional. we are simply going to create tags here. No
   * special case of @inheritDoc tag setting here.</p>
   * @param tags list of {@link TagElement}s
   */
  final void setTags( List tags)
  {
    if (tags.size() == 0) {
      return;
    }
    Iterator iter = tags.iterator();
    String content = getFileContent();
    int l = getStartLine();
    int p = getStartPosition();
    int c = getStartColumn(); 
    int rc = getStartRealColumn();
    int ep = getEndPosition();
    
    TagElement elm = (TagElement)iter.next();
    Iterator frag_iter = elm.fragments().iterator();
    TextElement text_elm = null;
    // this value will be filled after text_elm is assigned. the content up to text_elm will be filled here
    StringBuffer value = new StringBuffer();
    boolean set_tag_type = false;
    boolean tag_value_in_nextline = false; // if tag value is only defined in the next line, skip the start '*'
    boolean set_tag_value = false;
    XJavadocTag tag = null;
    // p, l, c and rc always describe character i when the loop body starts.
    for( int i = p; i <= ep; i++) {
      char ch = content.charAt( i);

      if( tag != null) {
        if( text_elm != null) {
          if( set_tag_value == false) {
            // the value starts at the first non-whitespace char that is not a leading '*' of a continuation line
            if( Character.isWhitespace( ch) == false && (tag_value_in_nextline == false || ch != '*')) {
              if( tag.getValue() == null) {
                XNodeLocation loc = new XNodeLocation();
                loc.setStartLocation( p, l, c, rc, true);
                XJavadocTagValue tv = new XJavadocTagValue( getXAST(), tag, loc, true);
                tag.setValue( tv);
              }
              value.append( ch);
              set_tag_value = true;
            }
            if( ch == '\r' || ch == '\n') {
              tag_value_in_nextline = true;
            }
          } else if( (text_elm.getLength() + text_elm.getStartPosition() - 1) == i) {
            value.append( ch);
            while( frag_iter.hasNext()) {
              ASTNode n = (ASTNode) frag_iter.next();
              if( n.getNodeType() == ASTNode.TEXT_ELEMENT) {
                text_elm = (TextElement) n;
                break;
              }
            }
          } else {
            value.append( ch);
          }
        } else if( ch == '@' && set_tag_type == false){

          XNodeLocation loc = new XNodeLocation();
          loc.setStartLocation( p, l, c, rc, true);
          // skip past the tag name
          int len = elm.getTagName().length();
          // JDT tag names include the '@', so for "@param" (length 6) i moves 5 ahead to the 'm'.
          // The type then spans '@' to 'm', and the loop increment lands just past the name.
          i += (len - 1);
          p = i; 
          c = c + (len - 1);
          rc = rc + (len - 1);
          loc.setEndLocation( p, l, c, rc, true);
          XJavadocTagType type = new XJavadocTagType( getXAST(), tag, loc, true);
          type.setType( elm.getTagName());
          tag.setType( type);
          // get text_elm and tag value
          while( frag_iter.hasNext()) {
            ASTNode n = (ASTNode) frag_iter.next();
            if( n.getNodeType() == ASTNode.TEXT_ELEMENT) {
              text_elm = (TextElement)n;
              break;
            }
          }
          set_tag_type = true;
        }
      }
      
      // Opening is checked after the per-tag handling, so the start character itself is never read
      // as tag content.
      if( elm.getStartPosition() == i) {
        // this block means tag start
        XNodeLocation loc = new XNodeLocation();
        loc.setStartLocation( p, l, c, rc, true);
        tag = new XJavadocTag( getXAST(), getParent(), loc, true);
      } else if(tag != null && (elm.getLength() + elm.getStartPosition() - 1) == i) {
        // this block means tag end(and value end) ; update tag length and
        // move next tag or finish this method.

        // update length of tag
        XNodeLocation loc = tag.getLocation();
        loc.setEndLocation( p, l, c, rc, true);
        // update length of tag value
        XJavadocTagValue v = tag.getValue();
        if( v != null) {
          XNodeLocation vloc = v.getLocation();
          vloc.setEndLocation( p, l, c, rc, true);
          // remove ending character ; value is not empty once a value node exists
          value = value.deleteCharAt( value.length()-1);
          v.setValue( value.toString());
        }
        // add tag to list
        _tags.add( tag);
        tag = null;
        
        if( iter.hasNext()) {
          elm = (TagElement) iter.next();
          frag_iter = elm.fragments().iterator();
          text_elm = null;
          value = new StringBuffer();
          set_tag_type = false;
          set_tag_value = false;
          tag_value_in_nextline = false;
        } else {
          // After the last tag the scan stops, and characters beyond its end are never read.
          return;
        }
      }
      // A "\r\n" pair is counted as one line, at the '\n'; a lone '\r' ends a line by itself.
      if( ch == '\n' || ( ch == '\r' && ( (i+1) > ep || content.charAt( i+1) != '\n'))) {
        l++;
        c = 0;
        rc = 0;
      } else if( ch == '\t') {
        // 3 here plus the increment below makes a tab 4 real columns, while c still counts it as
        // 1.
        rc += 3; // tab is counted as 4 SPACE
      }
      p++;
      c++;
      rc++;
    }
  }
  
  /**
   * A null list keeps the current references. Every reference is reparented here; member and
   * method refs are also indexed in their own lists, other kinds only in the full list.
   */
  final void setTypeAndMethodRef( List type_and_methods)
  {
    if( type_and_methods != null) {
      _typeAndMethodRef = type_and_methods;
      Iterator iter = _typeAndMethodRef.iterator();
      while( iter.hasNext()) {
        XASTNode n = (XASTNode) iter.next();
        // set the parent to this javadoc header.
        n.setParent( this);
        n.setJavaTextParent( this);
        if( n.getNodeType() == ASTNode.MEMBER_REF) {
          _memberRef.add( n);
        } else if( n.getNodeType() == ASTNode.METHOD_REF) {
          _methodRef.add( n);
        }
      }
    } // if: javadoc header does not have any type or method references.
  }

  public String toString()
  {
    return getHeader();
  }
  
  private final List _memberRef = new ArrayList();
  private final List _methodRef = new ArrayList();
  private final List _tags = new ArrayList();
  private String _header;
  private List _typeAndMethodRef = new ArrayList();
}
