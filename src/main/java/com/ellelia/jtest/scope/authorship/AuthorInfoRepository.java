/*
 * Process-wide holder of the latest per-file author data: the processor replaces the whole map on
 * each store, and the computer reads it by file.
 */
package com.ellelia.jtest.scope.authorship;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.HashMap;
import java.util.Map;

public class AuthorInfoRepository {
  private static AuthorInfoRepository _instance = null;
  private HashMap<IFile, IAuthorInfo> _hStorage = null;

  private AuthorInfoRepository() {
    _hStorage = new HashMap<IFile, IAuthorInfo>();
  }

  static public AuthorInfoRepository getInstance() {
    if (_instance == null) {
      _instance = new AuthorInfoRepository();
    }
    return _instance;
  }

  public void store(Map<IFile, IAuthorInfo> newAuthorInfoRepo) {
    if (newAuthorInfoRepo == null) {
      return;
    }

    // Copies the map, so later puts to the caller's map are not seen, and files missing from the
    // new map lose their earlier data.
    _hStorage = new HashMap<IFile, IAuthorInfo>(newAuthorInfoRepo);
  }

  public IAuthorInfo get(IFile file) {
    if (file == null) {
      return null;
    }

    return _hStorage.get(file);
  }

  public IAuthorInfo get(ITestableInput inputFileId) {
    // Only inputs that are IFile instances can match; any other input gets null.
    if (inputFileId instanceof IFile) {
      return get((IFile) inputFileId);
    }
    return null;
  }

}
