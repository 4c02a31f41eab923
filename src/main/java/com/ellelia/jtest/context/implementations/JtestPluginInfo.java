/*
 * Immutable holder pairing a compilation ID with a visible class count, both fixed at construction
 * and returned unchanged by the getters.
 */
package com.ellelia.jtest.context.implementations;

import com.ellelia.jtest.context.api.IJtestPluginInfo;

public class JtestPluginInfo implements IJtestPluginInfo {

  private final String _sCompilationId;
  private final int _iVisibleClassCount;
  
  public JtestPluginInfo( String sCompilationId, int iVisibleClassCount) {
    _sCompilationId = sCompilationId;
    _iVisibleClassCount = iVisibleClassCount;
  }
  
  public int getVisibleClassCount() {
    return _iVisibleClassCount;
  }

  public String getCompilationId() {
    return _sCompilationId;
  }

}
