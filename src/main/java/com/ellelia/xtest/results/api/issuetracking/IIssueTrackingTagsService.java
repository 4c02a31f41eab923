package com.ellelia.xtest.results.api.issuetracking;

import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

import java.util.List;

/**
 * Tells which tags (in test names and comments) refer to issue trackers.
 */
public interface IIssueTrackingTagsService extends IParasoftService {

  List<String> getAvailableTags();

  interface Factory extends IParasoftServiceFactory<IIssueTrackingTagsService, IParasoftServiceContext> {
  }
}
