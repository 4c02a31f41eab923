/*
 * Defines a visitor over the XML and DTD node types of the parser's tree, with one visit and one
 * endVisit overload per node class. Every visit returns true and every endVisit does nothing, so a
 * subclass overrides only the node types it needs. Because the overloads differ only by parameter
 * type, Java picks one from the argument's static type at compile time.
 */
package com.ellelia.jtest.parser.xml;

public class XMLVisitor {

	/**
	 * The DTD endVisit hooks cover attribute lists, element declarations, entities, notations,
	 * external references and the name, symbol, keyword and value tokens inside them, and all of
	 * them are empty.
	 */
	public void endVisit(DTDAttList node){/*NOP*/}
	public void endVisit(DTDAttListFragment node){/*NOP*/}
	public void endVisit(DTDAttListValue node){/*NOP*/}
	public void endVisit(DTDDataType node){/*NOP*/}
	public void endVisit(DTDElement node){/*NOP*/}
	public void endVisit(DTDElementFragment node){/*NOP*/}
	public void endVisit(DTDElementType node){/*NOP*/}
	public void endVisit(DTDEntity node){/*NOP*/}
	public void endVisit(DTDGroupType node){/*NOP*/}
	public void endVisit(DTDIdentifier node){/*NOP*/}
	public void endVisit(DTDKeyword node){/*NOP*/}
	public void endVisit(DTDName node){/*NOP*/}
	public void endVisit(DTDNotation node){/*NOP*/}
	public void endVisit(DTDNotationReference node){/*NOP*/}
	public void endVisit(DTDPublicExternalReference node){/*NOP*/}
	public void endVisit(DTDSymbol node){/*NOP*/}
	public void endVisit(DTDSystemExternalReference node){/*NOP*/}
	public void endVisit(DTDTypeRegExp node){/*NOP*/}
	public void endVisit(DTDValue node){/*NOP*/}
	public void endVisit(Text node){/*NOP*/}
	public void endVisit(TextBody node){/*NOP*/}
	public void endVisit(XMLAttribute node){/*NOP*/}
	public void endVisit(XMLAttributeKey node){/*NOP*/}
	public void endVisit(XMLAttributeOperator node){/*NOP*/}
	public void endVisit(XMLAttributeValue node){/*NOP*/}
	/**
	 * CDATA sections, comments and processing instructions each get a distinct hook, so a subclass
	 * can tell them apart from ordinary text without checking types itself.
	 */
	public void endVisit(XMLCDATA node){/*NOP*/}
	public void endVisit(XMLCloseTag node){/*NOP*/}
	public void endVisit(XMLComment node){/*NOP*/}
	public void endVisit(XMLDocument node){/*NOP*/}
	public void endVisit(XMLDocumentFragment node){/*NOP*/}
	public void endVisit(XMLDocumentType node){/*NOP*/}
	public void endVisit(XMLDocumentTypeBody node){/*NOP*/}
	public void endVisit(XMLElement node){/*NOP*/}
	public void endVisit(XMLLine node){/*NOP*/}
	public void endVisit(XMLName node){/*NOP*/}
	public void endVisit(XMLNewLine node){/*NOP*/}
	public void endVisit(XMLOpenTag node){/*NOP*/}
	public void endVisit(XMLProcessingInstruction node){/*NOP*/}
	/**
	 * XMLUnknownAttribute has hooks separate from XMLAttribute, and neither overload calls the
	 * other, so overriding one leaves the other at its default.
	 */
	public void endVisit(XMLUnknownAttribute node){/*NOP*/}
	/**
	 * The visit hooks mirror the endVisit list one for one, each returning true as the default
	 * answer for its node type.
	 */
	public boolean visit(DTDAttList node){return true;}
	public boolean visit(DTDAttListFragment node){return true;}
	public boolean visit(DTDAttListValue node){return true;}
	public boolean visit(DTDDataType node){return true;}
	public boolean visit(DTDElement node){return true;}
	public boolean visit(DTDElementFragment node){return true;}
	public boolean visit(DTDElementType node){return true;}
	public boolean visit(DTDEntity node){return true;}
	public boolean visit(DTDGroupType node){return true;}
	public boolean visit(DTDIdentifier node){return true;}
	public boolean visit(DTDKeyword node){return true;}
	public boolean visit(DTDName node){return true;}
	public boolean visit(DTDNotation node){return true;}
	public boolean visit(DTDNotationReference node){return true;}
	public boolean visit(DTDPublicExternalReference node){return true;}
	public boolean visit(DTDSymbol node){return true;}
	public boolean visit(DTDSystemExternalReference node){return true;}
	public boolean visit(DTDTypeRegExp node){return true;}
	public boolean visit(DTDValue node){return true;}
	public boolean visit(Text node){return true;}
	public boolean visit(TextBody node){return true;}
	public boolean visit(XMLAttribute node){return true;}
	public boolean visit(XMLAttributeKey node){return true;}
	public boolean visit(XMLAttributeOperator node){return true;}
	public boolean visit(XMLAttributeValue node){return true;}
	public boolean visit(XMLCDATA node){return true;}
	public boolean visit(XMLCloseTag node){return true;}
	public boolean visit(XMLComment node){return true;}
	public boolean visit(XMLDocument node){return true;}
	public boolean visit(XMLDocumentFragment node){return true;}
	public boolean visit(XMLDocumentType node){return true;}
	public boolean visit(XMLDocumentTypeBody node){return true;}
	/**
	 * Overriding visit(XMLElement) leaves the hooks for open tags, close tags, names and
	 * attributes at their defaults, since each has its own overload.
	 */
	public boolean visit(XMLElement node){return true;}
	public boolean visit(XMLLine node){return true;}
	public boolean visit(XMLName node){return true;}
	public boolean visit(XMLNewLine node){return true;}
	public boolean visit(XMLOpenTag node){return true;}
	public boolean visit(XMLProcessingInstruction node){return true;}
	/**
	 * Every visit returns boolean and every endVisit returns void, so only visit can hand a result
	 * back to its caller.
	 */
	public boolean visit(XMLUnknownAttribute node){return true;}

}
