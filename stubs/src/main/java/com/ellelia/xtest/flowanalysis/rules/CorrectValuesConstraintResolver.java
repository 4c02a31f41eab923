/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.language.api.models.CorrectValueMethodDescriptor;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ModelMethodTable;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the correct-value models: <code>&lt;correct_value type="T" name="m" affected="0"
 * value="true"/&gt;</code> says that parameter 0 of T.m must be given true.
 */
public class CorrectValuesConstraintResolver {

  public IModelersBuilder<ModelMethodDescriptor> getModelersBuilder( InputStream[] modelStreams ) {
    return UModels.buildModel( modelStreams, new IModelInterpreter[] { new IModelInterpreter() {
      @Override
      public ModelAspectId getAspect() {
        return ModelAspectId.CORRECT_VALUE_MODEL;
      }

      @Override
      public void interpret( Element root, ModelMethodTable table ) {
        NodeList entries = root.getElementsByTagName( "correct_value" );
        for( int i = 0; i < entries.getLength(); i++ ) {
          Element entry = (Element)entries.item( i );
          String sAffected = entry.getAttribute( "affected" ).trim();
          String[] aAffected = sAffected.isEmpty() ? new String[0] : sAffected.split( "\\s*,\\s*" );
          Map<Integer, String> values = new HashMap<Integer, String>();
          if( entry.hasAttribute( "value" ) ) {
            for( String sPlace : aAffected ) {
              if( sPlace.matches( "\\d+" ) ) {
                values.put( Integer.valueOf( sPlace ), entry.getAttribute( "value" ) );
              }
            }
          }
          table.add( entry.getAttribute( "type" ), entry.getAttribute( "name" ), new CorrectValueMethodDescriptor( aAffected, values ) );
        }
      }
    } } );
  }
}
