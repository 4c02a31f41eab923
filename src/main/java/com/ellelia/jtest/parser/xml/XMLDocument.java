/*
 * Holds one parsed markup file: its text, a list of line records and the fragment node that parses
 * the body. A constructor reads the file, with an encoding if one is given. parseNode flags a
 * leading byte order mark, splits the text into XMLLine records and has an XMLDocumentFragment
 * parse the body. postParseNode then copies the fragment's end location and checks that all of the
 * text was consumed. SuppressionCommentType adapts XMLComment nodes for the handling of
 * suppression comments.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.FastNodeLookup;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentFragment;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLLine;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.XMLFileUtil;
import com.ellelia.jtest.xtest.common.io.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLDocument extends XMLNode implements IXMLDocument, IJtestLogger {

	/**
	 * Set during parseNode when the caller passes a DOM Document as the optional node; otherwise
	 * it stays null.
	 */
	Document _optionalDocument = null;

	private FastNodeLookup _fastLookup = null;
	private final IFile _file;
	private final String _content;
	private XMLDocumentFragment _fragment = null;
	private final List<XMLLine> _lines;
	/**
	 * Starts true and turns false when the text begins with U+FEFF or U+FFFE; the line scan then
	 * skips that first character.
	 */
	private boolean _isBOMMatched = true;
	private boolean _isParsed = false;
	private String _errorMessages = null;

	@Deprecated
	XMLDocument(IFile file)
	{
		super(null);

		_file = file;
		String sContent = "";
		try {
			sContent = FileUtil.readFile(file.getResource());
		} catch(IOException e) {
			error(e);
		} finally {
			_content = sContent;
		}

		_lines = new ArrayList<XMLLine>();
	}
	
	XMLDocument(IFile file, String sEncoding)
	{
		super(null);

		_file = file;
		String sContent = "";
		try {
			// A null encoding falls back to the read without an encoding.
			if (sEncoding != null) {
				sContent = FileUtil.readFile(file.getResource(), sEncoding);
			} else {
				sContent = FileUtil.readFile(file.getResource());
			}
		} catch(IOException e) {
			error(e);
		} finally {
			_content = sContent;
		}

		_lines = new ArrayList<XMLLine>();
	}

	public void cleanup() {
		// The lookup is dropped after its own cleanup, so a second call does nothing.
		if(_fastLookup!=null) {
			_fastLookup.cleanup();
		}
		_fastLookup = null;
	}

	public List<IXMLElement> findElementsByTagNames(String... aNames) {
		// The names go into a set, so duplicates collapse and each element is tested with one
		// lookup; a match needs the exact tag name.
		Set<String> names = new HashSet<String>(Arrays.asList(aNames));

		List<XMLElement> elements = (List<XMLElement>)findSubNodes(new int[] { IXMLNodeType.XML_ELEMENT });
		List<IXMLElement> results = new LinkedList<IXMLElement>();
		for (XMLElement e : elements) {
			// Elements with no tag name are logged and left out, and the search goes on.
			if (e.getTagName() == null) {
				error("TagName is null!");
				continue;
			}
			if (names.contains(e.getTagName().getName())) {
				results.add(e);
			}
		}

		return results;
	}

	public IXMLDocumentFragment getBody() {
		return _fragment;
	}

	public FastNodeLookup getFastNodeLookup() {
		return _fastLookup;
	}

	@Override
	public String getFileContent() {
		return _content;
	}

	public String getFileName() {
		return _file.getName();
	}

	@Override
	public IFile getResource() {
		return _file;
	}
	@Override
    public IXMLLine getLine(int line) {
		if (line > 0 && line <= _lines.size()) {
			return _lines.get(line - 1);
		}
		return null;
	}
	public IXMLLine[] getLines() {
		return _lines.toArray(new IXMLLine[_lines.size()]);
	}

	@Override
	public int getNodeType() {
		return IXMLNodeType.DOCUMENT;
	}

	public String getParsingError() {
		return _errorMessages;
	}

	public IParsedUnit.UnitType getType() {
		return IParsedUnit.UnitType.XML;
	}

	@Override
	public boolean isByteOrderMarkMatched() {
		return _isBOMMatched;
	}
	
	@Override
	public boolean isHtmlFile() {
		return XMLFileUtil.isHTMLFile(_file);
	}

	public boolean isXmlFile() {
		return XMLFileUtil.isXMLFile(_file);
	}

	@Deprecated
	public int lineNumber(int sp) {
		IXMLLine[] lines = getLines();
		// Scans the lines in order for one whose start and end offsets enclose sp, both ends
		// included; returns -1 if no line does.
		for (int i = 0; i < lines.length; i++) {
			IXMLLine l = lines[i];
			int lsp = l.getStartPosition();
			int lep = l.getEndPosition();
			if (lsp <= sp && sp <= lep) {
				return l.getStartLine();
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		return getFileContent();
	}

	@Override
	void accept0(XMLVisitor visitor) {
		boolean visitChildren = visitor.visit(this);
		// The fragment is visited only when visit returns true; endVisit is called either way.
		if (visitChildren) {
			acceptChild(visitor, _fragment);
		}
		visitor.endVisit(this);
	}

	@Override
	final void checkValidation0() throws XMLParseException {
		if (_content == null) {
			throw new XMLParseException("Missing xml document content on line " + getStartLine());
		}
		if (_fragment == null) {
			throw new XMLParseException("Missing XML document fragment on line " + getStartLine());
		}

		_fragment.checkValidation();
	}

	boolean isParsed() {
		return _isParsed;
	}

	@Override
	boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node)
    throws XMLParseException, XMLValidationException {
    // setBOMMatched runs before initLines, so the line scan sees the BOM flag for this content.
    setBOMMatched(file_content);
    
    initLines(file_content);

    setStartLocation(currentLocation.getLocation());
    
    // Keep the DOM document of the underlying parser, if one was given
    if (optional_node instanceof Document) {
        _optionalDocument = (Document)optional_node;
    }

		_fragment = new XMLDocumentFragment(currentLocation);
		_fragment.setParent(this);
		_fragment.parse(file_content, currentLocation, valid_xml_only, optional_node);
		return false;
	}

	@Override
	void postParseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node)
			throws XMLParseException {
		setEndLocation(_fragment.getEndLine(), _fragment.getEndPosition(), _fragment.getEndColumn());
		int len = file_content.length();
		// With 100 characters of content and the location at 95, this throws with "missing 5
		// characters". _isParsed is set only when the whole text was consumed.
		if (currentLocation.getLocation().getPosition() < len) {
			throw new XMLParseException("Parsing is not completed, missing "
					+ (len - currentLocation.getLocation().getPosition()) + " characters");
		}
		_isParsed = true;
	}

    void setFastNodeLookup(FastNodeLookup lookup) {
        _fastLookup = lookup;
    }
    
    void setParsingError(String error) {
    	_errorMessages = error;
    }

	private void initLines(String content) {
		int len = content.length();

		int line = 1;
		int sp = 0;
		int i = 0;
		int c = 1;
		StringBuilder lineContent = new StringBuilder();
		XMLLine currentLine = null;
		while (i < len) {
			char ch = content.charAt(i);
			if (i == 0 && isByteOrderMarkMatched() == false) {
				// nothing for the first character \uFEFF,
			} else {
				lineContent.append(ch);
				if (ch == '\r') {
					// a lone "\r" ends a line, "\r\n" is ended by its "\n"
					if (i + 1 >= len || content.charAt(i + 1) != '\n') {
						currentLine = createAndSetCurrentLine(line, sp, i, c, lineContent, currentLine);
						lineContent = new StringBuilder();

						line++;
						sp = i + 1;
						// c restarts at 0 because the increment at the end of the loop brings it
						// to 1 for the next line's first character.
						c = 0;
					}
				} else if (ch == '\n') {
					// "\n"
					currentLine = createAndSetCurrentLine(line, sp, i, c, lineContent, currentLine);
					lineContent = new StringBuilder();

					line++;
					sp = i + 1;
					c = 0;

				}
			}
			i++;
			c++;
		}
		// Text ending with "\n" adds no final line, since sp then equals the length.
		if (sp < i) {
			XMLLine l = new XMLLine(this);
			l.setLineContent(lineContent.toString());
			l.setStartLocation(line, sp, 1);
			l.setEndLocation(line, i - 1, c - 1);
			_lines.add(l);
			updateLinePrevNextNode(currentLine, l);
		}
	}

	private static void updateLinePrevNextNode(XMLLine currentLine, XMLLine xmlLine) {
		if (currentLine != null) {
			currentLine.setNextNode(xmlLine);
			xmlLine.setPreviousNode(currentLine);
		}
	}

	/**
	 * Records a finished line that ends at offset i and column c, links it after currentLine in
	 * both directions, and returns it as the new current line.
	 */
	protected XMLLine createAndSetCurrentLine(int line, int sp, int i, int c, StringBuilder lineContent,
			XMLLine currentLine) {
		XMLLine xmlLine = new XMLLine(this);
		xmlLine.setLineContent(lineContent.toString());
		xmlLine.setStartLocation(line, sp, 1);
		xmlLine.setEndLocation(line, i, c);
		_lines.add(xmlLine);
		updateLinePrevNextNode(currentLine, xmlLine);
		currentLine = xmlLine;
		return currentLine;
	}

	private void setBOMMatched(String file_content) {
		if (file_content.length() > 0) {
			char c = file_content.charAt(0);
			// Integer.toHexString gives lowercase digits, hence the case-insensitive compare
			// against "FEFF" and "FFFE".
			String hex = Integer.toHexString(c);
			if ("FEFF".equalsIgnoreCase(hex) || "FFFE".equalsIgnoreCase(hex)) {
				_isBOMMatched = false;
			}
		}
	}


    /**
     * A wrapper for XMLComment that returns content for the suppression comments
     * {@link #getCommentBody(Object)}
     */
    static final class SuppressionCommentType {
        
        /**
         * A body comes back as a one-element array; non-comment nodes and conditional comments,
         * whose body is null, give null.
         */
        public String[] getCommentBody(Object node) {     
            if (node instanceof XMLComment) {
                XMLComment comment = (XMLComment)node;
                String body = comment.getCommentBody();
                if (body != null) {
                    return new String[] { body };
                }
            }
            return null;
        }

        /**
         * Non-comment nodes get -1 for line and position queries and 0 for their length.
         */
        public int getEndLine(Object node) {
            if(node instanceof XMLComment) {
                XMLComment comment = (XMLComment)node;
                return comment.getEndLine();
            }
            return (-1);
        }
        
        public int getLength(Object node) {
            if(node instanceof XMLComment) {
                XMLComment comment = (XMLComment)node;
                return comment.getLength();
            }
            return (0);
        }

        public int getStartLine(Object node) {
            if(node instanceof XMLComment) {
                XMLComment comment = (XMLComment)node;
                return comment.getStartLine();
            }
            return (-1);
        }

        public int getStartPosition(Object node) {
            if(node instanceof XMLComment) {
                XMLComment comment = (XMLComment)node;
                return comment.getStartPosition();
            }
            return (-1);
        }
        
        public boolean isValidSuppressionCommentType(Object node) {
            return node instanceof XMLComment;
        }
        /**
         * The index is ignored because each comment yields at most one body entry.
         */
        public int getStartLine(Object node, int commentBodyIdx) {
            return getStartLine(node);
        }

        public int getStartPosition(Object node, int commentBodyIdx) {
            return getStartPosition(node);
        }
    }

}
