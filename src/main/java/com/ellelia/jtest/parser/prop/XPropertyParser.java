package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IPropertyFile;
import com.ellelia.jtest.parser.IParser;
import com.ellelia.jtest.parser.ParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.prop.IXPropLine;
import com.ellelia.jtest.xtest.common.io.FileUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * XPropertyParser parses property files and creates XPropFile instances.
 */
public class XPropertyParser extends XAbstractParser implements IParser<IPropertyFile, XPropFile>, IJtestLogger {

  private final IParserPreferences _preferences;

  public XPropertyParser( IParserPreferences preferences ) {
    _preferences = preferences;
  }

  @Override
  public ParsedUnitWrapper<XPropFile> parse( IPropertyFile propFile ) {
    // Locale and real property name are set only when parsing succeeded; a failed read returns the
    // null wrapper as is.
    ParsedUnitWrapper<XPropFile> pNode = parse0( propFile );
    if( pNode.isParsedSuccesfully() ) {
      XPropFile parsedPropFile = pNode.getParsedUnit();
      setLookup( parsedPropFile );
      // Null when the file name carries no locale suffix.
      Locale loc = getLocale( propFile );
      parsedPropFile.setLocale( loc );
      if( parsedPropFile.isLocalizedFile() ) {
        parsedPropFile.setRealPropertyFileName( getPropertyName( propFile, true ) );
      }
      else {
        parsedPropFile.setRealPropertyFileName( getPropertyName( propFile, false ) );
      }
    }
    return pNode;
  }

  @Override
  public void parseAll( List<IPropertyFile> files, IRequestor<IPropertyFile, XPropFile> requestor ) {}

  /**
   * Reads the locale from the base name after the '_' that starts the locale. For example,
   * "messages_en_US.properties" gives language "en" and country "US". Returns null when there is
   * no '_' after the first character, a part is blank, or there are more than three parts. A '_'
   * at the start of the remaining text does not split it.
   */
  private static Locale getLocale( IFile file ) {
    String name = file.getName();
    // Cuts "." plus the extension by length alone, so the extension must be the name's actual
    // suffix.
    name = name.substring( 0, name.length() - ( "" + '.' + file.getExtension() ).length() );

    int sep = getLocaleSeparator( name );
    if( sep > 0 ) {
      name = name.substring( sep + 1 );

      String lang = name;
      String country = null;
      String variant = null;

      if( lang.trim().length() == 0 ) {
        return null;
      }

      sep = name.indexOf( '_' );
      if( sep > 0 ) {
        lang = name.substring( 0, sep );
        name = name.substring( sep + 1 );
        country = name;

        if( country.trim().length() == 0 ) {
          return null;
        }

        sep = name.indexOf( '_' );
        if( sep > 0 ) {
          country = name.substring( 0, sep );
          name = name.substring( sep + 1 );
          variant = name;

          if( variant.trim().length() == 0 ) {
            return null;
          }

          sep = name.indexOf( '_' );
          if( sep > 0 ) {
            return null;
          }
        }
      }

      if( country != null && variant != null ) {
        return new Locale( lang, country, variant );
      }
      else if( country != null ) {
        return new Locale( lang, country );
      }
      else {
        return new Locale( lang );
      }
    }

    return null;
  }

  /**
   * Parses a single property file.
   */
  public ParsedUnitWrapper<XPropFile> parse0( IFile propFile ) {

    String content = "";
    try {
      content = FileUtil.readFile( propFile.getResource() );
    }
    catch( IOException e ) {
      error( "Cannot read file: " + propFile.getName() );
      // Logs the failure and returns a null wrapper, passing along the ignore-parse-errors
      // preference.
      return ParsedUnitWrapper.<XPropFile> createNullWrapper( propFile, e, _preferences.isIgnoreParseErrors() );
    }

    XPropFile file = new XPropFile( propFile, content );

    int state = FILE_STATE;
    int subState = -1;
    int i, len;
    len = content.length();

    StringBuffer buffer = new StringBuffer();
    StringBuffer lineBuffer = new StringBuffer();
    int startPos = 0;
    int startCol = 1;
    int startLine = 1;

    int line = 1;
    int column = 0;

    // entries
    XPropEntry property = null;
    XPropNewLine newline = null;

    // multiline others
    XPropEntryName propkey = null;
    XPropEntryValue propvalue = null;

    String comment_symbol = null;

    // go through each character, and use buffer to record the previous
    // characters before the end
    for( i = 0; i < len; i++ ) {
      boolean inc_line = false; // line number increase at the end
      char c = content.charAt( i );
      buffer.append( c );
      lineBuffer.append( c );
      column++;

      // A lone '\r' ends a line here, while "\r\n" is closed when its '\n' is read.
      if( c == '\r' ) {
        // \r means the new line if the next character isn't '\n'
        if( ( i + 1 >= len ) || ( content.charAt( i + 1 ) != '\n' ) ) { // "\r\n"
          // ends at '\r'
          newline = new XPropNewLine( file, line, column );
          newline.setEndLocation( line, column );
          newline.setNewLine( "\r" );
          XPropLine pline = new XPropLine( file, line, 1 );
          pline.setEndLocation( line, column - 1 );
          int llen = lineBuffer.length();
          pline.setLine( lineBuffer.toString().substring( 0, llen - 1 ) );
          pline.setNewLine( newline );
          file.addLine( pline );

          inc_line = true;
        }
      }
      else if( c == '\n' ) {
        // \n, assume new line for the time being
        int nlsp = i;
        int nlsc = column;
        String nlstr = "\n";
        // check if the previous column is '\r'
        int prevCharPos = i - 1;
        // For "\r\n" the newline starts at the '\r' column. For example, "ab\r\n" gives a line
        // "ab" ending at column 2 and a newline covering columns 3 to 4.
        if( prevCharPos >= 0 && content.charAt( prevCharPos ) == '\r' ) {
          nlsp--; // decrement to position at '\r'
          nlsc--;
          nlstr = "\r\n";
        }
        newline = new XPropNewLine( file, line, nlsc );
        newline.setEndLocation( line, column );
        newline.setNewLine( nlstr );
        XPropLine pline = new XPropLine( file, line, 1 );
        pline.setEndLocation( line, column - nlstr.length() );
        int llen = lineBuffer.length();
        pline.setLine( lineBuffer.toString().substring( 0, llen - nlstr.length() ) );
        pline.setNewLine( newline );
        file.addLine( pline );

        inc_line = true;
      }
      switch( state ) { // switch states
        case FILE_STATE: {
          int foffset = 0; // offset to add for deleting new line for new line
          // chars like comments/new lines
          switch( c ) {
            // A '\r' before '\n' is skipped so "\r\n" yields one blank entry, made at the '\n'. A
            // lone '\r' falls through as a line end.
            case '\r': {
              if( ( i + 1 < len ) && ( content.charAt( i + 1 ) == '\n' ) ) {// "\r\n"
                break;
              }
            }
            case '\n': {
              // make a blank entry
              if( ( i - 1 >= 0 ) && ( content.charAt( i - 1 ) == '\r' ) ) { // offset for
                // "\r\n"
                foffset++;
              }
              // foffset is the terminator length, 1 or 2, stripped from both buffers and from the
              // end column.
              foffset++;
              deleteCharAt( buffer, foffset );
              deleteCharAt( lineBuffer, foffset );
              // A line of only spaces or tabs keeps them in the body, since FILE_STATE leaves
              // whitespace in the buffer.
              XPropEmptyEntry blankEntry = new XPropEmptyEntry( startLine, startCol );
              blankEntry.setEndLocation( line, column - foffset );
              blankEntry.setBody( buffer.toString() );
              blankEntry.setNewLine( newline );
              file.addBody( blankEntry );
              startPos = i + 1;
              startCol = 1;
              startLine = line + 1;
              buffer = new StringBuffer();
              break;
            }
            case '!':
            case '#': {
              comment_symbol = String.valueOf( c );
              state = COMMENT_STATE;
              // The symbol is read again in COMMENT_STATE into the fresh buffer, so the comment
              // text keeps its leading ! or #. It is removed from lineBuffer first because the
              // re-read appends it there again.
              deleteCharAt( buffer, 1 ); // remove the ! or # character
              deleteCharAt( lineBuffer, 1 );
              startPos = i; // start of comment entry
              startCol = column;
              startLine = line;
              buffer = new StringBuffer();
              i--;
              column--; // go back to read again as comment
              break;
            }

            // Leading whitespace stays in the buffer and is discarded when a key or comment
            // starts, whose start column is its first non-blank character.
            case ' ':
            case '\t': {
              break;
            }

            default: {
              startPos = i; // start of property entry
              startCol = column;
              startLine = line;
              property = new XPropEntry( startLine, startCol ); // create a property
              // entry
              deleteCharAt( lineBuffer, 1 ); // remove the current character
              i--;
              column--; // go back to read again as property name
              buffer = new StringBuffer(); // reset the buffer
              propkey = new XPropEntryName( startLine, startCol );
              state = ENTRY_STATE;
              subState = NAME_STATE;
              break;
            }
          }
          break;
        }
        case ENTRY_STATE: {
          switch( subState ) {
            case NAME_STATE: { // NAME_STATE (namename: op)
              int koffset = 0;

              switch( c ) {
                case ' ':
                case '\t': {
                  // On a continuation line the name buffer starts empty, so leading whitespace is
                  // kept in the body instead of ending the name.
                  if( buffer.toString().trim().length() == 0 ) {
                    break;
                  }
                  else { // key to separate
                    // Unescaped whitespace after name text ends the name. OP_STATE then collects
                    // that whitespace and any ':' or '=' as the operator.
                    XPropEntryNameLine keyLine = new XPropEntryNameLine( startLine, startCol );
                    startPos = i; // reset startPos
                    startCol = column;
                    startLine = line;
                    deleteCharAt( buffer, 1 ); // new start plus remove the
                                               // current character
                    deleteCharAt( lineBuffer, 1 );
                    i--;
                    column--; // go back to read again as operator
                    keyLine.setBody( buffer.toString() ); // set the body up
                    keyLine.setEndLocation( line, column );

                    if( propkey != null ) {
                      propkey.addEntryName( keyLine );
                      propkey.setEndLocation( line, column );
                      if( property != null ) {
                        property.setName( propkey );
                      }
                    }
                    buffer = new StringBuffer(); // reset the buffer
                    propkey = null; // clear the propkey
                    state = ENTRY_STATE;
                    subState = OP_STATE; // consume the ':' or '='
                    break;
                  }
                }
                case '\r': {
                  if( ( i + 1 < len ) && ( content.charAt( i + 1 ) == '\n' ) ) {// "\r\n"
                    break;
                  }
                }
                case '\n': {
                  // offset for new line starting at '\r'
                  if( ( i - 1 >= 0 ) && ( content.charAt( i - 1 ) == '\r' ) ) {
                    koffset++;
                  }
                  // offset for new line '\r' or '\n'
                  koffset++;
                } // no break intended
                case '\\': {
                  // multi-line
                  if( c == '\\' ) {
                    String separator = getMultiLineSeparator( content, i );
                    if( separator != null ) {
                      // The backslash was already appended at the top of the loop. Removing it and
                      // appending the whole run leaves i on the last backslash, so the run is
                      // appended once and the line end is the next character read.
                      deleteCharAt( buffer, 1 );
                      deleteCharAt( lineBuffer, 1 ); // remove the last character
                      i--;
                      column--; // go back to reread for next state

                      int separatorLength = separator.length();
                      i += separatorLength;
                      column += separatorLength;
                      buffer.append( separator );
                      lineBuffer.append( separator );
                    }
                    else if( i + 1 < len ) { // for non-escape characters
                      char next = content.charAt( i + 1 );
                      buffer.append( next );
                      lineBuffer.append( next );
                      i++;
                      column++; // add to the next value to read
                    }
                    // On the last character, fall through so the pending name is closed with
                    // koffset 0.
                    if( i + 1 < len ) {
                      break;
                    }/*
                     * if on the end, then just pass to else-in-end section for
                     * '\n','\r','\\'
                     */
                  } // else pass through for '\\'
                    // end of multi-line property name
                    String pstr = buffer.toString(); // get the current buffer
                  boolean ismultiline = false;
                  // A blank continuation line after an open name closes that name with an empty
                  // final segment.
                  if( pstr.trim().length() > 0 || ( propkey != null && property != null ) ) {
                    // check to see if the \ was prior
                    int separatorIndex = getMultiLineSeparatorIndex( content, i - koffset );
                    int totaloffset = koffset;
                    int mlspoffset = 0;
                    if( separatorIndex >= 0 ) {
                      // there is a separator, and then add the offset
                      mlspoffset += ( i - koffset - separatorIndex ) + 1;
                    } // else keep that as 0 (if the string ends with \r or \n)

                    totaloffset += mlspoffset;

                    XPropEntryNameLine keyLineEnd = new XPropEntryNameLine( startLine, startCol );
                    keyLineEnd.setBody( pstr.substring( 0, pstr.length() - totaloffset ) );
                    keyLineEnd.setEndLocation( line, column - totaloffset );// set the body up
                    keyLineEnd.setNewLine( newline );

                    if( separatorIndex >= 0 ) {
                      XPropMultiLineSeparator msp = new XPropMultiLineSeparator( file, line, column - totaloffset + 1 ); // set
                      // +
                      // 1
                      // because
                      // it
                      // was
                      // the
                      // previous
                      // offset
                      String mlspstr = content.substring( separatorIndex, separatorIndex + mlspoffset );
                      msp.setSeparator( mlspstr );
                      msp.setEndLocation( line, column - koffset );
                      keyLineEnd.setMultiLineSeparator( msp );
                      ismultiline = true;
                    }

                    if( propkey != null ) {
                      propkey.addEntryName( keyLineEnd );
                      propkey.setEndLocation( line, column - koffset );
                    }
                    // A name closed by a line end without continuation is a complete entry with no
                    // operator or value, as in a line holding only "key".
                    if( !ismultiline && ( property != null ) ) {
                      property.setName( propkey );
                      property.setEndLocation( line, column - koffset );
                      property.setNewLine( newline );
                      file.addBody( property );
                    }
                    startPos = i + 1;
                    startCol = 1;
                    startLine = line + 1;
                    buffer = new StringBuffer();
                  }
                  else {
                    // A blank name at a line end is not an entry. Rewinding by koffset lets the
                    // loop read the terminator again in FILE_STATE, which records it as an empty
                    // entry. The line record added at the top of the loop is removed because that
                    // re-read adds it again.
                    deleteCharAt( buffer, koffset );
                    deleteCharAt( lineBuffer, koffset );
                    i -= koffset;
                    column -= koffset;
                    inc_line = false; // reset increment line since no new
                    // properties
                    file.removeLine(); // remove the last line
                  }
                  // During a continuation the entry stays open in NAME_STATE, so the next line
                  // appends another name segment.
                  if( !ismultiline ) {
                    property = null;
                    propkey = null;
                    propvalue = null;
                    state = FILE_STATE;
                    subState = NAME_STATE; // return to Name state
                  }
                  break;
                } // END NAME_STATE / MULTI_LINE STATE (.*\r,.*\n,.*\)
                case ':':
                case '=': {
                  XPropEntryNameLine keyLine = new XPropEntryNameLine( startLine, startCol );
                  startPos = i;
                  startCol = column; // reset start
                  startLine = line;
                  deleteCharAt( buffer, 1 ); // remove the operator character
                  deleteCharAt( lineBuffer, 1 );
                  i--;
                  column--; // go back to read again as operator
                  keyLine.setBody( buffer.toString() ); // set the body up
                  keyLine.setEndLocation( line, column );

                  if( propkey != null ) {
                    propkey.addEntryName( keyLine );
                    propkey.setEndLocation( line, column );
                    if( property != null ) {
                      property.setName( propkey );
                    }
                  }
                  buffer = new StringBuffer(); // reset the buffer
                  propkey = null; // clear the propkey
                  state = ENTRY_STATE;
                  subState = OP_STATE; // consume the ':' or '='
                  break;
                } // END NAME_STATE / OP STATE (.*:,.*\')
                default: {
                  // This is the last character of content with no terminator, so the name is
                  // closed here because no line end follows.
                  if( i + 1 >= len ) { // set the last entry to true
                    String pstr = buffer.toString(); // get the current
                    // buffer
                    if( ( pstr.trim().length() <= 0 ) && ( propkey == null ) ) {
                      // no name, assume a blank entry
                      XPropEmptyEntry empty_entry = new XPropEmptyEntry( startLine, startCol );
                      empty_entry.setEndLocation( line, column );
                      empty_entry.setBody( buffer.toString() );
                      file.addBody( empty_entry );
                    }
                    else {// create the name if NAME_STATE string was found
                          // previous.
                      XPropEntryNameLine keyLineLast = new XPropEntryNameLine( startLine, startCol );
                      keyLineLast.setBody( pstr );
                      keyLineLast.setEndLocation( line, column );

                      if( propkey != null ) {
                        propkey.addEntryName( keyLineLast );
                        propkey.setEndLocation( line, column );
                        if( property != null ) {
                          property.setName( propkey );
                          property.setEndLocation( line, column );
                          file.addBody( property );
                        }
                      }
                      buffer = new StringBuffer();
                    }
                    property = null;
                    propkey = null;
                    propvalue = null;
                    state = FILE_STATE;
                    subState = NAME_STATE; // return to Name state
                  }
                  break;
                } // END NAME_STATE / EOF
              }
              break;
            } // END NAME_STATE
            case OP_STATE: { // operator state
              int soffset = 0;// starting 0 of the offset w/o index-1
              switch( c ) {
                case ' ':
                case '\t': {
                  // if the operator hasn't been established
                  break;
                }
                case ':':
                case '=': {
                  XPropOperator colonOp = new XPropOperator( startLine, startCol );
                  // The operator text runs from startPos, the first character after the name,
                  // through endsp, so whitespace before the ':' or '=' is part of it. i then jumps
                  // to endsp and the value starts after it.
                  int endsp = toEndSeparatorPosition( content, i );

                  int espoffset = endsp - i;

                  colonOp.setEndLocation( line, column + espoffset );
                  colonOp.setOperator( content.substring( startPos, endsp + 1 ) );

                  if( property != null ) {
                    property.setOperator( colonOp );
                  }
                  startPos = i + espoffset + 1; // set the new start position
                                                // after the endsp POS.
                                                // as endsp isn't whitespace.
                  startCol = column + espoffset + 1;
                  startLine = line;
                  buffer = new StringBuffer();
                  state = ENTRY_STATE;
                  subState = VALUE_STATE; // continue the Value state

                  propvalue = new XPropEntryValue( startLine, startCol );

                  i += espoffset;
                  column += espoffset;
                  break;
                }
                case '\r': {
                  if( ( i + 1 < len ) && ( content.charAt( i + 1 ) == '\n' ) ) {// "\r\n"
                    break;
                  }
                }
                case '\n': {
                  if( ( i - 1 >= 0 ) && ( content.charAt( i - 1 ) == '\r' ) ) {
                    // offset for "\r\n"
                    soffset++;
                  }
                  soffset++;
                } // no break intended
                default: {
                  // [offset for '\n' , '\r']
                  // for ends of lines, they must be whitespace, check if there
                  // isn't an operator to search
                  if( ( c == '\r' ) || ( c == '\n' ) ) {
                    // A line end with no ':' or '=' gives an entry whose operator is only the
                    // whitespace after the name, and which has no value.
                    String sstr = buffer.toString().substring( 0, buffer.length() - soffset );
                    XPropOperator lineOp = new XPropOperator( startLine, startCol );
                    lineOp.setEndLocation( line, column - soffset );
                    lineOp.setOperator( sstr );

                    if( property != null ) {
                      property.setOperator( lineOp );
                      property.setEndLocation( line, column - soffset );
                      property.setNewLine( newline );
                      file.addBody( property );
                    }
                    startPos = i + 1;
                    startCol = 1;
                    startLine = line + 1;

                    property = null;
                    propkey = null;
                    propvalue = null;
                    state = FILE_STATE;
                    subState = NAME_STATE; // return to Name state
                  }
                  else { // if the character isn't a white space but is a value
                         // then
                    // assume that there was an attempt for an operator
                    // {operator}{value} without whitespace between it.
                    XPropOperator plainOp = new XPropOperator( startLine, startCol );
                    startPos = i;
                    startCol = column; // reset start
                    startLine = line;
                    deleteCharAt( buffer, 1 ); // remove the last ( current )
                                               // character
                    deleteCharAt( lineBuffer, 1 );
                    i--;
                    column--; // consume the current character again for Value
                    plainOp.setEndLocation( line, column );
                    plainOp.setOperator( buffer.toString() ); // set the
                    // operator
                    // with new
                    // parsed
                    // token
                    if( property != null ) {
                      property.setOperator( plainOp );
                    }
                    state = ENTRY_STATE;
                    subState = VALUE_STATE; // continue the Value state
                    buffer = new StringBuffer(); // reset the buffer
                    propvalue = new XPropEntryValue( startLine, startCol );
                  }
                  break;
                }
              }
              break;
            } // END OP_STATE
            case VALUE_STATE: { // VALUE_STATE
              // note 'b' assume that continuation won't happen, as
              // getMultiLineSeparatorIndex
              // would find the separator used. Also note 'b' that the return
              // characters
              // don't need to be escaped.
              int voffset = 0;
              // No whitespace is skipped in this state, so leading blanks of a continuation line
              // stay in that value segment.
              switch( c ) {
                case '\r': {
                  if( ( i + 1 < len ) && ( content.charAt( i + 1 ) == '\n' ) ) {// "\r\n"
                    break;
                  }
                }
                case '\n': {
                  if( ( i - 1 >= 0 ) && ( content.charAt( i - 1 ) == '\r' ) ) {
                    // offset for starting '\r' starting at '\n'
                    voffset++;
                  }
                  voffset++;
                } // No break intended
                case '\\': {
                  // check if the multiline continued with another character
                  if( c == '\\' ) {
                    String valueSeparator = getMultiLineSeparator( content, i );
                    if( valueSeparator != null ) {
                      // Same consumption of the backslash run as in NAME_STATE.
                      deleteCharAt( buffer, 1 );
                      deleteCharAt( lineBuffer, 1 ); // remove the last character
                      i--;
                      column--; // return to reading for the next state
                      i += valueSeparator.length();
                      column += valueSeparator.length();
                      buffer.append( valueSeparator );
                      lineBuffer.append( valueSeparator );
                    }
                    else if( i + 1 < len ) { // for non-escape characters
                      char next = content.charAt( i + 1 );
                      buffer.append( next );
                      lineBuffer.append( next );
                      i++;
                      column++; // add to the next value to read
                    }
                    // On the last character, fall through so the value segment is closed with
                    // voffset 0.
                    if( i + 1 < len ) {
                      break;
                    }/*
                     * if on the end, then just pass to else-in-end section for
                     * '\n','\r',\\'
                     */
                  } // else pass through for '\\'
                  // end of multi-line property value
                  boolean ismulti_line = false;
                  // check to see if the character prior to the line end was \
                  int separatorIndex = getMultiLineSeparatorIndex( content, i - voffset );
                  int totaloffset = voffset;
                  int mlspoffset = 0;
                  // if there is a separator, then add the offset
                  if( separatorIndex >= 0 ) {
                    // When found, separatorIndex equals i - voffset, so this adds exactly 1 and
                    // only the final backslash belongs to the separator. For x, backslash, LF the
                    // buffer holds 3 characters, totaloffset is 2 and the body is "x". With three
                    // backslashes before the LF, the body keeps x and one escaped pair.
                    mlspoffset += ( i - voffset - separatorIndex ) + 1;
                  }
                  totaloffset += mlspoffset;

                  XPropEntryValueLine valueLine = new XPropEntryValueLine( startLine, startCol );
                  valueLine.setBody( buffer.substring( 0, buffer.length() - totaloffset ) );
                  valueLine.setEndLocation( line, column - totaloffset );
                  valueLine.setNewLine( newline );

                  if( separatorIndex >= 0 ) {
                    XPropMultiLineSeparator msp = new XPropMultiLineSeparator( file, line, column - totaloffset + 1 ); // set
                    // +1
                    // as
                    // the
                    // previous
                    // character
                    String mlspstr = content.substring( separatorIndex, separatorIndex + mlspoffset );
                    msp.setSeparator( mlspstr );
                    msp.setEndLocation( line, column - voffset );
                    valueLine.setMultiLineSeparator( msp );
                    ismulti_line = true;
                  }

                  // Every segment is added to the value. Only a segment without continuation
                  // finishes the entry; otherwise the entry stays open and the next segment starts
                  // at column 1 of the next line.
                  if( propvalue != null ) {
                    propvalue.addEntryValue( valueLine );
                  }

                  // not multi line, then finish the property
                  if( !ismulti_line && ( property != null ) ) {
                    propvalue.setEndLocation( line, column - voffset );
                    property.setValue( propvalue );
                    property.setEndLocation( line, column - voffset );
                    property.setNewLine( newline );
                    file.addBody( property );

                    property = null;
                    propkey = null;
                    propvalue = null;
                    state = FILE_STATE;
                    subState = NAME_STATE; // return to Name state
                  }
                  startPos = i + 1;
                  startCol = 1;
                  startLine = line + 1;
                  buffer = new StringBuffer();
                  break;
                }
                default: {
                  // This is the last character with no terminator, so the remaining buffer becomes
                  // the final value segment.
                  if( i + 1 >= len ) { // last character
                    XPropEntryValueLine lastValueLine = new XPropEntryValueLine( startLine, startCol );
                    lastValueLine.setEndLocation( line, column );
                    lastValueLine.setBody( buffer.toString() );

                    if( propvalue != null ) {
                      propvalue.addEntryValue( lastValueLine );
                      propvalue.setEndLocation( line, column );
                    }
                    property.setValue( propvalue );
                    property.setEndLocation( line, column );
                    file.addBody( property );

                    // finished
                    propvalue = null;
                    propkey = null;
                    property = null;
                    buffer = new StringBuffer();
                  }
                  break;
                }
              }
              break;
            } // END VALUE_STATE
            default:
              break;
          }
          break;
        } // END ENTRY_STATE
        case COMMENT_STATE: {
          int coffset = 0; // offset for comment ending
          switch( c ) {
            case '\r': { // windows
              if( ( i + 1 < len ) && ( content.charAt( i + 1 ) == '\n' ) ) {// "\r\n"
                break;
              }
            } // no break
            case '\n': { // new lines
              if( ( i - 1 >= 0 ) && ( content.charAt( i - 1 ) == '\r' ) ) { // offset
                // for
                // "\r\n"
                coffset++;
              }
              coffset++;
              deleteCharAt( buffer, coffset );
              deleteCharAt( lineBuffer, coffset );
              XPropComment comment = new XPropComment( comment_symbol, startLine, startCol );
              comment.setEndLocation( line, column - coffset );

              comment.setComment( buffer.toString() );
              comment.setNewLine( newline );
              file.addBody( comment );
              buffer = new StringBuffer(); // reset the buffer

              startPos = i + 1;
              startCol = 1;
              startLine = line + 1;
              property = null;
              propkey = null;
              propvalue = null;
              state = FILE_STATE;
              subState = NAME_STATE; // return to Name state
              break;
            }
            default: {
              // A comment on the last line without a terminator is closed here.
              if( i + 1 == len ) {
                // last line
                XPropComment lastComment = new XPropComment( comment_symbol, startLine, startCol );
                lastComment.setEndLocation( line, column );
                lastComment.setComment( buffer.toString() );
                file.addBody( lastComment );
                buffer = new StringBuffer(); // reset the buffer

                property = null;
                propkey = null;
                propvalue = null;
                state = FILE_STATE;
                subState = NAME_STATE; // return to Name state
              }
              break; // break default
            }
          }
          break;
        } // END COMMENT_STATE
        default:
          break;
      } // end of state

      // Line and column advance only after the state handling, so every end location set above
      // still uses the line that just ended.
      if( inc_line ) {
        line++;
        column = 0;
        lineBuffer = new StringBuffer();
      }
      inc_line = false;
    }// loop for each character

    // column is 0 for empty content or content ending in a line end; raising it keeps the file's
    // end location at column 1 or more.
    if( column == 0 ) {
      column++;
    }

    // An entry still open at the end is added here. Examples are a value whose last character is a
    // continuation backslash, or a name followed only by whitespace.
    if( property != null ) {
      if( propkey != null ) {
        property.setName( propkey );
      }
      if( propvalue != null ) {
        property.setValue( propvalue );
      }
      file.addBody( property );
    }

    IXPropLine lastline = file.getLastLine();
    // Empty content gets a single empty line 1 here. Otherwise this records what follows the last
    // recorded line end, which is empty when the content ends with one.
    if( lastline == null || lastline.getStartLine() < line ) {
      // don't add empty line if file end with new line char and that line was
      // added to file yet
      XPropLine pline = new XPropLine( file, line, 1 );
      pline.setEndLocation( line, column );
      int llen = lineBuffer.length();
      pline.setLine( lineBuffer.toString().substring( 0, llen ) );
      file.addLine( pline );
    }

    file.setEndLocation( line, column );

    return ParsedUnitWrapper.<XPropFile> createWrapper( file, propFile );
  }

  @Override
  public void prepare( IJtestCompilation compilation ) {}

  /**
   * Starting at a backslash, measures the backslash run and returns it only when the run is
   * followed by a line end or the end of content and has odd length, so its last backslash is a
   * continuation. Returns null when ordinary text follows the run or the run is even. For example,
   * two backslashes before a newline give null, and three are returned whole.
   */
  private static String getMultiLineSeparator( final String content, final int pos ) {
    int len = content.length();
    int bp = -1; // break point
    for( int i = pos; i < len; i++ ) {
      // find the next possible break location
      char n = content.charAt( i );
      if( n == '\\' ) {
        if( i + 1 >= len ) { // slashes up to the end of content
          bp = i + 1; // offset the length and hit the break statement
          break;
        }
      }
      else if( ( n == '\r' ) || ( n == '\n' ) ) {
        bp = i; // break before \r and \n so it keeps the text
        // with the new line
        break;
      }
      else { // an actual value, break without marking the break point (to null)
        break;
      }
    }
    if( bp == -1 ) { // the slashes are not followed by a line end, return null
      return null;
    }
    // a break point was found
    String line = content.substring( pos, bp );
    if( line.length() % 2 == 1 ) {
      // successful break, return the value/label
      return line;
    }
    return null;
  }

  /**
   * Counts backslashes walking backward from i and returns i itself when the count is odd,
   * otherwise -1. An odd run means the last backslash is unescaped and continues the line, while
   * an even run is made of escaped pairs. A non-backslash at i gives a count of zero and -1.
   */
  private static int getMultiLineSeparatorIndex( final String content, int i ) {
    int slashCount = 0;
    int len = content.length();
    int index = i;
    char c = ' ';
    while( ( index >= 0 ) && ( index < len ) ) {
      c = content.charAt( index );
      if( c == '\\' ) { // count a slash
        slashCount++;
        index--;
      }
      else {
        break;
      }
    }
    if( slashCount % 2 == 1 ) { // if the separator character ahead, then
                                // return the start position
      return i;
    }
    return -1;
  }
  private static final int FILE_STATE = 0;
  private static final int ENTRY_STATE = 1;
  private static final int COMMENT_STATE = 2;
  private static final int NAME_STATE = 3;
  private static final int OP_STATE = 4;
  private static final int VALUE_STATE = 5;

}
