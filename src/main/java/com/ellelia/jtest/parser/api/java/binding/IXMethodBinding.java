package com.ellelia.jtest.parser.api.java.binding;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;

import java.util.List;

/**
 * This binds methods and constructors, including annotation members and implicitly declared record
 * methods. getName and getOverriddenMethodBinding are documented to return null for constructors,
 * so check isConstructor first.
 */
public interface IXMethodBinding extends IXBinding {
	/**
	 * Default depth used when searching overridden methods.
	 */
	public static final int DEFAULT_DEPTH = 5;
	
	public boolean isConstructor();

	/*
	 * 1. unqualified name, NULL indicate this method is constructor
	 * 2. If the method overrides an interface method, the Name is the name of
	 * interface method, Or it is reference to its own name, if this method is
	 * interface method
	 */
	public String getName();

	/**
	 * Returns the type where this element is declared.
	 * 
	 * @return the type where this element is declared
	 */
	public IXTypeBinding getDeclaringClass();

	/*
	 * return null if this represents one of the following possible binding:
	 * a. constructor of a local, anonymous or wildcard type b. static initializer c. method declared in an unexposed parameterized
	 * type
	 */
	public IXTypeBinding[] getParameterTypes();

	public IXTypeBinding getReturnType();

	public IXTypeBinding[] getExceptionTypes();

	/**
	 * Returns whether this is a main method.
	 */
	public boolean isMain();

	/*
	 * if this method is a constructor, it will return null
	 * 1. addSelf indicate whether add this resource into return set.
	 * 2. maxdeep indicate you can get max deep return method, this
	 * param only suited for interface rule
	 */
	public IXMethodBinding getOverriddenMethodBinding(boolean addSelf, boolean maxdeep);

	/**
	 * Returns all method bindings which are overridden by this <code>IXMethodBinding</code>.
	 * 
	 * @param addSelf indicate whether add self into return list.
	 * @param maxdeep indicate search maximum deep. it only suited for interface rule.
	 */
	public List<IXMethodBinding> getOverriddenMethodBindingList(boolean addSelf, boolean maxdeep);

	/**
	 * unqualified selects between simple and qualified type names in the produced text. The
	 * Erasure variants describe the erased signature.
	 */
	public String getParameterListSignature(boolean unqualified);

	public String getParameterListSignatureErasure(boolean unqualified);

	public String getMethodDefinition(boolean unqualified);

	public String getMethodDefinitionErrasure(boolean unqualified);

	public IXMethodBinding getImplementedMethodBinding();

	/**
	 * return the method simply implement this. it will not check if the access
	 * modifiers are same. this check is moved to {@link #getOverriddenMethodBinding(boolean,boolean)}
	 */
	public IXMethodBinding getImplementedMethodBindingIgnoreModifier();

	/**
	 * return all overloading methods of this entity
	 */
	public List<IXMethodBinding> getOverloadingMethods();

	/**
	 * Both overloads may parse source, so either can throw ParseException or BigFileException.
	 * This one is given the IJavaFile to look in.
	 */
	public IXMethodDeclaration getMethodDeclaration(IJavaFile file) throws ParseException, BigFileException;

	public IXMethodDeclaration getMethodDeclaration() throws ParseException, BigFileException;

	/**
	 * return unqualified modifiers if this entity declared with in not source file,
	 * it will return 0
	 */
	public int getRealModifiers();

	public IXMethodBinding getMethodDeclarationBinding();

	public String getMethodSignatureWithDeclType(boolean unqualified);

	public IXTypeBinding[] getTypeArguments();

	public IXTypeBinding[] getTypeParameters();

	public boolean isDefaultConstructor();

	public boolean isGenericMethod();

	public boolean isParameterizedMethod();

	public boolean isRawMethod();

	public boolean isVarargs();

	public boolean isVoidReturnType();

	/**
	 *  Returns whether the given combination of flags <code>effectFlags</code> is a side effect
	 *  of calling this method.
	 * Returns <code>true</code> if this method, as per its contract (according to
	 * the resolved binding information), reads or writes the described flags.
	 */
	public boolean hasSideEffects(int effectFlags);

	/**
	 * The default is typed as Object, so callers must check its runtime type.
	 */
	public Object getDefaultValue();

	/**
	 * Valid indexes follow the parameter list, and getParameterTypes itself may return null for
	 * the cases listed above it.
	 */
	public IXAnnotationBinding[] getParameterAnnotations(int param_index);

	public boolean isAnnotationMember();
	
	/**
	 * return the method fully qualified name signature.
	 */
	public String getFullyQualifiedName();
	
	/**
	 * return the method fully qualified name signature, erasure.
	 */
	public String getFullyQNErasure();
	
	/**
	 * return <code>true</code> if method is overridden by other.
	 */
	public boolean isOverridden();

	/**
	 * return true if method is compact constructor of public record
	 */
	public boolean isCompactConstructor();

	/**
	 * return true if method is canonical constructor of public record
	 */
	public boolean isCanonicalConstructor();

	/**
	 * return true if method is implicitly declared method for record
	 */
	public boolean isSyntheticRecordMethod();
}
