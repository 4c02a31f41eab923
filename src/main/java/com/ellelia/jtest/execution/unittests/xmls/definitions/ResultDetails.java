package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.google.common.base.MoreObjects;

import java.math.BigDecimal;

/**
 * Result with modifier details, error message and time. Display status represent test status in result.
 */
public final class ResultDetails {

  private final Details _details;
  private final BigDecimal _time;
  /**
   * The status is never null, because build() rejects a missing status.
   */
  private final Status _status;

  /**
   * Supported statuses for test connected with result.
   */
  public enum Status {
    /**
     * Test was skipped.
     */
    SKIPPED,
    /**
     * Occurred error when running tests.
     */
    ERROR,
    /**
     * It is impossible to determine a root cause of failure.
     */
    FAILURE,
    /**
     * Test passed.
     */
    PASSED
  }

  /**
   * Constructor.
   *
   * @param status  status
   * @param details details
   * @param time    time related with test with result
   */
  private ResultDetails(Status status,
                        Details details,
                        BigDecimal time) {
    // Instances come only from the Builder, so every instance has passed validate().
    _status = status;
    _details = details;
    _time = time;
  }

  /**
   * Getter for details.
   *
   * @return details
   */
  public Details getDetails() {
    return _details;
  }

  /**
   * Getter for status.
   *
   * @return status
   */
  public Status getStatus() {
    return _status;
  }


  /**
   * Getter for time.
   *
   * @return time
   */
  public BigDecimal getTime() {
    return _time;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(ResultDetails.class)
                      .add("Status", _status)
                      .add("Details", _details)
                      .add("Time", _time)
                      .toString();
  }

  /**
   * Creates builder for result details.
   *
   * @return result details builder.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builder for details.
   */
  public static final class Builder {
    private Details _details = null;
    /**
     * The time is optional and is not checked by validate().
     */
    private BigDecimal _time = null;
    private Status _status = null;

    /**
     * The constructor is package-private, so callers outside the package must use
     * ResultDetails.builder().
     */
    Builder() {
    }

    /**
     * Sets details.
     *
     * @param details detail
     * @return builder
     */
    public Builder details(Details details) {
      _details = details;
      return this;
    }

    /**
     * Sets test time.
     *
     * @param time time of test execution
     * @return builder
     */
    public Builder time(BigDecimal time) {
      _time = time;
      return this;
    }

    /**
     * Sets status for result.
     *
     * @param status result status
     * @return builder
     */
    public Builder status(Status status) {
      _status = status;
      return this;
    }

    /**
     * Create instance based on members.
     *
     * @return result details
     */
    public ResultDetails build() {
      validate();
      return new ResultDetails(_status, _details, _time);
    }

    private void validate() {
      if (_status == null) {
        throw new IllegalStateException("Status not set");
      }

      // ERROR and FAILURE require details and PASSED forbids them. SKIPPED is accepted with or
      // without details.
      if ((Status.ERROR.equals(_status) || Status.FAILURE.equals(_status)) && _details == null) {
        throw new IllegalStateException("Missing details");
      }
      if (Status.PASSED.equals(_status) && _details != null) {
        throw new IllegalStateException("Details must not be set");
      }
    }
  }
}
