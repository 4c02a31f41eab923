/*
 * Node checker that returns TRUE for an element whose tag local name is exactly
 * securityRequestGeneratorServiceConfig, compared with case, and DONT_CARE for any other name or
 * when the tag name is null.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

class OutboundChecker
	implements IXMLNodeChecker
{
	public final CheckType.CType check (final Node node, 
			final IXMLNode xmlnode)
	{
		// xmlnode must be an element, or the cast throws ClassCastException.
		final IXMLElement element = (IXMLElement) xmlnode;			
		final IXMLName xmlname = element.getTagName();
		
		if (xmlname == null)
		{
	    	return ICheckerType.DONT_CARE;
		}
			    
		final String name = xmlname.getLocalName();
			    
		if ("securityRequestGeneratorServiceConfig".equals (name))
		{
			return ICheckerType.TRUE;
		}

		return ICheckerType.DONT_CARE;
	}
}
