/*
 * Builds one element of a parsed XML or HTML tree from the raw file text and answers queries on
 * it. parseNode reads the open tag and decides from the character before '>' whether a body and
 * close tag must follow. The caller then fills the body until isEndBody says to stop, and
 * postParseNode consumes a matching close tag or tolerates a missing one. Child elements record
 * their ancestors as a dot-joined id (for example "html.body.div"), which lets a stray close tag
 * be matched against any enclosing element. Attribute and name queries go through the open tag,
 * and getTagName falls back to the close tag.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.ITextBody;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLOpenTag;
import com.ellelia.jtest.parser.api.xml.IXMLTag;
import com.ellelia.jtest.parser.api.xml.IXMLUnknownAttribute;
import com.ellelia.jtest.xtest.common.io.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Element node (XML_ELEMENT) made of an optional open tag, child nodes and an optional close tag.
 * Element children are also linked to each other as siblings.
 */
public class XMLElement extends XMLNode implements IXMLElement {

	/**
	 * Shared zero-length arrays, returned by the attribute getters when there is no open tag so
	 * callers never get null.
	 */
	private static final XMLAttribute[] EMPTY_ATTRIBUTES = new XMLAttribute[0];
	private static final XMLUnknownAttribute[] EMPTY_UNKNOWN_ATTRIBUTES = new XMLUnknownAttribute[0];

	/**
	 * DOM element handed to parseNode, kept only when the optional node given there is an Element.
	 */
	Element _optionalElement = null;

	/**
	 * Dot-joined names of all enclosing elements, copied from the parent's getElementId in
	 * setParent; null for an element whose parent is not an element.
	 */
	private String _prefixId = null;

	private XMLOpenTag _openTag = null;
	private XMLCloseTag  _closeTag = null;
	private final List<XMLNode> _children;
	private XMLElement _nextSibling = null;
	private XMLElement _prevSibling = null;
	/**
	 * False for a self-closing "<x/>" tag and true for an element built without an open tag; still
	 * false before parseNode has run.
	 */
	private boolean _shouldHaveCloseTag;
	/**
	 * Fixed at construction; true only for the placeholder elements postParseNode creates to hold
	 * a close tag that matches nothing open.
	 */
	private final boolean _isMissingOpenTag;

	// those tags will have no corresponding close tag in HTML files
	private static final String[] IGNORED_HTML_TAGS = new String[]{ "br", "p", "link", "img", "meta" };

	XMLElement(final ParserRecorder locNode){
		this( locNode, false );
	}

	XMLElement(final ParserRecorder locNode, final boolean missingOpenTag){
		super(locNode);
		_isMissingOpenTag = missingOpenTag;
		_children = new ArrayList<XMLNode>();
	}


	/**
	 * Finds the attribute of the specified key in the open tag.
	 */
	public IXMLAttribute findAttribute(final String sKey){
		if( _openTag == null ){
			return null;
		}

		return _openTag.findAttribute(sKey);
	}

	/**
	 * Finds the attribute whose name is *sKey*
	 * and the attribute has no value.
	 */
	public IXMLAttribute findAttributeNameOnly(final String sKey){
		if( _openTag == null ){
			return null;
		}

		return _openTag.findAttributeNameOnly(sKey);
	}

	/**
	 * Finds the attribute whose name is *sKey*
	 * and the attribute has value.
	 */
	public IXMLAttribute findAttributeWithValue(final String sKey){
		if( _openTag == null ){
			return null;
		}

		return _openTag.findAttributeWithValue(sKey);
	}

	/**
	 * Finds all sub-elements, of which the tag name are contained by the specified String.
	 * Note that only the child nodes of type TYPE_ELEMENT node are found.
	 */
	public List<IXMLElement> findSubElementsByNames(final String ... aNames) {
		// Only direct children are searched, and names are compared case-sensitively against the
		// full tag name, including any prefix; with no names given the result is empty.
		final List<String> names = new ArrayList<String>(Arrays.asList(aNames));

		final List<IXMLElement> elements = new ArrayList<IXMLElement>();
		Iterator<XMLNode> iter = _children.iterator();
		while (iter.hasNext()) {
			XMLNode xmlNode = iter.next();
			if (xmlNode instanceof XMLElement) {
				IXMLOpenTag openTag = ((XMLElement) xmlNode).getOpenTag();
				if (openTag != null && openTag.getTagName() != null && names.contains(openTag.getTagName().getName())) {
					elements.add((XMLElement) xmlNode);
				}
			}
		}
		return elements;
	}

	public IXMLAttribute[] getAllAttributes(){
		if( _openTag == null ){
			return EMPTY_ATTRIBUTES;
		}

		return _openTag.getAllAttributes();
	}

	@Deprecated
	public IXMLAttribute getAttribute(final String key) {
		if( _openTag == null ){
			return null;
		}

		return _openTag.getAttribute(key);
	}

	public IXMLAttribute[] getAttributes(){
		if( _openTag == null ){
			return EMPTY_ATTRIBUTES;
		}

		return _openTag.getAttributes();
	}

	/**
	 * Returns the raw source text from the first child's start position through the last child's
	 * end position, treated as inclusive (hence ep + 1), so text, comments and nested markup are
	 * all kept as written.
	 */
	public String getBody(){
		if( !hasChildren() ){
			return null;
		}

		final IXMLNode fn = getFirstChild();
		final IXMLNode ln = getLastChild();
		if( fn == null || ln == null ){
			return null;
		}

		final int sp = fn.getStartPosition();
		final int ep = ln.getEndPosition();

		final String cf = getDocument().getFileContent();

		return (new String(cf.substring( sp, ep + 1 )));
	}

	public IXMLElement[] getChildElements(){
		return getChildElements(null);
	}

	@Override
	public IXMLElement[] getChildElements(final String sName){
		return getChildElements( sName, false );
	}

	/**
	 * Gets all the children of this element.
	 * @return The array of children this element contains.
	 */
	public IXMLNode[] getChildren(){
		final XMLNode[] children = _children.toArray( new XMLNode[_children.size()] );
		return children;
	}

	public int getChildrenSize(){
		return _children.size();
	}

	public IXMLTag getCloseTag(){
		return _closeTag;
	}

	/**
	 * Appends this tag name to the parent id, e.g. parent id "html.body" and name "div" give
	 * "html.body.div"; a root element gets just its own name.
	 */
	public String getElementId(){
		final String tagName = getName();
		if( tagName == null ){
			return null;
		}

		String pid = "";
		if( getParentId() != null ){
			pid = getParentId() + ".";
		}

		return (pid + tagName);
	}

	public IXMLNode getFirstChild(){
		if( hasChildren() ){
			return _children.get( 0 );
		}

		return null;
	}

	public IXMLElement getFirstChildElement(){
		// Stops at the first child whose node type is XML_ELEMENT, so text nodes before it are
		// ignored.
		final IXMLElement[] elements = getChildElements(null, true);
		if( elements.length > 0 ){
			return elements[0];
		}

		return null;
	}

	public IXMLNode getLastChild(){
		if( hasChildren() ){
			return _children.get( _children.size() - 1 );
		}

		return null;
	}

	public final IXMLElement getLastChildElement(){
		if( hasChildren() ){
			for( int i=_children.size()-1; i>=0; i-- ){
				final XMLNode n = _children.get( i );
				// Text and other nodes are skipped.
				if( n.getNodeType() == IXMLNodeType.XML_ELEMENT ){
					return (XMLElement) n;
				}
			}

			return null;
		}

		return null;
	}

	@Override
	public String getName(){
		final IXMLName name = getTagName();
		if( name != null ){
			return name.getName();
		}

		return null;
	}

	public IXMLAttribute[] getNameOnlyAttributes(){
		if( _openTag == null ){
			return EMPTY_ATTRIBUTES;
		}

		return _openTag.getNameOnlyAttributes();
	}

	public IXMLElement getNextSibling(){
		return _nextSibling;
	}

	@Override
	public int getNodeType(){
		return IXMLNodeType.XML_ELEMENT;
	}

	public IXMLOpenTag getOpenTag(){
		return _openTag;
	}

	public String getParentId(){
		return _prefixId;
	}

	public IXMLElement getPreviousSibling(){
		return _prevSibling;
	}

	/**
	 * Falls back to the close tag so an element parsed without an open tag still has a name.
	 */
	public IXMLName getTagName(){
		if( _openTag != null ){
			return _openTag.getTagName();
		}

		if( _closeTag != null ){
			return _closeTag.getTagName();
		}

		return null;
	}

	public ITextBody getText(){
		if( !hasChildren() ){
			return null;
		}

		final IXMLNode[] children = getChildren();
		for( int i=0; i<children.length; i++ ){
			// Only the first text child (TEXT_BODY) is returned. getTextBody joins all of them.
			if( children[i].getNodeType() == IXMLNodeType.TEXT_BODY ){
				return (TextBody) children[i];
			}
		}

		return null;
	}

	/**
	 * Unlike getText this concatenates every direct text child in order; it returns an empty
	 * string, not null, when there are children but none are text.
	 */
	public String getTextBody(){
		if(!hasChildren()){
			return null;
		}

		final StringBuilder buf = new StringBuilder();
		final IXMLNode[] children = getChildren();
		for(int i = 0;i < children.length;i++){
			if(children[i].getNodeType() == IXMLNodeType.TEXT_BODY){
				final TextBody text = (TextBody)children[i];
				buf.append(text.toString());
			}
		}

		return buf.toString();
	}

	public IXMLUnknownAttribute[] getUnknownAttributes(){
		if( _openTag == null ){
			return EMPTY_UNKNOWN_ATTRIBUTES;
		}

		return _openTag.getUnknwonAttributes();
	}

	public boolean hasAttributes(){
		if( _openTag == null ){
			return false;
		}

		return _openTag.hasAttributes();
	}

	public boolean hasChildren(){
		if( _children.size() > 0 ){
			return true;
		}

		return false;
	}

	public boolean hasCorrespondingCloseTag(){
		if( _closeTag != null ){
			return true;
		}

		return false;
	}

	/**
	 * A self-closing element needs only its open tag to count as complete; any other element also
	 * needs its close tag.
	 */
	public boolean isCompleted(){
		if( !isOpenTagMissing() && !isEndTagMissing() ){
			return true;
		}

		return false;
	}

	public boolean isEmptyElement(){
		return (!_shouldHaveCloseTag);
	}

	public boolean isEndTagMissing(){
		if( _shouldHaveCloseTag && !hasCorrespondingCloseTag() ){
			return true;
		}

		return false;
	}

	public boolean isOpenTagMissing(){
		if( _openTag == null ){
			return true;
		}

		return false;
	}

	@Override
	public String toString(){
		final StringBuffer str = new StringBuffer( "" );
		if( !isOpenTagMissing() ){
			str.append( _openTag );
		}

		if( hasChildren() ){
			str.append( " ... " );
		}

		if( hasCorrespondingCloseTag() ){
			str.append( _closeTag );
		}

		return str.toString();
	}



	@Override
	void accept0(final XMLVisitor visitor){
		// The visitor's return value decides whether the open tag, the children and the close tag
		// are visited, in that order; endVisit runs in both cases.
		final boolean visitChildren = visitor.visit( this );
		if( visitChildren ){
			acceptChild( visitor, _openTag );
			acceptChildren( visitor, _children.toArray( new XMLNode[_children.size()] ) );
			acceptChild( visitor, _closeTag );
		}

		visitor.endVisit( this );
	}

	@Override
	final void addChildNode(final XMLNode node){
		// Null nodes are dropped silently.
		if( node != null ){
			if( node.getNodeType() == IXMLNodeType.XML_ELEMENT ){
				final XMLElement child = (XMLElement) node;
				// The previous last element is looked up before the new node is added; otherwise
				// the search would find the new child itself and link it to itself.
				final XMLElement lastElement = (XMLElement) getLastChildElement();
				if( lastElement != null ){
					lastElement.setNextSibling( child );
					child.setPreviousSibling( lastElement );
				}
			}

			_children.add( node );
		}
	}

	@Override
	final void checkValidation0() throws XMLParseException{
		if( _openTag != null ){
			_openTag.checkValidation();
		}

		if( _closeTag != null ){
			_closeTag.checkValidation();
		}

		final Iterator<XMLNode> iter = _children.iterator();
		while( iter.hasNext() ){
			final XMLNode n = iter.next();
			n.checkValidation();
		}
	}

	Element getOptionalElement(){
		return _optionalElement;
	}

	@Override
	boolean isEndBody(
			final String file_content,
			final ParserRecorder curLocationNode)
			throws XMLParseException{
		// A self-closing element has no body, so its body ends at once.
		if( !_shouldHaveCloseTag ){
			return true;
		}

		final int len = file_content.length();
		if( curLocationNode.getLocation().getPosition() >= len ){
			return true;
		}

		String close_tag_str = null;
		int sp = curLocationNode.getLocation().getPosition();
		int ep = sp + "</".length();

		if( ep < len ){
			close_tag_str = file_content.substring( sp, ep );
		}

		// When the text here starts with "</", the name up to the next '>' decides whether the
		// body ends: e.g. inside <div> under "html.body", both "</div>" and "</body>" end it, and
		// "</span>" does not.
		if( "</".equals(close_tag_str) ){
			ep = file_content.indexOf( '>', curLocationNode.getLocation().getPosition() + 1 );
			if( ep != -1 ){
				if( !isOpenTagMissing() ){
					final String close_tag_name = file_content.substring( curLocationNode.getLocation().getPosition() + 2, ep ).trim();
					if(_openTag.getTagName().getName().equals(close_tag_name)){
						return true;
					} else {
						return isEndInParentTag(close_tag_name);
					}
				} else {
					// An element without an open tag ends at the first close tag it meets,
					// whatever its name.
					return true;
				}
			}
		}

		// Also reached when "</" has no '>' after it, so the body goes on.
		return false;
	}

	@Override
	boolean parseNode(
			final String file_content,
			final ParserRecorder currentLocation,
			final boolean valid_xml_only,
			final Node optional_node)
			throws XMLParseException, XMLValidationException{

		if(optional_node instanceof Element){
			_optionalElement = (Element)optional_node;
		}

		// current char should be "<"
		char ch = file_content.charAt( currentLocation.getLocation().getPosition() );
		// handleException reports the problem; the flags passed decide how it is handled, and
		// parsing continues here afterwards if it returns.
		if( ch != '<' ){
			currentLocation.handleException( "Illegal open character in Element tag : " + ch, true, false );
		}

		// Start location is taken at '<', before the open tag moves the location forward.
		setStartLocation( currentLocation.getLocation() );

		if( !_isMissingOpenTag ){
			_openTag = new XMLOpenTag( currentLocation );
			_openTag.setParent( this );
			_openTag.parse( file_content, currentLocation, valid_xml_only, optional_node );

			// current char should be ">"
			ch = file_content.charAt( currentLocation.getLocation().getPosition() );
			if( ch != '>' ){
				currentLocation.handleException( "Illegal close character in Element tag : " + ch, true, false );
			}

			// In validation-only mode, the "html" root element of an .html or .htm file decides
			// global XML validation: it is enabled only if an xmlns attribute with a non-blank
			// value is present.
			if(currentLocation.isXmlValidationOnly()){
				final String ext = FileUtil.getExtension(this.getDocument().getResource().getResource());
				if(ext.endsWith("html") || ext.endsWith("htm")){
					final IXMLName tagName = getTagName();
					if(tagName != null && "html".equalsIgnoreCase(tagName.getName())){
						boolean isInvalidXML = true;
						final IXMLAttribute attr = getAttribute("xmlns");
						if(attr != null){
							final IXMLAttributeValue value = attr.getValue();
							if(value != null){
								final String v = value.getName();
								if(v != null && v.trim().length() > 0){
									isInvalidXML = false;
								}
							}
						}
						ParserRecorder.setXMLValidation( !isInvalidXML );
					}
				}
			}

			// The open tag leaves the location on '>'; if the character before it is '/', as in
			// "<br/>", no close tag is expected, and the element does not move past '>' here
			// (postParseNode does it instead).
			_shouldHaveCloseTag = ( (currentLocation.getLocation().getPosition() - 1) >= 0 &&
			                      	file_content.charAt( currentLocation.getLocation().getPosition() - 1 ) != '/' );
			if( _shouldHaveCloseTag ){
				currentLocation.getLocation().goToNextLocation( file_content );
			}
		} else {
			// A placeholder element starts at "</", so it is treated as needing the close tag
			// found there.
			_shouldHaveCloseTag = true;
		}

		return true;
	}

	@Override
	void postParseNode(
			final String file_content,
			final ParserRecorder currentLocation,
			final boolean valid_xml_only,
			final Node optional_node)
	throws XMLParseException, XMLValidationException{
		boolean tonext = true;
		if( _openTag != null ){
			// The element's end is first set to the end of its open tag and is moved to the close
			// tag's end only if one is consumed.
			setEndLocation( _openTag.getEndLine(), _openTag.getEndPosition(), _openTag.getEndColumn() );
		}

		if( _shouldHaveCloseTag ){
			String close_tag_str = null;
			int sp = currentLocation.getLocation().getPosition();
			int ep = sp + "</".length();

			if( ep < file_content.length() ){
				close_tag_str = file_content.substring( sp, ep );
			}

			// tonext stays true unless "</" is found, so a self-closing element steps past its '>'
			// at the end of this method.
			if( "</".equals(close_tag_str) ){
				tonext = false;
				ep = file_content.indexOf( '>', currentLocation.getLocation().getPosition() + 1 );
				if( ep != -1 ){
					final String close_tag_name = file_content.substring( currentLocation.getLocation().getPosition() + 2, ep ).trim();
					boolean createCloseTag = false;
					if(close_tag_name.equals(getName())){
						createCloseTag = true;
					}else {
						// current tag is in ignored tags set, don't create close tag
						if(isIgnoredTagsInHtml(getName())){
							return;
						}

						// we have found the close tag of a parent element.
						// This means we are missing the close tag.
						if(isEndInParentTag(close_tag_name)){
							currentLocation.handleException("Missing end tag : " + getName(), false, true);
							return;
						} else if(isOpenTagMissing()){
							// With neither a matching name nor an open tag, the close tag is taken
							// as this element's own after reporting the missing open tag.
							currentLocation.handleException("Missing open tag : " + getName(), false, true);
							createCloseTag = true;
						}
					}

					if(createCloseTag){
						// corresponding close tag
						_closeTag = new XMLCloseTag( currentLocation );

						// associate open tag with close tag
						if(_openTag != null){
							_openTag.setCorrespondingTag( _closeTag );
							_closeTag.setCorrespondingTag( _openTag );
						}

						_closeTag.setParent( this );
						_closeTag.parse( file_content, currentLocation, valid_xml_only, optional_node );
						setEndLocation( _closeTag.getEndLine(), _closeTag.getEndPosition(), _closeTag.getEndColumn() );
						tonext = true;
					}else{
						// A close tag that matches neither this element nor any ancestor is handed
						// to a new child built without an open tag, parsed from the current "</";
						// the child itself moves the location, so this method does not.
						final XMLElement node = new XMLElement(currentLocation, true);
						node.setParent( this );
						addChildNode( node );
						node.parse(file_content, currentLocation, valid_xml_only, optional_node);
						tonext = false;
					}
				}
			}
		}

		if( tonext ){
			currentLocation.getLocation().goToNextLocation( file_content );
		}
	}

	void setNextSibling(final XMLElement next){
		_nextSibling = next;
	}

	@Override
	void setParent(final XMLNode node){
		super.setParent(node);

		// The prefix is computed once, from the parent's id at the time of the call, so a parent
		// must have its own parent set before its children are attached.
		if( node.getNodeType() == IXMLNodeType.XML_ELEMENT ){
			final XMLElement element = (XMLElement) node;
			_prefixId = element.getElementId();
		}
	}

	void setPreviousSibling(final XMLElement prev){
		_prevSibling = prev;
	}

	/**
	 * With first_and_quit set the loop stops after the first match, so the array has at most one
	 * entry; a null name matches every element child.
	 */
	private XMLElement[] getChildElements(final String name, final boolean first_and_quit){
		final List<XMLNode> children = new ArrayList<XMLNode>();
		final Iterator<XMLNode> iter = _children.iterator();
		while( iter.hasNext() ){
			final XMLNode n = iter.next();
			if( n.getNodeType() != IXMLNodeType.XML_ELEMENT ){
				continue;
			}

			final XMLElement element = (XMLElement) n;
			if( name == null ||
					name.equals( element.getName() ) ){
				children.add( n );

				if( first_and_quit ){
					break;
				}
			}
		}

		return children.toArray( new XMLElement[children.size()] );
	}

	/**
	 * Walks the ancestor id from the nearest ancestor outward, e.g. id "html.body" and tag "html":
	 * "body" does not match, the id is cut to "html", which has no dot and equals the tag, so the
	 * result is true.
	 */
	private boolean isEndInParentTag(final String tagName) {
		String id = getParentId();
		if(id == null){
			return false;
		}
		int sp;
		while((sp = id.lastIndexOf('.')) != -1){
			final String n = id.substring(sp + 1);
			if(n.equals(tagName)){
				return true;
			}else{
				id = id.substring(0, sp);
			}
		}

		return id.equals(tagName);
	}

	/**
	 * The ignore list applies only to HTML files and is matched case-insensitively; a null name
	 * never matches.
	 */
	private boolean isIgnoredTagsInHtml(final String tagName){
		if(getDocument().isHtmlFile()){
			for (int i = 0; i < IGNORED_HTML_TAGS.length; i++) {
				if (IGNORED_HTML_TAGS[i].equalsIgnoreCase(tagName)) {
					return true;
				}
			}

			return false;
		}else{
			return false;
		}
	}



}
