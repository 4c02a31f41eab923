/*
 * Contract for one bytecode pass: init with a configuration, then process each class, then finish;
 * CoreInstrumentator treats a null process result as not modified when it verifies.
 */
package shaded.com.parasoft.instrumentation.core.api;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

public interface IProcessor
{
    public static final String STORAGE_CLASS_NAME  = "shaded/com/parasoft/jtest/runtime/CoverageStorage";         //$NON-NLS-1$
    public static final String STORAGE_METHOD_NAME = "getCoverageArrayImpl";          //$NON-NLS-1$
    /**
     * JVM descriptor of a method taking two Integer arguments and returning a boolean array.
     */
    public static final String STORAGE_METHOD_DESC = "(Ljava/lang/Integer;Ljava/lang/Integer;)[Z";   //$NON-NLS-1$

    public static final String RUNTIME_CLASS_NAME = "shaded/com/parasoft/jtest/runtime/Tracer"; //$NON-NLS-1$

    public void finish();

    public String getName();

    public boolean init( @Nonnull InstrumentationConfiguration configuration );

    public byte[] process( @Nonnull byte[] clazz, @Nonnull ICollectedInfo info, @Nonnegative int classId );

}
