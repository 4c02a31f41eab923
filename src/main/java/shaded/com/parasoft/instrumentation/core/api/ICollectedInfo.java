package shaded.com.parasoft.instrumentation.core.api;

import shaded.com.parasoft.instrumentation.data.api.IClassData;

/**
 * Result of scanning one class. CoreInstrumentator saves getData() for every class, skips
 * interfaces, and uses isJavaFile() to decide whether processor output is verified.
 */
public interface ICollectedInfo
{

    /**
     * @return class data collected by the scanner
     */
    public IClassData getData();

    /**
     * Scanner is able to provide information about class through this method
     * 
     * @return true if the scanned class is an interface
     */
    public boolean isInterface();

    /**
     * @return java version class was compiled
     */
    public int getClassVersion();

    /**
     * @return true only if class wad received on FILE scanning stage
     */
    public boolean isJavaFile();

}
