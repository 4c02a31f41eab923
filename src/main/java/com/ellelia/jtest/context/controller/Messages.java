/*
 * Holds message strings as public static fields that NLS.initMessages fills when the class loads.
 */
package com.ellelia.jtest.context.controller;

import com.ellelia.xtest.common.nls.NLS;

/**
 * {@link NLS}名称国际化配置绑定类
 */
public final class Messages extends NLS {
    public static String DIFFERENT_VERSION_NUMBER__FORMAT;

    /**
     * Used by BuildIdValidator as a format taking the parsed build id, the project name and the
     * tool feature id.
     */
    public static String DIFFERENT_BUILDID__FORMAT;

    public static String DIFFERENT_PLUGIN_VERSION;

    public static String UNPARSEABLE_VERSION_NUMBER__FORMAT;

    public static String JAVA_VERSION_PROPERTY_IS_NOT_DECLARED;

    public static String PROJECT_CONTAINS_UNSUPPORTED;

    public static String SOURCELEVEL_IS_NOT_DECLARED;

    public static String ANOTHER_PROJECT_DEFINED;

    static {
        NLS.initMessages(Messages.class);
    }

    private Messages() {
    }
}
