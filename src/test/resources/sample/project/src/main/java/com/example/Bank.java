package com.example;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of accounts. Known violations: an unused local variable (UC.AUV), a dangling else (PB.ADE).
 */
public class Bank {

  private final List<Account> _accounts = new ArrayList<Account>();

  public void add(Account account) {
    _accounts.add(account);
  }

  public long total() {
    long lTotal = 0;
    int iUnused = _accounts.size();
    for (Account account : _accounts) {
      lTotal += account.getBalance();
    }
    return lTotal;
  }

  public String describe(Account account, boolean bShort) {
    if (account != null)
      if (bShort)
        return account.getId();
    else
      return "none";
    return account.getId() + ": " + account.getBalance();
  }
}
