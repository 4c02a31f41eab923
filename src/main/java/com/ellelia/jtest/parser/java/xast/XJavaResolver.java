package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.TagElement;

/**
 * Per-file helper of one XAST: owns the line table (offset to line and column), registers token
 * nodes in their lines, counts the scope level while nodes are created, breaks javadoc and C-style
 * comments into lines, header and tags, and links NON-NLS comments to the string literals of their
 * line.
 */
public final class XJavaResolver
{
  private static final String NON_NLS = "$NON-NLS-"; //$NON-NLS-1$

  private static final String NOI18N = "NOI18N"; //$NON-NLS-1$

  private XAST _xast;

  private RecordPosition _recordPosition;

  private int _scopeLevel = 0;

  XJavaResolver( XAST xast )
  {
    // The XAST is still being constructed here, so nothing is read from it yet.
    _xast = xast;
    _recordPosition = new RecordPosition( xast, 0, 0 );
  }

  /**
   * Releases what is only needed while the tree is built. The line table stays, because comments
   * and javadocs are broken into lines lazily, when they are first visited.
   */
  void cleanup()
  {
    _scopeLevel = 0;
    cleanUpRecordPos();
  }

  /**
   * Releases everything, line table included: the tree is no longer used.
   */
  void cleanupAll()
  {
    if( _recordPosition != null ) {
      _recordPosition.cleanup();
    }
    _scopeLevel = 0;
  }

  /**
   * Resets the line counters of the record position, keeping its line nodes.
   */
  void cleanUpRecordPos()
  {
    if( _recordPosition != null ) {
      _recordPosition.cleanupPositions();
    }
  }

  /**
   * Builds the line nodes of the file and hands them to the compilation unit.
   */
  void initLineNodeArray( XCompilationUnit xcunit )
  {
    _recordPosition.createLineNodeArray( xcunit );
    xcunit.updateLines();
  }

  RecordPosition getRecordPosition()
  {
    return _recordPosition;
  }

  /**
   * @return the 1-based line and column of the offset, or null before the line table exists or
   *         for a negative offset
   */
  LineColumnPosition convertOffset( int offset )
  {
    if( offset < 0 || _recordPosition == null ) {
      return null;
    }
    return _recordPosition.convertToLineColumnPosition( offset );
  }

  /**
   * Registers a token node in the line it starts on. Called from every node constructor; nodes
   * created before the line table exists are skipped.
   */
  void setStartAndEndLineNode( XASTNode node )
  {
    if( _recordPosition == null || _recordPosition.getLineNodes() == null ) {
      return;
    }
    _recordPosition.addTokenInLine( node, true, true );
  }

  int getScopeLevel()
  {
    return _scopeLevel;
  }

  void incScopeLevel()
  {
    _scopeLevel++;
  }

  void decScopeLevel()
  {
    if( _scopeLevel > 0 ) {
      _scopeLevel--;
    }
  }

  IJavaFile getIContextJavaFile()
  {
    return _xast.getContextJavaFile();
  }

  XAST getXAST()
  {
    return _xast;
  }

  /**
   * @return the length of the file content
   */
  int getLength()
  {
    String content = _xast.getContent();
    return content == null ? 0 : content.length();
  }

  /**
   * Sets the start of the node to the given offset, with its line and column.
   */
  void setStartLocation( XASTNode node, int position )
  {
    LineColumnPosition lc = convertOffset( position );
    if( lc == null ) {
      node.getLocation().setStartLocation( position, -1, -1, -1, true );
    }
    else {
      node.getLocation().setStartLocation( position, lc._line, lc._column, lc._column, true );
    }
  }

  /**
   * Sets the end of the node to the given offset (the index of its last character).
   */
  void setEndLocation( XASTNode node, int position )
  {
    LineColumnPosition lc = convertOffset( position );
    if( lc == null ) {
      node.getLocation().setEndLocation( position, -1, -1, -1, true );
    }
    else {
      node.getLocation().setEndLocation( position, lc._line, lc._column, lc._column, true );
    }
  }

  /**
   * Matches the text of a token at the position.
   *
   * @return the offset of the last character of the matched text, the position itself when there
   *         is nothing to match or the match is skipped, or -1 when the text is not there
   */
  int parse( XASTNode parent, XASTNode node, int position, String string_matcher, boolean skip_parse,
      boolean is_optional, int operator_type )
  {
    if( skip_parse || string_matcher == null || string_matcher.length() == 0 ) {
      return position;
    }
    String content = _xast.getContent();
    if( position >= 0 && content.startsWith( string_matcher, position ) ) {
      return position + string_matcher.length() - 1;
    }
    return -1;
  }

  int parseLeadingWhitespacesAndCommentAndEmptyDeclaration( XASTNode parent, XASTNode node, int start_position,
      boolean is_optional_node ) throws InvalidSyntaxException
  {
    return parseLeadingWhitespacesAndCommentAndEmptyDeclaration( parent, node, start_position, is_optional_node, true );
  }

  /**
   * @return the offset of the first character after the whitespace, comments and (when allowed)
   *         semicolons that begin at the start position
   */
  int parseLeadingWhitespacesAndCommentAndEmptyDeclaration( XASTNode parent, XASTNode node, int start_position,
      boolean is_optional_node, boolean allow_empty_declaration ) throws InvalidSyntaxException
  {
    return skipNegligible( parent, start_position, allow_empty_declaration );
  }

  int parseTrailingWhitespaceAndCommentAndEmptyDeclaration( XASTNode parent, XASTNode node, int position )
      throws InvalidSyntaxException
  {
    return skipNegligible( parent, position, true );
  }

  private int skipNegligible( XASTNode parent, int position, boolean allow_empty_declaration )
      throws InvalidSyntaxException
  {
    String content = _xast.getContent();
    int length = content.length();
    int p = position;
    while( p < length ) {
      char c = content.charAt( p );
      if( Character.isWhitespace( c ) || ( allow_empty_declaration && c == ';' ) ) {
        p++;
      }
      else if( content.startsWith( "//", p ) ) { //$NON-NLS-1$
        while( p < length && content.charAt( p ) != '\n' && content.charAt( p ) != '\r' ) {
          p++;
        }
      }
      else if( content.startsWith( "/*", p ) ) { //$NON-NLS-1$
        int end = content.indexOf( "*/", p + 2 ); //$NON-NLS-1$
        if( end < 0 ) {
          LineColumnPosition lc = convertOffset( p );
          throw new InvalidSyntaxException( parent, content, lc == null ? -1 : lc._line, p,
              new IllegalArgumentException( "Unterminated comment" ) ); //$NON-NLS-1$
        }
        p = end + 2;
      }
      else {
        break;
      }
    }
    return p;
  }

  /**
   * Breaks a javadoc into its comment lines, its header (the description before the first block
   * tag, with the inline tags and references in it) and its block tags (type, name and value).
   * Lines before the first block tag go to the header, the lines of each tag to that tag.
   */
  void parseJavadoc( XASTNode parent, XJavadoc javadoc, int start_position )
  {
    String content = _xast.getContent();
    String comment = javadoc.getComment();
    if( content == null || comment == null || start_position < 0 ) {
      return;
    }
    int end_position = Math.min( start_position + comment.length(), content.length() ) - 1;
    List<XCommentLine> lines = createCommentLines( javadoc, start_position, end_position );

    Javadoc jdoc = javadoc.getJavadoc();
    List<TagElement> description = new ArrayList<TagElement>();
    List<TagElement> block_tags = new ArrayList<TagElement>();
    if( jdoc != null ) {
      for( Object o : jdoc.tags() ) {
        TagElement elm = (TagElement) o;
        if( elm.getTagName() == null ) {
          description.add( elm );
        }
        else {
          block_tags.add( elm );
        }
      }
    }

    int line_index = 0;
    int header_end = block_tags.isEmpty() ? end_position : block_tags.get( 0 ).getStartPosition() - 1;
    line_index = addLinesBefore( javadoc, lines, line_index, header_end );
    if( !description.isEmpty() ) {
      TagElement desc = description.get( 0 );
      XJavadocHeader header = new XJavadocHeader( _xast, javadoc, location( start_position, header_end ), true );
      header.setHeader( stripCommentMarks( content.substring( desc.getStartPosition(),
          desc.getStartPosition() + desc.getLength() ) ) );
      List<TagElement> inline_tags = new ArrayList<TagElement>();
      List<IXASTNode> refs = new ArrayList<IXASTNode>();
      for( Object f : desc.fragments() ) {
        if( f instanceof TagElement ) {
          TagElement inline = (TagElement) f;
          inline_tags.add( inline );
          for( Object g : inline.fragments() ) {
            addReference( header, (ASTNode) g, refs );
          }
        }
      }
      header.setTags( inline_tags );
      header.setTypeAndMethodRef( refs );
      javadoc.setJavadocHeader( header );
    }

    for( int i = 0; i < block_tags.size(); i++ ) {
      TagElement elm = block_tags.get( i );
      int tag_end = i + 1 < block_tags.size() ? block_tags.get( i + 1 ).getStartPosition() - 1 : end_position;
      line_index = addLinesBefore( javadoc, lines, line_index, tag_end );
      javadoc.addJavadocTag( createJavadocTag( javadoc, elm, content ) );
    }
    // Lines after the last tag (the closing line) stay with the last element.
    while( line_index < lines.size() ) {
      javadoc.addLine( lines.get( line_index++ ) );
    }
  }

  /**
   * Breaks a C-style comment into its comment lines.
   *
   * @param is_recorded unused: the lines are registered in the line table when they are created
   */
  void parseComment( XCStyleComment comment, int start_position, int end_position, boolean is_recorded )
      throws InvalidSyntaxException
  {
    String content = _xast.getContent();
    if( content == null || start_position < 0 || end_position >= content.length() || end_position < start_position ) {
      LineColumnPosition lc = convertOffset( start_position );
      throw new InvalidSyntaxException( comment, content, lc == null ? -1 : lc._line, start_position,
          new IllegalArgumentException( "Invalid comment range " + start_position + ".." + end_position ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    for( XCommentLine line : createCommentLines( comment, start_position, end_position ) ) {
      comment.addLine( line );
    }
  }

  /**
   * Links a comment holding <code>$NON-NLS-n$</code> markers (or <code>NOI18N</code>) to the string
   * literals and text blocks before it on its line: the n-th of them, counted from 1.
   */
  static void updateNonNLStringLiteral( XNonJavadocComment comment )
  {
    String text = comment.getComment();
    if( text == null || ( text.indexOf( NON_NLS ) < 0 && text.indexOf( NOI18N ) < 0 ) ) {
      return;
    }
    XCompilationUnit cunit = (XCompilationUnit) comment.getXCompilationUnit();
    if( cunit == null ) {
      return;
    }
    XLine line = cunit.getLineNode( comment.getStartLine() );
    if( line == null ) {
      return;
    }
    int index = 0;
    for( IXASTNode token : line.getTokens() ) {
      if( token.getStartPosition() >= comment.getStartPosition() ) {
        break;
      }
      if( token instanceof XStringLiteral ) {
        ( (XStringLiteral) token ).setIsNonNLS( comment, ++index );
      }
      else if( token instanceof XTextBlock ) {
        ( (XTextBlock) token ).setIsNonNLS( comment, ++index );
      }
    }
  }

  /**
   * Puts the empty declaration into the body list, before the first member that starts after it.
   */
  static void addEmptyDeclarationInBody( XASTNode node, List body, XEmptyDeclaration empty_declaration )
  {
    if( empty_declaration == null || body == null ) {
      return;
    }
    empty_declaration.setParent( node );
    empty_declaration.setJavaTextParent( node );
    int sp = empty_declaration.getStartPosition();
    int index = 0;
    for( Object o : body ) {
      if( o instanceof IXASTNode && ( (IXASTNode) o ).getStartPosition() > sp ) {
        break;
      }
      index++;
    }
    body.add( index, empty_declaration );
  }

  static void setPreviousNode( XASTNode node, XASTNode previous )
  {
    if( node != null ) {
      node.setPreviousNode( previous );
    }
  }

  private XNodeLocation location( int sp, int ep )
  {
    if( ep < sp ) {
      ep = sp;
    }
    return new XNodeLocation( sp, true, ep, true, ep - sp + 1, true );
  }

  /**
   * One comment line per source line of the range; each keeps its line terminator, which
   * setLineContent splits off into a new line node.
   */
  private List<XCommentLine> createCommentLines( XASTNode parent, int start_position, int end_position )
  {
    String content = _xast.getContent();
    List<XCommentLine> lines = new ArrayList<XCommentLine>();
    int ls = start_position;
    for( int i = start_position; i <= end_position; i++ ) {
      char c = content.charAt( i );
      boolean eol = c == '\n' || ( c == '\r' && ( i + 1 > end_position || content.charAt( i + 1 ) != '\n' ) );
      if( eol || i == end_position ) {
        XCommentLine line = new XCommentLine( _xast, parent, location( ls, i ) );
        line.setLineContent( content.substring( ls, i + 1 ) );
        lines.add( line );
        ls = i + 1;
      }
    }
    return lines;
  }

  /**
   * Adds to the javadoc the lines from the index on that start at or before the end offset.
   *
   * @return the index of the first line not added
   */
  private static int addLinesBefore( XJavadoc javadoc, List<XCommentLine> lines, int index, int end_position )
  {
    while( index < lines.size() && lines.get( index ).getStartPosition() <= end_position ) {
      javadoc.addLine( lines.get( index++ ) );
    }
    return index;
  }

  private void addReference( XASTNode parent, ASTNode fragment, List<IXASTNode> refs )
  {
    switch( fragment.getNodeType() ) {
      case ASTNode.SIMPLE_NAME:
      case ASTNode.QUALIFIED_NAME:
      case ASTNode.MEMBER_REF:
      case ASTNode.METHOD_REF:
        XASTNode ref = _xast.getXASTNode( parent, fragment );
        if( ref != null ) {
          refs.add( ref );
        }
        break;
      default:
        break;
    }
  }

  /**
   * A block tag: its type ("@param"), for @param, @throws and @exception its name (a type parameter
   * name keeps its angle brackets, as "&lt;T&gt;"), and the rest of its text as value.
   */
  private XJavadocTag createJavadocTag( XJavadoc javadoc, TagElement elm, String content )
  {
    int sp = elm.getStartPosition();
    int ep = sp + elm.getLength() - 1;
    XJavadocTag tag = new XJavadocTag( _xast, javadoc, location( sp, ep ), true );

    String type_text = elm.getTagName();
    int type_end = sp + type_text.length() - 1;
    XJavadocTagType type = new XJavadocTagType( _xast, tag, location( sp, type_end ), true );
    type.setType( type_text );
    tag.setType( type );

    int p = skipBlanks( content, type_end + 1, ep );
    if( p <= ep && ( "@param".equals( type_text ) || "@throws".equals( type_text ) //$NON-NLS-1$ //$NON-NLS-2$
        || "@exception".equals( type_text ) ) ) { //$NON-NLS-1$
      int name_end = p;
      boolean type_parameter = content.charAt( p ) == '<';
      if( type_parameter ) {
        int close = content.indexOf( '>', p );
        name_end = close < 0 || close > ep ? p : close;
      }
      else {
        while( name_end + 1 <= ep && isNameChar( content.charAt( name_end + 1 ) ) ) {
          name_end++;
        }
      }
      if( type_parameter || isNameChar( content.charAt( p ) ) ) {
        XJavadocTagName name = new XJavadocTagName( _xast, tag, location( p, name_end ), true );
        name.setName( content.substring( p, name_end + 1 ) );
        name.setTypeParaemter( type_parameter );
        tag.setName( name );
        p = skipBlanks( content, name_end + 1, ep );
      }
    }

    if( p <= ep ) {
      String value = stripCommentMarks( content.substring( p, ep + 1 ) );
      if( value.length() > 0 ) {
        XJavadocTagValue tv = new XJavadocTagValue( _xast, tag, location( p, ep ), true );
        tv.setValue( value );
        tag.setValue( tv );
      }
    }
    return tag;
  }

  private static boolean isNameChar( char c )
  {
    return Character.isJavaIdentifierPart( c ) || c == '.';
  }

  /**
   * Skips whitespace, and the '*' that begins a continuation line.
   */
  private static int skipBlanks( String content, int p, int ep )
  {
    boolean line_start = false;
    while( p <= ep ) {
      char c = content.charAt( p );
      if( c == '\n' || c == '\r' ) {
        line_start = true;
      }
      else if( !( Character.isWhitespace( c ) || ( line_start && c == '*' ) ) ) {
        break;
      }
      p++;
    }
    return p;
  }

  /**
   * Removes the comment marks of a javadoc piece: "/**", the closing mark and the '*' that begins
   * each continuation line; lines are joined with '\n' and the result is trimmed.
   */
  private static String stripCommentMarks( String text )
  {
    String body = text;
    if( body.startsWith( "/**" ) ) { //$NON-NLS-1$
      body = body.substring( 3 );
    }
    if( body.endsWith( "*/" ) ) { //$NON-NLS-1$
      body = body.substring( 0, body.length() - 2 );
    }
    StringBuilder sb = new StringBuilder();
    String[] parts = body.split( "\r\n|\r|\n", -1 ); //$NON-NLS-1$
    for( int i = 0; i < parts.length; i++ ) {
      String part = parts[i];
      if( i > 0 ) {
        String trimmed = part.trim();
        part = trimmed.startsWith( "*" ) ? trimmed.substring( 1 ) : part; //$NON-NLS-1$
        sb.append( '\n' );
      }
      sb.append( part );
    }
    return sb.toString().trim();
  }
}
