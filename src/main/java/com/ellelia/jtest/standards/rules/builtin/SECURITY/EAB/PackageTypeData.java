package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

/**
 * Class that holds the package name and the class name.
 * Does not override equals and hashCode.
 */
class PackageTypeData {

  private String _packageName;
  private String _typeName;
  // is this EJB or not?
  private final boolean _isEJB;

  /**
   * For an EJB marker the package and type names stay null, and isMatch never reads them.
   */
  PackageTypeData(boolean isEJB) {
    _isEJB = isEJB;
  }

  PackageTypeData(String packageName, String typeName) {
    _packageName = packageName;
    _typeName = typeName;
    _isEJB = false;
  }

  /**
   * Check if type is in the list
   */
  boolean isMatch(IXTypeBinding ixtb, boolean isEJB) {

    // A marker ignores the type and simply echoes the caller's isEJB flag.
    if (_isEJB)
      return isEJB;

    IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy(ixtb, true, true);

    for (int i = 0; i < hierarchy.length; i++) {
      IXTypeBinding ixtb0 = hierarchy[i];
      IXPackageBinding xPackage = ixtb0.getPackage();
      // The package name must match exactly, and _typeName is applied as a pattern to getName2 of
      // each type in the hierarchy.
      if (xPackage != null && _packageName.equals(xPackage.getName())) {
        // now check regular expression
        if (JtestRule.isValidRegExp(_typeName, ixtb0.getName2(), false)) {
          return true;
        }
      }
    }

    return false;
  }
}
