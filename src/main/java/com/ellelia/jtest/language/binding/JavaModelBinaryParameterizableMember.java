/*
 * Base for members read from class files. It keeps the project as a model id, answers with the
 * shared JavaLanguage dialect, and supplies a unique key that is computed lazily and then cached.
 * Subclasses extend calculateUniqueKey by starting from this class's result and appending their
 * own fields, while the final getUniqueKey controls when that computation runs.
 */
package com.ellelia.jtest.language.binding;

import com.ellelia.xtest.language.api.ILanguageDialect;
import com.ellelia.xtest.language.api.IModelAnnotation;
import com.ellelia.xtest.language.api.IModelParameterizableMember;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelTypeParameter;
import com.ellelia.xtest.language.api.models.ILanguageElementProcessor;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.io.Serializable;

public abstract class JavaModelBinaryParameterizableMember
    implements
      IModelParameterizableMember,
      Serializable {

  private static final long serialVersionUID = -4492360897542084170L;

  private final IModelId<IModelProject> _projectId;

  /**
   * Null until the first getUniqueKey call, then reused for the rest of the object's lifetime.
   */
  private String _sHashKey = null;

  public JavaModelBinaryParameterizableMember( IModelProject project ) {
    super();

    _projectId = ModelIdFactory.<IModelProject> getModelIdentifier( project );
  }

  @Override
  public ILanguageDialect getLanguageDialect() {
    return JavaLanguage.get();
  }

  @Override
  public IModelProject getProject() {
    return _projectId.getModel();
  }

  @Override
  public IModelTypeParameter getTypeParameter( String sName ) {
    throw new UnsupportedOperationException();
  }

  @Override
  public IModelTypeParameter[] getTypeParameters() {
    return IModelTypeParameter.EMPTY;
  }

  protected String calculateUniqueKey() {
    // The runtime class name keeps a method and a type of the same project from sharing this
    // prefix; the string is hashed before subclasses append to it.
    StringBuilder sb = new StringBuilder();
    sb.append( getClass().getName() );
    sb.append( _projectId.getId() );
    return LangKeyGenUtil.hashLanguageElement( sb.toString() );
  }

  @Override
  public final String getUniqueKey() {
    // Computed only once. Subclass keys read fields that are set in their constructors, so the
    // first call must come after construction has finished.
    if( _sHashKey == null ) {
      _sHashKey = calculateUniqueKey();
    }
    return _sHashKey;
  }

  @Override
  public boolean isBinary() {
    return true;
  }

  @Override
  public IModelAnnotation[] getAnnotations() {
    return IModelAnnotation.EMPTY;
  }

  @Override
  public void processElement( ILanguageElementProcessor languageElementProcessor ) {
    throw new UnsupportedOperationException();
  }
}
