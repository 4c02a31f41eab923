/*
 * Base class for method Javadoc rules that exempt internal code. A declaration is excluded when a
 * comment line just above its type, minus its first two characters and trimmed, equals the
 * configured marker, or when the package name matches the configured pattern.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public abstract class AbstractInternalExclusionParamMethodJavadoc extends AbstractMethodJavadoc {

  AbstractInternalExclusionParamMethodJavadoc(JtestRuleTemplate ruletemplate) {
    super(ruletemplate);
  }

  protected boolean internalExclusion(String sInternalRep, String sInternalPkg, IXBodyDeclaration bodyDeclaration) {
    // If there is no enclosing type, the declaration is treated as the type itself.
    IXAbstractTypeDeclaration type = bodyDeclaration.getEnclosingType2();

    if (type == null) {
      type = (IXAbstractTypeDeclaration) bodyDeclaration;
    }

    if (type != null) {
      IXCompilationUnit cunit = type.getXCompilationUnit();
      String sPackageName = getPackageName(cunit);
      int startline = type.getStartLineWithoutJavadoc() - 2; // the start line of the comment for the type
      IXLine commline = type.getNextLineNode(startline);
      if (commline.hasComment()) {
        // For example, "// internal" becomes "internal" before it is compared with the marker.
        String prevLineNodeString = commline.getLineString().substring(2).trim();
        if (sInternalRep.equals(prevLineNodeString)) {
          return true;
        }
      }

      // Matches the package regular expression against the compilation unit's package name.
      if (isValidRegExp(sInternalPkg, sPackageName, false)) {
        return true;
      }
      return false;
    }

    return false;
  }

  static String getPackageName(IXCompilationUnit unit) {
    IXPackageDeclaration packageDeclaration = unit.getPackage();
    // For the default package, the pattern is matched against "".
    if (packageDeclaration == null) {
      return "";
    }
    else {
      return packageDeclaration.getName().getFullyQualifiedName();
    }
  }

}
