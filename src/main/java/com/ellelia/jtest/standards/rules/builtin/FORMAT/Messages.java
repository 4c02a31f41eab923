/*
 * Holds message texts for the format rules as public static String fields. The static initializer
 * passes this class to NLS.initMessages when the class is first initialized, so the fields are
 * filled before any rule reads them. The private constructor keeps the class from being
 * instantiated.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS {
    public static String SETUP_PROBLEM_RULE_PARAMETERIZATION_IS_NOT_COMPLETE;
    public static String FCB_TYPE_DECLARATION;
    public static String FCB_ARRAY_INITIALIZER;
    public static String FCB_CONSTANT_DECLARATION;
    public static String FCB_STATIC_INITIALIZER;
    public static String FCB_METHOD_DECLARATION;
    public static String FCB_STATEMENT;
    public static String FCB_CATCH_CLAUSE;
    public static String FCB_FINALLY_KEYWORD;
    public static String FCB_SWITCH_CASE;
    public static String FCB_CONSTRUCTOR_DECLARATION;
    public static String U2BL_PKG;
    public static String U2BL_IMPORT;
    public static String U2BL_CLASS;
    public static String U2BL_INTERFACE;
    public static String U2BL_ENUM;
    public static String U2BL_ANNOTATION;
    public static String U2BL_FIELD_DECL;
    public static String U2BL_METHOD_DECL;
    public static String U2BL_INNER_CLASS_DECL;
    public static String U2BL_INNER_INTERFACE_DECL;
    public static String U2BL_DECL_OF_SAME_KIND;
    public static String U2BL_ENUM_CONSTANT_DECL;
    public static String U2BL_ANNOTATION_MEMBER_DECL;
    public static String U2BL_INNER_ENUM_DECL;
    public static String U2BL_INNER_ANNOTATION_DECL;

    static {
        // Runs once, during class initialization, before any field can be read through this class.
        NLS.initMessages(Messages.class);
    }
    private Messages() {}
}
