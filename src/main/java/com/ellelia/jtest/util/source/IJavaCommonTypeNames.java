/*
 * Holds Java type names as string constants taken from class literals through getName, so each
 * value is the binary name the runtime reports, such as "java.lang.Integer" or the keyword "int".
 * Interface fields are implicitly public, static and final, so implementing or importing code
 * reads them as shared constants. The earlier names are interned for identity comparison, the
 * later block is not, and a group of literal simple names sits between them.
 */
package com.ellelia.jtest.util.source;

import java.io.Closeable;
import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A set of type names commonly used in various Java-related plugins.
 * <b>WARNING:</b> You should only include logically related names in this
 *                 interface (i.e. basic Java types, primitives, sets of data
 *                 types like numeric or date-related, etc.) Do not place names
 *                 in here simply because they are used often.
 */
public interface IJavaCommonTypeNames 
{  
    /**
     * Interned, so these names can be compared with ==. For primitives getName gives the keyword,
     * e.g. "int".
     */
    static final String PRIMITIVE_BYTE    = byte.class.getName().intern();    
    static final String PRIMITIVE_SHORT   = short.class.getName().intern();   
    static final String PRIMITIVE_INT     = int.class.getName().intern();     
    static final String PRIMITIVE_LONG    = long.class.getName().intern();    
    static final String PRIMITIVE_FLOAT   = float.class.getName().intern();   
    static final String PRIMITIVE_DOUBLE  = double.class.getName().intern(); 
    static final String PRIMITIVE_CHAR    = char.class.getName().intern();    
    static final String PRIMITIVE_BOOLEAN = boolean.class.getName().intern(); 
    static final String PRIMITIVE_VOID    = void.class.getName().intern();    
    
    /**
     * "java.lang.Void", not the same as PRIMITIVE_VOID "void".
     */
    static final String JAVA_LANG_VOID = Void.class.getName().intern();
    
    /**
     * Gives "java.lang.Object", which JavaSourceUtil.simplifyClassName turns into the same text as
     * UNQUALIFIED_OBJECT.
     */
    static final String JAVA_LANG_OBJECT  = Object.class.getName().intern();

    /**
     * Number is the abstract superclass of the six numeric wrappers below, but not of Character or
     * Boolean.
     */
    static final String JAVA_LANG_NUMBER = Number.class.getName().intern();

    /**
     * Unlike the primitive names above, these are package-qualified. Example: "java.lang.Integer"
     * passed through simplifyClassName gives "Integer", equal to UNQUALIFIED_INTEGER.
     */
    static final String JAVA_LANG_BYTE    = Byte.class.getName().intern();    
    static final String JAVA_LANG_SHORT   = Short.class.getName().intern();   
    static final String JAVA_LANG_INTEGER = Integer.class.getName().intern(); 
    static final String JAVA_LANG_LONG    = Long.class.getName().intern();    
    static final String JAVA_LANG_FLOAT   = Float.class.getName().intern();   
    static final String JAVA_LANG_DOUBLE  = Double.class.getName().intern();  
    static final String JAVA_LANG_CHARACTER = Character.class.getName().intern();
    static final String JAVA_LANG_BOOLEAN = Boolean.class.getName().intern();
    static final String JAVA_LANG_STRING = String.class.getName().intern();
    /**
     * This is StringBuffer, not StringBuilder, so a StringBuilder type name will not match it.
     */
    static final String JAVA_LANG_STRINGBUFFER = StringBuffer.class.getName().intern();
    static final String JAVA_LANG_CLASS = Class.class.getName().intern();
    static final String JAVA_LANG_CLASSLOADER = ClassLoader.class.getName().intern();
    static final String JAVA_LANG_THREAD = Thread.class.getName().intern();
    
    /**
     * Throwable is the root of the hierarchy, Exception and Error are its direct subclasses, and
     * AssertionError extends Error.
     */
    static final String JAVA_LANG_THROWABLE  = Throwable.class.getName().intern();
    static final String JAVA_LANG_EXCEPTION  = Exception.class.getName().intern();
    static final String JAVA_LANG_ERROR = Error.class.getName().intern();
    static final String JAVA_LANG_ASSERTION_ERROR = AssertionError.class.getName().intern();

    static final String JAVA_IO_SERIALIZABLE = Serializable.class.getName().intern();

    /**
     * getName works the same for interfaces, so List and Collection give "java.util.List" and
     * "java.util.Collection".
     */
    static final String JAVA_UTIL_LIST = List.class.getName().intern();
    static final String JAVA_UTIL_VECTOR = Vector.class.getName().intern();
    /**
     * Arrays is the static helper class, not an array type, so it does not match names of array
     * types.
     */
    static final String JAVA_UTIL_ARRAYS = Arrays.class.getName().intern();
    static final String JAVA_UTIL_COLLECTION = Collection.class.getName().intern();
    
    /*
     * Simple class names
     */
    static final String UNQUALIFIED_BYTE      = "Byte";
    /**
     * Simple names with no package. As literals they are interned by the language.
     */
    static final String UNQUALIFIED_SHORT     = "Short";
    static final String UNQUALIFIED_INTEGER   = "Integer";
    static final String UNQUALIFIED_LONG      = "Long";
    static final String UNQUALIFIED_FLOAT     = "Float";
    static final String UNQUALIFIED_DOUBLE    = "Double";
    static final String UNQUALIFIED_CHARACTER = "Character";
    static final String UNQUALIFIED_BOOLEAN   = "Boolean";
    static final String UNQUALIFIED_STRING    = "String";

    /**
     * Both are java.lang members, so simplifyClassName maps their qualified names onto these
     * values.
     */
    static final String UNQUALIFIED_THROWABLE = "Throwable";
    static final String UNQUALIFIED_OBJECT = "Object";
    
    /**
     * Still inside the interned block, so == holds for this name even though it sits after the
     * simple names.
     */
    static final String JAVA_UTIL_MAP = Map.class.getName().intern();

    static final String JAVA_LANG_ILLEGAL_ARGUMENT_EXCEPTION = IllegalArgumentException.class.getName().intern();

    static final String JAVA_LANG_MATH = Math.class.getName().intern();
    
    /**
     * NumberFormatException is a subclass of IllegalArgumentException, so code checking both names
     * must test this one first if it needs to tell them apart.
     */
    static final String JAVA_LANG_NUMBER_FORMAT_EXCEPTION = NumberFormatException.class.getName().intern();
    
    static final String JAVA_IO_CLOSEABLE = Closeable.class.getName().intern();

    /**
     * Written with its package because ObjectInputStream and ObjectOutputStream are not imported.
     * The values are "java.io.ObjectInputStream" and "java.io.ObjectOutputStream".
     */
    static final String JAVA_IO_OBJECT_INPUT_STREAM = java.io.ObjectInputStream.class.getName().intern();

    static final String JAVA_IO_OBJECT_OUTPUT_STREAM = java.io.ObjectOutputStream.class.getName().intern();
    
    /**
     * From here on the names are not interned, so compare them with equals.
     */
    static final String JAVA_LANG_SYSTEM = System.class.getName();
    
    static final String JAVA_NET_URL = URL.class.getName();
    
    /**
     * The concrete classes HashMap and HashSet are separate names from the Map and Set interfaces,
     * so checking a declared type against one does not match the other.
     */
    static final String JAVA_UTIL_HASHMAP = HashMap.class.getName();
    
    static final String JAVA_UTIL_SET = Set.class.getName();
    
    static final String JAVA_UTIL_HASHSET = HashSet.class.getName();

    /**
     * The value is "java.util.Hashtable" with a lowercase t, matching the class name exactly.
     */
    static final String JAVA_UTIL_HASHTABLE = Hashtable.class.getName();

    static final String JAVA_UTIL_ITERATOR = Iterator.class.getName();

    /**
     * The value is "java.util.StringTokenizer". Like the other names here it is not interned, so
     * compare it with equals.
     */
    static final String JAVA_STRINGTOKENIZER = StringTokenizer.class.getName();
}
