package com.ellelia.jtest.instrumentation.core.api;

import com.ellelia.jtest.instrumentation.data.api.IClassData;

/**
 * Stores data from {@link ICollector}.<br>
 * This is value container that collects information through data collection.
 */
public interface ICollectedInfo
{
    /**
     * Gets class version.
     * 
     * @return class version.
     */
    int getClassVersion();

    /**
     * Gets class data.
     * 
     * @return data that was collected and can be null if no data has been collected.
     */
    IClassData getData();

    /**
     * Indicates that collected class is an interface.
     * 
     * @return <code>true</code> if collected class is an interface.
     */
    boolean isInterface();

    boolean isEnum();

    /**
     * Indicates that byte array was a representation of class.
     * 
     * @return <code>true</code> if that the byte array could have been converted into
     *         representation of class file.
     */
    boolean isJavaFile();
}
