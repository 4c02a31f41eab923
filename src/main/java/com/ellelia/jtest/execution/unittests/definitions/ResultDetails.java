/*
 * Holds the outcome of one test case: a status, optional details and an elapsed time. Instances
 * are built only through the nested Builder. Its build step checks that a status is set and that
 * the presence of details fits that status. ERROR and FAILURE require details, PASSED forbids
 * them, and SKIPPED accepts either. The time is never checked and may remain null.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.google.common.base.MoreObjects;

import java.math.BigDecimal;

public final class ResultDetails {


  public static enum Status {
    SKIPPED,
    ERROR,
    FAILURE,
    PASSED
  }

  private final Details _details;

  private final BigDecimal _time;

  private final Status _status;


  private ResultDetails(Status status, Details details, BigDecimal time) {
    _status = status;
    _details = details;
    _time = time;
  }


  public Details getDetails() {
    return _details;
  }

  public Status getStatus() {
    return _status;
  }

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

  static Builder builder() {
    return new Builder();
  }


  static class Builder {
    private Details _details = null;

    private BigDecimal _time = null;

    private Status _status = null;

    public Builder details(Details details) {
      this._details = details;
      return this;
    }

    public Builder time(BigDecimal time) {
      this._time = time;
      return this;
    }

    public Builder status(Status status) {
      this._status = status;
      return this;
    }

    ResultDetails build() {
      validate();
      return new ResultDetails(_status, _details, _time);
    }

    /**
     * Example: status FAILURE with no details throws "Missing details", status PASSED with details
     * throws "Details must not be set", and status SKIPPED passes whether or not details are
     * present.
     */
    private void validate() {
      if (_status == null) {
        throw new IllegalStateException("Status not set");
      }

      if ((Status.ERROR.equals(_status) || Status.FAILURE.equals(_status)) && _details == null) {
        throw new IllegalStateException("Missing details");
      }
      if(Status.PASSED.equals(_status) && _details != null) {
          throw new IllegalStateException("Details must not be set");
      }
    }

  }

}
