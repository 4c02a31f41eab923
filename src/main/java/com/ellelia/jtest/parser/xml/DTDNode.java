/*
 * Common base for DTD nodes. findExternalRef maps exactly "SYSTEM" or "PUBLIC" to a reference
 * node, and any other token, including null or "system", to null.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDNode;

abstract class DTDNode extends XMLNode implements IDTDNode {

	DTDNode(final ParserRecorder locNode) {
		super(locNode);
	}

	protected DTDExternalReference findExternalRef(final ParserRecorder currentLocation, final String token) {
		if ("SYSTEM".equals(token)) {
			return new DTDSystemExternalReference(currentLocation);
		} else if ("PUBLIC".equals(token)) {
			return new DTDPublicExternalReference(currentLocation);
		}
		return null;
	}

}
