package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IXmlFile;
import com.ellelia.jtest.parser.IParser;
import com.ellelia.jtest.parser.ParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * XMLParser parses XML, HTML, JSP and DTD files into XMLDocument trees. Problems that the
 * document can be read past (those ignorable in HTML, or all of them when parse errors are
 * accepted) are collected as the document's parsing error; a problem that stops the parse makes
 * the wrapper's parse exception.
 */
public class XMLParser implements IParser<IXmlFile, XMLDocument>, IJtestLogger {

  private static final Pattern ENCODING = Pattern.compile( "^\\s*<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']" ); //$NON-NLS-1$

  private final IParserPreferences _preferences;

  public XMLParser( IParserPreferences preferences ) {
    _preferences = preferences;
  }

  @Override
  public void prepare( IJtestCompilation compilation ) {
    // xml files have no type binding
  }

  @Override
  public void parseAll( List<IXmlFile> files, IRequestor<IXmlFile, XMLDocument> requestor ) {
    for( IXmlFile file : files ) {
      requestor.accept( file, parse( file ) );
    }
  }

  @Override
  public ParsedUnitWrapper<XMLDocument> parse( IXmlFile file ) {
    boolean ignoreErrors = _preferences != null && _preferences.isIgnoreParseErrors();
    XMLDocument document = new XMLDocument( file, getDeclaredEncoding( file.getResource() ) );
    // The document is its own root; every node takes the root from its parent.
    document.setDocument( document );
    XMLNode.ParserRecorder recorder = new XMLNode.ParserRecorder( document.isXmlFile(), false, _preferences );
    Exception failure = null;
    try {
      document.parse( document.getFileContent(), recorder, false, null );
    }
    catch( XMLParseException e ) {
      failure = e;
    }
    catch( XMLValidationException e ) {
      // raised only when checking the structure alone, which this parser does not ask for
      failure = e;
    }
    catch( RuntimeException e ) {
      // content that ends inside a node runs the cursor past the end of the text
      failure = new XMLParseException( recorder, "Unexpected end of content: " + e ); //$NON-NLS-1$
    }
    List<String> errors = recorder.getErrorMessages();
    String error = null;
    if( !errors.isEmpty() ) {
      error = String.join( "\n", errors ); //$NON-NLS-1$
      document.setParsingError( error );
    }
    setLookup( document );
    if( failure != null ) {
      debug( "Cannot parse " + file.getName() + ": " + failure.getMessage() ); //$NON-NLS-1$ //$NON-NLS-2$
      error = failure.getMessage();
    }
    // As with compile errors of Java sources, the tree is kept and the error goes with it.
    return ParsedUnitWrapper.createWrapperWithError( document, error, ignoreErrors, file );
  }

  /**
   * Indexes every node of the document and its lines.
   */
  private static void setLookup( XMLDocument document ) {
    final FastXMLNodeLookup lookup = new FastXMLNodeLookup();
    document.accept( new SimpleXMLVisitor() {
      @Override
      public boolean checkNode( XMLNode node ) {
        lookup.addNode( node );
        return true;
      }

      @Override
      public boolean visit( XMLUnknownAttribute node ) {
        return checkNode( node );
      }
    } );
    for( Object line : document.getLines() ) {
      lookup.addNode( line );
    }
    document.setFastNodeLookup( lookup );
  }

  /**
   * @return the encoding named by the XML declaration, or null when there is none (or it is not
   *         supported here): the file is then read with the default encoding
   */
  private String getDeclaredEncoding( File file ) {
    byte[] head = new byte[256];
    int read = 0;
    try( InputStream in = new FileInputStream( file ) ) {
      int n;
      while( read < head.length && ( n = in.read( head, read, head.length - read ) ) > 0 ) {
        read += n;
      }
    }
    catch( IOException e ) {
      return null;
    }
    String text = new String( head, 0, read, StandardCharsets.ISO_8859_1 );
    if( text.startsWith( "\u00EF\u00BB\u00BF" ) ) { //$NON-NLS-1$
      text = text.substring( 3 );
    }
    Matcher matcher = ENCODING.matcher( text );
    if( matcher.find() && Charset.isSupported( matcher.group( 1 ) ) ) {
      return matcher.group( 1 );
    }
    return null;
  }
}
