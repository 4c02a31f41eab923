package shaded.com.parasoft.instrumentation.core.api;

import javax.annotation.Nonnull;

/**
 * Scans class for hit collection
 */
public interface ICollector
{
    /**
     * @param abOriginalBytecode
     *        original class code
     * @param classID
     *        class identifier
     * @return instance of collected data
     */
    @Nonnull
    public ICollectedInfo collectDataFor( @Nonnull byte[] abOriginalBytecode, int classID );
}
