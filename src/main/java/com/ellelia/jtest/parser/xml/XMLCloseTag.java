/*
 * Parses and represents the closing tag of an element. parseNode checks for "</", reads the tag
 * name as a child XMLName node, and checks that name against the name of the parent element's open
 * tag. accept0 lets a visitor walk into that name node, and toString rebuilds the tag text from
 * it.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLCloseTag;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLOpenTag;

import org.w3c.dom.Node;

public class XMLCloseTag extends XMLTag implements IXMLCloseTag {
    XMLCloseTag(ParserRecorder locNode) {
        super(locNode);
    }

    @Override
    public int getNodeType() {
        return IXMLNodeType.CLOSE_TAG;
    }

    public boolean isOpenTag() {
        return false;
    }

    @Override
    public String toString() {
        return "</" + getTagName() + ">";
    }

    @Override
    void accept0(XMLVisitor visitor) {
        boolean visitChildren = visitor.visit(this);
        if (visitChildren) {
            acceptChild(visitor, (XMLName)getTagName());
        }
        visitor.endVisit(this);
    }

    @Override
    final void checkValidation1() {
    }

    @Override
    boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node)
        throws XMLParseException, XMLValidationException {
        // The parent must already be set to an XMLElement, because the open tag to match against
        // is read from it.
        XMLElement element_node = (XMLElement)getParent();
        if (element_node == null) {
            currentLocation.handleException("Parent node is not Element", true, false);
            return false;
        }
        String close_op = file_content.substring(currentLocation.getLocation().getPosition(),
            currentLocation.getLocation().getPosition() + 2);
        if (!"</".equals(close_op)) {
            currentLocation.handleException("Illegal close tag character in element : " + close_op, true, false);
        }
        setStartLocation(currentLocation.getLocation());
        // The two goToNextLocation calls pass over "</", and the whitespace skip that follows lets
        // "</  div>" yield the name "div".
        currentLocation.getLocation().goToNextLocation(file_content);
        currentLocation.getLocation().goToNextLocation(file_content);
        currentLocation.getLocation().skipWhitespace(file_content);
        XMLName tagname = new XMLName(currentLocation);
        tagname.setParent(this);
        setTagName(tagname);
        tagname.parse(file_content, currentLocation, valid_xml_only, optional_node);

        IXMLOpenTag open_tag = element_node.getOpenTag();
        // When the parent has no open tag, the name is not compared.
        if (open_tag != null) {
            if (!tagname.getName().equals(open_tag.getTagName().getName())) {
                currentLocation.handleException("Illegal open tag name is not matched with end tag name : "
                    + open_tag.getTagName().getName() + " != " + tagname.getName(), true, false);
            }
        }
        // Whatever follows the name, up to '>', is passed over without being parsed.
        currentLocation.getLocation().skipToChar(file_content, '>');
        return false;
    }
}
