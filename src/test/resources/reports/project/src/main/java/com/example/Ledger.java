package com.example;

/**
 * A ledger of entries. Sample for the reports and post-processors: its class and one method name their authors.
 *
 * @author Jane Roe <jane@example.com>
 */
public class Ledger {

  private int _iCount;

  /**
   * @author John Doe (reviewer)
   */
  public void add(int iAmount) {
    if (iAmount > 0) {
      _iCount++;
    }
  }

  public int size() {
    return _iCount;
  }
}
