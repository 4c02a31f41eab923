package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropComment;
import com.ellelia.jtest.parser.api.prop.IXPropEmptyEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryNameLine;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropLine;
import com.ellelia.jtest.parser.api.prop.IXPropMultiLineSeparator;
import com.ellelia.jtest.parser.api.prop.IXPropNewLine;
import com.ellelia.jtest.parser.api.prop.IXPropOperator;

/**
 * Base of the properties and manifest parsers: buffer trimming while scanning, the separator
 * rule and escape decoding of java.util.Properties, the node lookup of a parsed file and the
 * property file name without its locale suffix.
 */
abstract class XAbstractParser {

  /**
   * Removes the last characters of the buffer.
   *
   * @param count how many characters to remove from the end; 1 removes the last one. A count
   *          larger than the buffer empties it, zero or less removes nothing.
   */
  protected static void deleteCharAt( StringBuffer buffer, int count ) {
    int len = buffer.length();
    if( count <= 0 ) {
      return;
    }
    buffer.setLength( count >= len ? 0 : len - count );
  }

  /**
   * As in java.util.Properties, the whitespace after a ':' or '=' separator belongs to it.
   *
   * @param position the offset of the separator character
   * @return the offset of the last space, tab or form feed after the separator, or the separator
   *         itself when none follows
   */
  protected static int toEndSeparatorPosition( String content, int position ) {
    int end = position;
    while( end + 1 < content.length() ) {
      char c = content.charAt( end + 1 );
      if( c != ' ' && c != '\t' && c != '\f' ) {
        break;
      }
      end++;
    }
    return end;
  }

  /**
   * Decodes the escapes of java.util.Properties: a backslash followed by 'u' and four hex digits,
   * backslash t, n, r and f, and a backslash before any other character stands for that character.
   * A malformed unicode escape is kept as written.
   */
  static String loadConvert( String text ) {
    if( text == null || text.indexOf( '\\' ) < 0 ) {
      return text;
    }
    int len = text.length();
    StringBuilder out = new StringBuilder( len );
    for( int i = 0; i < len; i++ ) {
      char c = text.charAt( i );
      if( c != '\\' || i + 1 >= len ) {
        out.append( c );
        continue;
      }
      c = text.charAt( ++i );
      switch( c ) {
        case 'u': {
          if( i + 4 < len ) {
            try {
              out.append( (char) Integer.parseInt( text.substring( i + 1, i + 5 ), 16 ) );
              i += 4;
              break;
            }
            catch( NumberFormatException e ) {
              // kept as written below
            }
          }
          out.append( '\\' ).append( c );
          break;
        }
        case 't':
          out.append( '\t' );
          break;
        case 'n':
          out.append( '\n' );
          break;
        case 'r':
          out.append( '\r' );
          break;
        case 'f':
          out.append( '\f' );
          break;
        default:
          out.append( c );
          break;
      }
    }
    return out.toString();
  }

  /**
   * Indexes every node of the parsed file for the lookups by line and offset.
   */
  protected static void setLookup( final XPropFile file ) {
    final FastPropNodeLookup lookup = new FastPropNodeLookup();
    file.accept( new LookupVisitor( lookup ) );
    file.setFastNodeLookup( lookup );
  }

  /**
   * @param localized whether the name carries a locale suffix, as in "messages_en_US.properties"
   * @return the file name without its locale suffix ("messages.properties") when localized, the
   *         file name otherwise
   */
  protected static String getPropertyName( IFile file, boolean localized ) {
    String name = file.getName();
    if( !localized ) {
      return name;
    }
    String extension = file.getExtension();
    String suffix = extension == null || extension.length() == 0 ? "" : "." + extension; //$NON-NLS-1$ //$NON-NLS-2$
    String base = name.endsWith( suffix ) ? name.substring( 0, name.length() - suffix.length() ) : name;
    int sep = getLocaleSeparator( base );
    if( sep > 0 ) {
      base = base.substring( 0, sep );
    }
    return base + suffix;
  }

  /**
   * @return the index of the first '_' that is followed by a language part, else of the first '_'
   */
  protected static int getLocaleSeparator( String base ) {
    int sep = base.indexOf( '_' );
    for( int next = sep; next > 0; next = base.indexOf( '_', next + 1 ) ) {
      if( isLanguageAt( base, next + 1 ) ) {
        return next;
      }
    }
    return sep;
  }

  private static boolean isLanguageAt( String base, int start ) {
    int end = base.indexOf( '_', start );
    if( end < 0 ) {
      end = base.length();
    }
    if( end - start < 2 || end - start > 3 ) {
      return false;
    }
    for( int i = start; i < end; i++ ) {
      if( !Character.isLetter( base.charAt( i ) ) ) {
        return false;
      }
    }
    return true;
  }

  private static final class LookupVisitor extends XPropVisitor {

    private final FastPropNodeLookup _lookup;

    LookupVisitor( FastPropNodeLookup lookup ) {
      _lookup = lookup;
    }

    private boolean add( Object node ) {
      if( node instanceof XPropNode ) {
        _lookup.addNode( (XPropNode) node );
      }
      return true;
    }

    @Override
    public boolean visit( final IXPropFile node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropComment node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropEntry node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropEntryName node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropOperator node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropEntryValue node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropEntryValueLine node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropNewLine node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropLine node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropEmptyEntry node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropEntryNameLine node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropMultiLineSeparator node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropEntryValueItem node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropEntryValueItemName node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropEntryValueItemAttribute node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropEntryValueItemAttributeName node ) {
      return add( node );
    }

    @Override
    public boolean visit( final IXPropEntryValueItemAttributeValue node ) {
      return add( node );
    }
  }
}
