/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;

import java.util.List;

public final class UElementInfo {

  private UElementInfo() {
  }

  /**
   * A matcher of the methods that the list names (and, after them, of those the defaults match).
   */
  public static AbstractMethodMatcher<ModelMethodDescriptor> composeMethodMatcher( ModelAspectId aspect, List<IElementInfo> entries,
      final AbstractMethodMatcher<ModelMethodDescriptor> defaults, String sPrefix, IXmlModelElementFactory factory ) {
    final ModelMethodTable table = new ModelMethodTable();
    if( entries != null ) {
      for( IElementInfo entry : entries ) {
        table.add( sPrefix + entry.getTypeName().getValue(), entry.getName(), factory.createMethodDescriptor( entry ) );
      }
    }
    if( defaults == null ) {
      return table;
    }
    return new AbstractMethodMatcher<ModelMethodDescriptor>() {
      @Override
      public ModelMethodDescriptor getMaskedAssociatedObject( IModelMethod method, IModelType type ) {
        ModelMethodDescriptor descriptor = table.getMaskedAssociatedObject( method, type );
        return descriptor != null ? descriptor : defaults.getMaskedAssociatedObject( method, type );
      }
    };
  }
}
