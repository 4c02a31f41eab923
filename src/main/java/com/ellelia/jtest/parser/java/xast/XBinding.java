/*
 * Wraps a JDT binding together with the parser preferences and the Java file it was resolved in,
 * and supplies the behaviour that method, type, package and variable bindings share. Key, name,
 * annotations and the deprecated and synthetic flags are each read from the JDT binding once and
 * cached behind volatile flags with double-checked locking on this. equals and hashCode both use
 * the normalized key from getKey, so wrappers with the same normalized key are equal and hash
 * alike. Visiting dispatches on getKind to the matching visitor overload and has no children to
 * descend into.
 */
package com.ellelia.jtest.parser.java.xast;

import com.google.common.base.MoreObjects;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import java.util.List;

import org.eclipse.jdt.core.dom.IBinding;

/**
 * @see org.eclipse.jdt.core.dom.IBinding
 */
public abstract class XBinding<T extends IBinding> implements IXBinding, IJtestLogger {

	private IXAnnotationBinding[] _annotationBindings;
	/**
	 * May be null; most getters check for this and fall back to an empty key, a null name, false
	 * flags or zero modifiers.
	 */
	protected T _astBinding;

	/**
	 * Not volatile: it is written before the volatile _bIsDeprecatedSet flag, so a reader that
	 * sees the flag as true also sees this value.
	 */
	private boolean _bIsDeprecated = false;
	private volatile boolean _bIsDeprecatedSet = false;
	private volatile boolean _bIsKeySet = false;
	private volatile boolean _bIsNameSet = false;
	private boolean _bIsSynthetic = false;
	private volatile boolean _bIsSyntheticSet = false;
	protected final IJavaFile _contextFile;
	private volatile boolean _isAnnotationBindingSet = false;
	protected IParserPreferences _parserPreferences = null;
	private String _sKey;
	private String _sName;

	protected XBinding(IParserPreferences parserPreferences, IJavaFile contextFile, T astBinding){
		_contextFile = contextFile;
		_astBinding = astBinding;
		_parserPreferences = parserPreferences;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.IXBinding#accept( com.ellelia.jtest.parser.api.XASTVisitor)
	 */
	public void accept(XASTVisitor visitor) {
		accept(visitor, IXNode.ALL_VISIT_TYPE, IXNode.ALL_AREA);
	}

	/**
	 * @see com.ellelia.jtest.parser.api.IXNode#accept(com.ellelia.jtest.parser.api.XASTVisitor, IXNode.VisitType, IXNode.VisitArea)
	 */
	public void accept( XASTVisitor visitor, IXNode.VisitType visit_type, IXNode.VisitArea from) {
		// Other kinds are ignored: neither visit nor endVisit is called. Each branch
		// casts this, so a subclass reporting a kind must implement the matching binding
		// interface.
		int kind = getKind();
		if (kind == IXBinding.METHOD) {
			acceptMethodBinding(visitor, visit_type);
		} else if (kind == IXBinding.TYPE) {
			acceptTypeBinding(visitor, visit_type);
		}
		else if (kind == IXBinding.PACKAGE) {
			acceptPackageBinding(visitor, visit_type);
		}
		else if (kind == IXBinding.VARIABLE) {
			acceptVariableBinding(visitor, visit_type);
		}
	}

	private void acceptMethodBinding(XASTVisitor visitor, IXNode.VisitType visit_type) {
		// The result of visit is ignored because a binding has no children to walk.
		IXMethodBinding mb = (IXMethodBinding)this;
		visitor.visit(mb);
		visitor.endVisit(mb);
	}

	private void acceptPackageBinding(XASTVisitor visitor, IXNode.VisitType visit_type) {
		IXPackageBinding pb = (IXPackageBinding)this;
		visitor.visit(pb);
		visitor.endVisit(pb);
	}

	private void acceptTypeBinding(XASTVisitor visitor, IXNode.VisitType visit_type) {
		IXTypeBinding tb = (IXTypeBinding)this;
		visitor.visit(tb);
		visitor.endVisit(tb);

	}

	private void acceptVariableBinding(XASTVisitor visitor, IXNode.VisitType visit_type) {
		IXVariableBinding vb = (IXVariableBinding) this;
		visitor.visit(vb);
		visitor.endVisit(vb);
	}

	public boolean equals(Object obj) {
		if (obj instanceof XBinding) {
			// Compares normalized keys, which keeps equals consistent with hashCode.
			return (getKey().equals((((IXBinding)obj).getKey())));
		}
		return false;
	}

	public final IXAnnotationBinding[] getAnnotations() {
		if (!_isAnnotationBindingSet) {
			synchronized (this) {
				if(!_isAnnotationBindingSet) {
					List<IXAnnotationBinding> xAnnotations = BindingUtil.getBindings(_parserPreferences, _contextFile,_astBinding.getAnnotations());
					_annotationBindings = xAnnotations.toArray(new IXAnnotationBinding[xAnnotations.size()]);
					_isAnnotationBindingSet = true;
				}
			}
		}
		return _annotationBindings;
	}

	public IJavaFile getFile() {
		return _contextFile;
	}

	public INodeLocation getHighlightPosition() {
		return null;
	}

	public T getIBinding() {
		return _astBinding;
	}

	public String getKey() {
		if (!_bIsKeySet) {
			synchronized (this) {
				if (!_bIsKeySet) {
					if (getIBinding() != null) {
						String sKey = getIBinding().getKey();
						char[] sKeyArray = sKey.toCharArray();
						// Rebuilds the key with any local drive path removed: a letter followed by
						// ":\" starts a path, characters are skipped until the next '~', and '~'
						// and any ':' that does not start a path are never copied. Example:
						// "Lp/C:\x\A.java~A;" becomes "Lp/A;", because "Lp/" is flushed at '/',
						// "C:" is discarded when the path starts, "\x\A.java" is skipped, and "A;"
						// is copied after '~'.
						boolean bPathFound = false;
						StringBuffer stringBuffer = new StringBuffer();
						StringBuffer temporaryStringBuffer = new StringBuffer();

						for(int i = 0; i < sKeyArray.length; i++) {
							switch(sKeyArray[i])
							{
							case '/':
								if (sKeyArray[i] == '/' && !bPathFound) {
									temporaryStringBuffer.append(sKeyArray[i]);
									stringBuffer.append(temporaryStringBuffer);
									temporaryStringBuffer.setLength(0);
								}
								break;
							case ':':
								// The letter before ':' decides whether a path starts; the
								// temporary buffer is then cleared so the drive letter and colon
								// never reach the output.
								if (sKeyArray[i] == ':' && !bPathFound && sKeyArray[i+1] == '\\') {
									bPathFound = Character.isAlphabetic(sKeyArray[i-1]);
									temporaryStringBuffer.append(sKeyArray[i]);
									if (bPathFound) {
										temporaryStringBuffer.setLength(0);
									}
								}
								break;
							case '~':
								if (sKeyArray[i] == '~' && bPathFound) {
									bPathFound = false;
								}
								break;
							default:
								if (!bPathFound) {
									temporaryStringBuffer.append(sKeyArray[i]);
								}
								break;
							}
						}
						// Flushes whatever followed the last '/', such as the trailing "A;" in the
						// example above.
						if (temporaryStringBuffer != null) {
							stringBuffer.append(temporaryStringBuffer);
							temporaryStringBuffer.setLength(0);
						}
						_sKey = stringBuffer.toString();
					}
					else {
						error("XBinding contains no JDT IBinding object. Setting key to empty string");
						// With no JDT binding the key is empty, so any two such wrappers compare
						// equal and share a hash code.
						_sKey = "";
					}
					_bIsKeySet = true;
				}
			}
		}
		return _sKey;
	}

	public int getModifiers() {
		int iModifiers = 0;
		if (_astBinding != null) {
			iModifiers = _astBinding.getModifiers();
		}
		return iModifiers;
	}

	public String getName() {
		if (!_bIsNameSet) {
			synchronized (this) {
				if (!_bIsNameSet) {
					// JDT binding may be null; the name then stays unset.
					if (getIBinding() != null) {

						_sName = getIBinding().getName();
						_bIsNameSet = true;
					}
				}
			}
		}
		return _sName;
	}

	public String getOutputString() {
	    if (getIBinding() == null) {
            return null;
        }
		return getName();
	}

	public int hashCode() {
		return getKey().hashCode();
	}

	public boolean isDeprecated() {
		if (!_bIsDeprecatedSet) {
			synchronized (this) {
				if (!_bIsDeprecatedSet) {
					if (getIBinding() != null) {
						_bIsDeprecated = getIBinding().isDeprecated();


					}
					// Unlike getName, the flag is set even when the JDT binding is null, so the
					// answer then stays false for good.
					_bIsDeprecatedSet = true;
				}
			}
		}
		return _bIsDeprecated;
	}

	public final boolean isEqualTo(IXBinding binding) {
		// Compares the underlying JDT bindings directly rather than keys; the argument must be an
		// XBinding for the cast to succeed.
		return getIBinding().isEqualTo(((XBinding)binding).getIBinding());
	}

	/**
	 * @see com.ellelia.jtest.parser.api.IXBinding#isInRangeOfContext()
	 */
	public boolean isInRangeOfContext() {
		// Being in range here depends only on whether a context file was supplied.
		if (_contextFile != null) {
			return true;
		}
		return false;
	}

	public boolean isSynthetic() {
		if (!_bIsSyntheticSet) {
			synchronized (this) {
				if (!_bIsSyntheticSet) {
					if (getIBinding() != null) {
						_bIsSynthetic = getIBinding().isSynthetic();


					}
					_bIsSyntheticSet = true;
				}
			}
		}
		return _bIsSynthetic;
	}

	public String toString() {
		// getName may return null here when the JDT binding is missing.
		return MoreObjects.toStringHelper(XBinding.class)
		.add("Binding", getName())
		.toString();
	}

}
