/*
 * Turns one parsed compilation unit into a list of CUType records describing its declared types
 * and anonymous classes, plus the set of non-JDK imports. The caller's collect call first gathers
 * imports, then walks type declarations, then anonymous class bodies; each type's binding feeds
 * the shared InheritanceCollector and the private helpers that build CUMethod, CUField,
 * CUAnnotationMarker and inheritance entries. Type records accumulate across collect calls while
 * the import set is replaced on each call.
 */
package com.ellelia.jtest.globals.collector;

import com.ellelia.jtest.globals.data.CUAnnotationMarker;
import com.ellelia.jtest.globals.data.CUField;
import com.ellelia.jtest.globals.data.CUMethod;
import com.ellelia.jtest.globals.data.CUType;
import com.ellelia.jtest.globals.util.PTMFId;
import com.ellelia.jtest.globals.util.XUtil;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class responsible for collection structural and inheritance information of
 * collected CompilationUnit.
 */
public class StructureCollector {

  /**
   * Holds the imports of the most recent compilation unit only, because collect assigns a fresh
   * set rather than adding to it.
   */
  private Set<String> _hsImports;

  /**
   * Grows with every collect call and is never cleared here, so repeated calls on several units
   * yield one combined list.
   */
  private List<CUType> _cCUType;

  /**
   * Supplied by the caller and fed every resolved type binding, declared or anonymous, before that
   * type's record is built.
   */
  private final InheritanceCollector _inheritanceCollector;

  public StructureCollector(InheritanceCollector inheritanceCollector) {
    _hsImports = new LinkedHashSet<String>();
    _cCUType = new ArrayList<CUType>();
    _inheritanceCollector = inheritanceCollector;
  }

  /**
   * Returns the live set, so later collect calls replace what a caller holding the old reference
   * sees only if it asks again.
   */
  public Set<String> getImports() {
    return _hsImports;
  }

  public List<CUType> getTypes() {
    return _cCUType;
  }

  /**
   * Collect structural information.
   * 
   * @param xCompilationUnit
   *          compilation unit to be analyzed
   */
  public void collect(IXCompilationUnit xCompilationUnit) {
    /* collect imports */
    _hsImports = collectImports(xCompilationUnit);
    /* collect declared types */
    List<CUType> cCUType = collectTypes(xCompilationUnit);
    // Declared types are appended before anonymous ones, so within one unit the list order is
    // declarations first, then anonymous classes.
    _cCUType.addAll(cCUType);
    /* collect annonymous types */
    List<CUType> cCUAnonType = collectAnnonymousClasses(xCompilationUnit);
    _cCUType.addAll(cCUAnonType);
  }

  private Set<String> collectImports(IXCompilationUnit xCompilationUnit) {
    Set<String> hsImports = new LinkedHashSet<String>();
    // Duplicate import names collapse in the set, while the insertion order keeps source order.
    xCompilationUnit.imports().forEach(importElement -> {
      String sImportName = importElement.getName().getFullyQualifiedName();
      // After whitespace is stripped, any name that starts with java is dropped, for example
      // java.util.List or javax.swing.JButton; the first pattern alone already covers every javax
      // name.
      if (sImportName.replaceAll("\\s+", "").matches("^java.*") || sImportName.replaceAll("\\s", "").matches("^javax.")) {
        return;
      }
      hsImports.add(sImportName);
    });
    return hsImports;
  }

  /**
   * Builds one CUType per type, enum or annotation declaration node found, marking members as not
   * outside, unlike the anonymous path.
   */
  private List<CUType> collectTypes(IXCompilationUnit xCompilationUnit) {
    List<CUType> cCUType = new ArrayList<CUType>();
    /* get type declarations (types, enums, annonation) */
    List<IXAbstractTypeDeclaration> xTypes = xCompilationUnit.findNodes(new int[] { IXASTNode.TYPE_DECLARATION,
            IXASTNode.ENUM_DECLARATION, IXASTNode.ANNOTATION_TYPE_DECLARATION });
    for (IXAbstractTypeDeclaration xType : xTypes) {
      IXTypeBinding xTypeBinding = xType.resolveBinding();
      // Inheritance is registered with the shared collector before any member data is read, so it
      // happens even for types whose record is built later.
      _inheritanceCollector.collectInheritance(xTypeBinding);
      String sTypeQualifiedName = XUtil.getTypeQualifiedName(xTypeBinding);
      int iModifiers = xTypeBinding.getModifiers();
      // methods info ( normal and enum type methods)
      List<CUMethod> cCUMethod = collectMethods(false, xTypeBinding.getDeclaredMethods());
      // fields info ( do not collect enum's fields )
      List<CUField> cCUField = collectFields(xTypeBinding.getDeclaredFields(), false);
      // annotation marker info
      List<CUAnnotationMarker> cCUAnnotationMarker = collectAnnotationMarkers(xTypeBinding.getAnnotations(), false);
      // inheritance info.
      Map<String, ETypeInheritance> hInheritance = collectInheritance(xTypeBinding);
      // The kind is derived from the binding, whereas anonymous classes get a fixed ANONYMOUS
      // kind.
      ETypeKind eTypeKind = XUtil.getType(xTypeBinding);

      /* Deal with enum - also collect methods declared in enum constant bodies */
      if (xTypeBinding.isEnum()) {
        IXVariableBinding[] xEnumConstants = xTypeBinding.getDeclaredFields();
        List<String> cEnumName = new ArrayList<String>();
        for (IXVariableBinding xEnumConstant : xEnumConstants) {
          if (xEnumConstant.isEnumConstant())
          {
            String sEnumName = xEnumConstant.getName();
            cEnumName.add(sEnumName);
          }
        }

        // The cast relies on an enum binding having come from an enum declaration node.
        IXEnumDeclaration xEnumDecl = (IXEnumDeclaration)xType;
        List<IXEnumConstantDeclaration> cEnumConstants = xEnumDecl.enumConstants();
        /* when enum contains methods */
        List<CUMethod> cExtraEnumConstantCUMethod = new ArrayList<CUMethod>();
        // Methods in constant bodies are not among the enum's declared methods, so they are found
        // by searching each constant's subtree.
        for (IXEnumConstantDeclaration xEnumConstant : cEnumConstants) {
          List<IXMethodDeclaration> cMethodDeclarations = xEnumConstant.findNodes(new int[] { IXASTNode.METHOD_DECLARATION });
          for (IXMethodDeclaration xMethodDeclaration : cMethodDeclarations) {
            CUMethod cuMethod = createCUMethod(false, xMethodDeclaration.resolveBinding());
            cExtraEnumConstantCUMethod.add(cuMethod);
          }
        }
        // Constant-body methods are appended after the enum's own methods; the same name may
        // therefore appear more than once.
        cCUMethod.addAll(cExtraEnumConstantCUMethod);
      }

      CUType cuType = new CUType();
      cuType.setType(eTypeKind);
      /* set class properties */
      cuType.setQualifiedName(sTypeQualifiedName);
      cuType.setModifiers(iModifiers);
      cuType.setMethods(cCUMethod);
      cuType.setFields(cCUField);
      cuType.setAnnotations(cCUAnnotationMarker);
      cuType.setInheritance(hInheritance);
      cCUType.add(cuType);
    }
    return cCUType;
  }

  /**
   * Mirrors collectTypes for anonymous class bodies, flagging every method, field and annotation
   * as outside.
   */
  private List<CUType> collectAnnonymousClasses(IXCompilationUnit xCompilationUnit) {
    List<CUType> cCUType = new ArrayList<CUType>();
    /* get anonymous classes */
    List<IXClassInstanceCreation> cClassInstanceCreations = xCompilationUnit.findNodes(new int[] { IXASTNode.CLASS_INSTANCE_CREATION });
    for (IXClassInstanceCreation xClassInstanceCreation : cClassInstanceCreations) {
      IXAnonymousClassDeclaration xAnonymousClassDeclaration = xClassInstanceCreation.getAnonymousClassDeclaration();
      // A creation without a body, such as new Object(), declares no type and is skipped.
      if (xAnonymousClassDeclaration == null) {
        continue;
      }
      IXTypeBinding xAnonymousClassBinding = xAnonymousClassDeclaration.resolveBinding();
      _inheritanceCollector.collectInheritance(xAnonymousClassBinding);

      // methods info
      List<CUMethod> cCUMethod = collectMethods(true, xAnonymousClassBinding.getDeclaredMethods());
      // fields info ( do not collect enum's fields )
      List<CUField> cCUField = collectFields(xAnonymousClassBinding.getDeclaredFields(), true);
      // annotation marker info
      List<CUAnnotationMarker> cCUAnnotationMarker = collectAnnotationMarkers(xAnonymousClassBinding.getAnnotations(), true);
      String sAnonymousQualifiedName = XUtil.getTypeQualifiedName(xAnonymousClassBinding);
      int iModifiers = xAnonymousClassBinding.getModifiers();
      Map<String, ETypeInheritance> hInheritance = collectInheritance(xAnonymousClassBinding);

      CUType cuType = new CUType();
      cuType.setType(ETypeKind.ANONYMOUS);
      /* set class properties */
      cuType.setQualifiedName(sAnonymousQualifiedName);
      cuType.setModifiers(iModifiers);
      cuType.setMethods(cCUMethod);
      cuType.setFields(cCUField);
      cuType.setAnnotations(cCUAnnotationMarker);
      cuType.setInheritance(hInheritance);
      cCUType.add(cuType);

    }
    return cCUType;
  }

  /**
   * Wraps each binding with createCUMethod in input order; an empty array gives an empty list.
   */
  private List<CUMethod> collectMethods(boolean bIsOutside, IXMethodBinding... xMethodBindings) {
    ArrayList<CUMethod> cCUMethod = new ArrayList<CUMethod>();
    for (IXMethodBinding xMethodBinding : xMethodBindings) {
      cCUMethod.add(createCUMethod(bIsOutside, xMethodBinding));
    }
    return cCUMethod;
  }

  private CUMethod createCUMethod(boolean bIsOutside, IXMethodBinding xMethodBinding) {
    CUMethod cuMethod = new CUMethod();
    cuMethod.setIsOutside(bIsOutside);
    /* set method properties */
    cuMethod.setIsConstructor(xMethodBinding.isConstructor());
    cuMethod.setIsDefaultConstructor(xMethodBinding.isDefaultConstructor());
    // A method is marked generic when its parameter signature changes under erasure, for example a
    // parameter typed List<String> or a type variable T; a method taking only int keeps the same
    // signature and is not generic.
    boolean bIsGeneric = !xMethodBinding.getParameterListSignatureErasure(true).equals(xMethodBinding.getParameterListSignature(true));
    cuMethod.setIsGeneric(bIsGeneric);
    cuMethod.setFullyQNErasure(xMethodBinding.getFullyQNErasure());
    cuMethod.setName(xMethodBinding.getName());
    // Only the erased parameter signature is stored, after trimming by PTMFId, so overloads
    // differing only in type arguments look the same here.
    cuMethod.setParameterListSignatureErasure(PTMFId.trimMethodSignature(xMethodBinding.getParameterListSignatureErasure(true)));
    cuMethod.setModifiers(xMethodBinding.getModifiers());
    return cuMethod;
  }

  /**
   * Records each field's name and the qualified name of its declared type.
   */
  private List<CUField> collectFields(IXVariableBinding[] xFields, boolean bIsOutside) {
    List<CUField> cField = new ArrayList<CUField>();
    for (IXVariableBinding xField : xFields) {
      /* skip enum constants */
      if (xField.isEnumConstant()) {
        // Enum constants are also declared fields, so without this skip every constant would be
        // recorded as a field of its own enum type.
        continue;
      }
      CUField field = new CUField();
      field.setIsOutside(bIsOutside);
      field.setQualifiedName(xField.getType().getQualifiedName());
      field.setName(xField.getName());
      cField.add(field);
    }
    return cField;
  }

  private List<CUAnnotationMarker> collectAnnotationMarkers(IXAnnotationBinding[] xAnnotationBindings, boolean bIsOutside) {
    List<CUAnnotationMarker> cAnnotationMarker = new ArrayList<CUAnnotationMarker>();
    for (IXAnnotationBinding xAnnotationBinding : xAnnotationBindings) {
      IXTypeBinding xAnnotationType = xAnnotationBinding.getAnnotationType();
      // Annotations whose type could not be resolved are dropped instead of producing a marker
      // without a name.
      if (XASTNodeUtil.isNullBinding(xAnnotationType)) {
        continue;
      }
      String sQualifiedName = xAnnotationBinding.getAnnotationType().getQualifiedName();
      CUAnnotationMarker cuAnnotationMarker = new CUAnnotationMarker();
      cuAnnotationMarker.setIsOutside(bIsOutside);
      cuAnnotationMarker.setQualifiedName(sQualifiedName);
      cAnnotationMarker.add(cuAnnotationMarker);
    }
    return cAnnotationMarker;
  }

  /**
   * Extract inheritance information for this class.
   * 
   * @param xTypeBinding
   *          iXTypeBinding for particular type i.e. class,interface
   */
  private Map<String, ETypeInheritance> collectInheritance(IXTypeBinding xTypeBinding) {
    // Keys are parent qualified names; a repeated name keeps its first position and takes the last
    // kind written.
    Map<String, ETypeInheritance> hInheritance = new LinkedHashMap<String, ETypeInheritance>();
    List<IXTypeBinding> xParentBindings = xTypeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, false, false);
    for (IXTypeBinding xParentTypeBinding : xParentBindings) {
      ETypeInheritance eType = xParentTypeBinding.isInterface() ? ETypeInheritance.I : ETypeInheritance.E;
      // An interface can only extend other interfaces, so every ancestor of an interface is
      // recorded as E, for example interface D extends C gives C as E.
      if (xTypeBinding.isInterface()) {
        eType = ETypeInheritance.E;
      }
      String sParentTypeQualifiedName = XUtil.getTypeQualifiedName(xParentTypeBinding);
      hInheritance.put(sParentTypeQualifiedName, eType);
    }
    return hInheritance;
  }

}
