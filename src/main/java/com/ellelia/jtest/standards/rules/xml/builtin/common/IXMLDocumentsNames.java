/*
 * File names, extensions included, that rule code compares against a document's file name to
 * decide which file a rule applies to; WebXmlChecker matches WEB_XML this way, ignoring case.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.common;

public interface IXMLDocumentsNames {

	public static final String JDO_CONF_XML = "jdo-conf.xml";

	public static final String WEB_XML = "web.xml";

	public static final String SERVER_CONFIG_WSDD = "server-config.wsdd";

	public static final String AXIS2_XML = "axis2.xml";

	public static final String SERVICES_XML = "services.xml";

	public static final String IBM_WEBSERVICESCLIENT_EXT_XMI = "ibm-webservicesclient-ext.xmi";

	public static final String IBM_WEBSERVICES_EXT_XMI = "ibm-webservices-ext.xmi";

	public static final String EJB_JAR_XML = "ejb-jar.xml";

	public static final String STRUTS_CONFIG = "struts-config.xml";

}
