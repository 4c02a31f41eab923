/*
 * Pairs a match flag with the tokens left over after a node runs.
 */
package com.ellelia.jtest.parser.api.utils.regex;

import java.util.List;

class Result {

  boolean _isMatch;
  List _tokens;

  Result(boolean isMatch, List tokens) {
    _isMatch = isMatch;
    _tokens = tokens;
  }
}
