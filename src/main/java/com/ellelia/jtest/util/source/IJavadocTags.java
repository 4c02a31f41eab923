/*
 * Holds Javadoc tag names as string constants, each including its leading at sign, so code can
 * match or write tags without repeating the literals; the interface has no methods.
 */
package com.ellelia.jtest.util.source;

/**
 * A set of predefined tag names used in Javadoc comments.
 */
public interface IJavadocTags
{
	static final String AUTHOR = "@author";
  static final String DEPRECATED = "@deprecated";
  static final String EXCEPTION = "@exception";
	static final String LINK = "@link";
	static final String PARAM = "@param";
  static final String RETURN = "@return";
	static final String SEE = "@see";
  static final String SERIAL = "@serial";
  static final String SERIALDATA = "@serialData";
  static final String SERIALFIELD = "@serialField";
  static final String SINCE = "@since";
	static final String THROWS = "@throws";
	static final String VERSION = "@version";
  
  static final String CONCURRENCY = "@concurrency"; 
  static final String VERBOSE = "@verbose";
  static final String ASSERT = "@assert";

  static final String INHERITDOC = "@inheritDoc";
  static final String LITERAL = "@literal";
  static final String CODE = "@code";
  static final String VALUE = "@value";
  
  /**
   * Contract tags for preconditions, postconditions and invariants, which standard Javadoc does
   * not define.
   */
  static final String PRE = "@pre";
  static final String POST = "@post";
  static final String INVARIANT = "@invariant";
  
  static final String TASK = "@task";

}
