/*
 * Wraps a JDT IModuleBinding and exposes the module's exports, opens, requires, provided services
 * and uses as wrapper bindings. Each array getter converts the JDT bindings once through
 * getBindingArray and BindingUtil.getBinding, stores the result in a field and returns that same
 * array on later calls. Lookups keyed by a package or service unwrap the argument back to its JDT
 * binding. They work only for XPackageBinding or XTypeBinding arguments; any other type is logged
 * as an error and yields an empty array.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXModuleBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IModuleBinding;

/**
 * Wrapper class for {@link IModuleBinding}.
 * @see com.ellelia.jtest.parser.api.java.binding.IXModuleBinding
 */
public class XModuleBinding extends XBinding<IModuleBinding> implements IXModuleBinding, IJtestLogger
{
  /**
   * Lazily filled caches in which null means not yet computed; an empty result is stored as a
   * zero-length array, so it is not computed again.
   */
  private IXPackageBinding[] _expotedPackages;
  private IXPackageBinding[] _openedPackages;
  private IXModuleBinding[] _requiredModules;
  private IXTypeBinding[] _services;
  private IXTypeBinding[] _uses;


  public XModuleBinding( IParserPreferences parserPreferences, IJavaFile contextFile, IBinding astBinding )
  {
    // The cast throws ClassCastException if astBinding is not an IModuleBinding.
    super( parserPreferences, contextFile, (IModuleBinding) astBinding );
  }

  @Override
  public int getKind()
  {
    return IXBinding.MODULE;
  }

  public IXPackageBinding[] getExportedPackages()
  {
    if( _expotedPackages == null ) {
      _expotedPackages = (IXPackageBinding[]) getBindingArray(getIBinding().getExportedPackages(), new IXPackageBinding[0]);
    }
    return _expotedPackages;
  }

  public String[] getExportedTo( IXPackageBinding packageBinding )
  {
    // Not cached, because the answer depends on the package asked about; the target module names
    // come straight from JDT.
    if(packageBinding instanceof XPackageBinding) {
      return getIBinding().getExportedTo( ((XPackageBinding) packageBinding).getIBinding());
    } else {
      error( "PackageBinding: " + packageBinding.toString() + " is not instance of XPackageBinding" );
    }
    return new String[0];
  }

  public IXTypeBinding[] getImplementations( IXTypeBinding service )
  {
    // Unlike getServices this result is rebuilt on every call, since it depends on the service
    // argument.
    if(service instanceof XTypeBinding) {
      return (IXTypeBinding[]) getBindingArray( getIBinding().getImplementations( ((XTypeBinding) service).getIBinding() ), new IXTypeBinding[0] );
    }else {
      error("Service: " + service.toString() + " is not instance of XTypeBinding");
    }
    return new IXTypeBinding[0];
  }

  public IXPackageBinding[] getOpenedPackages()
  {
    if( _openedPackages == null ) {
      _openedPackages = (IXPackageBinding[]) getBindingArray(getIBinding().getOpenedPackages(), new IXPackageBinding[0]);
    }
    return _openedPackages;
  }

  public String[] getOpenedTo( IXPackageBinding packageBinding )
  {
    if( packageBinding instanceof XPackageBinding) {
      return getIBinding().getOpenedTo( ((XPackageBinding) packageBinding).getIBinding() );
    }else {
      error( "PackageBinding: " + packageBinding.toString() + " is not instance of XPackageBinding" );
    }
    return new String[0];
  }

  public IXModuleBinding[] getRequiredModules()
  {
    if( _requiredModules == null ) {
      _requiredModules = (IXModuleBinding[]) getBindingArray(getIBinding().getRequiredModules(), new IXModuleBinding[0]);
    }
    return _requiredModules;
  }

  public IXTypeBinding[] getServices()
  {
    if( _services == null ) {
      _services = (IXTypeBinding[]) getBindingArray(getIBinding().getServices(), new IXTypeBinding[0]);
    }
    return _services;
  }

  public IXTypeBinding[] getUses()
  {
    if( _uses == null ) {
      _uses = (IXTypeBinding[]) getBindingArray(getIBinding().getUses(), new IXTypeBinding[0]);
    }
    return _uses;
  }

  public boolean isOpen()
  {
    return getIBinding().isOpen();
  }

  /**
   * Bindings are converted in order with this binding's parser preferences and context file, and
   * the unchecked cast to T relies on BindingUtil returning the matching wrapper kind. Because
   * emptyArray has length zero, toArray allocates a new array with its runtime component type,
   * which is what lets callers cast the result to, say, IXPackageBinding[].
   */
  private <T> T[] getBindingArray(IBinding[] bindings, T[] emptyArray) {
    List<T> ixTypeBindingList = new ArrayList<T>( bindings.length );
    for( int i = 0; i < bindings.length; i++ ) {
      ixTypeBindingList.add( (T) BindingUtil.getBinding( _parserPreferences, _contextFile, bindings[i] ) );
    }
    return ixTypeBindingList.toArray( emptyArray );
  }
}
