/*
 * Flags the import declarations of a compilation unit according to a scope read from rule
 * settings. Scope 0 reports every on-demand import, and scope 1 reports single-type imports that
 * could become an on-demand import without ambiguity. Any other scope applies threshold checks to
 * both kinds. build reads the settings into fields and attaches an ImportChecker and an
 * ImportError to the head node. The checker collects ImportErrorInfo records and stores them under
 * the node's "ERRORS" attribute, which the display reads to build one positioned message per
 * record.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ImportManagementUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IMPTD extends AbstractParameterizedRule {

  public static final String NAME = "CODSTA.BP." + "IMPTD";

  public static final String USE_CUSTOMIZED_SETTING = "USE_CUSTOMIZED_SETTING"; //$NON-NLS-1$
  
  public static final String CHECK_SCOPE = "CHECK_SCOPE";

  public static final String NO_WILD_CARD = "NO_WILD_CARD"; //$NON-NLS-1$

  public static final String USE_WILD_CARD = "USE_WILD_CARD"; //$NON-NLS-1$

  public static final String WILD_CARD_THRESHOLD = "WILD_CARD_THRESHOLD";

  public static final String SINGLE_TYPE_THRESHOLD = "SINGLE_TYPE_THRESHOLD";

  public static final String CODSTA_IMPT = "CODSTA.IMPT"; //$NON-NLS-1$

  public static final String CODSTA_IMPT2 = "CODSTA.IMPT2"; //$NON-NLS-1$

  public static final int DEFAULT_CHECK_SCOPE = 0;

  /**
   * With the default of 2, a wildcard import is reported when exactly one of the file's used types
   * comes from its package.
   */
  public static final int DEFAULT_WILD_CARD_THRESHOLD = 2;

  /**
   * With the default of 20, single-type imports are reported only when more than 20 come from the
   * same package or enclosing class.
   */
  public static final int DEFAULT_SINGLE_TYPE_THRESHOLD = 20;

  //check configuration options
  public static final boolean DEFAULT_CHECK_WILD_CARD = true;

  public static final boolean DEFAULT_CHECK_SINGLE_TYPE = true;

  // head node type: compilation unit
  private static final int[] NODE_TYPES = new int[] { IXASTNode.COMPILATION_UNIT };

  /**
   * Its map is shared across calls to check, which clears it at the start, so overlapping calls on
   * one instance would mix their counts.
   */
  private final class ImportChecker implements IJavaNodeChecker {

    /*
     * Compare the Import declarations with the Common Usage Types
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXCompilationUnit unit = (IXCompilationUnit) javanode;
      List<IXImportDeclaration> importDeclarations = unit.imports();

      List<ImportErrorInfo> errors = new ArrayList<ImportErrorInfo>();
      Iterator<IXImportDeclaration> iter = importDeclarations.iterator();
      // Clearing here drops the groups left from the previous compilation unit; without it, counts
      // would accumulate across files.
      _singleTypeImportsFromPackageMap.clear();
      while (iter.hasNext()) {
        IXImportDeclaration importDeclaration = iter.next();

        boolean isWildCard = importDeclaration.isOnDemand();

        if (_checkScope == 0) {
          if (isWildCard){
            errors.add(new ImportErrorInfo(importDeclaration, ImportErrorInfo.WILD_CARD_ERROR, 0));
          }        
        }else if (_checkScope == 1) {
          if (!isWildCard) {
            IXBinding importedBinding = importDeclaration.resolveBinding();
            // Only imports that resolve to a type binding are considered; unresolved imports and
            // those resolving to another kind are skipped without a report.
            IXTypeBinding importedTypeBinding = (!isNullBinding(importedBinding) && importedBinding.getKind() == IXBinding.TYPE)
                ? (IXTypeBinding) importedBinding : null;
            if (!isNullBinding(importedTypeBinding)) {
              // An empty result means that replacing this import with an on-demand import of its
              // package or declaring class introduces no ambiguous type, so the single-type import
              // is reported.
              Set ambiguousTypes = ImportManagementUtil.willChangeToWildCardCreateAmbiguity(
                                    importedTypeBinding, getContainingBinding(importedTypeBinding), importDeclaration.getXCompilationUnit());
              if (ambiguousTypes.isEmpty()) {
                errors.add(new ImportErrorInfo(importDeclaration, ImportErrorInfo.SINGLE_TYPE_ERROR, 0));
              }
            }
          }
        }else {
        // Customized check on Wild Card import declaration
        if (isWildCard && _checkCustomizedWildCard) {
          // The used-type set is rebuilt for every on-demand import and holds distinct type
          // bindings, so a type used many times counts once.
          Set usedTypes = getUsedTypesWithinFile((IXCompilationUnit) javanode);
          int numOfUsedTypesFromThisPackage = 0;
          Iterator iter2 = usedTypes.iterator();
          while (iter2.hasNext()) {
            IXTypeBinding usedType = (IXTypeBinding) iter2.next();
            IXBinding containingBinding = this.getContainingBinding(usedType);

            // A used type counts toward this import when its package, or its declaring class for a
            // member type, equals the binding the import resolves to.
            if (!isNullBinding(containingBinding) && 
                containingBinding.equals(importDeclaration.resolveBinding())) {
              numOfUsedTypesFromThisPackage++;
            }
          }

          // A count of zero means no used type comes from this package, and it is not reported.
          // With a threshold of 2, a count of 1 is reported with that count, while 2 or more is
          // not.
          if (numOfUsedTypesFromThisPackage > 0 && numOfUsedTypesFromThisPackage < _wildCardThreshold) {
            errors.add(new ImportErrorInfo(importDeclaration,
                                        ImportErrorInfo.CUSTOMIZED_WILD_CARD_ERROR,
                                        numOfUsedTypesFromThisPackage));
          }
        }

        // Customized check on Single Type import declaration
        if (!isWildCard && _checkCustomizedSingleType) {
          /*
           * Single type imports are only recorded here; they are reported after all
           * imports are processed, when more than the configured threshold come from
           * the same package or enclosing class and changing them to a wildcard import
           * does not create an ambiguous type.
           */
          recordSingleTypeImport(importDeclaration);
        } 
        }

      } // end of while

      // Grouped single-type imports are evaluated only after every import has been recorded, since
      // a group's size is known only then.
      if(_checkScope == 2){
      if (_checkCustomizedSingleType) {
        Iterator<Map.Entry<IXBinding, Set<IXImportDeclaration>>> entryIter = _singleTypeImportsFromPackageMap.entrySet()
            .iterator();
        while (entryIter.hasNext()) {
          Map.Entry<IXBinding, Set<IXImportDeclaration>> entry = entryIter.next();
          int numOfSingleImportsFromThisPackage = entry.getValue().size();

          // The comparison is strictly greater than: with the default of 20, a group of 20 imports
          // passes, and a group of 21 reports each of its unambiguous imports with count 21.
          if (numOfSingleImportsFromThisPackage > _singleTypeThreshold) {
            // The report order within a group follows HashSet iteration, so it is unspecified.
            Iterator<IXImportDeclaration> iter2 = entry.getValue().iterator();
            while (iter2.hasNext()) {
              IXImportDeclaration importDeclaration = iter2.next();
              // The cast holds because recordSingleTypeImport only stores imports whose binding is
              // of kind TYPE.
              IXTypeBinding importBinding = (IXTypeBinding) importDeclaration.resolveBinding();
              if (!isNullBinding(importBinding)) {
                Set ambiguousTypes = ImportManagementUtil.willChangeToWildCardCreateAmbiguity(
                                      importBinding, getContainingBinding(importBinding), importDeclaration.getXCompilationUnit());
                if (ambiguousTypes.isEmpty()) {
                  errors.add(new ImportErrorInfo(importDeclaration,
                                                 ImportErrorInfo.CUSTOMIZED_SINGLE_TYPE_ERROR,
                                                 numOfSingleImportsFromThisPackage));
                }
              }
            }
          }
        }
      }
      }
      // The display reads this list back by the same key; it is stored even when empty.
      node.setAttribute("ERRORS", errors);
      // Returns TRUE exactly when at least one record was collected.
      return errors.isEmpty() ? ICheckerType.FALSE : ICheckerType.TRUE;
    }

    /**
     * @param currentType
     * @return either a package binding or an enclosing class binding
     */
    private IXBinding getContainingBinding(IXTypeBinding currentType) {
      // Returns null for an unresolved type, which callers test with isNullBinding.
      if (isNullBinding(currentType)){
        return null;
      }
      
      IXBinding containingBinding;
      // For a member type such as Map.Entry the containing binding is the declaring class Map; for
      // a top-level type it is the package.
      if (currentType.isMember()) {
        containingBinding = currentType.getDeclaringClass();
      }
      else {
        containingBinding = currentType.getPackage();
      }
      return containingBinding;
    }

    /*
     * Records a single type import under the package or enclosing class it comes from,
     * so the number of single type imports from each of them can be counted.
     */
    private void recordSingleTypeImport(IXImportDeclaration importDeclaration) {
      // Unresolved and non-type bindings are ignored, so such imports never count toward a group.
      IXBinding binding = importDeclaration.resolveBinding();

      if (!isNullBinding(binding) && binding.getKind() == IXBinding.TYPE) {
        IXBinding fromPackageOrOutterClass = this.getContainingBinding((IXTypeBinding) binding);
        if (!isNullBinding(fromPackageOrOutterClass)) {
          // Imports are grouped with the containing binding as a HashMap key, so grouping relies
          // on that binding's equals and hashCode.
          Set<IXImportDeclaration> exisitingTypeImportsFromThisPackage = _singleTypeImportsFromPackageMap
              .get(fromPackageOrOutterClass);
          if (exisitingTypeImportsFromThisPackage != null) {
            exisitingTypeImportsFromThisPackage.add(importDeclaration);
          }else {
            exisitingTypeImportsFromThisPackage = new HashSet<IXImportDeclaration>();
            exisitingTypeImportsFromThisPackage.add(importDeclaration);
            _singleTypeImportsFromPackageMap.put(fromPackageOrOutterClass,
                exisitingTypeImportsFromThisPackage);
          }
        }
      }
    }

    /**
     * Maps each package or enclosing class to the single-type imports drawn from it in the unit
     * being checked.
     */
    private final Map<IXBinding, Set<IXImportDeclaration>> _singleTypeImportsFromPackageMap = new HashMap<IXBinding, Set<IXImportDeclaration>>();
  }

  
  /**
   * Turns the records stored by ImportChecker into JtestErrors, each placed at its import
   * declaration.
   */
  private final class ImportError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                       Node<IXASTNode, IXCompilationUnit> node) {

      List<JtestError> jtestErrors = new ArrayList<JtestError>();
      List<ImportErrorInfo> errors = (List<ImportErrorInfo>) node.getAttribute("ERRORS");
      // A missing attribute is treated as having no records, which yields an empty result.
      if (errors == null) {
        errors = new ArrayList<ImportErrorInfo>();
      }

      Iterator<ImportErrorInfo> iter = errors.iterator();
      while (iter.hasNext()) {
        ImportErrorInfo errorInfo = iter.next();
        String errorMessage = null;

        // Records from fixed scopes use a message chosen by error type alone.
        if (errorInfo._errorType == ImportErrorInfo.SINGLE_TYPE_ERROR || 
            errorInfo._errorType == ImportErrorInfo.WILD_CARD_ERROR) {
          /* ErrorDisplay message for CODSTA.IMPT and CODSTA.IMPT2 */
          errorMessage = getErrorMessage(errorInfo._errorType);
          
        }
        else if (errorInfo._errorType == ImportErrorInfo.CUSTOMIZED_SINGLE_TYPE_ERROR) {
          /* ErrorDisplay messages for IMPTD*/
          String errorPhrase;
          // A threshold of 1 selects the singular phrase; a threshold of 20 gives "20" followed by
          // IMPTD_TYPES_ARE.
          if (_singleTypeThreshold == 1)
            errorPhrase = new StringBuilder(String.valueOf(_singleTypeThreshold))
                .append(Messages.IMPTD_TYPE_IS).toString();
          else
            errorPhrase = new StringBuilder(String.valueOf(_singleTypeThreshold))
                .append(Messages.IMPTD_TYPES_ARE).toString();
          // The message receives the group size as the usage count, plus the threshold phrase.
          errorMessage = getErrorMessage(errorInfo._errorType
                                        ,String.valueOf(errorInfo._numOfUsage)
                                        ,errorPhrase);
        }
        else if (errorInfo._errorType == ImportErrorInfo.CUSTOMIZED_WILD_CARD_ERROR) {
          /* ErrorDisplay messages for IMPTD*/
          String errorPhrase;
          if (_wildCardThreshold == 1)
            errorPhrase = new StringBuilder(String.valueOf(_wildCardThreshold))
                .append(Messages.IMPTD_TYPE_IS).toString();
          else
            errorPhrase = new StringBuilder(String.valueOf(_wildCardThreshold))
                .append(Messages.IMPTD_TYPES_ARE).toString();
          // Here the usage count is the number of used types that come from the imported package.
          errorMessage = getErrorMessage(errorInfo._errorType
                                        ,String.valueOf(errorInfo._numOfUsage)
                                        ,errorPhrase);
        }

        jtestErrors.add(new JtestError(getPosition(errorInfo._importDeclaration), errorMessage));

      }
      return toJtestErrorArray(jtestErrors);
    }

  }

 /**
  * Holds 0, 1 or any other value for the threshold mode; it is read from CHECK_SCOPE in build.
  */
 private int _checkScope = DEFAULT_CHECK_SCOPE;

  /**
   * Set together with _checkCustomizedWildCard from the single WILD_CARD_THRESHOLD setting.
   */
  private int _wildCardThreshold = DEFAULT_WILD_CARD_THRESHOLD;

  /**
   * Set together with _checkCustomizedSingleType from the single SINGLE_TYPE_THRESHOLD setting.
   */
  private int _singleTypeThreshold = DEFAULT_SINGLE_TYPE_THRESHOLD;

  private boolean _checkCustomizedWildCard = DEFAULT_CHECK_WILD_CARD;

  private boolean _checkCustomizedSingleType = DEFAULT_CHECK_SINGLE_TYPE;

  public IMPTD(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {

    // The settings are read on every build, overwriting the defaults from the field initializers.
    _checkScope = getIntStoreValue(CHECK_SCOPE);

    // One stored string supplies both the on/off flag and the integer threshold through
    // BooleanStringModel.
    BooleanStringModel singleTypeTreshold = new BooleanStringModel(
        getStringStoreValue(IMPTD.SINGLE_TYPE_THRESHOLD));
    this._checkCustomizedSingleType = singleTypeTreshold.getBooleanValue();
    this._singleTypeThreshold = singleTypeTreshold.getIntegerValue();

    BooleanStringModel wildCardTreshold = new BooleanStringModel(
        getStringStoreValue(IMPTD.WILD_CARD_THRESHOLD));
    this._checkCustomizedWildCard = wildCardTreshold.getBooleanValue();
    this._wildCardThreshold = wildCardTreshold.getIntegerValue();

    // The checker and display are inner classes, so they read these fields when they run rather
    // than copying them now.
    head_node.setNodeChecker(new ImportChecker());
    head_node.setErrorDisplay(new ImportError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  /**
   * Get all the used types within a file
   */
  private static Set<IXAbstractTypeDeclaration> getUsedTypesWithinFile(IXCompilationUnit file) {
    // Only top-level declarations whose node type is TYPE_DECLARATION are scanned; other top-level
    // kinds contribute no used types.
    Set<IXAbstractTypeDeclaration> usedTypes = new HashSet<IXAbstractTypeDeclaration>();
    List<IXAbstractTypeDeclaration> topLevelTypes = file.types();
    Iterator<IXAbstractTypeDeclaration> iter = topLevelTypes.iterator();

    while (iter.hasNext()) {
      IXASTNode typeNode = iter.next();
      if (typeNode.getNodeType() == IXASTNode.TYPE_DECLARATION) {
        usedTypes.addAll(getUsedTypesWithinTypeDeclaration((IXTypeDeclaration) typeNode));
      }
    }
    return usedTypes;
  }

  /**
   * Collects the distinct type bindings named by simple names under the declaration.
   */
  private static Set getUsedTypesWithinTypeDeclaration(IXTypeDeclaration declaration) {
    List names = declaration.findSubNodes(new int[] { IXASTNode.SIMPLE_NAME });
    Set usedTypes = new HashSet();
    Iterator iter = names.iterator();
    while (iter.hasNext()) {
      IXSimpleName name = (IXSimpleName) iter.next();
      // A simple name inside a qualified name that itself resolves to a type is skipped, and
      // package names resolve to non-type bindings, so a fully qualified reference like
      // java.util.List adds no used type.
      if(name.getParent() != null && name.getParent().getNodeType() == IXASTNode.QUALIFIED_NAME){
      IXQualifiedName qualifiedName = (IXQualifiedName)name.getParent();
      if (qualifiedName != null) {
        IXBinding qualifiedBinding = qualifiedName.resolveBinding();
        if (!isNullBinding(qualifiedBinding) && qualifiedBinding.getKind() == IXBinding.TYPE) {
          /* 
           * This name node is part of another Parent qualifited type name 
           * Do not check this name node 
           */
          continue;
        }
      }
    }
      IXBinding nameBinding = name.resolveBinding();
      // Names resolving to any binding kind other than TYPE are dropped, as are unresolved names.
      if (!isNullBinding(nameBinding) && nameBinding.getKind() == IXBinding.TYPE) {
          usedTypes.add(nameBinding);
      }
    }
    return usedTypes;
  }

  /**
   * Pairs an import with the code of the check that flagged it and a count for the message; the
   * count is 0 for scope 0 and scope 1 records.
   */
  private static class ImportErrorInfo {
    private static final int WILD_CARD_ERROR = 1;

    private static final int SINGLE_TYPE_ERROR = 2;
    
    private static final int CUSTOMIZED_WILD_CARD_ERROR = 3;
    
    private static final int CUSTOMIZED_SINGLE_TYPE_ERROR = 4;

    private final IXImportDeclaration _importDeclaration;

    private final int _errorType;

    private final int _numOfUsage;

    ImportErrorInfo(IXImportDeclaration importDeclaration, int errorType, int numOfUsage) {
      _importDeclaration = importDeclaration;
      _errorType = errorType;
      _numOfUsage = numOfUsage;
    }
  }

}
