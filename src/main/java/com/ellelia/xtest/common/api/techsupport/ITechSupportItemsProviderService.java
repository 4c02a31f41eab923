package com.ellelia.xtest.common.api.techsupport;

import com.ellelia.xtest.services.api.IParasoftService;

import java.util.List;

/**
 * Lists the tech support items of a tool.
 */
public interface ITechSupportItemsProviderService extends IParasoftService
{
  List<ITechSupportItem> getItems();

  /**
   * @return the id of the tool whose items these are
   */
  String getId();
}
