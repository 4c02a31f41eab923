package com.ellelia.jtest.parser.api.java.binding;

import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;

/**
 * This is a type binding for classes, interfaces, arrays, primitives, type variables and the null
 * type. The nested Type, CompareType and TypeSet are the filter and lookup arguments taken by the
 * hierarchy and super-type queries below.
 */
public interface IXTypeBinding extends IXBinding {
	/**
	 * 
	 * Type, which is helpful to find super class or super interface
	 * 
	 * 
	 */
	public static class Type {
		/**
		 * These are bit flags: interface is bit value 1 and class is bit value 2, and
		 * ALL_TYPES_INT ORs them to 3 so one value accepts both kinds. A new kind needs a fresh
		 * bit, not the next integer, or the accept tests would overlap.
		 */
		private static final int INTERFACE_TYPE = 1;
		private static final int CLASS_TYPE = 2;
		private static final int ALL_TYPES_INT = INTERFACE_TYPE | CLASS_TYPE;

		/**
		 * It is set once in the constructor and only read afterwards, so a shared constant never
		 * changes.
		 */
		private final int _type;

		/**
		 * The constructor is package-private, so code outside this package can only use INTERFACE,
		 * CLASS and ALL_TYPES.
		 */
		Type(int type) {
			_type = type;
		}

		public final boolean isIntefaceAccept() {
			// This is a bit test, so it also holds for ALL_TYPES: 3 & 1 = 1.
			if ((_type & INTERFACE_TYPE) > 0) {
				return true;
			}

			return false;
		}

		public final boolean isClassAccept() {
			// ALL_TYPES passes here as well (3 & 2 = 2), while INTERFACE does not (1 & 2 = 0).
			if ((_type & CLASS_TYPE) > 0) {
				return true;
			}

			return false;
		}

		public final boolean isAllAccept() {
			// This holds only when both bits are set, and of the three constants only ALL_TYPES
			// has both.
			if (isIntefaceAccept() && isClassAccept()) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Pass one of these as the type argument of getTypeHierarchyList to choose which supertypes
	 * are collected.
	 */
	public static final Type INTERFACE = new Type(Type.INTERFACE_TYPE);
	public static final Type CLASS = new Type(Type.CLASS_TYPE);
	public static final Type ALL_TYPES = new Type(Type.ALL_TYPES_INT);

	/**
	 * To compare 2 Strings' position via "startWith" or "endWith" method
	 * 
	 * 
	 */
	public static class CompareType {

		/**
		 * Modes are compared with ==, not as bit masks. A CompareType built from any other value
		 * matches none of them, and TypeSet.contains then finds nothing.
		 */
		public static final int COMPARE_START_INT = 1;
		public static final int COMPARE_END_INT = 1 << 1;
		/**
		 * 1 & 2 evaluates to 0, so the equal mode is the value 0, distinct from start (1) and end
		 * (2).
		 */
		public static final int COMPARE_EQUAL_INT = COMPARE_START_INT
				& COMPARE_END_INT;

		/**
		 * It is stored without any check, so any int is accepted here.
		 */
		private final int _type;

		public CompareType(int type) {
			_type = type;
		}

		/**
		 * This is private, but TypeSet.contains still calls it because both classes are nested in
		 * IXTypeBinding.
		 */
		@SuppressWarnings("unused")
		private boolean isCompareStart() {
			if (_type == COMPARE_START_INT) {
				return true;
			}

			return false;
		}

		@SuppressWarnings("unused")
		private boolean isCompareEqual() {
			if (_type == COMPARE_EQUAL_INT) {
				return true;
			}

			return false;
		}

		@SuppressWarnings("unused")
		private boolean isCompareEnd() {
			if (_type == COMPARE_END_INT) {
				return true;
			}

			return false;
		}
	}

	/**
	 * This is the only predefined CompareType. The start and end modes need new
	 * CompareType(COMPARE_START_INT) or new CompareType(COMPARE_END_INT).
	 */
	public static final CompareType COMPARE_EQUAL = new CompareType(
			CompareType.COMPARE_EQUAL_INT);

	/**
	 * Help to check if this Type declared in target Set
	 * 
	 * 
	 */
	public static class TypeSet {

		/**
		 * contains matches the package key exactly and applies this mode to the simple name from
		 * getName. The map keys are package names and the values are sets of simple class names.
		 */
		private final CompareType _compareType; // Compare 2 String types (full
												// name)
		private final Map/**<String,Set>**/_map; // <package,Set<Type name>>

		/**
		 * compare_type is not checked for null. A null mode makes contains throw
		 * NullPointerException as soon as a package key matches.
		 */
		public TypeSet(CompareType compare_type) {
			_compareType = compare_type;
			_map = new HashMap();
		}

		/**
		 * Add a Type into this list
		 * 
		 * @param pkg
		 *            - package path <B>null</B> means "default package" (same
		 *            as "empty-string")
		 * @param class_name
		 *            - unqualified class name <B>null<B> will do no
		 *            action
		 */
		public final void addClass(String pkg, String class_name) {
			// A null class name is ignored entirely, so nothing is registered for that package
			// either.
			if (class_name == null) {
				return;
			}

			// Null and the empty string share one key, so both name the default package.
			if (pkg == null) {
				pkg = "";
			}

			// The set is created on first use, and because it is a HashSet, adding the same name
			// twice keeps one entry.
			Set/**<String>**/class_set = (Set/**<String>**/) _map.get(pkg);
			if (class_set == null) {
				class_set = new HashSet();
			}

			class_set.add(class_name);

			// This put matters only when the set was just created. For an existing set it stores
			// the same instance again.
			_map.put(pkg, class_set);
		}

		/**
		 * Judge if a ITypeBinding is contained in this set
		 * 
		 * @param tb
		 * @return - <b>false</b> if there is not a package related with this
		 *         type binding
		 * @see #addClass(String, String)
		 */
		public boolean contains(IXTypeBinding tb) {
			// Null and primitive types are rejected before any lookup.
			if (tb == null || (tb.isPrimitive())) {
				return false;
			}

			// getPackage is only tested for null here. The lookup key below comes from the
			// qualified name instead.
			IXPackageBinding pb = tb.getPackage();
			if (pb == null) {
				return false;
			}

			// The key is everything before the last dot of the qualified name. If a nested type's
			// qualified name is a.b.Outer.Inner, the key is a.b.Outer, not a.b.
			String qualName=tb.getQualifiedName();
			int lastDotIndex =qualName.lastIndexOf('.');
			// A qualified name with no dot belongs to the default package, whose key is "".
			{
				String pkg = lastDotIndex == -1 ? "" : qualName.substring(0, lastDotIndex);
				
				Set/**<String>**/class_set = (Set/**<String>**/) _map.get(pkg);
				if (class_set == null) {
					return false;
				}
	
				// The simple name is what gets compared against the stored names.
				final String class_name = tb.getName();
	
				// Equal mode is an exact set lookup, while the start and end modes scan the whole
				// set for any hit.
				if (_compareType.isCompareEqual()) {
					return class_set.contains(class_name);
				}
	
				Iterator iter = class_set.iterator();
				while (iter.hasNext()) {
					final String cn = (String) iter.next();
					// In start mode, a stored Abstract matches AbstractList.
					if (_compareType.isCompareStart()) {
						if (class_name.startsWith(cn)) {
							return true;
						}
					} else if (_compareType.isCompareEnd()) {
						if (class_name.endsWith(cn)) {
							return true;
						}
					} else { // unknown compare type
						// Any other mode stops at the first element, so contains returns false.
						break;
					}
				}
			}

			return false;
		}
	}

	/**
	 * Create an array type with this type as the element type.
	 * 
	 * @param dimensions
	 *            the dimension of the array type
	 * @return the array type
	 */
	public IXTypeBinding createArrayType(int dimensions);

	/**
	 * Returns whether this type binding represents a primitive type.
	 * 
	 * Examples:
	 * 
	 * <pre>
	 * int.class         // -> true
	 * java.lang.String  // -> false
	 * </pre>
	 * 
	 * @return <code>true</code> if this type represents a primitive type.
	 */
	public boolean isPrimitive();

	/**
	 * Returns whether this type declaration is the null literal
	 * 
	 * @return <code>true</code> if this type is the null type
	 */
	public boolean isNullType();

	/**
	 * Returns whether this type description is an array type.
	 * 
	 * Examples:
	 * 
	 * <pre>
	 * String[]  // -> true
	 * String    // -> false
	 * int[]     // -> true
	 * int       // -> false
	 * </pre>
	 * 
	 * @return <code>true</code> if this type represents an array type, and
	 *         <code>false</code> otherwise
	 */
	public boolean isArray();

	/**
	 * See IXTypeBinding.getComponentType() for the implementation of this
	 * method.
	 */
	public IXTypeBinding getElementType();

	/**
	 * If this is an array type G, return the leaf component type (possibly a
	 * primitive one). Otherwise, return null.Example: for i[][], its leaf
	 * component type is "int".
	 * 
	 * @return ITypeBinding
	 */
	public IXTypeBinding getComponentType();
	
	/**
	 * Return the array dimensions of this type. If this type is not array,
	 * return 0.
	 * 
	 * @return int
	 */
	public int getDimensions();

	/**
	 * Returns whether this type description is a class type.
	 * 
	 * Examples:
	 * 
	 * <pre>
	 * java.lang.String.class    // -> true
	 * Runnable.class            // -> false
	 * java.util.Map.Entry.class // -> false
	 * int.class                 // -> false
	 * </pre>
	 * 
	 * The only case that this method will also return <code>false</code> is if
	 * this type description represents one of the following primitive types:
	 * <code>int</code>, <code>boolean</code>, <code>short</code>,
	 * <code>char</code>, <code>long</code>, <code>double</code>,
	 * <code>float</code>, <code>byte</code>.
	 * 
	 * @return <code>true</code> if this type represents a class
	 */
	public boolean isClass();

	/**
	 * Returns whether this type description is an interface type or an
	 * annotation type.
	 * 
	 * Examples:
	 * 
	 * <pre>
	 * java.lang.String               // -> false
	 * Runnable                       // -> true
	 * java.util.Map.Entry            // -> true
	 * @Deprecated                    // -> true
	 * </pre>
	 * 
	 * The only case that this method will also return <code>false</code> is if
	 * this type description represents one of the following primitive types:
	 * <code>int</code>, <code>boolean</code>, <code>short</code>,
	 * <code>char</code>, <code>long</code>, <code>double</code>,
	 * <code>float</code>, <code>byte</code>.
	 * 
	 * @return <code>true</code> if and only if this type represents a interface
	 *         type or an annotation type
	 */
	public boolean isInterface();

	/**
	 * For a top level element type, its name is the left time sequence of words
	 * in java languages. Example: <code>java.lang.String</code>, its name is
	 * "String". For other element, its name maybe has no content. Example: a
	 * anonymous, its name is "" <code>null</code> only if this represent for
	 * the <code>null</code> type, or for the following possible primitive type:
	 * <code>int</code>, <code>boolean</code>, <code>short</code>,
	 * <code>char</code>, <code>long</code>, <code>double</code>,
	 * <code>float</code>, <code>byte</code>. Additionaly, it maybe be extended
	 * to return the name of actual type of a declared variable elemnent type.
	 * Example: for <code>java.lang.String params[]</code> it will return the
	 * parameter type's actual name <code>java.lang.String[]</code>.
	 */
	public String getName();

	/**
	 * Returns the package of this type. For a nested type, the package of
	 * its innermost enclosing top level type is returned.
	 * 
	 * @return The <code>IXPackageBinding</code> instance for this element,
	 * or <code>null<code> if none is available.
	 */
	public IXPackageBinding getPackage();

	/**
	 * If the element is top level element ,return null .
	 * Otherwise return the type that declares this type.
	 * 
	 * @return The <code>ITypeBinding</code> instance for this element,
	 * or <code>null<code> if the ether this is a top-level element or 
	 * contained by error nodes.
	 */
	public IXTypeBinding getDeclaringClass();

	/**
	 * 
	 * if the element has no super class ,the method should call
	 * getDeclaringClass().getSuperclass() such as interface type
	 * 
	 * or return resource.getDeclaringClass().getSuperclass() such as anonymous
	 * type
	 * 
	 * 
	 * otherwise return underlying superclass only by super-keyword.
	 * 
	 */
	public IXTypeBinding getSuperclass();

	/**
	 * @return fro class || interface || local class || anonymous : normal
	 *         interface || anotation interface : extends interface
	 */
	public IXTypeBinding[] getInterfaces();

	/**
	 * Returns the modifiers that were declared in this member. Use
	 * Modifier.isPublic() to check for the presence of a particular modifer.
	 * 
	 * @return the modifiers, or 0 if none are applicable
	 * @see Modifier#isPublic
	 */
	public int getModifiers();

	/**
	 * check whether a type is a top-level type.
	 */
	public boolean isTopLevel();

	/**
	 * check whether a type is a nested type
	 */
	public boolean isNested();

	/**
	 * check whether a type is a member type
	 */
	public boolean isMember();

	/**
	 * check whether a type is a local type
	 */
	public boolean isLocal();

	/**
	 * check whether a type is a anonymous type
	 */
	public boolean isAnonymous();

	/**
	 * Returns the declared nested types, including anonymous and local types.
	 * 
	 * @return the declared nested types
	 */
	public IXTypeBinding[] getDeclaredTypes();

	/**
	 * Returns the declared fields.
	 * 
	 * @return the declared fields
	 */
	public IXVariableBinding[] getDeclaredFields();

	/**
	 * Returns the declared methods. Note that compiler-generated ''extra'' methods are included.
	 * 
	 * @return the declared methods
	 */
	public IXMethodBinding[] getDeclaredMethods();

	/**
	 * Returns whether this type description is derived from a source file.
	 * <p>
	 * This method returns <code>false</code> whenever a primitive, array, or
	 * parameterized type is constructed, or whenever a class file is processed.
	 * </p>
	 */
	public boolean isFromSource();

	/**
	 * Returns the fully qualified name of this binding if it has one.
	 * 
	 */
	public String getQualifiedName();

	/**
	 * If this type binding is a class, then check whether its super type is a
	 * particular type
	 * 
	 * @deprecated please use isSuperClassContain(TypeSet, boolean includeSelf)
	 */
	public boolean isSuperClassContain(TypeSet type_set);

	/**
	 * 
	 * @param type_set
	 * @param include_same -if judge "this" binding as same kind
	 * @see IXTypeBinding#isSuperClassContain(TypeSet)
	 */
	public boolean isSuperClassContain(TypeSet type_set, boolean include_same);

	/**
	 * If this type binding has a super class whose (qualified) name equals
	 * <code>fully_qualified_name</code> . If so , folowing APIs will be called
	 * several times during execution:
	 * {@link IXTypeBinding#getQualifiedName()}
	 * <code>fully_qualified_name</code> can be
	 * <ul>
	 * <li>a fully qualified name of a super class 
	 * ( ex. for <code>class Code extends java.misc.Object {}</code>
	 * <code>fully_qualified_name</code> can be <code>java.misc.Object</code> )
	 * <li>a simple name of a super class 
	 * ( ex. for <code>class Code extends Object {}</code>
	 * <code>fully_qualified_name</code> can be <code>Object</code> )
	 * </ul>
	 * 
	 * @deprecated please use isSuperClassContain(fully_qualified_name, boolean includeSelf)
	 */
	public boolean isSuperClassContain(String fully_qualified_name);

	/**
	 * 
	 * @param fully_qualified_name
	 * @param include_same
	 * @see IXTypeBinding#isSuperClassContain(String)
	 */
	public boolean isSuperClassContain(String fully_qualified_name,
			boolean include_same);

	/**
	 * If this type binding is an interface then we will search its all its
	 * patent interface, If this type binding is an class, then we will check
	 * its all super classe to find interface extended list <br>
	 * e.g: class Object{} class A extends Object{} interface B{} interface C
	 * extends B<br>
	 * b = A super class <br>
	 * result = C super interface <br>
	 * 
	 * @param type_set
	 * @return if not found return false
	 * @deprecated please use isSuperInterfaceContain(TypeSet, boolean includeSelf)
	 */
	public boolean isSuperInterfaceContain(TypeSet type_set);

	/**
	 * @param type_set
	 * @param include_same - if judge this type itself as same kind
	 * @see IXTypeBinding#isSuperInterfaceContain(TypeSet)
	 */
	public boolean isSuperInterfaceContain(TypeSet type_set, boolean include_same);

	/**
	 * If this type binding has a super interface whose (qualified) name equals
	 * <code>fully_qualified_name</code> . If so , folowing APIs will be called
	 * several times during execution:
	 * {@link IXTypeBinding#getQualifiedName()}
	 * <code>fully_qualified_name</code> can be
	 * <ul>
	 * <li>a fully qualified name of an interface 
	 * ( ex. for <code>class Code implements java.misc.Copyable {}</code>
	 * <code>fully_qualified_name</code> can be <code>java.misc.Copyable</code> )
	 * <li>a simple name of an interface 
	 * ( ex. for <code>class Code implements Copyable {}</code>
	 * <code>fully_qualified_name</code> can be <code>Copyable</code> )
	 * </ul>
	 * 
	 * @deprecated please use isSuperInterfaceContain(fully_qualified_name, boolean includeSelf)
	 */
	public boolean isSuperInterfaceContain(String fully_qualified_name);
	
	/**
	 * 
	 * @param fully_qualified_name
	 * @param include_same
	 * @see IXTypeBinding#isSuperInterfaceContain(String)
	 */
	public boolean isSuperInterfaceContain(String fully_qualified_name,
			boolean include_same);

	/**
	 * If this type binding extends a class or (for interface type binding)
	 * implements one of the interfaces is a particular type
	 * 
	 * @deprecated please use isSuperTypeContained(TypeSet, boolean includeSelf)
	 */
	public boolean isSuperTypeContained(TypeSet type_set);

	/**
	 * @param type_set
	 * @param include_same
	 *            - if judge this type itself as same kind
	 * @see IXTypeBinding#isSuperTypeContained(TypeSet)
	 */
	public boolean isSuperTypeContained(TypeSet type_set, boolean include_same);

	/**
	 * If this type binding has a super class or super interface whose
	 * (qualified) name equals <code>fully_qualified_name</code> . If so ,
	 * folowing APIs will be called several times during execution:
	 * {@link IXTypeBinding#getQualifiedName()}
	 * <code>fully_qualified_name</code> can be
	 * <ul>
	 * <li>a fully qualified name of a super class / super interface 
	 * ( ex. for <code>class Code extends java.misc.Runnable {}</code>
	 * <code>fully_qualified_name</code> can be <code>java.misc.Runnable</code> )
	 * <li>a simple name of a super class / super interface 
	 * ( ex. for <code>class Code extends Runnable {}</code>
	 * <code>fully_qualified_name</code> can be <code>Runnable</code> )
	 * </ul>
	 * 
	 * @deprecated please use isSuperTypeContained(fully_qualified_name, boolean includeSelf)
	 */
	public boolean isSuperTypeContained(String fully_qualified_name);

	/**
	 * @param fully_qualified_name
	 * @param include_same
	 *            - if judge this type itself as same kind
	 */
	public boolean isSuperTypeContained(String fully_qualified_name,
			boolean include_same);

	/**
	 * Check out if a type binding in the list conforms to the TypeSet list
	 * 
	 * @param type_hierarchy
	 *            - IXTypeBinding instance list
	 * @param type_set
	 *            - class set
	 * @return false only if we found a instance of IXTypeBinding in
	 *         type_hierarchy and cannot find it in type_set
	 */
	public boolean isHierarchyContain(List<IXTypeBinding> type_hierarchy,
			TypeSet type_set);

	/**
	 * Check out if a type binding in the list conforms to the TypeSet list
	 * 
	 * @param type_hierarchy
	 *            IXTypeBinding instance list
	 * @param fully_qualified_name
	 *            class set
	 * @return false only if we found a instance of IXTypeBinding in
	 *         type_hierarchy and cannot find it in fully_qualified_name
	 */
	public boolean isHierarchyContain(List<IXTypeBinding> type_hierarchy,
			String fully_qualified_name);

	/**
	 * generate a TypeSet
	 * 
	 * @param compare_type
	 *            - @see the TypeSet constructor
	 */
	public TypeSet toTypeSet(CompareType compare_type);

	/**
	 * generate a TypeSet
	 * 
	 * @param type_array
	 *            - @see the TypeSet constructor
	 */
	public TypeSet toTypeSet(IXTypeBinding[] type_array,
			CompareType compare_type);

	/**
	 * 
	 * if this TypeBinding is a class/interface, then return a Set of its super
	 * class / super interface
	 * 
	 * @param type
	 *            - which kinds of types to collect
	 * @param include_this
	 *            - if this type itself is included
	 * @param track_offspring
	 *            - if tracking offspring types
	 * @return List( IXTypeBinding ) - a list of IXTypeBinding, order: from
	 *         superiors to childern if there is no interface can be finded,it
	 *         will return a empty list
	 * 
	 */
	public List<IXTypeBinding> getTypeHierarchyList(Type type,
			boolean include_this, boolean track_offspring);

	/**
	 * @return a List collected from aTypeHierachMap, without the ingore_types
	 * @see IXTypeBinding#getTypeHierarchyList(Type, boolean, boolean)
	 */
	public List<IXTypeBinding> getTypeHierarchyList(Type type,
			final String[] ignore_texts, boolean include_src, boolean track_offspring);

	/**
	 * to see whether a class is Sun's code
	 * 
	 * @return true - if name of package that this class is in starts with "sun"
	 *         <p>
	 *         false - other classes
	 */
	public boolean isSunAPI();

	/**
	 * Returns whether this type represents "void"
	 */
	public boolean isVoidType();

	/**
	 * Returns whether this type represents a pritiveType/wrapperType "int" or
	 * "Integer"
	 */
	public boolean isIntegerType();

	/**
	 * Wrap of isIntegerType
	 * 
	 * @return determine whether a type is a primitive type or a wrapper type
	 *         "int" or "Integer"
	 */
	public boolean isPrimitiveOrWrapperInteger();

	/**
	 * Returns whether this type represents a primitiveType/wrapperType
	 * "boolean" or "Boolean"
	 * 
	 */
	public boolean isBooleanType();

	/**
	 * Wrap of isBooleanType
	 * 
	 * @return determine whether a type is a primitive type or a wrapper type
	 *         "booleran" or "Boolean"
	 */
	public boolean isPrimitiveOrWrapperBoolean();

	/**
	 * Returns whether this type represents a primitiveType/wrapperType "byte"
	 * or "Byte"
	 * 
	 */
	public boolean isByteType();

	/**
	 * Wrap of isByteType
	 * 
	 * @return determine whether a type is a primitive type or a wrapper type
	 *         "byte" or "Byte"
	 */
	public boolean isPrimitiveOrWrapperByte();

	/**
	 * Returns whether this type represents a primitive type/wrapperType "char"
	 * or "Character"
	 * 
	 */
	public boolean isCharType();

	/**
	 * Wrap of isCharType
	 * 
	 * @return determine whether a type is a primitive type or a wrapper type
	 *         "char" or "Character"
	 */
	public boolean isPrimitiveOrWrapperChar();

	/**
	 * Returns whether this type represents a pritiveType/wrapperType "double"
	 * or "Double"
	 * 
	 */
	public boolean isDoubleType();

	/**
	 * Wrap of isDoubleType
	 * 
	 * @return determine whether a type is a primitive type or a wrapper type
	 *         "double" or "Double"
	 */
	public boolean isPrimitiveOrWrapperDouble();

	/**
	 * Returns whether this type represents a pritiveType/wrapperType "float" or
	 * "Float"
	 * 
	 */
	public boolean isFloatType();

	/**
	 * Wrap of isFloatType
	 * 
	 * @return determine whether a type is a primitive type or a wrapper type
	 *         "float" or "Float"
	 */
	public boolean isPrimitiveOrWrapperFloat();

	/**
	 * Returns whether this type represents a pritiveType/wrapperType "long" or
	 * "Long"
	 * 
	 */
	public boolean isLongType();

	/**
	 * Wrap of isLongType
	 * 
	 * @return determine whether a type is a primitive type or a wrapper type
	 *         "long" or "Long"
	 */
	public boolean isPrimitiveOrWrapperLong();

	/**
	 * Returns whether this type represents a pritiveType/wrapperType "short" or
	 * "Short"
	 * 
	 */
	public boolean isShortType();

	/**
	 * Wrap of isShortType
	 * 
	 * @return determine whether a type is a primitive type or a wrapper type
	 *         "short" or "Short"
	 */
	public boolean isPrimitiveOrWrapperShort();

	/**
	 * @return type's name if type is primitive type . see {@link #isPrimitive()}
	 *         if type is not primitive type, return empty string ""
	 */
	public String getPrimitiveType();

	/**
	 * 
	 * @return the interface or class declaration node of this type binding if this type binding
	 *         is not from source file, then return null
	 * 
	 * @throws BigFileException
	 *             if the corresponding file is oversized

	 * @throws ParseException
	 *             If a parse error occurs during parsing of the corresponding
	 *             java file
	 */
	public IXTypeDeclaration getTypeDeclaration() throws ParseException,
			BigFileException;

	/**
	 * find all methods that have the given name. If does not find any, return empty list
	 */
	public List<IXMethodBinding> findMethods(String name, boolean search_in_super_classes);

	/**
	 * find the method that has the given name and parameter types. If not find, return null.
	 * @param name the method name
	 * @param type_names the parameter type names
	 * @param search_in_super_classes whether search methods in super classes
	 * @return the found method or null
	 */
	@Deprecated
	public IXMethodBinding findMethod(String name, String[] type_names, boolean search_in_super_classes);
	
	/**
	 * find the method that has the given name and parameter types. If not find, return null.
	 * @param name the method name
	 * @param param_types the parameter types
	 * @param search_in_super_classes whether search methods in super classes
	 * @return the found method or null
	 */
	public IXMethodBinding findMethod(String name, IXTypeBinding[] param_types, boolean search_in_super_classes);

	/**
	 * To check if this TypeBinding has an immutable corresponding type in
	 * local working java file & not exceed this java file
	 */
	public boolean isImmutable(IJtestProject jproj);

	public String getBinaryName();
	public IXTypeBinding getBound();
	public IXMethodBinding getDeclaringMethod();
	public IXTypeBinding getErasure();
	public IXTypeBinding[] getTypeArguments();
	public IXTypeBinding[] getTypeBounds();
	public IXTypeBinding getTypeDeclarationBinding();
	public IXTypeBinding[] getTypeParameters();
	public boolean isAnnotation();
	/**
	 * This is deprecated. isSubTypeCompatible and isCastCompatible are the remaining compatibility
	 * checks in this interface.
	 */
	@Deprecated
	public boolean isAssignmentCompatible(IXTypeBinding type);
	public boolean isCastCompatible(IXTypeBinding type);
	public boolean isEnum();
	public boolean isRecord();
	public boolean isGenericType();
	public boolean isParameterizedType();
	public boolean isRawType();
	public boolean isSubTypeCompatible(IXTypeBinding type);
	public boolean isTypeVariable();
	public boolean isUpperbound();
	public boolean isWildcardType();

	/**
	 * Returns this type's name (without package)
	 * @return name of type like "String"
	 */
	public String getName2();
	
	/**
	 * Returns this type's fully qualified name.
	 * @return fully qualified name of type like "java.lang.String"
	 */
	public String getQualifiedName2();

	/**
	 * @return the abstract class or interface declaration node of this type binding.
	 *         If this type binding is not from source file, then return null.
	 * 
	 * @throws BigFileException
	 *             if the corresponding file is oversized.
	 * @throws ParseException
	 *             If a parse error occurs during parsing of the corresponding
	 *             java file.
	 */
	public IXAbstractTypeDeclaration getAbstractTypeDeclaration()
		throws ParseException, BigFileException;

	/**
	 * Returns whether this type and the given type binding represent the same type,
	 * taking into consideration possible autoboxing of primitive types.
	 * <ul>
	 * <li>E.g. <code>Character c = 'A'; char c1 = c;</code><br>
	 * c.isEqualTo(c1) == false<br>
	 * c.isEquivalentWrapperType(c1) == true</li>
	 * </ul>
	 * 
	 * @param type 
	 * 			The type we want to compare this type with, taking into account
	 * 			the possible autoboxing of the given type
	 * 
	 * @return <code>true</code> if this type represents the same type as the
	 * 	given type or if this type is the primitive wrapper of the given one, or
	 * 	vice versa.
	 */
	public boolean isEquivalentWrapperType(IXTypeBinding type); 

	/**
	 * Returns the wildcard if this type represents a captured type, <code>null</code>
	 * otherwise
	 * 
	 * @return the wildcard if this type represents a captured type, <code>null</code>
	 * otherwise
	 */
	public IXTypeBinding getWildcard();
	
	/**
	 * Returns <code>true</code> if this type represents a capture
	 * 
	 * @return <code>true</code> if this type represents a capture, <code>false</code>
	 * otherwise
	 */
	public boolean isCapture();

	/**
	 * Returns the source of the definition of this binding if it can be found or
	 * <code>null</code> otherwise<br>
	 * <br>
	 * A <code>SourceUnavailableException</code> is not a problem (diagnostic)
	 * since after using the method {@link IXTypeBinding#getTypeDeclaration()}
	 * on this binding a <code>ParseException</code> may be encountered.
	 * 
	 * @return <code>null</code> if hidden/not found or else the
	 * source code of the binding 
	 */
	public IXCompilationUnit getXCompilationUnit() throws SourceUnavailableException;
	
	/**
	 * Returns the location of the declaration of this binding
	 * 
	 * @return <code>null</code> if the location is unknown, otherwise a
	 * <code>String</code> representing the location
	 */
	public String getLocation();

	/**
	 * Returns <code>AnonymousClassDeclaration</code> where this class is defined.
	 * <code>null</code> otherwise (it is not anonymous class).
	 * @return <code>AnonymousClassDeclaration</code> or <code>null</code>
	 */
	public @CheckForNull IXAnonymousClassDeclaration getAnonymousClassDeclaration();

	/**
	 * Returns {@link IXModuleBinding} where this type belongs to, or
	 * <code>null</code> if this java element does not follow the J2SE 9.0 specification. 
	 * @return {@link IXModuleBinding} or <code>null</code>
	 */
	public default IXModuleBinding getModule() {
		// Implementations that do not override this always report no module, so callers must
		// handle null.
		return null;
	}
}
