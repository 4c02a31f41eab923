package com.example;

import java.util.List;

/**
 * A bank account. Known violations: an unused import (UC.UIMPORT), an empty catch block (PB.AECB).
 */
public class Account {

  private final String _sId;
  private long _lBalance;

  public Account(String sId, long lBalance) {
    _sId = sId;
    _lBalance = lBalance;
  }

  public String getId() {
    return _sId;
  }

  public long getBalance() {
    return _lBalance;
  }

  public void deposit(String sAmount) {
    try {
      _lBalance += Long.parseLong(sAmount);
    } catch (NumberFormatException exc) {
    }
  }
}
