/*
 * Wraps a JDT package binding: it reports the package kind, forwards name queries to the JDT
 * binding, and builds a display string. An unnamed package shows as "UNNAMED" in both getName and
 * toString. For a named package, toString computes its string once and caches it.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;

import org.eclipse.jdt.core.dom.IPackageBinding;

/**
 * Binding of a Java package.
 */
public final class XPackageBinding extends XBinding<IPackageBinding> implements IXPackageBinding
{
	/**
	 * Constructor
	 * 
	 * @see XBinding#XBinding(IParserPreferences, IJavaFile, IBinding)
	 */
	public XPackageBinding(IParserPreferences parserPreferences, IJavaFile contextFile, IPackageBinding iBinding)
	{
		super(parserPreferences, contextFile, iBinding);
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.binding.IXBinding#getKind()
	 */
	@Override
	public int getKind()
	{
		return IXBinding.PACKAGE;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.binding.IXBinding#getName()
	 */
	@Override
	public String getName()
	{
		if (isUnnamed())
		{
			return "UNNAMED"; //$NON-NLS-1$
		}

		return super.getName();
	}

	/**
	 * @see com.ellelia.jtest.parser.java.xast.XBinding#getIBinding()
	 */
	public IPackageBinding getIPackageBinding()
	{
		return getIBinding();
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.binding.IXPackageBinding#isUnnamed
	 */
	@Override
	public boolean isUnnamed()
	{
		return getIPackageBinding().isUnnamed();
	}

	/**
	 * @see org.eclipse.jdt.core.dom.IPackageBinding#getNameComponents
	 */
	public String[] getNameComponents()
	{
		return getIPackageBinding().getNameComponents();
	}

	/**
	 * Cache for toString. It stays null for an unnamed package, so that check runs again on every
	 * call.
	 */
	private String _bindingString = null;

	@Override
	public String toString()
	{
		// cut off everything from the last ';' on
		if (_bindingString == null)
		{
			if (isUnnamed())
			{
				return "UNNAMED"; //$NON-NLS-1$
			}

			_bindingString = getName();
			// A null name leaves the cache null, so toString returns null and tries again next
			// time.
			if (_bindingString != null)
			{
				int iSeparator = _bindingString.lastIndexOf(';');
				// Only a ';' past the first character cuts the name: "a;b" has index 1 and gives
				// "a", while ";x" has index 0 and stays whole.
				if (iSeparator > 0)
				{
					_bindingString = _bindingString.substring(0, iSeparator);
				}
			}
		}

		return _bindingString;
	}
}
