package com.ellelia.tool;

/**
 * What a tool learns of the batch it runs in: how many inputs there are, which one is current, and
 * whether the tool may write its progress.
 */
public class BatchContext {

  private final int _iSize;
  private int _iIndex;
  private final boolean _bShowOutput;

  public BatchContext(int iSize, boolean bShowOutput) {
    _iSize = iSize;
    _bShowOutput = bShowOutput;
  }

  public int getSize() {
    return _iSize;
  }

  public int getIndex() {
    return _iIndex;
  }

  void setIndex(int iIndex) {
    _iIndex = iIndex;
  }

  public boolean isShowOutput() {
    return _bShowOutput;
  }
}
