/*
 * Builds a map from token key to provider index for each scope-node token, once, in the
 * constructor. A scope token can then be fetched by key without scanning the provider again.
 * Looking up an unknown key logs a warning and yields null.
 */
package com.ellelia.jtest.standards.dupcode.rules;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.standards.dupcode.JavaDupCodeToken;
import com.ellelia.jtest.standards.dupcode.JavaLightTokenUtil;
import com.ellelia.xtest.dupcode.api.IDupCodeToken;
import com.ellelia.xtest.dupcode.api.ITokenProvider;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class ScopeTokensMapper implements IJtestLogger {
  private final Map<Long/*tokenKey*/, Integer/*index*/> _tokenKeyToIndex;
  private final ITokenProvider _tokenProvider;
  
  public ScopeTokensMapper(ITokenProvider provider){
    _tokenKeyToIndex = new HashMap<Long, Integer>();
    _tokenProvider = provider;
    // The scan covers every provider index. A scope token whose dup-code token is null is skipped
    // with a warning, so its key is never found later.
    for (int i = 0; i != _tokenProvider.size(); i++) {
      if (JavaLightTokenUtil.isScopeNodeToken(_tokenProvider.getLightToken(i))) {
        IDupCodeToken token = provider.get(i);
        if(token != null) {
          // If two scope tokens share a key, the later index replaces the earlier one.
          _tokenKeyToIndex.put(token.getTokenKey(), i);
        } else {
          warn("Got null dup code token for provider: " + provider);
        }
      }
    }
  }
  
  public JavaDupCodeToken getTokenByKey(long parentTokenKey){
    Integer index = _tokenKeyToIndex.get(parentTokenKey);
    if(index == null){
      warn(MessageFormat.format("Scope token was not found for key: {0}", parentTokenKey));
      return null;
    }
    // The token is read from the provider again and cast, so the provider must still hold a
    // JavaDupCodeToken at that index.
    return (JavaDupCodeToken) _tokenProvider.get(index);
  }
}
