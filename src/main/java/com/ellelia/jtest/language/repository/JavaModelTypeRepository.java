/*
 * Wraps an IRepository so model types are stored and read back by string key, passing clear and
 * getLocators straight through.
 */
package com.ellelia.jtest.language.repository;

import com.ellelia.jtest.language.model.Logger;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.repository.api.IRepository;

import java.util.Set;

public class JavaModelTypeRepository {
  
  private final IRepository _repository;
  
  public JavaModelTypeRepository(IRepository repository) {
    _repository = repository;
  }
  
  public void clear() {
    _repository.clear();
  }

  /**
   * Throws ClassCastException if the key holds an object that is not an IModelType.
   */
  public IModelType retrieve(String sKey) {
    return (IModelType) _repository.retrieve(sKey);
  }

  /**
   * The caller gets no signal that storing failed, because even Errors are caught here.
   */
  public void store(IModelType type, String sKey) {
    try {
      _repository.store(sKey, type);
    }
    catch (Throwable t) {
      // if storing fails the type is just not kept in the repository
      Logger.INSTANCE.debug(t);
    }
  }

  public Set<Object> getLocators() {
    return _repository.getLocators();
  }
}
