package com.ellelia.jtest.standards.rules.framework.java.rules;

import com.ellelia.jtest.standards.api.rules.IStandardsStringConstants;

/**
 * Names ending in _RE are regular expressions, so the dots in the cookie pattern match any
 * character. The keyword constants contain their own double quotes.
 */
public interface IJavaStandardsStringConstants extends IStandardsStringConstants {
    /**
     * 字符串常量: Entity Bean
     */
    String ENTITY_BEAN_STR = "EntityBean";

    /**
     * 字符串常量: Bean
     */
    String EJB_BEAN_POSTFIX_STR = "Bean";

    /**
     * 字符串常量: create
     */
    String EJB_CREATE_METHOD_STR = "create";

    /**
     * 字符串常量: toString()Method
     */
    String TO_STRING = "toString";

    /**
     * 字符串常量: getContentType Method
     */
    String GET_CONTENT_TYPE_RE = "getContentType.*";

    /**
     * 字符串常量: Servlet javax.servlet.Cookie
     */
    String COOKIE_RE = "javax.servlet.*Cookie.*";

    /**
     * 字符串常量: run 方法。
     */
    String RUN_METHOD = "run";

    /**
     * 字符串常量: equals 方法。
     */
    String EQUALS_METHOD = "equals";

    /**
     * 字符串常量: ejbCreate 方法。
     */
    String EJB_CREATE_METHOD = "ejbCreate";

    /**
     * 字符串常量: ejbPostCreate 方法。
     */
    String EJB_POST_CREATE_METHOD = "ejbPostCreate";

    /**
     * 字符串常量: clone 方法。
     */
    String CLONE_METHOD = "clone";

    /**
     * 字符串常量: private 关键字。
     */
    String PRIVATE_KEYWORD_STR = "\"private\"";

    /**
     * 字符串常量: protected 关键字。
     */
    String PROTECTED_KEYWORD_STR = "\"protected\"";

    /**
     * 字符串常量: public 关键字。
     */
    String PUBLIC_KEYWORD_STR = "\"public\"";

    /**
     * 字符串常量: package 关键字。
     */
    String PACKAGE_KEYWORD_STR = "\"package-private\"";

    /**
     * 字符串常量: substring 方法。
     */
    String SUBSTRING = "substring";

}
