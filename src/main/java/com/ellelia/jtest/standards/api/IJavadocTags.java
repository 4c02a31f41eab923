/*
 * Gathers Javadoc tag names as string constants, each value being the tag text with its leading @
 * as written in a doc comment.
 */
package com.ellelia.jtest.standards.api;

/**
 * Interface fields are implicitly public, static and final, so each constant is reachable as
 * IJavadocTags.NAME.
 */
public interface IJavadocTags {
	final static String AUTHOR = "@author";
	final static String DEPRECATED = "@deprecated";
	final static String EXCEPTION = "@exception";
	final static String LINK = "@link"; 
	final static String PARAM = "@param";
	final static String RETURN = "@return";
	final static String SEE = "@see";
	final static String SERIAL = "@serial"; 
	final static String SERIALDATA = "@serialData"; 
	final static String SERIALFIELD = "@serialField"; 
	final static String SINCE = "@since"; 
	final static String THROWS = "@throws";
	final static String VERSION = "@version";
	
	final static String CONCURRENCY = "@concurrency";
	final static String VERBOSE = "@verbose";
	final static String ASSERT = "@assert";
	final static String INHERITDOC = "@inheritDoc";
	final static String LITERAL = "@literal";
	final static String CODE = "@code";
	final static String VALUE = "@value";
	final static String PRE = "@pre";
	final static String POST = "@post";
	final static String INVARIANT = "@invariant";
	final static String TASK = "@task";
	final static String DOCROOT = "@docRoot";
	final static String LINKPLAIN = "@linkplain";
	final static String TESTED_METHOD_NAME = "@tested_method_name";
	final static String TESTED_METHOD_SIGNATURE = "@tested_method_args";
	final static String TEST_METHOD_GENERATOR = "@test_method_generator";	
}
