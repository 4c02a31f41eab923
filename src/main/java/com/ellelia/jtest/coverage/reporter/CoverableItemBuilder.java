/*
 * Walks a language element tree depth-first and mirrors it as nested coverable items on a line
 * coverage builder. Each element that passes shouldReport gets a start call, then its executable
 * lines, then its children, then an end call. Covered lines are added later against these items.
 */
package com.ellelia.jtest.coverage.reporter;

import com.ellelia.jtest.coverage.api.ICoveragePreferences;
import com.ellelia.jtest.instrumentation.reporter.core.api.ILanguageElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.IMethod;
import com.ellelia.xtest.coverage.api.results.ILineCoverageInfoBuilder;

import java.util.List;

class CoverableItemBuilder {
  static void buildCoverableItems( ILanguageElement coverableElement, ILineCoverageInfoBuilder classBuilder, String sElementId,
      ICoveragePreferences configuration ) {
    // A skipped element, such as a synthetic one when synthetic methods are hidden, drops its
    // whole subtree, and no start or end call is made for it.
    if( !CoverageReporter.shouldReport( coverableElement, configuration ) ) {
      return;
    }
    String sName = getDisplayName( coverableElement );
    // Ids chain down the tree: a parent id "F#A" and a child named "m" give "F#A#m".
    String sId = sElementId + "#" + coverableElement.getQualifiedName();
    classBuilder.startCoverableItem( sName, sId );
    List<Integer> executableLines = coverableElement.getExecutableLines();
    if( executableLines != null ) {
      for( Integer integer : executableLines ) {
        int line = integer.intValue();
        classBuilder.addCoverableLine( line );
      }
    }

    for( ILanguageElement child : coverableElement.getChilds()) {
      buildCoverableItems( child, classBuilder, sId, configuration );
    }
    // Closing only after the recursive calls keeps each child's item nested inside this one.
    classBuilder.endCoverableItem();
  }

  static String getDisplayName( ILanguageElement coverableElement ) {
    String sType = coverableElement.getType();
    if( "method".equals( sType ) ) {
      // The cast relies on elements typed "method" being IMethod instances; other elements use
      // their qualified name.
      return ((IMethod)coverableElement).getDisplayName();
    }
    return coverableElement.getQualifiedName();
  }
}
