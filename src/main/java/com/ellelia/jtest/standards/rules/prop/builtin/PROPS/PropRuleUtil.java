/*
 * Finds the default-locale sibling of a localized property file. It removes the locale suffix from
 * the file name, looks for a property file of that name in the same folder, and returns it parsed
 * by the parser service. It returns null when the file's locale is empty, the file has no
 * extension, or no such sibling exists.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.IPropertyFile;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class PropRuleUtil {
	
	public static IXPropFile getDefaultPropertyFile( IParasoftServiceContext preferences, IXPropFile file ) {
		//get sibling files
		Map<String, IJtestResource> siblings = file.getFile().getParent().getChildren();
		Locale locale = file.getLocale();
		String lang = locale.getLanguage();
		String country = locale.getCountry();
		String variant = locale.getVariant();

		// Counts each non-empty locale part plus one separator character. For example, locale
		// fr_CA gives 3 + 3 = 6. An empty locale leaves 0, which means the file is already the
		// default, so null is returned.
		int len_postfix = 0;
		if( lang.length() > 0 ) {
			len_postfix += lang.length() + 1;
		}
		if( country.length() > 0 ) {
			len_postfix += country.length() + 1;
		}
		if( variant.length() > 0 ) {			
			len_postfix += variant.length() + 1;
		}
		if( len_postfix < 1 ) {
			return null;
		}
		IFile res = file.getResource();
		String ext = res.getExtension();
		String default_name = res.getName();

		if( ext == null ) {
			return null;
		}
		// Assumes the name ends in the suffix and then ".ext". For "msgs_fr_CA.properties", 21 -
		// 10 - 1 - 6 = 4 keeps "msgs", and the result is "msgs.properties".
		default_name = new StringBuilder(default_name.substring( 0, default_name.length()
					- ext.length() - 1 - len_postfix )).append( "." ).append( ext ).toString();
		Iterator iter = siblings.entrySet().iterator();
		IJtestResource sibling;
		while( iter.hasNext() ) {
			Map.Entry<String, IJtestResource> entry = (Map.Entry<String, IJtestResource>) iter.next();
			sibling = entry.getValue();

			// Only property-file siblings are compared. The first one whose name matches is parsed
			// and returned, and the rest are not examined.
			if( sibling instanceof IPropertyFile ) {
				if( sibling.getName().equals( default_name ) ) {
					IParsedUnitWrapper<IParsedUnit> node_wrapper = getParser(preferences).getNodeWrapper(( IPropertyFile )sibling, false);
					return ( IXPropFile )node_wrapper.getParsedUnit();
				}
			}
		}
		return null;
	}
	
	private static IParserService getParser(IParasoftServiceContext preferences){
		return ServiceUtil.getService( IParserService.class, preferences );
	}
}
