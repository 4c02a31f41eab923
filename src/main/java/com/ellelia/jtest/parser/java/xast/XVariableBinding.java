package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.NullBindingException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.xtest.common.filters.IFilter;

import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.VariableDeclaration;

/**
 * Wraps a JDT variable binding and caches each derived binding on first use. Every cached value
 * has its own "set" flag, so a null result is also cached and not looked up again.
 */
public final class XVariableBinding extends XBinding<IVariableBinding> implements IXVariableBinding, IJtestLogger {
	/** Is field set. */
	private boolean _isFieldSet = false;

	/** Is field. */
	private boolean _isField;
	private IXTypeBinding _declaringClassBinding;

	/** Is declaring class set. */
	private boolean _isDeclaringClassSet = false;

	/** Is parameter of method */
	private boolean _isParameter = false;

	/** Index of variable binding (value -2 means that index is not set) */
	private int _parameterIndex = -2;
	/**
	 * True once the declaring method has been looked up. The cached method can still be null,
	 * because it is only resolved when JDT reports one.
	 */
	private boolean _isDeclaringMethodSet;
	private IXMethodBinding _declaringMethod;
	private boolean _isVariableDeclarationBindingSet;
	private IXVariableBinding _variableDeclarationBinding;
	private volatile boolean _isFragSet;
	private IXVariableDeclaration _vfarg;
	private IXExpression _constantInitializer;

	private boolean _isConstantValueSet;
	private boolean _isTypeSet = false;

	/** Constant value of the declaration if this XVariableBinding is for field. */
	private Object _constantValue;

	private IXTypeBinding _typeBinding;

	public XVariableBinding(IParserPreferences parserPreferences, IJavaFile contextFile, IVariableBinding jdtBinding) {
		super(parserPreferences, contextFile, jdtBinding);
	}

	/**
	 * Constructor that should only be used for method parameters
	 */
	public XVariableBinding(IParserPreferences parserPreferences, IJavaFile contextFile, IXTypeBinding declared_type, IXTypeBinding type_binding, int indexParam) {

		// Parameter bindings have no JDT binding. Type and declaring class are filled in here, so
		// their lazy getters never reach the absent binding.
		this(parserPreferences, contextFile, (IVariableBinding) null);

		_isTypeSet = true;
		_typeBinding = type_binding;

		_isDeclaringClassSet = true;
		_declaringClassBinding = declared_type;

		_isParameter = true;
		_parameterIndex = indexParam;
	}

	public IXExpression getConstantInitializer() {
		return _constantInitializer;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.binding.IXVariableBinding#getConstantValue()
	 */
	public synchronized Object getConstantValue() {
		// Computed once. The flag, not the value, records the lookup, so a null constant is not
		// fetched again.
		if (!_isConstantValueSet) {
			synchronized (this) {
				if (!_isConstantValueSet) {
					_constantValue = getIVariableBinding().getConstantValue();
					_isConstantValueSet = true;
				}
			}
		}
		return _constantValue;
	}
	
	public synchronized IXTypeBinding getDeclaringClass() {
		if (!_isDeclaringClassSet) {
			synchronized (this) {
				if (!_isDeclaringClassSet) {
					// JDT gives no declaring class for local variables and parameters, so the
					// cached value is null for them.
					_declaringClassBinding = (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, _astBinding.getDeclaringClass());
					_isDeclaringClassSet = true;
				}
			}
		}
		return _declaringClassBinding;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.binding.IXVariableBinding#getDeclaringMethod()
	 */
	public synchronized IXMethodBinding getDeclaringMethod() {
		if (!_isDeclaringMethodSet) {
			synchronized (this) {
				if (!_isDeclaringMethodSet) {
					IMethodBinding mb = getIVariableBinding().getDeclaringMethod();
					if (mb != null) {
						// Only resolved when JDT reports a declaring method. Fields keep a null
						// declaring method.
						_declaringMethod = (IXMethodBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, _astBinding.getDeclaringMethod());
					}
					_isDeclaringMethodSet = true;
				}
			}
		}
		return _declaringMethod;
	}

	/**
	 * For <code>IVariableBinding</code> objects representing fields only, this method returns the constant value of the
	 * field. The return is <code>null</code> if the field is not a constant. The constant value for a field is a
	 * primitive or a string. For primitive values, the wrapper type is used (for example, the values for int fields will
	 * be instances of <code>java.lang.Integer</code>). The constant value is defined only for static fields that are
	 * compile-time constants. The "compile-time constant" rules are as in JLS2 15.28.
	 * <p>
	 * Specifically, a constant field must either be initialized with an expression that evaluates to a string or a
	 * primitive type. It must also be final. For example, the constant value for <code>private final int i = 2 + (3 / 4);</code>
	 * is the integer 2, and the constant value for <code>private final String s = "ab" + "cd";</code> is the string
	 * "abcd" For primitive types, the constant value is also available on <code>ITypeBinding</code> via
	 * <code>getConstantValue</code>.
	 * </p>
	 * <p>
	 * For <code>IVariableBinding</code> objects representing local variables and method arguments, the return is
	 * <code>null</code>.
	 * </p>
	 * 
	 * @return a constant value for a field, or <code>null</code> if the variable is not a constant field or if this is
	 * not a variable binding representing a field
	 */
	public Object getFieldConstantValue() {
		return _astBinding.getConstantValue();
	}

	/**
	 * Assume that the hash will stay the same as long as the context file is not re-parsed.
	 * 
	 * @see com.ellelia.jtest.parser.api.java.binding.IXVariableBinding#getHashKey()
	 */
	public String getHashKey() {
		// The key has the form "project#qualifiedType#name", for example "demo#com.x.Foo#count".
		// Without a context file it starts with '#'. The type segment is empty when no class can
		// be found.
		StringBuffer hashKey = new StringBuffer();

		// context file may be null
		if (_contextFile != null) {
			hashKey.append(_contextFile.getProject().getName());
		}

		hashKey.append('#');

		IXTypeBinding declType = getDeclaringClass();
		// A local variable has no declaring class, so the class of its declaring method fills the
		// type segment.
		if (XASTNodeUtil.isNullBinding(declType)) {
			IXMethodBinding methBind = getDeclaringMethod();
			if (!XASTNodeUtil.isNullBinding(methBind)) {
				declType = methBind.getDeclaringClass();
			}
		}
		if (!XASTNodeUtil.isNullBinding(declType)) {
			hashKey.append(declType.getQualifiedName2());
		}

		hashKey.append('#');

		hashKey.append(getName());

		return hashKey.toString();
	}

	/**
	 * Return index of variable binding, taken from its variable declaration.
	 * 
	 * @throws SourceUnavailableException if the variable declaration cannot be obtained
	 */
	public int getIndex() throws SourceUnavailableException {
		// -2 marks the index as not computed yet. Any value of -1 or more is returned as cached.
		if (_parameterIndex < -1) {
			if (!isParameter()) {
				_parameterIndex = -1;
				return _parameterIndex;
			}
			try {
				IXVariableDeclaration xVariableDeclaration = getVariableDeclaration();
				if (xVariableDeclaration == null) {
					// Every failure is reported as SourceUnavailableException: a declaration
					// outside the context, a ParseException and a BigFileException. Callers handle
					// a single exception type.
					throw new SourceUnavailableException("Variable binding which is called is outside of context so it is not possible to get index of parameter");
				}
				_parameterIndex = xVariableDeclaration.getIndex();
			} catch (ParseException e) {
				throw new SourceUnavailableException(e);
			} catch (BigFileException e) {
				throw new SourceUnavailableException(e);
			}
		}
		return _parameterIndex;
	}

	public IVariableBinding getIVariableBinding() {
		return getIBinding();
	}

	public int getKind() {
		// setConstantInitializer tests a resolved binding for VARIABLE to treat it as a variable
		// binding.
		return IXBinding.VARIABLE;
	}

	/**
	 * Returns the type of this variable.
	 * 
	 * @see org.eclipse.jdt.core.dom.IVariableBinding#getType()
	 */
	public synchronized IXTypeBinding getType() {
		if (!_isTypeSet) {
			synchronized (this) {
				if (!_isTypeSet) {
					_typeBinding = (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, _astBinding.getType());
					_isTypeSet = true;
				}
			}
		}
		return _typeBinding;
	}

	/**
	 * Gets the <code>IXVariableDeclarationFragment</code> or <code>IXSingleVariableDeclaration</code> that declared
	 * this variable.
	 * <p>
	 * Returns <code>null</code> if the declaration cannot be found or is out of the context range.
	 * 
	 * @see org.eclipse.jdt.core.dom.VariableDeclaration
	 */
	public IXVariableDeclaration getVariableDeclaration() throws ParseException, BigFileException {
		// The result is cached only when one declaration is found. Every null return leaves
		// _isFragSet false, so the lookup is repeated on the next call.
		if (!_isFragSet) {
			synchronized (this) {
				if (!_isFragSet) {
					IVariableBinding astVariableDecl = _astBinding.getVariableDeclaration();
					// JDT's variable declaration binding is used, so that parameterized instances
					// of a generic member map to the same declaration node.
					XVariableBinding xDeclarationBinding = (XVariableBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, astVariableDecl);

					if (xDeclarationBinding == null) {
						error("getVariableDeclaration() cannot find XVariableDeclarationFragment for: " + getOutputString());
						return null;
					}

					// A declaration outside the context range cannot be located in the parsed
					// source.
					if (!xDeclarationBinding.isInRangeOfContext()) {
						debug("getVariableDeclaration() cannot find XVariableDeclarationFragment for: " + getOutputString() + " because context is out of range");
						return null;
					}

					IXTypeBinding xDeclarationTypeBinding = xDeclarationBinding.getDeclaringClass();

					// without a declaring class, use the class of the declaring method
					if (xDeclarationTypeBinding == null) {
						// A variable declared in an initializer block has no declaring method
						// either, so its declaration is not looked up.
						IXMethodBinding xDeclarationMethodBinding = xDeclarationBinding.getDeclaringMethod();
						if (xDeclarationMethodBinding == null) {
							return null;
						}
						xDeclarationTypeBinding = xDeclarationMethodBinding.getDeclaringClass();
					}

					IXAbstractTypeDeclaration xDeclarationType = xDeclarationTypeBinding.getAbstractTypeDeclaration();

					if (xDeclarationType == null) {
						return null;
					}

					// The candidates are VARIABLE_DECLARATION_FRAGMENT and
					// SINGLE_VARIABLE_DECLARATION nodes, which the filter casts to
					// XVariableDeclaration. A candidate matches when its resolved binding equals
					// the declaration binding.
					List<? extends IXASTNode> xVariables = xDeclarationType.findNodes(new IFilter() {

						public boolean accepts(Object node) {
							XVariableDeclaration xVarDeclFragment = (XVariableDeclaration) node;
							VariableDeclaration xSuspectVarDecl = xVarDeclFragment.getVariableDeclaration();
							IVariableBinding binding = xSuspectVarDecl.resolveBinding();
							if (astVariableDecl.isEqualTo(binding)) {
								return true;
							}
							return false;
						}
					}, new int[] {
						IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
						IXASTNode.SINGLE_VARIABLE_DECLARATION
					});

					// With no match the result is null. With several matches a ParseException is
					// thrown, because one binding must map to exactly one declaration.
					if (xVariables.size() == 0) {
						debug("Cannot receive XVariableDeclaration for enum constant or annotation type member");
						return null;
					}

					if (xVariables.size() > 1) {
						throw new ParseException("getVariableDeclaration() found more than one XVariableDeclarationFragment for " + getOutputString());
					}

					_vfarg = (IXVariableDeclaration) xVariables.get(0);
					_isFragSet = true;
				}
			}
		}

		return _vfarg;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.binding.IXVariableBinding#getVariableDeclarationBinding()
	 */
	public synchronized IXVariableBinding getVariableDeclarationBinding() {
		if (!_isVariableDeclarationBindingSet) {
			synchronized (this) {
				if (!_isVariableDeclarationBindingSet) {
					IVariableBinding vb = getIVariableBinding().getVariableDeclaration();
					if (vb != null) {
						// The flag is set even when JDT has no declaration binding, so a null
						// result is cached.
						_variableDeclarationBinding = (IXVariableBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, _astBinding.getVariableDeclaration());
					}
					_isVariableDeclarationBindingSet = true;
				}
			}
		}

		return _variableDeclarationBinding;
	}

	/**
	 * Returns the unique identifier of the variable, or -1 if there is no underlying binding.
	 */
	public int getVariableId() {
		// Bindings created by the parameter constructor have no JDT binding and report -1.
		if (getIVariableBinding() == null) {
			return -1;
		}
		return getIVariableBinding().getVariableId();
	}

	@SuppressWarnings("deprecation")
	public boolean hasMethod(String methName) throws NullBindingException {
		// Only methods declared directly in the declaring class are searched, and names are
		// compared ignoring case. A variable with no declaring class throws NullBindingException.
		IXTypeBinding tb = getDeclaringClass();
		if (tb == null) {
			throw new NullBindingException();
		}

		IXMethodBinding[] meths = tb.getDeclaredMethods();
		for (int i = 0; i < meths.length; i++) {
			IXMethodBinding currMeth = meths[i];
			if (currMeth.getName().equalsIgnoreCase(methName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isEnumConstant() {
		return getIVariableBinding().isEnumConstant();
	}

	/**
	 * <code>true</code> if this variable is field.
	 */
	public synchronized boolean isField() {
		if (!_isFieldSet) {
			synchronized (this) {
				if (!_isFieldSet) {
					// Without a JDT binding the variable is cached as not being a field.
					if (getIVariableBinding() != null) {
						_isField = getIVariableBinding().isField();
					}
					_isFieldSet = true;
				}
			}
		}
		return _isField;
	}

	/**
	 * Return true if this binding represent method parameter.
	 * 
	 * @see com.ellelia.jtest.parser.api.java.binding.IXVariableBinding#isParameter()
	 */
	public boolean isParameter() {
		// Bindings made by the parameter constructor answer true without consulting the JDT
		// binding.
		if (_isParameter) {
			return true;
		}

		return _astBinding.isParameter();
	}

	/**
	 * Only one step of indirection is resolved. The referenced variable's initializer is read as
	 * it stands at this call, so it must be set first, or this initializer becomes null.
	 */
	void setConstantInitializer(IXExpression init) {
		if (init != null) {
			// a reference to another constant is replaced by that constant's initializer
			_constantInitializer = init;
			// get expression without parentheses
			init = init.getRidOfParenthesizedExpression();
			if (init instanceof IXName) {
				IXName name = (IXName) init;
				IXBinding b = name.resolveBinding();
				if (b != null && b.getKind() == IXBinding.VARIABLE) {
					IXVariableBinding vb = (IXVariableBinding) b;
					_constantInitializer = vb.getConstantInitializer();
				}
			}
		}
	}

	@Override
	public String toString() {
		return new StringBuilder().append("XVariableBinding [").append(getName()).append(']').toString();
	}
}
