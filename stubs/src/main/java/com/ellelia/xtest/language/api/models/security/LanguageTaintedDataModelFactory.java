/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models.security;

import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodTable;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;

import java.io.InputStream;

/**
 * The tainted-data models of a language, read from the model files that the registered language
 * model provider gives for the tainting, validating and dangerous aspects (tags "tainting",
 * "validating", "dangerous"). Without a provider the tables are empty.
 */
public class LanguageTaintedDataModelFactory extends AbstractTaintedDataModelFactory {

  private final ISimpleMatcher<?> _groupMatcher;
  private ModelMethodTable _tainting;
  private ModelMethodTable _validating;
  private ModelMethodTable _dangerous;

  public LanguageTaintedDataModelFactory( ISimpleMatcher<?> groupMatcher ) {
    _groupMatcher = groupMatcher;
  }

  public ISimpleMatcher<?> getGroupMatcher() {
    return _groupMatcher;
  }

  private synchronized void load() {
    if( _tainting != null ) {
      return;
    }
    InputStream[] streams = UModels.getXmlModels( new ModelAspectId[] { ModelAspectId.TAINTING_METHOD_MODEL,
        ModelAspectId.VALIDATING_METHOD_MODEL, ModelAspectId.DANGEROUS_METHOD_MODEL } );
    _tainting = UModels.readTable( streams, new SimpleModelAspectInterpreter( ModelAspectId.TAINTING_METHOD_MODEL, "tainting" ) );
    _validating = UModels.readTable( streams, new SimpleModelAspectInterpreter( ModelAspectId.VALIDATING_METHOD_MODEL, "validating" ) );
    _dangerous = UModels.readTable( streams, new SimpleModelAspectInterpreter( ModelAspectId.DANGEROUS_METHOD_MODEL, "dangerous" ) );
  }

  @Override
  protected ModelMethodTable getTaintingMethods() {
    load();
    return _tainting;
  }

  @Override
  protected ModelMethodTable getValidatingMethods() {
    load();
    return _validating;
  }

  @Override
  protected ModelMethodTable getDangerousMethods() {
    load();
    return _dangerous;
  }
}
