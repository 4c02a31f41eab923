/*
 * A throwable record whose cause, type name, path elements and message all go to
 * AbstractThrowable; this class only adds a text form.
 */
package com.ellelia.jtest.execution.unittests.results;

import com.ellelia.xtest.results.api.AbstractThrowable;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IThrowable;

import java.util.Arrays;

public class ViolationThrowable extends AbstractThrowable {

  public ViolationThrowable(IThrowable cause, String type, IPathElement[] children, String message) {
    super(cause, type, children, message);
  }

  /**
   * Lists the elements with Arrays.toString and embeds the cause's own toString, so a
   * ViolationThrowable cause prints its fields nested inside.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ViolationThrowable [getElements()=");
    builder.append(Arrays.toString(getElements()));
    builder.append(", getCause()=");
    builder.append(getCause());
    builder.append(", getType()=");
    builder.append(getType());
    builder.append(", getMessage()=");
    builder.append(getMessage());
    builder.append(']');
    return builder.toString();
  }

}
