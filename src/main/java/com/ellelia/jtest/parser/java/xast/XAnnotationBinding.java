/*
 * Wraps a JDT annotation binding and exposes its annotation type and member-value pairs as XAST
 * bindings, each converted through BindingUtil with the same preferences and context file. Each of
 * the three values is computed once under a lock on this object and then cached. A separate
 * volatile flag per value marks it as done, so a null result is also cached instead of being
 * recomputed.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMemberValuePairBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import java.util.List;

import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IMemberValuePairBinding;

/**
 * {@link IXAnnotationBinding} implementation
 */
public final class XAnnotationBinding extends XBinding<IAnnotationBinding> implements IXAnnotationBinding {

	public XAnnotationBinding(IParserPreferences parserPreferences, IJavaFile contextFile,
			IAnnotationBinding jdtBinding) {		
		
		super(parserPreferences, contextFile, jdtBinding);
	}

	public IXMemberValuePairBinding[] getAllMemberValuePairs() {
		if (!_isMemberValuePairSet) {
			synchronized (this) {
				if (!_isMemberValuePairSet) {
					// The JDT pairs are converted in a single call, and the resulting list is
					// copied into an array for the caller.
					IMemberValuePairBinding[] pairs = _astBinding.getAllMemberValuePairs();
	
					List<IXMemberValuePairBinding> memberValuesBindings = BindingUtil.getBindings(_parserPreferences,
							_contextFile, pairs);
					_memberValuePairBinding = memberValuesBindings.toArray(new IXMemberValuePairBinding[memberValuesBindings.size()]);
					// The flag is written after the array, so a thread that reads true through the
					// volatile flag also sees the array.
					_isMemberValuePairSet = true;
				}
			}
		}
		return _memberValuePairBinding;
	}

	public IAnnotationBinding getAnnotationBinding() {
		return getIBinding();
	}

	public IXTypeBinding getAnnotationType() {
		if(!_isAnnotationTypeSet) {
			synchronized (this) {
				if(!_isAnnotationTypeSet) {
					// The cast assumes BindingUtil returns a type binding for the JDT annotation
					// type.
					_annotationType = (IXTypeBinding)BindingUtil.getBinding(_parserPreferences, _contextFile, _astBinding.getAnnotationType());
					_isAnnotationTypeSet = true;
				}
			}
		}
		return _annotationType;
	}

	public IXMemberValuePairBinding[] getDeclaredMemberValuePairs() {
		if(!_isDeclaredMemberValuePairSet) {
			synchronized (this) {
				if(!_isDeclaredMemberValuePairSet) {
					List<IXMemberValuePairBinding> memberDeclValuesBindings = BindingUtil.getBindings(
							_parserPreferences,
							_contextFile, 
							_astBinding.getDeclaredMemberValuePairs());
					_declaredMemberValuePairs = memberDeclValuesBindings
							.toArray(new IXMemberValuePairBinding[memberDeclValuesBindings.size()]);
					_isDeclaredMemberValuePairSet = true;
				}
			}
		}
		return _declaredMemberValuePairs;
	}

	@Override
	public int getKind() {
		// Constant kind that marks this binding as an annotation binding.
		return IXBinding.ANNOTATION;
	}

	/**
	 * These value fields are not volatile; other threads see them because each is written before
	 * its volatile flag.
	 */
	private IXTypeBinding               _annotationType;
	private IXMemberValuePairBinding[]  _declaredMemberValuePairs;
	private volatile boolean            _isAnnotationTypeSet        = false;
	private volatile boolean            _isDeclaredMemberValuePairSet = false;
	private volatile boolean            _isMemberValuePairSet       = false;
	private IXMemberValuePairBinding[]  _memberValuePairBinding;
}
