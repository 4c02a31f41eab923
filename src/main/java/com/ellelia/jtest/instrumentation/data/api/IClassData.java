package com.ellelia.jtest.instrumentation.data.api;

import java.util.List;
import java.util.Set;

/**
 * A class data object containing information about the class.
 * Saved as <index, data> objects.
 */
public interface IClassData extends ISerializableData {
	
    /**
     * Key for this record, matching the <index, data> storage described above.
     */
    public long getClassId ();
	
	/**
	 * Return the name of this class.
	 *
	 */
	public String getClassName ();
	
	/**
	 * Return the set of bytecode attributes applicable to this class
	 * (synthetic, bridge, etc
	 * @return (not null but could be empty)
	 */
	public Set<BytecodeAttributes> getBytecodeAttributes ();
	
	/**
	 * Return the source file name or empty string.
	 * 
	 */
	public String getSourceFileName ();
	
	/**
	 * Return the enclosing method or empty string.
	 * 
	 */
	public String getEnclosingMethod ();
	
	/**
	 * Return the methods of this class.
	 * 
	 */
	public List<IMethodData> getMethods ();
	
	/**
	 * Return inner classes of this class.
	 * 
	 */
	public List<String> getInnerClasses ();

	/**
	 * Return the annotations of this class.
	 */
	public List<IAnnotation> getAnnotations ();

	/**
	 * Return the CRC64 of the class bytes.
	 */
	public long getCRC ();
}
