package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLLeafNode;
import com.ellelia.jtest.parser.api.xml.IXMLLine;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.XMLNodeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Internal implementation of {@link IXMLNode}. 
 */
public abstract class XMLNode implements IXMLNode, IJtestLogger {

  /**
   * The begin and end locations of node 
   */
  private final NodeLocation _location;
  
  /**
   * Root document of node
   */  
  private XMLDocument _root = null;
  /**
   * Parent node
   */  
  private XMLNode _parent = null;
  /**
   * The previous sibling node
   */  
  private XMLNode _previous = null;
  /**
   * The next sibling node
   */  
  private XMLNode _next = null;

  /**
   * Constructor with initial values.
   * 
   * @param locNode the parse location of node 
   */
  XMLNode(ParserRecorder locNode) {
    if (locNode != null) {
      // Registering here links this node after whatever node the recorder last held, so the
      // next/previous links follow creation order across the whole parse, not just among children
      // of one parent.
      locNode.setCurrentNode(this, false);
    }
    this._location = new NodeLocation();
  }

  /**
   * Accepts visitor.
   * 
   * @param visitor the visitor to accept
   */
  public void accept(final XMLVisitor visitor) {
    this.accept0(visitor);
  }

  public IXMLDocument getDocument() {
    return this._root;
  }

  /**
   * Gets enclosing node by node type.
   * 
   * @param node_type the node type to query
   * @return enclosing node with com.ellelia.jtest.parser.api.xml.IXMLNode. Return null if enclosing node is not found
   */
  public IXMLNode getEnclosingNode(final int node_type) {
    // The search starts at the parent, so this node itself is never returned.
    IXMLNode node = getParent();

    while (node != null) {
      if (node.getNodeType() == node_type) {
        break;
      } else {
        node = node.getParent();
      }
    }

    return node;
  }

  public int getEndColumn() {
    return this._location.getEndColumn() + this.getOffset();
  }

  public int getEndLine() {
    return this._location.getEndLine();
  }

  /* (non-Javadoc)
   * @see com.ellelia.jtest.parser.api.xml.IXMLNode#getEndPosition()
   */
  @Override
  public int getEndPosition() {
    return this._location.getEndPosition() + this.getOffset();
  }

  public int getEndRealColumn() {
    return this.getEndColumn();
  }
  
  public IFile[] getFiles(String fileName) {
    throw new UnsupportedOperationException("Not yet implemented"); //$NON-NLS-1$
  }

  public int getLength() {
    // The end position is inclusive, so a node from 10 to 14 has length 5.
    return (this.getEndPosition() - this.getStartPosition() + 1);
  }

  /* (non-Javadoc)
   * @see com.ellelia.jtest.parser.api.xml.IXMLNode#getNextNode()
   */
  @Override
  public IXMLNode getNextNode() {
    return this._next;
  }

  /**
   * Gets the next sibling node with one of the desired node type.
   * 
   * @param node_types the set of desired node types 
   * @return the next sibling node which is matched the specified type. Return null if no more node is found
   */
  public IXMLNode getNextNode(final int[] node_types) {
    IXMLNode node = this.getNextNode();

    while (node != null) {
      for (int i = 0; i < node_types.length; i++) {
        if (node_types[i] == node.getNodeType()) {
          return node;
        }
      }

      node = node.getNextNode();
    }

    // When the loop ends without a match, node is null here.
    return node;
  }

  /* (non-Javadoc)
   * @see com.ellelia.jtest.parser.api.xml.IXMLNode#getParent()
   */
  @Override
  public IXMLNode getParent() {
    return this._parent;
  }

  /* (non-Javadoc)
   * @see com.ellelia.jtest.parser.api.xml.IXMLNode#getPreviousNode()
   */
  @Override
  public IXMLNode getPreviousNode() {
    return this._previous;
  }

  /**
   * Gets the previous sibling node with one of the desired node type.
   * 
   * @param node_types the set of desired node types 
   * @return the previous sibling node which is matched the specified type. Return null if no more node is found
   */
  public IXMLNode getPreviousNode(final int[] node_types) {
    IXMLNode node = this.getPreviousNode();

    while (node != null) {
      for (int i = 0; i < node_types.length; i++) {
        if (node_types[i] == node.getNodeType()) {
          return node;
        }
      }

      node = node.getPreviousNode();
    }

    // When the loop ends without a match, node is null here.
    return node;
  }

  public int getStartColumn() {
    return this._location.getStartColumn() + this.getOffset();
  }

  public IFile getResource() {
    // This requires the document to be set.
    return this.getDocument().getResource();
  }
  
  public int getStartLine() {
    return this._location.getStartLine();
  }

  /* (non-Javadoc)
   * @see com.ellelia.jtest.parser.api.xml.IXMLNode#getStartPosition()
   */
  @Override
  public int getStartPosition() {
    return this._location.getStartPosition() + this.getOffset();
  }

  public int getStartRealColumn() {
    return this.getStartColumn();
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public abstract String toString();

  /**
   * Accepts visitor.
   * 
   * @param visitor the visitor to accept
   */
  abstract void accept0(final XMLVisitor visitor);

  /**
   * Starts visiting  children nodes of this node.
   * 
   * @param visitor the visitor to visit children node
   * @param child the child node of this node
   */
  final void acceptChild(final XMLVisitor visitor, final XMLNode child) {
    if ((visitor == null) || (child == null)) {
      return;
    }

    child.accept(visitor);
  }

  /**
   * Starts visiting  children nodes of this node.
   * 
   * @param visitor the visitor to visit children nodes
   * @param children the array of child node of this node
   */
  final void acceptChildren(final XMLVisitor visitor, final XMLNode[] children) {
    // Null entries in children are skipped by acceptChild.
    if ((visitor == null) || (children == null) || (children.length <= 0)) {
      return;
    }

    for (int i = 0; i < children.length; i++) {
      XMLNode child = children[i];
      this.acceptChild(visitor, child);
    }
  }

  /**
   * Adds the given child node.
   * 
   * @param node the child node to add
   */
  void addChildNode(final XMLNode node) {
    // does nothing by default
  }

  /**
   * Checks the validation of node and its descendant nodes.
   * 
   * @throws XMLParseException
   */
  final void checkValidation() throws XMLParseException {
    // The checks run in this order: document, location, parent, then the node-type check.
    if (_root == null) {
      throw new XMLParseException("Missing XML root on line " + //$NON-NLS-1$
          this.getStartLine());
    }
    if (!this._location.isValidLocation()) {
      throw new XMLParseException(
          "Invalid XML node location :" + this._location); //$NON-NLS-1$
    }
    // Every node except the document must have a parent.
    if ((this.getNodeType() != IXMLNodeType.DOCUMENT)
        && (this.getParent() == null)) {
      throw new XMLParseException("Missing parent node on line " + //$NON-NLS-1$
          this.getStartLine());
    }
    this.checkValidation0();
  }

  /**
   * Checks the validation specific to the node type.
   * 
   * @throws XMLParseException
   */
  abstract void checkValidation0() throws XMLParseException;

  /**
   * Tests if "end body" is found in {@link #parse(String, ParserRecorder, boolean, Node) parse} method.
   * 
   * @param file_content the file contents to be parsed 
   * @param curLocationNode the location parser 
   * @return true if the end body was found
   */
  boolean isEndBody(final String file_content,
      final ParserRecorder curLocationNode) throws XMLParseException,
      XMLValidationException {
    return true;
  }

  /**
   * Parses the contents of this node.
   * 
   * @param file_content the file contents to be parsed 
   * @param currentLocation the location parser 
   * @param valid_xml_only true if only validates xml structure without parsing for special nodes
   * @param optional_node ContentHandler node, if using SAX or DOM parsing
   */
  final void parse(final String file_content,
      final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node)
      throws XMLParseException, XMLValidationException {
    // When parseNode returns false, no children are parsed, but postParseNode still runs.
    if (this.parseNode(file_content, currentLocation, valid_xml_only, optional_node)) {
      NodeList childrenNodes = null;
      int      childrenSize = 0;
      int      childrenIndex = 0;

      if (optional_node != null) {
        childrenNodes = optional_node.getChildNodes();
        childrenSize = childrenNodes.getLength();
      }

      // Children are created and parsed one after another until isEndBody reports the end of this
      // node's body. Each child parses fully before the next one is created.
      while (!this.isEndBody(file_content, currentLocation)) {
        XMLNode child_node =
            XMLNode.createNode(this, file_content, currentLocation, valid_xml_only);

        if (child_node == null) {
          break;
        }
        this.addChildNode(child_node);

        // if creating a text body, don't use this optional node,
        // fetch next within this node
        Node childNode = optional_node;

        // An element child takes the next DOM Element child of optional_node, and the DOM
        // children are consumed in order across loop passes. Every other child, or an element child
        // after the DOM children run out, receives optional_node itself.
        if ((child_node.getNodeType() == IXMLNodeType.XML_ELEMENT) && (childrenIndex < childrenSize)) {
          while (childrenIndex < childrenSize) {
            Node cn = childrenNodes.item(childrenIndex);
            childrenIndex++;
            if (cn instanceof Element) {
              childNode = cn;
              break;
            }
          }
        }
        child_node.parse(file_content, currentLocation, valid_xml_only, childNode);
      }
    }
    this.postParseNode(file_content, currentLocation, valid_xml_only, optional_node);
  }

  /**
   * Parses the contents of this node.
   * 
   * @param file_content the file contents to be parsed 
   * @param currentLocation the location parser 
   * @param valid_xml_only true if only validates xml structure without parsing for special nodes
   * @param node contentHandler node, if using SAX or DOM parsing
   */
  abstract boolean parseNode(final String file_content,
      final ParserRecorder currentLocation, final boolean valid_xml_only, final Node node)
      throws XMLParseException, XMLValidationException;

  /**
   * Does post processing on the contents of this node.
   * 
   * @param file_content the file contents to be parsed 
   * @param currentLocation the location parser 
   * @param valid_xml_only true if only validates xml structure without parsing for special nodes
   * @param node contentHandler node, if using SAX or DOM parsing
   */
  void postParseNode(final String file_content,
      final ParserRecorder currentLocation, final boolean valid_xml_only, final Node node)
      throws XMLParseException, XMLValidationException {
      
    // setEndLocation copies the three values, so advancing the shared location afterwards does not
    // move this node's end.
    this.setEndLocation(currentLocation.getLocation());
    
    // Only non-leaf nodes step one character past their end, so the next node starts after this
    // one's last character.
    if (!(this instanceof IXMLLeafNode)) {
      // the next node position must be added
      currentLocation.getLocation().goToNextLocation(file_content);
    }
  }

  /**
   * Sets the root document of node.
   * 
   * @param doc the document to set
   */
  void setDocument(final XMLDocument doc) {
    this._root = doc;
  }

  /**
   * Sets ending location of the node .
   * 
   * @param el the end line
   * @param ep the end absolute position in file
   * @param ec the end column
   */
  void setEndLocation(final int el, final int ep, final int ec) {
    this._location.setEndLocation(el, ep, ec);
  }

  /**
   * Sets ending location of the node 
   * 
   * @param location The location to set.
   */
  void setEndLocation(final Location location) {
    if (location != null) {
      this.setEndLocation(location.getLine(), location.getPosition(),
          location.getColumn());
    }
  }

  /**
   * Sets the next sibling node.
   * 
   * @param node the node to set
   */
  void setNextNode(final XMLNode node) {
    this._next = node;
  }

  /**
   * Sets the parent node.
   * 
   * @param parent the parent node to set
   */
  void setParent(final XMLNode parent) {
    this._parent = parent;

    if (parent != null) {
      // The child takes its parent's document, so the parent needs its document before children
      // are attached.
      this.setDocument((XMLDocument)parent.getDocument());
    }
  }

  /**
   * Sets the previous sibling node.
   * 
   * @param node the node to set
   */
  void setPreviousNode(final XMLNode node) {
    this._previous = node;
  }

  /**
   * Sets start location of the node 
   * 
   * @param sl the starting line 
   * @param sp the starting absolute position in file
   * @param sc the starting column
   */
  void setStartLocation(final int sl, final int sp, final int sc) {
    this._location.setStartLocation(sl, sp, sc);
  }

  /**
   * Sets start location of the node.
   * 
   * @param location the location to set
   */
  void setStartLocation(final Location location) {
    if (location != null) {
      this.setStartLocation(location.getLine(), location.getPosition(),
          location.getColumn());
    }
  }

  // Find nodes matched the given node type.
  public List<?> findNodes(final int[] types) {
    return XMLNodeUtil.findNodes(this.getDocument(), 
        this.getStartPosition(), this.getLength(), types);
  }

  // Find sub nodes matched the given node type.
  protected List<?> findSubNodes(final int[] types) {
    return XMLNodeUtil.findSubNodes(this.getDocument(), 
        this.getStartPosition(), this.getLength(), types);
  }
  
  private void collectFiles(List<?> files, IJtestProject container,
      String fileName) {
    throw new UnsupportedOperationException("Not yet implemented"); //$NON-NLS-1$
  }

  /**
   * Gets the offset.
   * @return the offset 
   */
  private int getOffset() {
    // Both start and end values use this offset, and it is decided by the start position alone.
    // When the document is parsed and its byte order mark is not matched, any node not starting at
    // 0 shifts back by one; a stored start of 5 is reported as 4. This needs the document set,
    // because a null document throws here.
    int offset = 0;

    if (((XMLDocument)this.getDocument()).isParsed()) {
      if (!this.getDocument().isByteOrderMarkMatched()) {
        if (this._location.getStartPosition() != 0) {
          offset--;
        }
      }
    }

    return offset;
  }

  /**
   * Helper method for creating node.
   * 
   * @param current the current node 
   * @param file_content the current file contents to parse
   * @param currentLocation the location parser 
   * @param valid_xml_only true if only validates xml structure without parsing for special nodes
   * @return the created node
   */
  private static XMLNode createNode(final XMLNode current, final String file_content,
      final ParserRecorder currentLocation, final boolean valid_xml_only)
      throws XMLValidationException {
    XMLNode node = null;

    // When the byte order mark is not matched, the character at position 0 is stepped over before
    // the first node is classified.
    if ((currentLocation.getLocation().getPosition() == 0) &&
        !current.getDocument().isByteOrderMarkMatched()) {
      // the next node position must be added
      currentLocation.getLocation().goToNextLocation(file_content);
    }

    // The position must be inside file_content or charAt throws; isEndBody is what stops the loop
    // in parse before the end of the text is reached.
    char c = file_content.charAt(currentLocation.getLocation()
        .getPosition());

    if (Character.isWhitespace(c)) {
      node = new TextBody(currentLocation);
    } else {
      String substr = file_content.substring(currentLocation.getLocation()
          .getPosition());

      // a processing instruction
      if (substr.startsWith("<?")) { //$NON-NLS-1$
        node = new XMLProcessingInstruction(currentLocation);
        if (valid_xml_only && substr.startsWith("<?xml")) { //$NON-NLS-1$
          // The node is built first, and its constructor has already linked it into the recorder
          // chain before this throws.
          throw new XMLValidationException(true);
        }
      } else if (substr.startsWith("<!DOCTYPE")) { //$NON-NLS-1$
        node = new XMLDocumentType(currentLocation);
      } else if (substr.startsWith("<!ELEMENT")) { //$NON-NLS-1$
        node = new DTDElement(currentLocation);
      } else if (substr.startsWith("<!ATTLIST")) { //$NON-NLS-1$
        node = new DTDAttList(currentLocation);
      } else if (substr.startsWith("<!ENTITY")) { //$NON-NLS-1$
        node = new DTDEntity(currentLocation);
      } else if (substr.startsWith("<!NOTATION")) { //$NON-NLS-1$
        node = new DTDNotation(currentLocation);
      } else if (substr.startsWith("<![CDATA[")) { //$NON-NLS-1$
        node = new XMLCDATA(currentLocation);
      } else if (substr.startsWith("<!--[")) { //$NON-NLS-1$
        node = new XMLComment(currentLocation);
        ((XMLComment) node).setDownlevelHiddenConditionalComment();
      } else if (substr.startsWith("<!--")) { //$NON-NLS-1$
        node = new XMLComment(currentLocation);
      } else if (substr.startsWith("<![")) { //$NON-NLS-1$
        node = new XMLComment(currentLocation);
        ((XMLComment) node).setDownlevelRevealedConditionalComment();
      } else if (c == '<') {
        if (substr.startsWith("</")) { //$NON-NLS-1$
          node = new XMLElement(currentLocation, true);
        } else {
          node = new XMLElement(currentLocation);
        }
      } else {
        // Any other non-whitespace character that is not '<' starts a text body.
        node = new TextBody(currentLocation);
      }
    }

    // Setting the parent also gives the new node its document.
    node.setParent(current);

    return node;
  }

  /**
   * Class hold start and ending location of node, and and provide validation check.
   */
  static class NodeLocation {

    private final Location _startLocation = new Location();
    private final Location _endLocation = new Location();

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
      return new StringBuilder()
          .append(this._startLocation)
          .append(", ") //$NON-NLS-1$
          .append(this._endLocation)
          .toString();
    }

    /**
     * Gets end column.
     * @return the end column
     */
    int getEndColumn() {
      return this._endLocation.getColumn();
    }

    /**
     * Gets end line.
     * @return the end line
     */
    int getEndLine() {
      return this._endLocation.getLine();
    }

    /**
     * Gets end absolute position in file.
     * @return the end absolute position in file
     */
    int getEndPosition() {
      return this._endLocation.getPosition();
    }

    /**
     * Gets start column.
     * @return the start column
     */
    int getStartColumn() {
      return this._startLocation.getColumn();
    }

    /**
     * Gets start line.
     * @return the start line
     */
    int getStartLine() {
      return this._startLocation.getLine();
    }

    /**
     * Gets start absolute position in file.
     * @return the start absolute position in file
     */
    int getStartPosition() {
      return this._startLocation.getPosition();
    }

    /**
     * Tests if its location is valid.
     * @return true if its location is valid
     */
    boolean isValidLocation() {
      // A location is valid when both line order and position order run start to end, the start
      // line is at least 1, the start position is at least 0, and both columns are at least 1. The
      // end line and end position themselves are only bounded by the start values.
      if ((this._startLocation.getLine() >= 1)
          && (this._startLocation.getLine() <= this._endLocation.getLine())
          && (this._startLocation.getPosition() >= 0)
          && (this._startLocation.getPosition() <= this._endLocation
              .getPosition()) && (this._startLocation.getColumn() >= 1)
          && (this._endLocation.getColumn() >= 1)) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Sets ending location of the node 
     * 
     * @param el the end line
     * @param ep the end absolute position in file
     * @param ec the end column
     */
    void setEndLocation(final int el, final int ep, final int ec) {
      this._endLocation.setLocation(el, ep, ec);
    }

    /**
     * Sets start location of the node 
     * 
     * @param sl the start line
     * @param sp the start absolute position in file
     * @param sc the start column
     */
    void setStartLocation(final int sl, final int sp, final int sc) {
      this._startLocation.setLocation(sl, sp, sc);
    }
  }

  /**
   * Class hold location info.
   */
  static class Location {

    private int _line;
    private int _position;
    private int _column;

    /**
     * Constructs location info.
     */
    Location() {
      // These defaults fail isValidLocation because the position is -1 and the column is 0, so a
      // node fails validation until its start and end have been set.
      this(1, -1, 0);
    }

    /**
     * Constructs location info.
     * 
     * @param line the line
     * @param position the actual position in the file
     * @param column the column
     */
    Location(final int line, final int position, final int column) {
      this._line = line;
      this._position = position;
      this._column = column;
    }

    /**
     * Constructs location info.
     * 
     * @param location the location info to clone from
     */
    Location(final Location location) {
      this(location.getLine(), location.getPosition(), location.getColumn());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
      return new StringBuilder().append("[line=") //$NON-NLS-1$
          .append(this.getLine()).append(", pos=") //$NON-NLS-1$
          .append(this.getPosition()).append(", col=") //$NON-NLS-1$
          .append(this.getColumn()).append("]") //$NON-NLS-1$
          .toString();
    }

    /**
     * Decrement the location.
     *
     * @param doc the document
     * @throws XMLParseException
     */
    void decrementLocation(final XMLDocument doc) throws XMLParseException {
      this._position--;
      this._column--;

      // Column 0 means the step crossed a line start, so the location moves to the last column of
      // the previous line as the document reports it. From line 3, column 1, it goes to line 2 at
      // that line's end column.
      if (this._column == 0) {
        this._line = this._line - 1;
        IXMLLine line = doc.getLine(this._line);

        if (line == null) {
          throw new XMLParseException("Line node is not found on line " + //$NON-NLS-1$
              this._line);
        }

        // at the end of the line
        this._column = line.getEndColumn();
      }
    }

    /**
     * Finds the first match of the given regular expression group, searching from the given
     * position, and returns the found string and its position. 
     * 
     * @param sFileContent the file content to parse
     * @param startPosition the starting position 
     * @param regExp the regular expression to apply on file content  
     * @param groupIndex the group of regular expression 
     * @return [0] the found position and [1] the found string
     */
    Object[] find(final String sFileContent, final int startPosition, final String regExp, final int groupIndex) {

      try {
        int len = sFileContent.length();

        if ((startPosition < 0) || (startPosition >= len)) {
          return null;
        }
        String subContent = sFileContent.substring(startPosition);
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(subContent);
        if (!matcher.find()) {
            return null;
        } 
        
        String arg = matcher.group(groupIndex);
        int start = matcher.start(groupIndex);
        
        // The match offset is relative to the substring, so startPosition is added back; a match
        // at 7 after starting at 100 reports 107.
        return new Object[] { Integer.valueOf(startPosition + start), arg };
        
      } catch (Exception e) {
        return null;
      }
    }

    /**
     * Gets column
     * @return the column 
     */
    int getColumn() {
      return this._column;
    }

    /**
     * Gets line
     * @return the line 
     */
    int getLine() {
      return this._line;
    }

    /**
     * Gets actual position of the line in the file
     * @return the actual position of the line in the file
     */
    int getPosition() {
      return this._position;
    }

    void goAfterLocation(final String file_content, final String text) {
      this.goToLocation(text);
      // This moves onto the last character of text and then one step past it.
      this.goToNextLocation(file_content);
    }

    void goToLocation(final String text) {
      int c = this.getColumn();
      int l = this.getLine();

      if (text == null) {
        return;
      }

      int len = text.length();
      boolean isNewline = false;
      c--;

      for (int i = 0; i < len; i++) {
        char ch = text.charAt(i);

        // The line and column change only when the character after a newline is reached, so a text
        // ending in a newline leaves the location on that newline.
        if (isNewline) {
          l++;
          c = 0;
          isNewline = false;
        }
        c++;

        // A lone '\r' ends a line by itself, but in "\r\n" only the '\n' counts, so the pair adds
        // one line.
        if (ch == '\r') {
          // a "\r\n" pair ends the line at its '\n'
          if ((i + 1 >= len) || (text.charAt(i + 1) != '\n')) {
            isNewline = true;
          }
        } else if (ch == '\n') {
          isNewline = true;
        }
      }

      // The location ends on the last character of text, assuming it started on the first. From
      // line 2, column 5, position 20, the text "ab\ncd" gives line 3, column 2, position 24.
      this.setLocation(l, this.getPosition() + text.length() - 1, c);
    }

    /**
     * Goes to the next location, update line, column and position index
     *
     * @param file_content the file content to parse
     */
    void goToNextLocation(final String file_content) {
      int sp = this.getPosition();

      // A negative position, such as the -1 of a default Location, skips the newline checks and
      // just moves to position 0.
      if (sp >= 0) {
        int len = file_content.length();

        // At or past the end of the content the location does not move.
        if (sp >= len) {
          return;
        }

        // From the '\r' of a "\r\n" pair the step stays on the same line, and the following step
        // from '\n' starts the new line at column 1.
        char ch = file_content.charAt(sp);

        if (ch == '\r') {
          if (sp + 1 < len) {
            char next = file_content.charAt(sp + 1);

            if (next == '\n') {
              this.setLocation(this.getLine(), this.getPosition() + 1, this
                  .getColumn() + 1);
              
              return;
            }
          }

          this.setLocation(this.getLine() + 1, this.getPosition() + 1, 1);

          return;

        } else if (ch == '\n') {
          this.setLocation(this.getLine() + 1, this.getPosition() + 1, 1);

          return;
        }
      }

      this.setLocation(this.getLine(), this.getPosition() + 1, this.getColumn() + 1);
    }

    /**
     * Increments to the next character, update column and position index
     */
    void incrementLocation() {
      this._position++;
      this._column++;
    }

    int indexOf(final String file_content, final int sp, final String[] epstr) {
      int ep = -1;

      for (int i = 0; i < epstr.length; i++) {
        int ep1 = file_content.indexOf(epstr[i], sp);

        // The result is the earliest index at or after sp of any of the strings, or -1 when none
        // occurs or epstr is empty.
        if ((ep == -1) || ((ep1 != -1) && (ep1 < ep))) {
          ep = ep1;
        }
      }

      return ep;
    }

    /**
     * Sets location
     * 
     * @param l the line
     * @param p the position
     * @param c the column
     */
    void setLocation(final int l, final int p, final int c) {
      this._line = l;
      this._position = p;
      this._column = c;
    }

    /**
     * Skips to the given character and updates the column and position
     * @param file_content the file content to parse
     * @param c the char to skip to 
     * @return true if the char is found
     */
    boolean skipToChar(final String file_content, final char c) {
      return this.skipToChar(file_content, new char[] { c });
    }

    /**
     * Skips to the given characters and updates the column and position
     * @param file_content the file content to parse
     * @param ac the chars to skip to 
     * @return true if the char is found
     */
    boolean skipToChar(final String file_content, final char[] ac) {
      return this.skipToChar(file_content, ac, -1);
    }

    boolean skipToChar(final String file_content, final char[] ac,
        final int ep) {
      int len = file_content.length();

      // A non-negative ep is an exclusive upper bound for the scan.
      if (ep >= 0) {
        len = ep;
      }

      // The loop index and the location position advance together one step per character, so on a
      // match the location sits on the matched character.
      for (int i = this.getPosition(); i < len; i++) {
        char ch = file_content.charAt(i);

        for (int j = 0; j < ac.length; j++) {
          if (ac[j] == ch) {
            return true;
          }
        }

        if (ch == '\r') {
          if ((i + 1 >= len) || (file_content.charAt(i + 1) != '\n')) {
            nextLine();

            continue;
          }
        } else if (ch == '\n') {
          nextLine();

          continue;
        }

        this.incrementLocation();
      }

      // When no character matches, the location is left at the scan limit.
      return false;
    }

    /**
     * Skips to the next char which is not whitespace
     * @param file_content the file content to parse
     */
    void skipWhitespace(final String file_content) {
      int len = file_content.length();

      for (int i = this.getPosition(); i < len; ++i) {
        char c = file_content.charAt(i);

        if (c == '\r') {
          if ((i + 1 >= len) || (file_content.charAt(i + 1) != '\n')) {
            this.nextLine();

            continue;
          }
        } else if (c == '\n') {
          this.nextLine();

          continue;
        } else if ((c != ' ') && (c != '\t')) {
          return;
        }

        this.incrementLocation();
      }
    }

    /**
     * Updates location index
     * @param location the location to update from
     */
    void updateLocation(final Location location) {
      this._line = location._line;
      this._position = location._position;
      this._column = location._column;
    }

    private void nextLine() {
      this._line++;
      // Moving past a line break also consumes one character position and resets the column to 1.
      this._position++;
      this._column = 1;
    }
  }

  /**
   * Class records node for parsing, including error messages.
   */
  static class ParserRecorder {

    private final boolean _isXMLFile;
    private final boolean _isXmlValidationOnly;
    private final List<String> _errorMessages;
    private final IParserPreferences _pref;
    private XMLNode _currentNode = null;
    private final Location _location;

    /**
     * Constructs a parser location using the location preference and the boolean indicating
     * whether xml parsing only
     * 
     * @param isXMLFile true if it's for xml parsing 
     * @param isXmlValidationOnly true if it only for parsing simple xml structure
     * @param pref the location preference
     */
    ParserRecorder(final boolean isXMLFile,
        final boolean isXmlValidationOnly, final IParserPreferences pref) {
      this._isXMLFile = isXMLFile;
      this._isXmlValidationOnly = isXmlValidationOnly;
      this._pref = pref;
      // Parsing starts at line 1, column 1, position 0.
      this._location = new Location(1, 0, 1);
      this._errorMessages = new ArrayList<String>();
    }

    /**
     * Constructs a parser location using the given parser location.
     * 
     * @param location the parser location to copy
     */
    ParserRecorder(final ParserRecorder location) {
      this._isXMLFile = location._isXMLFile;
      this._isXmlValidationOnly = location._isXmlValidationOnly;
      this._pref = location.getJavaCodingStandardPrefs();
      this._currentNode = location.getNode();
      this._location = new Location(location.getLocation());
      // The copy shares the error message list, so messages recorded through any clone end up in
      // one list, while its location is an independent copy.
      this._errorMessages = location.getErrorMessages();
    }

    /**
     * Clones a new parser location, and using the location info. of this parser location.
     * 
     * @return the cloned parser location recorder
     */
    ParserRecorder cloneRecorder() {
      ParserRecorder recorder = new ParserRecorder(this);
      return recorder;
    }

    /**
     * Gets the error messages recorded by this parser
     * @return the error messages recorded by this parser
     */
    List<String> getErrorMessages() {
      return _errorMessages;
    }

    /**
     * Gets the location preference
     * @return the location preference
     */
    IParserPreferences getJavaCodingStandardPrefs() {
      return this._pref;
    }

    /**
     * Gets the location info. of the parser
     * @return the location info. of the parser
     */
    Location getLocation() {
      return this._location;
    }

    /**
     * Gets the parser node 
     * @return the parser node 
     */
    XMLNode getNode() {
      return this._currentNode;
    }

    /**
     * Handles the exception.
     * 
     * @param errMessage the error message to record 
     * @throws XMLParseException
     */
    final void handleException(final String errMessage, final boolean alwaysThrown, final boolean canIgnoreInHtml) throws XMLParseException {
      if (errMessage != null) {
        // For non-XML files an error marked as ignorable is neither recorded nor thrown. Otherwise
        // it is always recorded, and thrown only when alwaysThrown is set.
        if (_isXMLFile || !canIgnoreInHtml) {
          XMLParseException exception = new XMLParseException(this, errMessage);
          // save the error messages
          this._errorMessages.add(exception.getMessage());
          if (alwaysThrown) {
            throw exception;
          }
        } // else nothing happens
      }
    }

    /**
     * Tests if user doesn't want to be informed syntax errors
     * @return true if user doesn't want to be informed syntax errors
     */
    boolean isAcceptSyntaxError() {
      if (this._pref != null && this._pref.isIgnoreParseErrors()) {
          return true;
      }

      return false;
    }

    /**
     * Tests if only check xml structure.
     * @return true if only check xml structure
     */
    final boolean isXmlValidationOnly() {
      return this._isXmlValidationOnly;
    }

    /**
     * Sets parser node
     * 
     * @param node the parser node to set
     * @param setonly true if only sets current node without changing the node link
     */
    void setCurrentNode(final XMLNode node, final boolean setonly) {
      // With setonly, or when there is no current node yet, the node becomes current without any
      // sibling links. Linking needs a non-null node.
      if ((this._currentNode != null) && !setonly) {
        this._currentNode.setNextNode(node);
        node.setPreviousNode(this._currentNode);
      }

      this._currentNode = node;
    }

    /**
     * Takes the location info from the given location recorder.
     * @param locNode the location recorder to take from
     */
    void updateLocationNode(final ParserRecorder locNode) {
      this._currentNode = locNode.getNode();
      // The values are copied, so the two recorders keep separate Location objects.
      this._location.updateLocation(locNode.getLocation());
    }

    /**
     * Sets xml validation status .
     * @param isValid true if xml is valid 
     * @throws XMLValidationException
     */
    static final void setXMLValidation(final boolean isValid)
        throws XMLValidationException {
      // This always throws, and the validation result is carried by the exception.
      throw new XMLValidationException(isValid);
    }
  }
}
