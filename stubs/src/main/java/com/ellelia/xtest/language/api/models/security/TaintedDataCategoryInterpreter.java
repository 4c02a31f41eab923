/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models.security;

import com.ellelia.xtest.common.matchers.TrueMatcher;
import com.ellelia.xtest.language.api.models.IncompleteModelException;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodTable;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the tainted-data categories that the model files describe:
 * <code>&lt;category id="FILES" message="Data read from a file"/&gt;</code>. Each category is handed
 * to resolveCategory; a category that cannot be resolved is left out. No method entries are made.
 */
public abstract class TaintedDataCategoryInterpreter implements IModelInterpreter {

  private static final String _CATEGORY_TAG = "category"; //$NON-NLS-1$

  /**
   * Takes the message of the category of the id.
   */
  protected abstract void resolveCategory( String sMessage, String sId ) throws IncompleteModelException;

  @Override
  public ModelAspectId getAspect() {
    return ModelAspectId.TAINTING_METHOD_MODEL;
  }

  @Override
  public void interpret( Element root, ModelMethodTable table ) {
    NodeList categories = root.getElementsByTagName( _CATEGORY_TAG );
    for( int i = 0; i < categories.getLength(); i++ ) {
      Element category = (Element)categories.item( i );
      try {
        resolveCategory( category.getAttribute( "message" ), category.getAttribute( "id" ) ); //$NON-NLS-1$ //$NON-NLS-2$
      } catch( IncompleteModelException e ) {
        // an unknown category is left out
      }
    }
  }

  /**
   * The category of the id among the constants of the classes.
   */
  protected static TaintedDataCategory findCategoryById( String sId, Class<?>[] categoryClasses ) throws IncompleteModelException {
    for( TaintedDataCategory category : TaintedDataCategory.findAllCategories( TrueMatcher.INSTANCE, categoryClasses ) ) {
      if( category.getId().equals( sId ) ) {
        return category;
      }
    }
    throw new IncompleteModelException( "Unknown tainted data category: " + sId ); //$NON-NLS-1$
  }
}
