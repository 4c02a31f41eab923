/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models.interpreters;

import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodTable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An aspect whose entries are the elements of one tag inside the elements of a group tag:
 * <code>&lt;group&gt;&lt;tag type="java.lang.Double" name="toString" affected="this"/&gt;&lt;/group&gt;</code>;
 * each entry is read as by SimpleModelAspectInterpreter.
 */
public class SimpleMethodInterpreter implements IModelInterpreter {

  private final String _sGroupTag;
  private final SimpleModelAspectInterpreter _entryInterpreter;

  public SimpleMethodInterpreter( String sGroupTag, String sTag, ModelAspectId aspect ) {
    _sGroupTag = sGroupTag;
    _entryInterpreter = new SimpleModelAspectInterpreter( aspect, sTag );
  }

  @Override
  public ModelAspectId getAspect() {
    return _entryInterpreter.getAspect();
  }

  @Override
  public void interpret( Element root, ModelMethodTable table ) {
    NodeList groups = root.getElementsByTagName( _sGroupTag );
    for( int i = 0; i < groups.getLength(); i++ ) {
      _entryInterpreter.interpret( (Element)groups.item( i ), table );
    }
  }
}
