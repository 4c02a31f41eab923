package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXModuleDirective;

/**
 * Searches for exports directives.
 */
public class ExportsDirectiveLookup extends AbstractDirectiveLookup {

   public ExportsDirectiveLookup(String menu) {
      super(menu);
   }

   /**
    * Matches only directives whose node type is EXPORTS_DIRECTIVE. ExportsEntryLookup tests the
    * same node type, so the two must change together.
    */
   @Override
   protected boolean isDirective(IXModuleDirective directive) {
      if (directive.getNodeType() == IXASTNode.EXPORTS_DIRECTIVE) {
         return true;
      }
      return false;
   }

}
