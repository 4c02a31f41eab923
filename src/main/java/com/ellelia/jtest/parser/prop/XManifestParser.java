/*
 * Turns a manifest file into an XPropFile model. parse0 reads the whole text and walks it one
 * character at a time with a state machine. It records each physical line it closes, with that
 * line's break, and in order adds body elements for blank lines, comments, and entries made of a
 * name, an operator and a value. A value line whose last non-blank character is ',' continues on
 * the next line, and the indentation after the break is kept as a multi-line separator. Values
 * that end on a break or at the last character are split by setValueAttributes into items and
 * ';name=value' attributes, whose positions are mapped to lines through getLineAndStartPosition
 * over the recorded lines. parse runs parse0, then setLookup and the real property file name, and
 * wraps the model or the failure in a ParsedUnitWrapper.
 */
package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IManifestFile;
import com.ellelia.jtest.parser.IParser;
import com.ellelia.jtest.parser.ParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.prop.IXPropLine;
import com.ellelia.jtest.xtest.common.io.FileUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * XManifestParser - manifest file parser
 */
public class XManifestParser extends XAbstractParser implements IParser<IManifestFile, XPropFile>, IJtestLogger
{
  /**
   * Parser preference data.
   */
  private final IParserPreferences _preferences;

  /**
   * Constructor.
   */
  public XManifestParser( IParserPreferences preferences_ )
  {
    // The preferences are read only in parse, where isIgnoreParseErrors is handed to the null
    // wrapper built for a failed parse.
    _preferences = preferences_;
  }

  /**
   * When parse0 yields null because the file could not be read, this returns null itself rather
   * than a wrapper. Any exception from parsing, setLookup or the name lookup is logged through
   * error and turned into a null wrapper, so createWrapper is reached only by a fully built model.
   */
  @Override
  public ParsedUnitWrapper<XPropFile> parse( IManifestFile sFile_ )
  {
    XPropFile pfile = null;
    try {
      pfile = parse0( sFile_ );
      if( pfile == null ) {
        return null;
      }
      setLookup( pfile );
      pfile.setRealPropertyFileName( getPropertyName( sFile_, true ) );
    }
    catch( Exception ex ) {
      error( ex );
      return ParsedUnitWrapper.createNullWrapper( sFile_, ex, _preferences.isIgnoreParseErrors() );
    }
    return ParsedUnitWrapper.createWrapper( pfile, sFile_ );
  }

  /**
   * Empty body: no file in files_ is parsed and requestor_ is never called.
   */
  @Override
  public void parseAll( List<IManifestFile> files_, IRequestor<IManifestFile, XPropFile> requestor_ )
  {
    // no by file parser share implementation
  }

  /**
   * Empty body; compilation_ is not read.
   */
  @Override
  public void prepare( IJtestCompilation compilation_ )
  {
    // property files has no off-line type binding
  }

  //--------------------------------------------------------------------

  private static final int FILE_STATE = 0;
  /**
   * These are the outer states kept in state: FILE_STATE between elements, ENTRY_STATE inside an
   * entry, COMMENT_STATE inside a comment. NAME_STATE, OP_STATE and VALUE_STATE are the sub-states
   * of ENTRY_STATE, kept in subState.
   */
  private static final int ENTRY_STATE = 1;
  private static final int COMMENT_STATE = 2;
  private static final int NAME_STATE = 3;
  private static final int OP_STATE = 4;
  private static final int VALUE_STATE = 5;

  /*
   * get line and start position
   */
  private static int[] getLineAndStartPosition( XPropEntryValue val_, int sp_ )
  {
    // Scans the file's lines from the first line of the file and returns the start line and start
    // column of the first line whose end column is at least sp_. Every XPropLine built in parse0
    // starts at column 1, so for those lines the second element is 1.
    List lines = val_.getPropertyFile().getLines();
    Iterator iter = lines.iterator();
    IXPropLine pline = null;
    while (iter.hasNext()) {
      XPropLine l = (XPropLine)iter.next();
      if (l.getEndColumn() >= sp_) {
        return new int[] { l.getStartLine(), l.getStartColumn() };
      }
      pline = l;
    }
    // When no line reaches sp_, the result falls back to the position just after the last line's
    // break: one line below the break's start line and one column past its end. With no lines, or
    // a last line without a break, the result is null.
    if (pline != null) {
      XPropNewLine newline = (XPropNewLine)pline.getNewLine();
      if (newline != null) {
        return new int[] { newline.getStartLine() + 1, newline.getEndColumn() + 1 };
      }
    }
    return null;
  }

  /*
   * Reads the manifest and builds its property model with a character state machine.
   */
  private static XPropFile parse0( IManifestFile mfFile_ )
  {
    // The whole resource is read before scanning. A read failure is logged and yields null, which
    // parse returns as its own result.
    String content = "";
    try {
      content = FileUtil.readFile( mfFile_.getResource() );
    }
    catch( IOException e ) {
      StaticLogger.error( "Cannot read file: " + mfFile_.getName() );
      return null;
    }
    XPropFile file = new XPropFile( mfFile_, content );
    // subState is meaningful only while state is ENTRY_STATE. It starts at -1 and is set back to
    // NAME_STATE when an element ends.
    int state = FILE_STATE;
    int subState = -1;
    int len = content.length();
    // str gathers the text of the element being built and lstr the text of the current physical
    // line; the top of the loop appends every character it reads to both.
    StringBuffer str = new StringBuffer();
    StringBuffer lstr = new StringBuffer();

    // source properties
    int sp = 0;
    // sp (an index into content), sc and sl mark where the element being built begins; lines and
    // columns are 1-based.
    int sc = 1;
    int sl = 1;

    // column is raised before a character is handled, so the first character of a line sits at
    // column 1; after a line break it is reset to 0.
    int line = 1;
    int column = 0;

    XPropEntry property = null;
    XPropNewLine newline = null;
    XPropEntryName propkey = null;
    XPropEntryValue propvalue = null;

    String comment_symbol = null;
    int i = 0;

    // Set when a value line ends with ','. multilineSpace then holds the whitespace after the
    // break, which the loop skips and later puts back at the start of lstr.
    boolean ismultiline = false;
    StringBuffer multilineSpace = new StringBuffer( "" );

    for (i = 0; i < len; i++) {
      boolean inc_line = false;
      char c = content.charAt( i );
      // Handlers that step i and column back to hand a character to the next state first pass 1 to
      // deleteCharAt on the buffers still holding it, so the second read does not leave that
      // character there twice.
      str.append( c );
      lstr.append( c );
      column++;
      // detect new line
      if (c == '\r') {
        if (i + 1 >= len || content.charAt( i + 1 ) != '\n') {
          int nlsc = column;
          String nlstr = "\r";
          newline = new XPropNewLine( file, line, nlsc );
          newline.setEndLocation( line, column );
          newline.setNewLine( nlstr );
          // store line
          XPropLine pline = new XPropLine( file, line, 1 );
          pline.setEndLocation( line, column - 1 );
          int llen = lstr.length();
          pline.setLine( lstr.toString().substring( 0, llen - 1 ) );
          pline.setNewLine( newline );
          file.addLine( pline );
          // inc line/col
          inc_line = true;
        }
      }
      else if (c == '\n') {
        int nlsp = i;
        int nlsc = column;
        String nlstr = "\n";
        // For the text a=b followed by CR LF, the LF is read at column 5. The break therefore
        // spans columns 4 to 5, and the stored line covers columns 1 to 3 with the text a=b.
        if (i - 1 >= 0 && content.charAt( i - 1 ) == '\r') {
          nlsp--;
          nlsc--;
          nlstr = "\r\n";
        }
        newline = new XPropNewLine( file, line, nlsc );
        newline.setEndLocation( line, column );
        newline.setNewLine( nlstr );
        // store line
        XPropLine pline = new XPropLine( file, line, 1 );
        pline.setEndLocation( line, column - nlstr.length() );
        int llen = lstr.length();
        pline.setLine( lstr.toString().substring( 0, llen - nlstr.length() ) );
        pline.setNewLine( newline );
        file.addLine( pline );
        // inc line/col
        inc_line = true;
      }

      // break scan leaves the state switch at once but still runs the inc_line bookkeeping below
      // it. In every state, this is how a '\r' before '\n' waits for the '\n'.
      scan: switch (state) {
        case FILE_STATE:
          int foffset = 0;
          switch (c) {
            case '\r':
              if (i + 1 < len && content.charAt( i + 1 ) == '\n') {
                break scan;
              }
            case '\n':
              // empty line
              if (i - 1 >= 0 && content.charAt( i - 1 ) == '\r') ++foffset;
              foffset++;
              deleteCharAt( str, foffset );
              deleteCharAt( lstr, foffset );
              // Spaces and tabs skipped in FILE_STATE are still in str, so a line holding only
              // blanks becomes an empty entry whose body keeps them.
              XPropEmptyEntry empty = new XPropEmptyEntry( sl, sc );
              empty.setEndLocation( line, column - foffset );
              empty.setBody( str.toString() );
              empty.setNewLine( newline );
              file.addBody( empty );
              // update state
              sp = (i + 1);
              sc = 1;
              sl = (line + 1);
              str = new StringBuffer(); // reset buffers
              break;
            // The symbol is read again in COMMENT_STATE, so the stored comment text begins with
            // '#' or '!'. sc is the symbol's column, and any leading blanks are dropped with the
            // reset str.
            case '#':
            case '!':
              comment_symbol = String.valueOf( c );
              state = COMMENT_STATE;
              deleteCharAt( str, 1 );
              deleteCharAt( lstr, 1 );
              sp = i;
              sc = column;
              sl = line;
              str = new StringBuffer();
              i--;
              column--;
              break;
            case ' ':
            case '\t':
              // ignore space
              break;
            // Any other character opens an entry and becomes the first character of its name. The
            // entry and the name start at its column, and i and column step back so NAME_STATE
            // reads it again.
            default:
              sp = i;
              sc = column;
              sl = line;
              property = new XPropEntry( sl, sc );
              deleteCharAt( lstr, 1 );
              i--;
              column--;
              str = new StringBuffer();
              propkey = new XPropEntryName( sl, sc );

              state = ENTRY_STATE;
              subState = NAME_STATE;
              break;
          } // switch(c)
          break;
        case ENTRY_STATE:
          switch (subState) {
            case NAME_STATE: // name=key
              int koffset = 0;
              switch (c) {
                case '\r':
                  if (i + 1 < len && content.charAt( i + 1 ) == '\n') {
                    break scan;
                  }
                case '\n':
                  // A break inside the name ends an entry that has no operator or value; koffset
                  // is the break length.
                  if (i - 1 >= 0 && content.charAt( i - 1 ) == '\r') ++koffset;
                  koffset++; // java line feed
                  String pstr = str.toString();
                  // A name with any visible text is stored as a name-only entry that keeps the
                  // break as its newline.
                  if (pstr.trim().length() > 0) {
                    int totaloffset = koffset;
                    XPropEntryNameLine nameLine = new XPropEntryNameLine( sl, sc );
                    nameLine.setBody( pstr.substring( 0, pstr.length() - totaloffset ) );
                    nameLine.setEndLocation( line, column - totaloffset );
                    nameLine.setNewLine( newline );
                    if (propkey != null) {
                      propkey.addEntryName( nameLine );
                      propkey.setEndLocation( line, column - koffset );
                    }
                    if (property != null) {
                      property.setName( propkey );
                      property.setEndLocation( line, column - koffset );
                      property.setNewLine( newline );
                      file.addBody( property );
                    }
                    sp = (i + 1);
                    sc = 1;
                    sl = line + 1;
                    str = new StringBuffer(); // reset buffers
                  }
                  else {
                    // rollback last line (like comment line)
                    deleteCharAt( str, koffset );
                    deleteCharAt( lstr, koffset );
                    i -= koffset;
                    column -= koffset;
                    inc_line = false;
                    file.removeLine(); // remove last line
                  }
                  property = null;
                  propkey = null;
                  propvalue = null;
                  state = FILE_STATE;
                  subState = NAME_STATE;
                  break;
                case '\\':
                  // take the next character as is
                  if (i + 1 < len) {
                    // The backslash and the character after it both stay in the name. The skipped
                    // character never passes the line-break check at the top of the loop, so an
                    // escaped break does not close a line.
                    char next = content.charAt( i + 1 );
                    str.append( next );
                    lstr.append( next );
                    ++i;
                    ++column;
                  }
                  break;
                case '\t':
                case ' ':
                  // Blanks before any name text are skipped. After name text, a space or tab falls
                  // through and ends the name just like ':'. '=' is not a delimiter here and stays
                  // in the name.
                  if (str.toString().trim().length() == 0) {
                    break scan;
                  }
                case ':':
                  // The name ends at the delimiter. sp, sc and sl move to the delimiter, it is cut
                  // from the buffers and read again in OP_STATE, and the name line ends one column
                  // before it.
                  XPropEntryNameLine keyLine = new XPropEntryNameLine( sl, sc );
                  sp = i;
                  sc = column;
                  sl = line;
                  deleteCharAt( str, 1 );
                  deleteCharAt( lstr, 1 );
                  i--;
                  column--;
                  keyLine.setBody( str.toString() );
                  keyLine.setEndLocation( line, column );
                  if (propkey != null) {
                    propkey.addEntryName( keyLine );
                    propkey.setEndLocation( line, column );
                    if (property != null) {
                      property.setName( propkey );
                    }
                  }
                  str = new StringBuffer();
                  propkey = null;
                  subState = OP_STATE;
                  break;
                default:
                  // if eof -> finishize
                  if (i + 1 >= len) {
                    String v = str.toString();
                    if (v.trim().length() <= 0 && propkey == null) {
                      XPropEmptyEntry empty2 = new XPropEmptyEntry( sl, sc );
                      empty2.setEndLocation( line, column );
                      empty2.setBody( str.toString() );
                      file.addBody( empty2 );
                    }
                    else {
                      XPropEntryNameLine nameLine = new XPropEntryNameLine( sl, sc );
                      nameLine.setBody( v );
                      nameLine.setEndLocation( line, column );
                      if (propkey != null) {
                        propkey.addEntryName( nameLine );
                        propkey.setEndLocation( line, column );
                        if (property != null) {
                          property.setName( propkey );
                          property.setEndLocation( line, column );
                          file.addBody( property );
                        }
                      }
                      str = new StringBuffer(); // reset buffers
                    }
                    property = null;
                    propkey = null;
                    propvalue = null;
                    state = FILE_STATE;
                    subState = NAME_STATE;
                  }
                  break;
              } // switch(c)
              break;
            case OP_STATE: // operator :, =, space
              int soffset = 0;
              switch (c) {
                // The delimiter that ended the name is read again here. Blanks are skipped but,
                // having been appended, stay in str and become part of a later operator text.
                case ' ':
                case '\t':
                  break scan;
                case ':':
                  XPropOperator sepOp = new XPropOperator( sl, sc );
                  // The operator text runs from sp, the delimiter that ended the name (the space
                  // in 'Name : v'), to the position returned by toEndSeparatorPosition. i and
                  // column jump to that position, so the loop resumes after it, and the value
                  // starts one column past it.
                  int endsp = toEndSeparatorPosition( content, i );
                  int espoffset = endsp - i;
                  sepOp.setEndLocation( line, column + espoffset );
                  sepOp.setOperator( content.substring( sp, endsp + 1 ) );
                  if (property != null) {
                    property.setOperator( sepOp );
                  }
                  sp = i + espoffset + 1;
                  sc = column + espoffset + 1;
                  sl = line;
                  str = new StringBuffer(); // reset buffers
                  state = ENTRY_STATE;
                  subState = VALUE_STATE;
                  propvalue = new XPropEntryValue( sl, sc );
                  i += espoffset;
                  column += espoffset;
                  break;
                case '\r':
                  if (i + 1 < len && content.charAt( i + 1 ) == '\n') {
                    break scan;
                  }
                case '\n':
                  if (i - 1 >= 0 && content.charAt( i - 1 ) == '\r') soffset++;
                  soffset++; // java line feed
                default:
                  // A break before any ':' or value closes the entry with no value. Whatever
                  // blanks were collected, minus the soffset break characters, become its
                  // operator.
                  if (c == '\r' || c == '\n') { // not :
                    String sstr = str.toString().substring( 0, str.length() - soffset );
                    XPropOperator sep2 = new XPropOperator( sl, sc );
                    sep2.setEndLocation( line, column - soffset );
                    sep2.setOperator( sstr );
                    if (property != null) {
                      property.setOperator( sep2 );
                      property.setEndLocation( line, column - soffset );
                      property.setNewLine( newline );
                      file.addBody( property );
                    }
                    sp = (i + 1);
                    sc = 1;
                    sl = line + 1;
                    property = null;
                    propkey = null;
                    propvalue = null;
                    state = FILE_STATE;
                    subState = NAME_STATE;
                  }
                  else {
                    // Any other character starts the value directly, as in 'Name value', where the
                    // space ended the name. The collected blanks become the operator, and the
                    // character is read again in VALUE_STATE, where the value starts at its
                    // column.
                    XPropOperator sep2 = new XPropOperator( sl, sc );
                    sp = i;
                    sc = column;
                    sl = line;
                    deleteCharAt( str, 1 );
                    deleteCharAt( lstr, 1 );
                    i--;
                    column--;
                    sep2.setEndLocation( line, column );
                    sep2.setOperator( str.toString() );
                    if (property != null) {
                      property.setOperator( sep2 );
                    }
                    state = ENTRY_STATE;
                    subState = VALUE_STATE;
                    str = new StringBuffer();
                    propvalue = new XPropEntryValue( sl, sc );
                  } // if (c == '\r' || c == '\n')
                  break;
              } // switch(c)
              break;
            case VALUE_STATE: // value
              int voffset = 0;
              switch (c) {
                case '\n':
                case '\r':
                  if (c == '\r' && i + 1 < len && content.charAt( i + 1 ) == '\n') {
                    break scan;
                  }
                  // voffset is the break length, 1 or 2.
                  if (i - 1 >= 0 && content.charAt( i - 1 ) == '\r') ++voffset;
                  voffset++; // java line feed

                  // a value line ending with ',' continues on the next line
                  ismultiline = false;
                  // Looks back from the last character before the break, skipping whitespace; the
                  // line continues when the first other character found is ','. The scan is not
                  // bounded by the start of the line.
                  int ci = i - voffset;
                  while (ci >= 0) {
                    char pc = content.charAt( ci );
                    if (Character.isWhitespace( pc )) {
                      ci--;
                      continue;
                    }
                    if (pc == ',') {
                      ismultiline = true;
                    }
                    break;
                  }
                  if (ismultiline) {
                    // Collects every whitespace character right after the break. These become part
                    // of the separator and are skipped by the loop.
                    multilineSpace = new StringBuffer( "" );
                    if (i + 1 < len) {
                      for (int next = i + 1; next < len; next++) {
                        char nc = content.charAt( next );
                        if (Character.isWhitespace( nc )) {
                          multilineSpace.append( nc );
                        }
                        else {
                          break;
                        }
                      }
                    }
                  }

                  // Each physical line of the value becomes its own value line, with the break cut
                  // off and its end column placed before the break.
                  XPropEntryValueLine vl = new XPropEntryValueLine( sl, sc );
                  vl.setBody( str.substring( 0, str.length() - voffset ) );
                  vl.setEndLocation( line, column - voffset );
                  vl.setNewLine( newline );

                  int mllen = multilineSpace.length();
                  if (ismultiline) {
                    // The separator starts at the break. With indentation, its text is the break
                    // plus the indentation, and it ends on the next line at column mllen, the last
                    // indentation character. Without indentation it is just the break.
                    XPropMultiLineSeparator msp = new XPropMultiLineSeparator( file, newline.getStartLine(), newline.getStartColumn() );
                    if (mllen > 0) {
                      msp.setSeparator( newline.getNewLine() + multilineSpace.toString() );
                      msp.setEndLocation( line + 1, mllen );
                    }
                    else {
                      msp.setSeparator( newline.getNewLine() );
                      msp.setEndLocation( newline.getEndLine(), newline.getEndColumn() );
                    }
                    vl.setMultiLineSeparator( msp );
                  }

                  if (propvalue != null) {
                    propvalue.addEntryValue( vl );
                  }
                  // Without a trailing ',' the value, and with it the entry, ends here.
                  // setValueAttributes runs after the entry is added, once the value holds all its
                  // lines.
                  if (!ismultiline && property != null) {
                    propvalue.setEndLocation( line, column - voffset );
                    property.setValue( propvalue );
                    property.setEndLocation( line, column - voffset );
                    property.setNewLine( newline );
                    file.addBody( property );
                    // set value-item properties
                    setValueAttributes( propvalue );
                    property = null;
                    propkey = null;
                    propvalue = null;
                    state = FILE_STATE;
                    subState = NAME_STATE;
                  }
                  // For 'Import-Package: a,' then LF and '  b', the LF is at index 18 and the two
                  // spaces give offset 2, so i becomes 20 and the next line starts at sc 3. The
                  // inc_line step below replaces column with 2 and seeds lstr with the spaces, so
                  // 'b' at index 21 is read at column 3.
                  if (ismultiline && multilineSpace.length() > 0) {
                    int offset = multilineSpace.length();
                    i += offset;
                    column = 1;
                    sp = (i + 1);
                    sc = 1 + offset;
                  }
                  else {
                    sp = (i + 1);
                    sc = 1;
                  }
                  sl = line + 1;
                  str = new StringBuffer();
                  break;
                case '\\':
                  // take the next character as is
                  if (i + 1 < len) {
                    char next = content.charAt( i + 1 );
                    str.append( next );
                    lstr.append( next );
                    ++i;
                    ++column;
                  }
                  break;
                default:
                  // At the last character, the value ends without a break. Clearing property here
                  // keeps the step after the loop from adding the entry a second time.
                  if (i + 1 >= len) {
                    XPropEntryValueLine lastValueLine = new XPropEntryValueLine( sl, sc );
                    lastValueLine.setEndLocation( line, column );
                    lastValueLine.setBody( str.toString() );
                    if (propvalue != null) {
                      propvalue.addEntryValue( lastValueLine );
                      propvalue.setEndLocation( line, column );
                    }
                    property.setValue( propvalue );
                    property.setEndLocation( line, column );
                    file.addBody( property );
                    // set value-item properties
                    setValueAttributes( propvalue );
                    propvalue = null;
                    propkey = null;
                    property = null;
                    str = new StringBuffer(); // reset buffers
                  }
                  break;
              } // switch(c)
              break;

            default:
              break;
          } // switch(subState)
          break;
        case COMMENT_STATE:
          int coffset = 0;
          switch (c) {
            case '\r':
              if (i + 1 < len && content.charAt( i + 1 ) == '\n') {
                break scan;
              }
            case '\n':
              // The break length is cut from the collected text, which begins with the comment
              // symbol, and the comment keeps the break as its newline. Backslashes get no special
              // handling in comments.
              if (i - 1 >= 0 && content.charAt( i - 1 ) == '\r') ++coffset;
              coffset++; // java line feed
              deleteCharAt( str, coffset );
              deleteCharAt( lstr, coffset );
              XPropComment comment = new XPropComment( comment_symbol, sl, sc );
              comment.setEndLocation( line, column - coffset );
              comment.setComment( str.toString() );
              comment.setNewLine( newline );
              file.addBody( comment );

              str = new StringBuffer(); // reset buffers
              sp = (i + 1);
              sc = 1;
              sl = line + 1;
              property = null;
              propkey = null;
              propvalue = null;
              state = FILE_STATE;
              subState = NAME_STATE;

              break;
            default:
              // if eof -> finishize
              if (i + 1 == len) {
                XPropComment trailingComment = new XPropComment( comment_symbol, sl, sc );
                trailingComment.setEndLocation( line, column );
                trailingComment.setComment( str.toString() );
                file.addBody( trailingComment );
                str = new StringBuffer(); // reset buffers

                property = null;
                propkey = null;
                propvalue = null;
                state = FILE_STATE;
                subState = NAME_STATE;
              }
              break;
          }
          break;
        default:
          break;
      } //switch
      // Line bookkeeping runs after the state switch, so handlers still see the line and column of
      // the break. Inside a continued value, the new line's column and lstr start with the skipped
      // indentation.
      if (inc_line) {
        line++;
        column = 0;
        lstr = new StringBuffer();
        int multiLineLength = multilineSpace.length();
        if (ismultiline && multiLineLength > 0) {
          column += multiLineLength;
          lstr.append( multilineSpace.toString() );
        }
      }
      inc_line = false;
    }// for

    // A text that is empty or ends with a line break leaves column at 0, so the final position is
    // lifted to column 1.
    if (column == 0) {
      column++;
    }
    // An entry still open when the text ends, such as a value whose last line ends with ',', is
    // added with whatever name and value it has. setValueAttributes is not run for it.
    if (property != null) {
      if (propkey != null) {
        property.setName( propkey );
      }
      if (propvalue != null) {
        property.setValue( propvalue );
      }
      file.addBody( property );
    }

    // The text after the last break is stored as a final line. When the text ends with a break,
    // this is an empty line one past it; for text with no break, it is the only line.
    IXPropLine lastline = file.getLastLine();
    if (lastline == null || lastline.getStartLine() < line) {
      XPropLine pline = new XPropLine( file, line, 1 );
      pline.setEndLocation( line, column );
      int llen = lstr.length();
      pline.setLine( lstr.toString().substring( 0, llen ) );
      file.addLine( pline );
    }

    file.setEndLocation( line, column );

    return file;
  }
  //-----------------------

  /*
   * Splits a value into its comma separated items and their ';name=value' attributes.
   */
  private static void setValueAttributes( XPropEntryValue value_ )
  {
    if (value_ == null) return;

    // Positions found in valuestr become file columns by adding the value's start column (offset),
    // subtracting the start column of the line found for that position (pos_offset) and adding 1.
    String valuestr = value_.toEscapedEntryValueWithNewLine();
    int line = value_.getStartLine();
    // pos_offset starts as the start column of the line found for the value's first column.
    // Without such a line, nothing is split.
    int[] line_and_pos = getLineAndStartPosition( value_, value_.getStartColumn() );
    if (line_and_pos == null || line_and_pos.length != 2) return;
    int pos_offset = line_and_pos[1];

    // pattern: item;name=value;name="value", item...
    String pattern = "\\s*(([^,;\r\n]+)((;\\s*(([a-zA-Z-]+)\\s*:?=\\s*(((\")[^\"]+\\8)|([^;,\r\n]+))))*))";
    // Group 1 is one item with its attributes, after any leading whitespace. Group 2 is the item
    // text up to ',', ';' or a line break. Group 3 is the run of ';name=value' attributes, where
    // the name is made of letters and '-' and the operator is '=' or ':='. Only these three groups
    // are read below.
    Pattern p = Pattern.compile( pattern );
    Matcher matcher = p.matcher( valuestr );
    // For a value starting at column 17 whose first item, org.x, is at index 0, with pos_offset 1,
    // the item name spans columns 17 to 21.
    int offset = value_.getStartColumn();
    while (matcher.find()) {
      int sp = matcher.start( 1 );
      int pkgsp = matcher.start( 2 );
      String pkg = matcher.group( 2 );
      // set line no.
      int[] landp = getLineAndStartPosition( value_, sp + offset );
      if (landp != null) {
        if (landp[0] != line) {
          pos_offset = landp[1];
        }
        line = landp[0];
      }
      // Blank items, such as the space in 'a, ,b', are skipped, but only after line tracking has
      // moved past them.
      if (pkg == null || pkg.trim().length() <= 0) {
        continue;
      }
      int itemsp = sp + offset;

      // Both bounds are inclusive: a start is its absolute position minus pos_offset plus 1, and
      // an end is that start plus the length minus 1.
      XPropEntryValueItem pitem = new XPropEntryValueItem( line, itemsp - pos_offset + 1 );
      int itemnamesp = pkgsp + offset;
      XPropEntryValueItemName n = new XPropEntryValueItemName( line, itemnamesp - pos_offset + 1 );
      n.setEndLocation( line, itemnamesp + pkg.length() - 1 - pos_offset + 1 );
      n.setEntryValueItemName( pkg );
      pitem.setEndLocation( line, itemsp + pkg.length() - 1 - pos_offset + 1 );

      pitem.setEntryValueItemName( n );// parent -> name

      // find value-item attributes
      int attrlistsp = matcher.start( 3 );
      String attrlist = matcher.group( 3 );
      // For the item a;version=1 at column 17 with pos_offset 1, attrlist is ';version=1' at index
      // 1, so offset2 is 18. The attribute version=1 then spans columns 19 to 27, its name columns
      // 19 to 25 and its value column 27.
      if (attrlist != null && attrlist.trim().length() > 0) {
        int offset2 = offset + attrlistsp;
        while (true) {
          // Group 2 is one attribute without its ';', group 3 its name and group 4 its value, with
          // quotes when quoted. Group 8 is everything after it up to a line break, which '.' does
          // not cross by default.
          Pattern dp = Pattern.compile( "(;\\s*(([a-zA-Z-]+)\\s*:?=\\s*(((\")[^\"]+\\6)|([^;,\r\n]+))))(.*)" );
          Matcher m2 = dp.matcher( attrlist );
          if (m2.find()) {
            int attrsp = m2.start( 2 );
            String attr = m2.group( 2 );
            // set line no.
            landp = getLineAndStartPosition( value_, attrsp + offset2 );
            if (landp != null) {
              if (landp[0] != line) {
                pos_offset = landp[1];
              }
              line = landp[0];
            }
            int attrnamesp = m2.start( 3 );
            String attrname = m2.group( 3 );

            int attrvaluesp = m2.start( 4 );
            String attrvalue = m2.group( 4 );

            if (attr != null && attr.trim().length() > 0) {
              int itemattrsp = attrsp + offset2;
              XPropEntryValueItemAttribute pattr = new XPropEntryValueItemAttribute( line, itemattrsp - pos_offset + 1 );
              pattr.setEndLocation( line, itemattrsp + attr.length() - 1 - pos_offset + 1 );
              pattr.setAttributeString( attr );
              if (attrname != null && attrname.trim().length() > 0) {
                int itemattrnamesp = attrnamesp + offset2;
                XPropEntryValueItemAttributeName pname = new XPropEntryValueItemAttributeName( line, itemattrnamesp - pos_offset + 1 );
                pname.setEndLocation( line, itemattrnamesp + attrname.length() - 1 - pos_offset + 1 );
                pname.setEntryValueItemAttributeName( attrname );

                pattr.setEntryValueItemAttributeName( pname );
              }

              if (attrvalue != null && attrvalue.trim().length() > 0) {
                int itemattrvaluesp = attrvaluesp + offset2;
                XPropEntryValueItemAttributeValue pvalue = new XPropEntryValueItemAttributeValue( line,
                    itemattrvaluesp - pos_offset + 1 );
                pvalue.setEndLocation( line, itemattrvaluesp + attrvalue.length() - 1 - pos_offset + 1 );
                pvalue.setEntryValueItemAttributeValue( attrvalue );

                pattr.setEntryValueItemAttributeValue( pvalue );
              }

              pitem.addEntryValueItemAttribute( pattr );
            }
            // continue with the remaining attributes
            int remindsp = m2.start( 8 );
            // The remainder's start is relative to the current attrlist, so offset2 grows by it to
            // stay relative to the value's start. A blank remainder ends the loop.
            String remind = m2.group( 8 );
            if (remind != null && remind.trim().length() > 0) {
              attrlist = remind;
              offset2 += remindsp;
            }
            else {
              break;
            }
          }
          else {
            break;
          }
        }
        // set line no.
        landp = getLineAndStartPosition( value_, offset2 + attrlist.length() - 1 );
        if (landp != null) {
          if (landp[0] != line) {
            pos_offset = landp[1];
          }
          line = landp[0];
        }
        pitem.setEndLocation( line, offset2 + attrlist.length() - 1 - pos_offset + 1 );
      }
      // Each item with visible text is added to the value in the order found.
      value_.addEntryValueItem( pitem );

    } //matcher

  }
}
