package com.ellelia.jtest.globals.utils;

import com.google.common.collect.Maps;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.globals.exceptions.UnrecognizedQNameException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Generates internal ids for types, fields and methods
 */
public final class UniqueIdBuilder {

  private UniqueIdBuilder() {
    //not allowed
  }

  /**
   * Creates unique compilation name
   * @param compilationUnitFile corresponded given <code>CompilationUnit</code>
   * @return unique compilation name
   */
  public static String getCompilationId(IJavaFile compilationUnitFile) {
    String sProjectName = compilationUnitFile.getProjectName();
    // Uses the qualified name, while getCompilationEntryId uses the project-relative path, so the
    // two results are not interchangeable.
    String sCompilationName = compilationUnitFile.getQualifiedName();
    return UniqueIdBuilder.createId(sProjectName, sCompilationName);
  }

  /**
   * Provides pair <code>java.util.Map.Entry</code> with unique information about compilation.
   * @return entry with compilation name and project name corresponded to given <code>CompulationUnit</code>
   */
  public static Map.Entry<String, String> getCompilationEntryId(IJavaFile compilationUnitFile) {
    String sProjectName = compilationUnitFile.getProjectName();
    String sCompilationName = compilationUnitFile.getProjectRelativePath();
    return Maps.immutableEntry(sProjectName, sCompilationName);
  }

  /**
   * Generates qualified name of given type
   *
   * @param xTypeBinding type which name should be obtained
   * @return name of given type
   */
  @Nullable
  public static String getTypeId(IXTypeBinding xTypeBinding) {
    if (xTypeBinding == null) {
      StaticLogger.debug("Cannot create typeId");
      return null;
    }

    IJavaFile jFile = xTypeBinding.getFile();
    if (jFile == null) {
      StaticLogger.debug("Cannot create typeId for: " + xTypeBinding.getQualifiedName());
      return null;
    }
    return UniqueIdBuilder.createId(jFile.getProjectName(),
                                    getTypeName(xTypeBinding));
  }

  /**
   * Gets type name from type binding. This function should be used instead type binding methods in order to ensure 
   * that type name is correct.
   * 
   * @param type
   *           type that have to be identified
   * @return correct name of type which is repeatable and unique
   */
  public static String getTypeName(IXTypeBinding type) {
    // Local types are keyed by binary name and all others by qualified name. Every id builder here
    // goes through this split, so changing it changes every stored id.
    if (type.isLocal()) {
      return type.getBinaryName();
    } else {
      return type.getQualifiedName();
    }
  }

  /**
   * Creates unique type id from new type declaration
   * @param xType new type declaration
   * @return new type id
   * @throws UnrecognizedQNameException if qualified name is empty
   */
  public static String getTypeId(IXAbstractTypeDeclaration xType) throws UnrecognizedQNameException {
    IXTypeBinding xTypeBinding = xType.resolveBinding();
    // An unresolved declaration throws, but a resolved type with no file still returns null
    // through the binding overload.
    if (xTypeBinding == null) {
      throw new UnrecognizedQNameException("Qualified name is empty for type: " + xType.getName().getFullyQualifiedName());
    }
    return UniqueIdBuilder.getTypeId(xTypeBinding);
  }

  /**
   * Generates an id of type for dependencies outside.
   * @param xTypeBinding typebinding for outer type
   * @return type name started from exclamation character, for instance, !com.Some
   */
  @Nullable
  public static String getTypeOutsideId(IXTypeBinding xTypeBinding) {
    if ( xTypeBinding == null ){
      StaticLogger.debug("Cannot get outside type id: null type binding");
      return null;
    }
    String sQualifiedName = xTypeBinding.getQualifiedName();
    // Carries no project segment. The leading "!" keeps these ids apart from project-scoped ids. A
    // null qualified name yields "!null".
    return "!" + sQualifiedName;
  }

  /**
   * Creates unique id for method that is based on declaring class id and method signature.
   * @param xMethodBinding method binding
   * @return optional of unique method id
   */
  public static Optional<String> getMethodId(IXMethodBinding xMethodBinding) {
    if ( xMethodBinding == null ){
      StaticLogger.debug("Cannot get method id: null method binding");
      return Optional.empty();
    }
    IXTypeBinding xType = xMethodBinding.getDeclaringClass();
    if (xType == null) {
      StaticLogger.debug("Cannot get method id for: " + xMethodBinding.getFullyQualifiedName());
      return Optional.empty();
    }
    // Constructors keep an empty return segment, so their id has two adjacent separators, as in
    // "proj&a.B&&<definition>".
    String sReturnType = "";
    if ( !xMethodBinding.isConstructor() ){
      IXTypeBinding xReturnType = xMethodBinding.getReturnType();
      if ( xReturnType != null ){
        sReturnType = xReturnType.getQualifiedName2();
      }
    }
    // The first element is the full type id, which already holds the project name. If that type id
    // is null, the text "null" is embedded instead.
    return Optional.of(UniqueIdBuilder.createId(UniqueIdBuilder.getTypeId(xType),
        sReturnType,
        xMethodBinding.getMethodDefinition(true)));
  }

  /**
   * Generated field id in unique way.
   * @param sTypeId name of type that declares field
   * @param sFieldName filed name
   * @return unique field id
   */
  public static String getFieldId(String sTypeId, String sFieldName) {
    // Produces "proj&a.B&count" for type id "proj&a.B" and field "count".
    return UniqueIdBuilder.createId(sTypeId, sFieldName);
  }

  public static String getFieldId(IXVariableDeclarationFragment xVariableDeclarationFragment) {
    if (xVariableDeclarationFragment == null || xVariableDeclarationFragment.resolveBinding() == null
        || xVariableDeclarationFragment.getName() == null) {
      StaticLogger.debug("Cannot get field id");
      return null;
    }
    // If the declaring class is null or has no file, the type id is null and becomes "null&name".
    return UniqueIdBuilder.createId(getTypeId(xVariableDeclarationFragment.resolveBinding().getDeclaringClass()),
                                    xVariableDeclarationFragment.getName().getFullyQualifiedName());
  }

  /**
   * Creates name unique for enumeration passed in parameter. 
   * @param xEnumConstantDeclaration the declaration which may be seen as usage of the variable
   * @return unique identifier of the variable
   */
  public static String getEnumId(IXEnumConstantDeclaration xEnumConstantDeclaration) {
    if (xEnumConstantDeclaration == null || xEnumConstantDeclaration.resolveVariable() == null
        || xEnumConstantDeclaration.getName() == null) {
      StaticLogger.debug("Cannot get enum id");
      return null;
    }
    return UniqueIdBuilder.createId(getTypeId(xEnumConstantDeclaration.resolveVariable().getDeclaringClass()),
                                    xEnumConstantDeclaration.getName().getFullyQualifiedName());
  }

  /**
   * Generates id for string object.
   * @param aElements elements that should be included in id
   * @return unique id for given parameters
   */
  public static String createId(String... aElements) {
    StringBuffer sId = new StringBuffer("");
    for (String sElement : aElements) {
      sId.append(sElement).append("&");
    }
    // Drops only the trailing separator, so createId("p", "a.B") gives "p&a.B". Called with no
    // elements, the length is zero and substring(0, -1) throws. A null element is appended as the
    // text "null".
    return sId.substring(0, sId.length() - 1);
  }

  public static String getFieldId(IXVariableDeclaration xVariableDeclaration) {
    if (xVariableDeclaration == null || xVariableDeclaration.resolveBinding() == null
        || xVariableDeclaration.getName() == null) {
      StaticLogger.debug("Cannot get field id");
      return null;
    }
    return UniqueIdBuilder.createId(getTypeId(xVariableDeclaration.resolveBinding().getDeclaringClass()),
                                    xVariableDeclaration.getName().getFullyQualifiedName());
  }

  public static String getAnonymousId(IXAnonymousClassDeclaration xAnonymousClassDeclaration) {
    if (xAnonymousClassDeclaration == null || xAnonymousClassDeclaration.getResource() == null
        || xAnonymousClassDeclaration.resolveBinding() == null) {
      StaticLogger.debug("Cannot get anonymous id");
      return null;
    }
    // Anonymous classes are keyed by project and binary name, not by getTypeId.
    return UniqueIdBuilder.createId(xAnonymousClassDeclaration.getResource().getProjectName(),
                                    xAnonymousClassDeclaration.resolveBinding().getBinaryName());
  }
}
