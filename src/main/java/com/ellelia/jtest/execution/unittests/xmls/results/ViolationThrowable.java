/*
 * Wraps a thrown error for violation reports, passing cause, type, path elements and message to
 * AbstractThrowable unchanged and adding only a readable toString.
 */
package com.ellelia.jtest.execution.unittests.xmls.results;

import com.ellelia.xtest.results.api.AbstractThrowable;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IThrowable;

import java.util.Arrays;

public class ViolationThrowable extends AbstractThrowable{

  /**
   * Constructor
   * 
   * @param cause
   * @param sType
   * @param elements
   * @param sMessage
   */
  public ViolationThrowable(IThrowable cause, String sType, IPathElement[] elements, String sMessage) {
    super(cause, sType, elements, sMessage);
  }

  /**
   * Arrays.toString lists each path element's own toString, and shows null when getElements
   * returns null.
   */
  @Override
  public String toString() {
    return new StringBuilder().append("ViolationThrowable [getElements()=").append(Arrays.toString(getElements())).append(", getCause()=")
        .append(getCause()).append(", getType()=").append(getType()).append(", getMessage()=").append(getMessage()).append(']').toString();
  }

}
