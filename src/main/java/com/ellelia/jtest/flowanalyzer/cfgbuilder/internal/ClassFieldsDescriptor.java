package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.GlobalVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.INamedVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.ThisReference;
import com.ellelia.xtest.language.api.FakeModelField;
import com.ellelia.xtest.language.api.IModelElement;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.ModelElementType;
import com.ellelia.xtest.language.api.RuntimeLanguageModelException;
import com.ellelia.xtest.language.api.UFlags;
import com.ellelia.xtest.language.api.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class holds information about class's fields for building of expression,
 * e.g. FieldAccess etc.
 * This class has static member, method that returned instance of this class, and method
 * that clean internal static cache.
 */
public final class ClassFieldsDescriptor  {

  /**
   * Cache of descriptors, one per type.
   */
  private final static ConcurrentHashMap<IModelType, ClassFieldsDescriptor> _DESCRIPTORS_CACHE
  = new ConcurrentHashMap<IModelType, ClassFieldsDescriptor>();


  /**
   * Stays null unless the constructor finds that this type needs an outer-instance field.
   */
  private IModelField _enclosingInstanceAccessor = null;
  /**
   * Fake fields. Clustered by name. Since the scope of cluster name is no broader than the
   * class, there is one hash-map in each ClassFieldsDescriptor instance.
   */
  private final Map<String, IModelField> _compilerGeneratedFields =
    new LinkedHashMap<String, IModelField>();


  private final IModelType _type;
  /**
   * Declared fields come first, then compiler-generated fields in insertion order. The whole array
   * is replaced on each refresh, never edited in place.
   */
  private ILValue[] _variables;



  /**
   * All in all this constructor should not be invoked directly (i.e. has to be accessed via
   * {@link #getDescriptor(IModelType)}).
   * @param type the processed class/interface.
   * @throws LanguageModelException
   */
  private ClassFieldsDescriptor( IModelType type ) throws LanguageModelException {
    _type = type;

    // Only lambdas and non-static nested classes (interfaces excluded) can hold an outer instance.
    // Static nested, top-level, binary and enum types skip this block.
    if ( UFlags.isLambdaExpression( _type.getFlags() )
         ||
         (isNonStaticNested( _type ) && !UFlags.isInterface( _type.getFlags() )) ) {

      // managed just one level up
      final IModelElement[] declaringMethods = _type.getAncestors( ModelElementType.METHOD );

      // An accessor is made when the type is not declared in exactly one method, or that method is
      // not static. A member inner class (no declaring method) gets one; a local or anonymous
      // class inside a static method does not.
      if ( declaringMethods.length != 1 ||
           !UFlags.isStatic(((IModelMethod)declaringMethods[0]).getFlags() ) ) { // then access required

        final String accessorName = UModelElement.getArtificialEntityName( "parent" );
        _enclosingInstanceAccessor = 
        new FakeModelField( _type, _type.getDeclaringType().toGeneralType(), accessorName, true );
  
        // Storing the accessor under its artificial name means getFakeSourceField with that name
        // returns this same field, not a new one.
        _compilerGeneratedFields.put( accessorName, _enclosingInstanceAccessor );
      }
    }
    // Must run after the accessor is registered, or _variables would leave it out.
    refreshVariables();
  }


  /* Access expressions for all fields of the type, including the compiler-generated ones. */
  protected ILValue[] getVariables() {
    return _variables;
  }


  /**
   * Returns access-expression created from provided parameters.
   * @param field
   * @param type
   * @return
   * @throws LanguageModelException
   */
  public static ILValue getFieldAccessDescriptor( IModelField field, IModelType type ) throws LanguageModelException {
    // A null field gives a null access, so arrays built from fields may hold null entries.
    if ( field == null ) {
      return null;
    }
    if ( UFlags.isStatic( field.getFlags() ) ) {
      return GlobalVariable.getGlobalVariable( field, type );
    }

    // Instance fields of enum and interface types are modelled as globals, like static fields, not
    // as this-based accesses.
    final long flags = field.getDeclaringType().getFlags();
    // synthetic $VALUES or $<Name>$$val$ field
    if ( UFlags.isEnum( flags ) || UFlags.isInterface( flags )) {
      return GlobalVariable.getGlobalVariable( field, type );
    }

    return FieldAccess.getInstanceFieldAccess( field, ThisReference.get( type.toGeneralType() ) );
  }


  /**
   * Creates at most one fake field per name. Later calls with the same name return the first
   * field, keeping its original type even if the variable's type differs. A new field causes
   * _variables to be rebuilt.
   */
  public IModelField getFakeSourceField( String name, IModelGeneralType type ) throws LanguageModelException {
    IModelField result = _compilerGeneratedFields.get( name );

    if ( result == null ) {

      result = new FakeModelField( _type, type, name, true );
      _compilerGeneratedFields.put( name, result );

      refreshVariables();
    }
    return result;
  }



  public IModelField getEnclosingInstanceAccessor() { return _enclosingInstanceAccessor; }


  /**
   * Tries to find variable with specified name in this type.
   * It returns variable or null if variable isn't found.
   * @param varName - variable's name.
   * @return variable or null if variable isn't found.
   * @throws LanguageModelException
   */
  public ILValue getVariable( String varName, CfgBuilder cb ) {
    // Linear scan where the first match wins. Declared fields come before fake ones, so a declared
    // field hides a fake field of the same name.
    for (int i = 0; i < _variables.length; ++i) {
      ILValue var = _variables[i];

      if (var instanceof FieldAccess) {
        IModelField field = ((FieldAccess) var).getField();
        if (field.getName().equals(varName)) {
          // Builds a fresh access rooted at the parent found through cb, not the cached this-based
          // one.
          return FieldAccess.getInstanceFieldAccess(
            field,
            UCfgBuilder.findParentField( cb, field.getDeclaringType() ) );
        }

      } else if (var instanceof INamedVariable) {
        if (((INamedVariable) var).getName().equals(varName)) {
          return var;
        }
      }
    }
    return null;
  }



  /**
   * Equality and hash use only the type, matching the cache key, so at most one descriptor per
   * type is stored.
   */
  @Override
  public boolean equals( Object other ) {
    if ( other == null || getClass() != other.getClass() ) {
      return false;
    }

    return _type.equals( ((ClassFieldsDescriptor)other)._type );
  }


  @Override
  public int hashCode() {
    return _type.hashCode();
  }


  /**
   * Returns JavaClassFieldsDescriptor instances for provided type.
   * @param type processed class/interface.
   * @return JavaClassFieldsDescriptor instances for provided type.
   */
  public static ClassFieldsDescriptor getDescriptor( IModelType type ) {

    // Two threads may both build a descriptor for the same type. putIfAbsent keeps only the first
    // stored, and every caller receives that one.
    try {
      ClassFieldsDescriptor result = _DESCRIPTORS_CACHE.get( type );
      if ( result == null ) {
        ClassFieldsDescriptor newDescriptor = new ClassFieldsDescriptor( type );
        result = _DESCRIPTORS_CACHE.putIfAbsent( type, newDescriptor );
        if ( result == null ) {
          result = newDescriptor;
        }
      }
      return result;

    } catch ( LanguageModelException e ) {
      // log the problem and rethrow it as a runtime exception
      Logger.INSTANCE.warn( "Problems creating JavaClassFieldsDescriptor" );
      // Turns the checked LanguageModelException into an unchecked one, so callers of this method
      // need no throws clause.
      throw new RuntimeLanguageModelException( e );
    }
  }




  /**
   * Clears the descriptor cache.
   */
  public static void clear() {
    // Descriptors already handed out stay usable. Later lookups build new ones without any fake
    // fields added to the old descriptors.
    _DESCRIPTORS_CACHE.clear();
  }


  /*
   *                                      Model-specific extractors
   */


  /**
   * Tells whether a specified type is non-static nested class.
   * Anonymous classes are also considered as non-static nested
   * classes (according to the JLS).
   *
   * @return true if <code>type</code> is a non-static nested class;
   * false otherwise
   * @throws LanguageModelException
   */
  public static boolean isNonStaticNested( IModelType type ) throws LanguageModelException {
    final long flags = type.getFlags();
    // Binary types never count as non-static nested. Enums are excluded even without the static
    // flag.
    return !type.isBinary() &&
           !UFlags.isStatic(flags) &&
           !UFlags.isEnum( flags ) && // enums are deemed static by the JVMS, but not accepted like so by the compiler
           type.getDeclaringType() != null;
  }


  private void refreshVariables() throws LanguageModelException {
    List<ILValue> result = new ArrayList<ILValue>();
    IModelField[] fields = _type.getFields();
    for ( int i = 0; i < fields.length; i++ ) {
      result.add( getFieldAccessDescriptor( fields[i], _type ) );
    }
    Iterator<IModelField> iter = _compilerGeneratedFields.values().iterator();
    while ( iter.hasNext() ) {
      IModelField fakeField = iter.next();
      result.add( getFieldAccessDescriptor( fakeField, _type ) );
    }
    _variables = result.toArray( new ILValue[result.size()] );
  }

}
