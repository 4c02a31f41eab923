/*
 * Holds the default value of the rule parameter that lists null-checking methods.
 */
package com.ellelia.jtest.flowanalyzer.consts;

/**
 * Parameters used in Jtest rules
 */
public interface IRulesParametersConsts {

  /**
   * Entries are separated by ";" and each is a run of key=value pairs, each pair followed by "|".
   * There are nine entries and a trailing ";". For example, Objects.isNull has
   * valueReturnedWhenParameterIsNull=true and Objects.nonNull has false, matching what each
   * returns for a null argument. A type starting with "regex:" is a pattern, so
   * "org.apache.commons.lang(3)?.StringUtils" covers both the lang and lang3 packages.
   */
  String NULL_CHECKING_METHODS_DEFAULT_VALUE =
    "active=true|valueReturnedWhenParameterIsNull=true|name=isNull|type=java.util.Objects|paramsn=*|defsInSubClasses=true|;" +
      "active=true|valueReturnedWhenParameterIsNull=false|name=nonNull|type=java.util.Objects|paramsn=*|defsInSubClasses=true|;" +
  "active=true|valueReturnedWhenParameterIsNull=true|name=isEmpty|type=regex:org.apache.commons.lang(3)?.StringUtils|paramsn=*|defsInSubClasses=true|;" +
  "active=true|valueReturnedWhenParameterIsNull=false|name=isNotEmpty|type=regex:org.apache.commons.lang(3)?.StringUtils|paramsn=*|defsInSubClasses=true|;" +
  "active=true|valueReturnedWhenParameterIsNull=true|name=isBlank|type=regex:org.apache.commons.lang(3)?.StringUtils|paramsn=*|defsInSubClasses=true|;" +
  "active=true|valueReturnedWhenParameterIsNull=false|name=isNotBlank|type=regex:org.apache.commons.lang(3)?.StringUtils|paramsn=*|defsInSubClasses=true|;" +
  "active=true|valueReturnedWhenParameterIsNull=false|name=hasLength|type=org.springframework.util.StringUtils|paramsn=*|defsInSubClasses=true|;" +
  "active=true|valueReturnedWhenParameterIsNull=false|name=hasText|type=org.springframework.util.StringUtils|paramsn=*|defsInSubClasses=true|;" +
  "active=true|valueReturnedWhenParameterIsNull=true|name=isEmpty|type=org.springframework.util.ObjectUtils|paramsn=*|defsInSubClasses=true|;";
}
