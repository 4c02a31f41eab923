package com.ellelia.jtest.standards.rules.builtin.EJB.util;

import java.util.Map;

/**
 * The per entry information from an &lt;assembly-descriptor&gt; element.
 * <p/>
 * 
 */
public class AssemblyData {
  /**
   * Keyed by ejb-name with TransactionData values. Stays null for descriptors whose ejb-jar
   * version is not "3.x".
   */
  private Map<String, Object> _transactionMap;

	void setTransactionMap(Map<String, Object> transactionMap) {
		_transactionMap = transactionMap;
	}

  /**
   * Return a map including bean name key and TransactionData.
   */
  public Map<String, Object> getTransactionMap() {
    return _transactionMap;
  }
}
