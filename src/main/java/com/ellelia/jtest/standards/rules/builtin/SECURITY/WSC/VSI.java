/*
 * Configures a method-call checker for mail security settings. The shared
 * AbstractMethodCallChecker base receives a map from a receiver type's qualified name to the
 * method configurations that apply to that type, and it reports through getError. For
 * java.util.Properties, each configuration names a put of a server-identity-check key with value
 * "true" and forwards to javax.mail.Session.getDefaultInstance. For the five Apache Commons Email
 * types, each configuration pairs an SSL or STARTTLS setter with setSSLCheckServerIdentity, and
 * every call takes the argument "true".
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.rules.AbstractMethodCallChecker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VSI extends AbstractMethodCallChecker {

	/**
	 * Filled by initMethodsToCall during class initialisation, before any constructor runs, so
	 * every VSI instance is given this same map.
	 */
	private static Map<String, AbstractMethodCallChecker.RuleConfiguration> RULE_CONFIGURATION = initMethodsToCall();

	public VSI(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate, RULE_CONFIGURATION);
	}

	@Override
	protected JtestError getError(ERROR_TYPE errorType, IXASTNode node) {
		// INCOMPLETE_CONFIGURATION gets message 1, and every other error type falls through to
		// message 2.
		switch (errorType) {
		case INCOMPLETE_CONFIGURATION:
			return new JtestError(getPosition(node), getErrorMessage(1));
		default:
			return new JtestError(getPosition(node), getErrorMessage(2));
		}
	}

	private static Map<String, AbstractMethodCallChecker.RuleConfiguration> initMethodsToCall() {
		Map<String, AbstractMethodCallChecker.RuleConfiguration> ruleConfiguration = new HashMap<String, AbstractMethodCallChecker.RuleConfiguration>();

		final String sPropertiesQualifiedName = "java.util.Properties";
		// The two Properties configurations differ only in the key, mail.smtp versus mail.smtps,
		// and both forward to the same getDefaultInstance signature.
		final AbstractMethodCallChecker.MethodConfiguration mailSessionConfig1 = new AbstractMethodCallChecker.MethodConfiguration.Builder()
				.addMethodToCall("put", Arrays.asList("mail.smtp.ssl.checkserveridentity", "true"))
				.addMethodToForward("javax.mail.Session$getDefaultInstance(java.util.Properties,javax.mail.Authenticator)",
						true)
				.build();
		final AbstractMethodCallChecker.MethodConfiguration mailSessionConfig2 = new AbstractMethodCallChecker.MethodConfiguration.Builder()
				.addMethodToCall("put", Arrays.asList("mail.smtps.ssl.checkserveridentity", "true"))
				.addMethodToForward("javax.mail.Session$getDefaultInstance(java.util.Properties,javax.mail.Authenticator)",
						true)
				.build();
		// A single entry covers Properties and holds both configurations.
		ruleConfiguration.put(sPropertiesQualifiedName, new AbstractMethodCallChecker.RuleConfiguration(Arrays.asList(mailSessionConfig1, mailSessionConfig2)));

		final String sMailQualifiedName = "org.apache.commons.mail.Email";
		final String sSimpleMailQualifiedName = "org.apache.commons.mail.SimpleEmail";
		final String sMultiPartEmailQualifiedName = "org.apache.commons.mail.MultiPartEmail";
		final String sHtmlEmailQualifiedName = "org.apache.commons.mail.HtmlEmail";
		final String sImageHtmlEmailQualifiedName = "org.apache.commons.mail.ImageHtmlEmail";
		// Each Apache configuration names two setter calls, each taking the single argument
		// "true". The three differ only in the first setter: setSSLOnConnect, setStartTLSEnabled
		// or setStartTLSRequired.
		final AbstractMethodCallChecker.MethodConfiguration apacheMail1 = new AbstractMethodCallChecker.MethodConfiguration.Builder()
				.addMethodToCall("setSSLOnConnect", Collections.singletonList("true"))
				.addMethodToCall("setSSLCheckServerIdentity", Collections.singletonList("true"))
				.build();
		final AbstractMethodCallChecker.MethodConfiguration apacheMail2 = new AbstractMethodCallChecker.MethodConfiguration.Builder()
				.addMethodToCall("setStartTLSEnabled", Collections.singletonList("true"))
				.addMethodToCall("setSSLCheckServerIdentity", Collections.singletonList("true"))
				.build();
		final AbstractMethodCallChecker.MethodConfiguration apacheMail3 = new AbstractMethodCallChecker.MethodConfiguration.Builder()
				.addMethodToCall("setStartTLSRequired", Collections.singletonList("true"))
				.addMethodToCall("setSSLCheckServerIdentity", Collections.singletonList("true"))
				.build();
		// These five entries share the same three configuration objects, so a change to one
		// configuration affects every Apache mail type.
		ruleConfiguration.put(sMailQualifiedName, new AbstractMethodCallChecker.RuleConfiguration(Arrays.asList(apacheMail1, apacheMail2, apacheMail3)));
		ruleConfiguration.put(sSimpleMailQualifiedName, new AbstractMethodCallChecker.RuleConfiguration(Arrays.asList(apacheMail1, apacheMail2, apacheMail3)));
		ruleConfiguration.put(sMultiPartEmailQualifiedName, new AbstractMethodCallChecker.RuleConfiguration(Arrays.asList(apacheMail1, apacheMail2, apacheMail3)));
		ruleConfiguration.put(sHtmlEmailQualifiedName, new AbstractMethodCallChecker.RuleConfiguration(Arrays.asList(apacheMail1, apacheMail2, apacheMail3)));
		ruleConfiguration.put(sImageHtmlEmailQualifiedName, new AbstractMethodCallChecker.RuleConfiguration(Arrays.asList(apacheMail1, apacheMail2, apacheMail3)));

		return ruleConfiguration;
	}
}
