/*
 * XML element names held as string constants for rule code that locates elements in configuration
 * documents. The values mix hyphenated lowercase forms such as security-role with camel-case forms
 * such as globalConfiguration. Each must therefore be compared in the exact form it has in the
 * document, unless the caller compares ignoring case. ACTION repeats IXMLAttributesValues.ACTION
 * with the same value, so a class implementing both interfaces must qualify it.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.common;

public interface IXMLElementsNames {

	public static final String PARAM = "param";

	public static final String GLOBAL_CONFIGURATION = "globalConfiguration";

	public static final String SERVICE = "service";

	public static final String AXISCONFIG = "axisconfig";

	public static final String ACTION = "action";

	/**
	 * PARAM and PARAMETER are distinct element names; a rule looking for one will not match the
	 * other.
	 */
	public static final String PARAMETER = "parameter";

	public static final String ITEMS = "items";

	public static final String MODULE = "module";

	public static final String SECURITY_ROLE = "security-role";

	public static final String ROLE_NAME = "role-name";

	public static final String WEB_APP = "web-app";

	public static final String FILTER = "filter";

	public static final String FILTER_NAME = "filter-name";

	public static final String FILTER_MAPPING = "filter-mapping";

	public static final String TRANSPORT_SENDER = "transportSender";

	/**
	 * The field name is spelled RECIEVER while its value is transportReceiver; references must use
	 * the field name as written.
	 */
	public static final String TRANSPORT_RECIEVER = "transportReceiver";

	public static final String SECURITY_CONSTRAINT = "security-constraint";

	public static final String AUTH_CONSTRAINT = "auth-constraint";

	public static final String LOGIN_CONFIG = "login-config";

	public static final String AUTH_METHOD = "auth-method";

	public static final String WEB_RESOURCE_COLLECTION = "web-resource-collection";

	public static final String URL_PATTERN = "url-pattern";

	public static final String SESSION_PROPERTIES = "session-properties";

	public static final String SESSION_CONFIG = "session-config";

	public static final String PROPERTY = "property";

	public static final String USER_DATA_CONSTRAINT = "user-data-constraint";

	public static final String CLIENT_SERVICE_CONFIG = "clientServiceConfig";

	public static final String WS_CLIENT_EXTENSION = "WsClientExtension";

	public static final String SECURITY_TOKEN = "securityToken";

	public static final String CONFIDENTIALITY = "confidentiality";

	public static final String SECURITY_RESPONSE_CONSUMER_SERVICE_CONFIG = "securityResponseConsumerServiceConfig";

	public static final String SECURITY_REQUEST_CONSUMER_SERVICE_CONFIG = "securityRequestConsumerServiceConfig";

	public static final String SECURITY_RESPONSE_GENERATOR_SERVICE_CONFIG = "securityResponseGeneratorServiceConfig";

	public static final String SECURITY_REQUEST_GENERATOR_SERVICE_CONFIG = "securityRequestGeneratorServiceConfig";

	public static final String MESSAGE_PARTS = "messageParts";

	public static final String WS_EXTENSION = "WsExtension";

	public static final String SERVER_SERVICE_CONFIG = "serverServiceConfig";

	// ejb elements

	public static final String SESSION_FACTORY = "session-factory";

	public static final String ASSEMBLY_DESCRIPTOR = "assembly-descriptor";

	public static final String EJB_JAR = "ejb-jar";

	public static final String METHOD = "method";

	public static final String METHOD_NAME = "method-name";

	public static final String METHOD_PERMISSION = "method-permission";

	public static final String ANYONE = "anyone";

	public static final String ENTERPRISE_BEANS = "enterprise-beans";

	public static final String ENTITY = "entity";

	public static final String REMOTE = "remote";

	public static final String SERVLET = "servlet";

	public static final String SERVLET_NAME = "servlet-name";

	/**
	 * Despite the _PARAM suffix, this and CONTENT_PARAM hold the bare words attr and content, not
	 * the name of a param element.
	 */
	public static final String ATTR_PARAM = "attr";

	public static final String CONTENT_PARAM = "content";

}
