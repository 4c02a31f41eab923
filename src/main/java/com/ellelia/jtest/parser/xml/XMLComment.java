/*
 * Holds one comment read from markup text. It can be a normal "<!-- ... -->" comment or one of two
 * conditional forms, "<!--[ ... ]>" and "<![ ... ]>". The conditional kind must be set through the
 * package setters before parseNode runs, because parseNode picks the parsing routine from it. Each
 * routine checks the opening marker, records the start location and captures the raw text through
 * the closing marker into _comment. getCommentBody then strips the markers from normal comments,
 * and checkValidation0 rejects an empty result.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.xml.IXMLComment;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class XMLComment extends XMLNode implements IXMLComment, IJtestLogger {
    private String _comment = null;
    private boolean _isSpecialPurposeComment = false;
    /**
     * The value -1 means a normal comment; CONDITIONAL_HIDDEN and CONDITIONAL_REVEAL mark the two
     * conditional forms.
     */
    private int _conditionalCommentType = -1;
    private static final int CONDITIONAL_HIDDEN = 1;
    private static final int CONDITIONAL_REVEAL = 2;

    XMLComment(ParserRecorder locNode) {
        super(locNode);
    }

    public String getComment() {
        return _comment;
    }

    public String getCommentBody() {
        // Conditional comments have no body here, so callers get null for them.
        if (isDownlevelHiddenConditionalComment() || isDownlevelRevealedConditionalComment()) {
            return null;
        }
        String comment = getComment();
        // Cuts off the 4-character opener and the 3-character closer, so "<!-- x -->" gives " x ".
        comment = comment.substring("<!--".length());
        comment = comment.substring(0, comment.length() - "-->".length());
        return comment;
    }

    @Override
    public int getNodeType() {
        return IXMLNodeType.COMMENT;
    }

    public boolean isConditionalComment() {
        return isDownlevelHiddenConditionalComment() || isDownlevelRevealedConditionalComment();
    }

    public boolean isDownlevelHiddenConditionalComment() {
        return _conditionalCommentType == CONDITIONAL_HIDDEN;
    }

    public boolean isDownlevelRevealedConditionalComment() {
        return _conditionalCommentType == CONDITIONAL_REVEAL;
    }

    public boolean isSpecialPurposeComment() {
        return _isSpecialPurposeComment;
    }

    @Override
    public String toString() {
        return _comment;
    }

    @Override
    void accept0(XMLVisitor visitor) {
        // A comment has no child nodes, so the visitor is called for the node itself and then
        // endVisit.
        visitor.visit(this);
        visitor.endVisit(this);
    }

    @Override
    final void checkValidation0() throws XMLParseException {
        // A comment that is null or only whitespace fails validation, and the error names its
        // start line.
        if (_comment == null || _comment.trim().length() <= 0) {
            throw new XMLParseException("Invalid comment '" + _comment + "' on line " + getStartLine());
        }
    }

    @Override
    boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node)
        throws XMLParseException {
        // The kind flags set earlier decide the route; when neither flag is set, the text is
        // parsed as a normal comment.
        if (isDownlevelHiddenConditionalComment()) {
            return parseHiddenConditionalComment(file_content, currentLocation, valid_xml_only, optional_node);
        } else if (isDownlevelRevealedConditionalComment()) {
            return parseRevealedConditionalComment(file_content, currentLocation, valid_xml_only, optional_node);
        } else {
            return parseNormalComment(file_content, currentLocation, valid_xml_only, optional_node);
        }
    }

    void setDownlevelHiddenConditionalComment() {
        _conditionalCommentType = CONDITIONAL_HIDDEN;
    }

    void setDownlevelRevealedConditionalComment() {
        _conditionalCommentType = CONDITIONAL_REVEAL;
    }

    void setIsSpecialPurposeComment(boolean is_special) {
        _isSpecialPurposeComment = is_special;
    }

    private boolean parseHiddenConditionalComment(String file_content, ParserRecorder currentLocation,
        boolean valid_xml_only, Node optional_node) throws XMLParseException {
        String start_comment = file_content.substring(
            currentLocation.getLocation().getPosition(),
            currentLocation.getLocation().getPosition()
                + "<!--".length());
        if (!"<!--".equals(start_comment)) {
            currentLocation.handleException(
                "Illegal open tag character in <!--[ ... ]> : " + start_comment, true,
                false);
        }
        setStartLocation(currentLocation.getLocation());
        // sp keeps the comment's first offset, so the captured text includes the "<!--" opener.
        int sp = currentLocation.getLocation().getPosition();
        currentLocation.getLocation().goAfterLocation(file_content,
            "<!--");
        currentLocation.getLocation().skipWhitespace(file_content);
        // Whitespace between "<!--" and '[' is allowed, so "<!-- [if IE]>" is accepted just like
        // "<!--[if IE]>".
        char opench = file_content.charAt(currentLocation.getLocation().getPosition());
        if (opench != '[') {
            currentLocation.handleException(
                "Illegal open tag character in <!--[ ... ]> : " + start_comment, true,
                false);
        }
        currentLocation.getLocation().goToNextLocation(file_content);
        String endTagStr = "]>";
        // The search for "]>" starts after the '['. For "<!--[if IE]>", the whole text through
        // "]>" becomes the comment.
        int ep = file_content.indexOf(endTagStr, currentLocation.getLocation()
            .getPosition());
        if (ep == (-1)) {
            debug("Cannot find end tag in conditional comment tag: "
                + currentLocation.getLocation().toString());
            // When no "]>" follows, the comment falls back to ending at the next "-->", as a
            // normal comment does.
            return setEndLocation(file_content, currentLocation);
        }
        _comment = new String(file_content.substring(sp, ep + endTagStr.length()));
        currentLocation.getLocation().goToLocation(_comment);
        return false;
    }

    private boolean parseNormalComment(String file_content, ParserRecorder currentLocation, boolean valid_xml_only,
        Node optional_node) throws XMLParseException {
        String start_comment = file_content.substring(currentLocation.getLocation().getPosition(),
            currentLocation.getLocation().getPosition() + "<!--".length());
        if (!"<!--".equals(start_comment)) {
            currentLocation.handleException("Illegal open tag character in <!-- ... --> : " + start_comment, true,
                false);
        }

        setStartLocation(currentLocation.getLocation());
        return setEndLocation(file_content, currentLocation);
    }

    /**
     * This end search is shared by normal comments and the conditional fallbacks. It takes the
     * text from the current offset through the first "-->" after it; with "<!-- a -->" at offset
     * 0, "-->" is found at 7 and the text covers offsets 0 to 9.
     */
    private boolean setEndLocation(String file_content, ParserRecorder currentLocation) throws XMLParseException {
        int ep = file_content.indexOf("-->",
            currentLocation.getLocation().getPosition());
        if (ep == (-1)) {
            currentLocation.handleException("Cannot find end tag in comment tag", true, false);
        }

        _comment = new String(file_content.substring(
            currentLocation.getLocation().getPosition(),
            ep + "-->".length()));
        currentLocation.getLocation().goToLocation(_comment);
        return false;
    }

    private boolean parseRevealedConditionalComment(String file_content, ParserRecorder currentLocation,
        boolean valid_xml_only, Node optional_node) throws XMLParseException {
        String start_comment = file_content.substring(
            currentLocation.getLocation().getPosition(),
            currentLocation.getLocation().getPosition()
                + "<![".length());
        if (!"<![".equals(start_comment)) {
            currentLocation.handleException(
                "Illegal open tag character in <![ ... ]> : " + start_comment, true,
                false);
        }
        setStartLocation(currentLocation.getLocation());
        // sp is taken before the "<![" opener is passed, so the captured text starts with the
        // opener.
        int sp = currentLocation.getLocation().getPosition();
        currentLocation.getLocation().goAfterLocation(file_content,
            "<![");
        String endTagStr = "]>";
        int ep = file_content.indexOf(endTagStr, currentLocation.getLocation()
            .getPosition());
        // The first of "]>" and "]-->" ahead ends the comment. If neither is found, the text ends
        // at "-->".
        int epDash = file_content.indexOf("]-->", currentLocation.getLocation()
            .getPosition());
        // For "<![endif]-->", "]-->" is found before any "]>", so endTagStr becomes "]-->" and the
        // text runs through it.
        if (ep == (-1) || (epDash != (-1) && epDash < ep)) {
            endTagStr = "]-->";
            ep = epDash;
            if (ep == (-1)) {
                debug("Cannot find end tag in conditional comment tag: "
                    + currentLocation.getLocation().toString());
                return setEndLocation(file_content, currentLocation);
            }
        }
        // ep is the offset where the chosen marker starts, so the marker's length is added to
        // include the marker in the text.
        _comment = new String(file_content.substring(sp, ep + endTagStr.length()));
        currentLocation.getLocation().goToLocation(_comment);
        return false;
    }
}
