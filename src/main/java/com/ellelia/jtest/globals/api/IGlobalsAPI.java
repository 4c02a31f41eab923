package com.ellelia.jtest.globals.api;

import com.ellelia.jtest.globals.collector.IGlobalDataAPI;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * The globals queries as the GLOBAL rules see them: the global data API plus the keys of the
 * registered occurrences (method names, parameter types, implemented interfaces) that the
 * collector indexes while building the type data.
 */
public interface IGlobalsAPI extends IGlobalDataAPI {

	/**
	 * The rules ask this without handling UnrecognizedQNameException: a binding whose type and
	 * signature cannot be resolved is not found used.
	 */
	@Override
	boolean isUsed(IXMethodBinding xMethodBinding);

	/**
	 * Methods indexed by name; a method is recorded only when its name-with-parameters signature
	 * (e.g. "main(java.lang.String[])") passes the filter.
	 */
	enum EMethodName {
		MAIN("main", "main\\((java\\.lang\\.)?String(\\[\\]|\\.\\.\\.)\\)"),
		ON_APPLICATION_ENVENT("onApplicationEvent", "onApplicationEvent\\(.*AuthenticationFailureBadCredentialsEvent\\)"),
		CONFIGURE_WITH_SPRING_SECURITY_PARAM("configure", "configure\\(.*HttpSecurity\\)");

		public final String sMethodName;
		public final Predicate<String> signatureWithParamsRegexFilter;

		EMethodName(String sName, String sSignatureRegex) {
			sMethodName = sName;
			signatureWithParamsRegexFilter = Pattern.compile(sSignatureRegex).asMatchPredicate();
		}
	}

	/** Parameter types whose methods are indexed. */
	enum EParameter {
		AUTHENTICATION_FAILURE_BAD_CREDENTIAL_EVENT("org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent");

		public final String sFQType;

		EParameter(String sType) {
			sFQType = sType;
		}
	}

	/** Interfaces whose implementing types are indexed. */
	enum EInterfaceImplementation {
		AUTHENTICATION_FAILURE_HANDLER("org.springframework.security.web.authentication.AuthenticationFailureHandler");

		public final String sFQType;

		EInterfaceImplementation(String sType) {
			sFQType = sType;
		}
	}
}
