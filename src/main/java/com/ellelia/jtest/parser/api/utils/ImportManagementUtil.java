package com.ellelia.jtest.parser.api.utils;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class ImportManagementUtil {

  private ImportManagementUtil() {
    // do nothing
  }
/**
   * This utility method determines if adding a single type import, with or without static, will list this same compilation unit in a conflict or an ambiguity
   * 
   * This check is required because the given type to import has the same simple name as another loaded class, but which is a class of a different package. A
   * type is said to be in a conflict when one of its usages in the source code is non-qualified and has a simple name that, when resolved, could refer to
   * different classes (@see
   * http://docs.oracle.com/javase/specs/jls/se7/html/jls-6.html#jls-6.4.1 for naming rules). In contrast, a type is said to be in an ambiguity when a nested
   * type of his own has a simple name that is the same as one of his imported type (@see
   * http://docs.oracle.com/javase/specs/jls/se7/html/jls-6.html#jls-6.4 for scoping rules).
   * 
   * @param addTypeBinding with the type to import
   * @param unit is the current edited compilation unit
   * @return the fully qualified name of the source of a possible conflict or null if there is no conflict. If there are multiple conflicts simultaneously,
   *         will return one of them.
   */
  public static String willAddingSingleTypeCreateAmbiguity(IXTypeBinding addTypeBinding, IXCompilationUnit unit) {
    // Checks the simple names the file already uses, not its imports. Any used type with the same
    // simple name but a different binding would be shadowed by the new single-type import.
    Set<IXTypeBinding> allUsedTypes = getUsedTypesWithinFile(unit);

    for (Iterator<IXTypeBinding> iter = allUsedTypes.iterator(); iter.hasNext();) {
      IXTypeBinding usedType = iter.next();
      // Iteration order of the HashSet is unspecified, so when several types clash, which name is
      // returned is not fixed.
      if ((usedType.getName().equals(addTypeBinding.getName())) && (!usedType.equals(addTypeBinding))) {
        return usedType.getQualifiedName();
      }
    }
    return null;
  }

  /**
   * This utility method determines if adding a single type import, with or without static, will list this same compilation unit in a conflict or an ambiguity
   * 
   * This check is required because the given type to import has the same simple name as another loaded class, but which is a class of a different package. A
   * type is said to be in a conflict when one of its usages in the source code is non-qualified and has a simple name that, when resolved, could refer to
   * different classes (@see
   * http://docs.oracle.com/javase/specs/jls/se7/html/jls-6.html#jls-6.4.1 for naming rules). In contrast, a type is said to be in an ambiguity when a nested
   * type of his own has a simple name that is the same as one of his imported type (@see
   * http://docs.oracle.com/javase/specs/jls/se7/html/jls-6.html#jls-6.4 for scoping rules).
   * 
   * @param addTypeBinding with the type to import
   * @param unit is the current edited compilation unit
   * @return the fully qualified name of the source of a possible conflict or null if there is no conflict. If there are multiple conflicts simultaneously,
   *         will return one of them.
   */
  public static String willAddingSingleTypeCreateConflict(IXTypeBinding addTypeBinding, IXCompilationUnit unit) {
    // The list includes the unit's own top-level types as well as single-type imports, because
    // both occupy a simple name an import cannot reuse.
    List<IXBinding> importedSingleTypeBindings = getExistingImportBindings(unit, true);//gets exisitng imports
    for (Iterator<IXBinding> iter = importedSingleTypeBindings.iterator(); iter.hasNext();) {
      IXBinding binding = iter.next();
      if (binding.getKind() != IXBinding.TYPE) {
        continue;
      }
      IXTypeBinding importedSingleTypeBinding = (IXTypeBinding) binding;
      String shortName = importedSingleTypeBinding.getName();
      // Same simple name bound to a different type is a clash; importing the identical type again
      // is not.
      if ((addTypeBinding.getName().equals(shortName)) && (!addTypeBinding.equals(importedSingleTypeBinding))) {
        return importedSingleTypeBinding.getQualifiedName();
      }
    }
    return null;
  }

  /**
   * Utility method used to get all types imported on the current file that are used.
   * 
   * @param file, the current compilation unit
   * @return the list of all imports used in this file
   */
  private static Set<IXTypeBinding> getUsedTypesWithinFile(IXCompilationUnit file) {
    Set<IXTypeBinding> usedTypes = new HashSet<IXTypeBinding>();
    // Top-level declarations of any other node kind add nothing to the result.
    List<?> topLevelTypes = file.types();
    for (Iterator<?> iter = topLevelTypes.iterator(); iter.hasNext();) {
      IXASTNode node = (IXASTNode) iter.next();
      if (node.getNodeType() == IXASTNode.TYPE_DECLARATION) {
        usedTypes.addAll(getUsedTypesWithinTypeDeclaration((IXTypeDeclaration) node));
      }
    }
    return usedTypes;
  }

  /**
   * Utility method used to get all types imported from a type declaration that are used.
   * 
   * @param declaration, the type declaration to inspect
   * @return the list of all imports from this type declaration used
   */
  private static Set<IXTypeBinding> getUsedTypesWithinTypeDeclaration(IXTypeDeclaration declaration) {
    List<IXSimpleName> names = declaration.findSubNodes(new int[] {IXASTNode.SIMPLE_NAME});
    // A set, so each type is kept once however often it is referenced.
    Set<IXTypeBinding> usedTypes = new HashSet<IXTypeBinding>();
    for (Iterator<IXSimpleName> iter = names.iterator(); iter.hasNext();) {
      IXSimpleName name = iter.next();
      //TODO XASTLib simplify this with rid of parenthesis
      IXName walker = name;
      while (walker.getRidOfParenthesizedExpressionParent().getNodeType() == IXASTNode.QUALIFIED_NAME) {
        walker = ((IXQualifiedName) walker.getRidOfParenthesizedExpressionParent()).getQualifier();
        if (walker.getNodeType() != IXASTNode.QUALIFIED_NAME) {
          name = (IXSimpleName) walker;
          break;
        }
        walker = ((IXQualifiedName) walker).getName();
      }
      // If the leftmost segment resolves to a package or variable, the kind check below drops it.
      IXBinding nameBinding = name.resolveBinding();

      if (!XASTNodeUtil.isNullBinding(nameBinding) && (nameBinding.getKind() == IXBinding.TYPE)) {
        IXTypeBinding typeBinding = (IXTypeBinding) nameBinding;
        // Raw uses are stored as their type declaration binding.
        if (typeBinding.isRawType()) {
          typeBinding = typeBinding.getTypeDeclarationBinding();
        }

        // The declaration binding may itself be a null binding, which is not stored.
        if (!XASTNodeUtil.isNullBinding(typeBinding)) {
          usedTypes.add(typeBinding);
        }
      }
    }
    return usedTypes;
  }

  /**
   * Utility method used to get all types imported on a comilation unit, both single type and wildcard.
   * 
   * @param compilationUnit the compilation unit
   * @param isSingleType If true, only get single types imported from this compilation unit. Otherwise, all other are returned
   * @return the bindings of the imports
   */
  private static List<IXBinding> getExistingImportBindings(IXCompilationUnit compilationUnit, boolean isSingleType) {
    List<IXImportDeclaration> imports = compilationUnit.imports();

    List<IXBinding> importBindings = new ArrayList<IXBinding>();

    // Adds the bindings that are already in the compilation unit
    if (isSingleType) {
      List<IXAbstractTypeDeclaration> implicitTypes = compilationUnit.types();
      for (IXAbstractTypeDeclaration typeDeclaration : implicitTypes) {
        importBindings.add(typeDeclaration.resolveBinding());
      }
    } else {
      // Types of the unit's own package are visible as if imported on demand, so the package
      // binding is listed with wildcard imports.
      IXPackageDeclaration currentPackage = compilationUnit.getPackage();
      // No package declaration adds nothing.
      if (currentPackage != null) {
        importBindings.add(currentPackage.resolveBinding());
      }
    }

    // Each import lands in exactly one of the two lists, chosen by isOnDemand.
    for (IXImportDeclaration importDeclaration : imports) {
      if (isSingleType) {
        if (!importDeclaration.isOnDemand()) {
          importBindings.add(importDeclaration.resolveBinding());
        }
      } else {
        if (importDeclaration.isOnDemand()) {
          importBindings.add(importDeclaration.resolveBinding());
        }
      }
    }
    return importBindings;
  }

  /**
   * This utility method determines if changing an import to a wildcard import will create a conflict or ambiguity.
   * 
   * @param importedTypeBinding the imported type
   * @param containingBinding the binding containing the imported type
   * @param xCompilationUnit is the current edited compilation unit
   * @return a set of canonical names of the conflicts/ambiguities
   */
  public static Set willChangeToWildCardCreateAmbiguity(IXTypeBinding importedTypeBinding, IXBinding containingBinding, IXCompilationUnit xCompilationUnit){
    //ToDo: implemente this
    return new HashSet<String>();
  }
}
