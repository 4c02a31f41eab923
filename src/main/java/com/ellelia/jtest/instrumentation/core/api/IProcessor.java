package com.ellelia.jtest.instrumentation.core.api;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Main component of instrumentation.<br>
 * Defines processing of classes.
 */
public interface IProcessor
{
    /**
     * Owner names are internal, slash-separated names because they go straight into field and
     * method instructions.
     */
    public static final String STORAGE_CLASS_NAME = "zenvador/com/ellelia/jtest/runtime/CoverageStorage"; //$NON-NLS-1$
    public static final String STORAGE_METHOD_NAME = "getCoverageArrayImpl"; //$NON-NLS-1$
    /**
     * Takes two Integer arguments, class number then maximum line, and returns the boolean[]
     * coverage array. The generated call pushes them in that order, so the descriptor and the
     * pushes must change together.
     */
    public static final String STORAGE_METHOD_DESC = "(Ljava/lang/Integer;Ljava/lang/Integer;)[Z"; //$NON-NLS-1$
    public static final String RUNTIME_CLASS_NAME = "zenvador/com/ellelia/jtest/runtime/Tracer"; //$NON-NLS-1$

    /**
     * Event that causes the end of processing.
     */
    public void finish();

    /**
     * Provides name of this {@link IProcessor}.
     * 
     * @return name of this {@link IProcessor}
     */
    public String getName();

    /**
     * Initialize processor with configuration.
     * 
     * @param configuration
     *            - processor configuration
     * @return <code>true</code> if initialization succeeded
     */
    boolean init( @Nonnull InstrumentationConfiguration configuration );

    /**
     * Processes class bytes. Returned byte array contains processed class bytes. If process decides
     * that data should not be processed it should return empty byte array. <br>
     * <br>
     * If model is provided, processor should use that model to process the data.
     * 
     * @param classData
     *            class to be processed.
     * @param model
     *            provided model
     * @param classNumber
     *            given class number that should be used for processing.
     * @return Processed class bytes in byte array, or zero length byte array if it is interface or
     *         not a data at all.
     */

    public byte[] process( @Nonnull byte[] classData, @Nonnull ICollectedInfo model,
            @Nonnegative int classNumber );
}
