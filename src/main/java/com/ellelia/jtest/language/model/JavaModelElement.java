package com.ellelia.jtest.language.model;

import com.ellelia.jtest.language.binding.JavaLanguage;
import com.ellelia.xtest.language.api.ILanguageDialect;
import com.ellelia.xtest.language.api.IModelElement;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IStructuralElement;
import com.ellelia.xtest.language.api.models.ILanguageElementProcessor;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.io.Serializable;

/**
 * Parent class for all Java models, that provides IModelElement default implementations of some
 * methods.
 */
public abstract class JavaModelElement implements IModelElement, IStructuralElement, Serializable {

  private static final long serialVersionUID = -4781992604859419895L;

  private String _identifier = null;
  private final IModelId<IModelProject> _projectId;
  private final String _sName;
  private String _sHashKey = null;

  /**
   * Constructs a new Java model element with the given project and name.
   */
  protected JavaModelElement(IModelProject project, String sName) {
    // The project is held as a model id and is resolved each time getProject() is called.
    _projectId = ModelIdFactory.getModelIdentifier(project);
    _sName = sName;
  }

  /**
   * @return The language dialect for the model, always returns Java.
   */
  public ILanguageDialect getLanguageDialect() {
    return JavaLanguage.get();
  }

  /**
   * @return The name of the model.
   */
  public String getName() {
    return _sName;
  }

  /**
   * @return The calculated identifier for this model element.
   */
  public String getIdentifier() {
    // The identifier is computed lazily and not in the constructor. This lets subclasses use their
    // own fields, which are only assigned after super() returns.
    if (_identifier == null) {
      _identifier = calculateIdentifier();
    }
    return _identifier;
  }

  protected abstract String calculateIdentifier();

  /**
   * @return The project into which this model element is associated.
   */
  public IModelProject getProject() {
    return _projectId.getModel();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (!this.getClass().equals(obj.getClass())) {
      // Elements of different runtime classes are never equal, even when their identifiers match.
      return false;
    } else {
      return getIdentifier().equals(((JavaModelElement) obj).getIdentifier());
    }
  }

  @Override
  public int hashCode() {
    // Matches equals(), which compares only the identifier.
    return getIdentifier().hashCode();
  }

  @Override
  public String toString() {
    return getIdentifier();
  }

  /**
   * For a given IStructuralElement, another level of uniqueness is desired than "getIdentifier()".
   * Typically, getIdentifier() is sufficient when the identifier is the fully qualified name. So in
   * that case, calculateUniqueKey is not typically overridden since the lower level call takes care
   * of things. In other cases, providing an identifier might not be ideal (just a unique code
   * fragment is given) or the fully qualified name is the same as another element (local or
   * anonymous classes) and thus the unique key should be overridden to provide a more unique
   * identity.
   *
   * @return A unique key that refers to this IStructuralElement.
   */
  protected String calculateUniqueKey() {
    // Adding the class name, the name and the project id lets elements with equal identifiers
    // still get different keys.
    StringBuilder sb = new StringBuilder();
    sb.append(this.getClass().getName());
    sb.append(getIdentifier());
    sb.append(_sName);
    sb.append(_projectId.getId());
    return LangKeyGenUtil.hashLanguageElement(sb.toString());
  }

  /**
   * @see com.ellelia.xtest.language.api.IStructuralElement#getUniqueKey()
   */
  public final String getUniqueKey() {
    if (_sHashKey == null) {
      // The key is cached after first use, so calculateUniqueKey() must not depend on state that
      // changes later.
      _sHashKey = calculateUniqueKey();
    }
    return _sHashKey;
  }

  public final void processElement(ILanguageElementProcessor languageElementProcessor) {
    throw new UnsupportedOperationException();
  }
}
