/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models.interpreters;

import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ModelMethodTable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An aspect whose entries are the elements of one tag name in a model file:
 * <code>&lt;tag type="java.io.File" name="delete" affected="this"/&gt;</code> (affected: the places
 * of the call the entry concerns, separated by ','; none: all; category: an optional group).
 */
public class SimpleModelAspectInterpreter implements IModelInterpreter {

  private final ModelAspectId _aspect;
  private final String _sTag;

  public SimpleModelAspectInterpreter( ModelAspectId aspect, String sTag ) {
    _aspect = aspect;
    _sTag = sTag;
  }

  @Override
  public ModelAspectId getAspect() {
    return _aspect;
  }

  @Override
  public void interpret( Element root, ModelMethodTable table ) {
    NodeList entries = root.getElementsByTagName( _sTag );
    for( int i = 0; i < entries.getLength(); i++ ) {
      Element entry = (Element)entries.item( i );
      String sAffected = entry.getAttribute( "affected" ).trim();
      String sCategory = entry.getAttribute( "category" );
      table.add( entry.getAttribute( "type" ), entry.getAttribute( "name" ),
                 new ModelMethodDescriptor( getPlaces( sAffected ), sCategory.isEmpty() ? null : sCategory ) );
    }
  }

  /**
   * The places of the call that an entry concerns, from its <code>affected</code> attribute.
   */
  protected String[] getPlaces( String sAffected ) {
    return sAffected.isEmpty() ? new String[0] : sAffected.split( "\\s*,\\s*" );
  }
}
