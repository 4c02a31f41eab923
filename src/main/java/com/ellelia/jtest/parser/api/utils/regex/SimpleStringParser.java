package com.ellelia.jtest.parser.api.utils.regex;

import com.ellelia.jtest.parser.api.exception.ParseExpressionsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The SimpleStringParser allows a set of expressions to be specified in a simple grammar.
 * Expression tokens are separated by whitespace. The following grammar rules are supported:
 * <p>
 * <pre>
 * (: Starts a group
 *
 * ): Ends a group
 *
 * |: Used to separate alternative expressions of an "OR" expression.
 *
 * *: A wildcard that matches exactly one input token.
 *
 * $: Means the "EMPTY" string; it matches without consuming input.
 *    Example: ( { command } | $ )
 *    The above example defines an expression where { command } is optional.
 *
 * { &lt;name&gt; }: Variable that captures input tokens until the following expression
 *              matches, or all remaining input if nothing follows.
 *
 * \{: Used to specify a literal '{'
 * </pre>
 * </p>
 * <p>
 * &lt;input string&gt; is split into tokens using <em>StringTokenizer</em>.
 * </p>
 * <p>
 * <strong>Punctuation (';', '.', ',') and case are ignored by default</strong>
 * </p>
 */
public final class SimpleStringParser {
 
  private SimpleStringParser(){};
  
  

  /**
   * Parses an expression string into a tree of expression nodes,
   * ignoring punctuation and case.
   * @param exprString String representing the expression rules
   * @return head node of the tree representing the rule expressions.
   * @throws com.ellelia.jtest.parser.api.exception.ParseExpressionsException
   */
  public static AbstractExprNode parse(String exprString) 
                                          throws ParseExpressionsException {
    // This also sets the head node's flags, which match reads.
    return parse(exprString, true, true);
  }

  /**
   * Parses an expression string into a tree of expression nodes.
   * @param exprStringParam String representing the expression rules
   * @param ignorePunctuation if the rules and input string should ignore punctuation
   * @param ignoreCase indicates if you want the comparison to ignore case
   * @return head node of the tree representing the rule expressions.
   * @throws com.ellelia.jtest.parser.api.exception.ParseExpressionsException
   */
  public static AbstractExprNode parse(String exprStringParam, 
                                              boolean ignorePunctuation,
                                              boolean ignoreCase) throws ParseExpressionsException {
    // Lowercasing and punctuation removal skip text inside braces, so variable names keep their
    // exact spelling.
    String exprString = preprocessExpressionString(exprStringParam, ignorePunctuation, ignoreCase);

    StringTokenizer tokenizer = new StringTokenizer(exprString);
    String token;

    // An empty or blank expression gives a childless AndNode with both flags false. It matches
    // only input with no tokens, and punctuation in that input is not stripped.
    if (!tokenizer.hasMoreTokens()) {
      return new AndNode();
    }
    AbstractExprNode newNode = null;
    boolean atVariableToken = false;
    // Only the head node carries the flags. match reads them from the node it is given.
    AbstractExprNode headNode = new AndNode(); 
    headNode._ignorePunctuation = ignorePunctuation;
    headNode._ignoreCase = ignoreCase;
    
    AbstractExprNode currentNode = headNode;

    while (tokenizer.hasMoreTokens()) {
      token = tokenizer.nextToken();
      // A group becomes an AndNode. Its first "|" later wraps it in an OrNode.
      if ("(".equals(token)) {
        currentNode = openAlternative(currentNode);
        newNode = new AndNode();
        newNode._parent = currentNode;
        currentNode._childs.add(newNode);
        currentNode = newNode;
        continue;
      }
      
      
      // Inside a group that had a "|", the current node is an alternative under the OrNode, so two
      // levels up is the node holding the group. A group without "|" climbs to its own parent,
      // and at top level this throws.
      if (")".equals(token)) {
        if (currentNode._parent instanceof OrNode) {
          currentNode = currentNode._parent;
        }
        if (currentNode._parent != null) {
          currentNode = currentNode._parent;
          continue;
        }
        else {
          throw new ParseExpressionsException("Current node should be always two nodes up!");
        }
      }

      if ("|".equals(token)) {
        newNode = new OrNode();
        // On a group's first "|", the OrNode takes the group's place in its parent, with the group
        // as first alternative. The group is always its parent's last child, so remove then add
        // keeps the order. The head has no parent, so "|" must sit inside parentheses.
        if (currentNode instanceof AndNode &&
            currentNode._parent instanceof AndNode) {
          newNode._childs.add(currentNode);
          newNode._parent = currentNode._parent;
          newNode._parent._childs.remove(currentNode);
          newNode._parent._childs.add(newNode);
          currentNode._parent = newNode;
          currentNode = newNode;          
          continue;
        }
        
        // On a later "|", climb from the current alternative back to its OrNode.
        while (!(currentNode instanceof OrNode)) {
          if (currentNode._parent == null) {
            throw new ParseExpressionsException("\"|\" must be inside parentheses");
          }
          currentNode = currentNode._parent;
        }
        continue;
      }

      // Tokens between braces each become a VariableNode. Braces must stand as separate tokens,
      // since "{name}" is read as one literal.
      if ("{".equals(token)) {
        atVariableToken = true;
        continue;
      }
      
      if ("}".equals(token)) {
        atVariableToken = false;
        continue;
      }

      // After a "|", the next token opens a new alternative AndNode under the OrNode.
      currentNode = openAlternative(currentNode);

      // The brace flag is checked first, so "$" or "*" inside braces is a variable name.
      if (atVariableToken) {
        newNode = new VariableNode(token);
      }
      else if ("$".equals(token)) {
        newNode = new EmptyNode();
      }
      else if ("*".equals(token)) {
        newNode = new WildCardNode();
      }
      else {
        // Only literals pass through formatToken, so "\$" and "\*" become literal "$" and "*"
        // rather than empty or wildcard nodes.
        newNode = new StringNode(formatToken(token), ignoreCase);
      }
      newNode._parent = currentNode;
      currentNode._childs.add(newNode);
    }
    return headNode;
  }

  /**
   * Under an OrNode, opens a new alternative AndNode and returns it; any other node is returned as is.
   */
  private static AbstractExprNode openAlternative(AbstractExprNode currentNode) {
    if (currentNode instanceof OrNode) {
      AbstractExprNode newAndNode = new AndNode();
      newAndNode._parent = currentNode;
      currentNode._childs.add(newAndNode);
      return newAndNode;
    }
    return currentNode;
  }

  /**
   * Drops each backslash that is not itself escaped: "\{" gives "{", and two backslashes give one.
   */
  private static String formatToken(String token) {
    int length = token.length();
    boolean isEscape = false;
    StringBuffer formattedToken = new StringBuffer("");
    for (int i=0; i<length; i++) {
      char currentChar = token.charAt(i);
      isEscape = !isEscape && (currentChar == '\\');
      if (!isEscape) {
        formattedToken.append(currentChar);
      }
    }
    return formattedToken.toString();
  }

  /**
   * Outside braces, punctuation becomes a space and uppercase becomes lowercase. Inside braces,
   * text is copied as is. A brace preceded by a backslash does not switch modes, so "\{" stays a
   * literal.
   */
  private static String preprocessExpressionString(String exprString,
                                                   boolean ignorePunctuation,
                                                   boolean ignoreCase) {

    StringBuffer newExprString = new StringBuffer("");
    boolean inCurlyBraces = false;

    int length = exprString.length();
    for (int i=0; i<length; i++) {
      if (!inCurlyBraces) {
        if (ignorePunctuation && ((exprString.charAt(i) == ';') || 
                                  (exprString.charAt(i) == '.') ||
                                  (exprString.charAt(i) == ','))) {
        
          newExprString.append(' ');
        }

        else if (exprString.charAt(i) == '{' &&
                 (i == 0 ||
                  exprString.charAt(i-1) != '\\')) {
          newExprString.append('{');
          inCurlyBraces = true;
        }
        
        else if(ignoreCase && Character.isUpperCase(exprString.charAt(i))) {
          newExprString.append(Character.toLowerCase(exprString.charAt(i)));
        }
        
        else {
          newExprString.append(exprString.charAt(i));
        }
      }
      else {
        if (exprString.charAt(i) == '}' && 
            i > 0 &&
            (exprString.charAt(i-1) != '\\')) {
          newExprString.append('}');
          inCurlyBraces = false;
        }
        else {
          newExprString.append(exprString.charAt(i));
        }
      }
    }
    return newExprString.toString();
  }

  /**
   * Drops the same three marks the expression drops. Case is left as is, since StringNode handles
   * it.
   */
  private static String preprocessInputString(String inputStringParam) {
    String inputString = inputStringParam.replace(';', ' ');
    inputString = inputString.replace(',', ' ');
    inputString = inputString.replace('.', ' ');
    return inputString;
  }

  /**
   * Parses an input string and determines whether it is a valid rule
   * based on the expression nodes.
   * @param headNode head of the tree that contains the expression rules
   * @param matchStringParam string value to match
   * @return ParseResult with the match state, remaining tokens and variables
   */
  public static ParseResult match(AbstractExprNode headNode,
                                  String matchStringParam) {
    String matchString = matchStringParam;
    
    // The flag comes from the node passed in, and parse sets it only on the head.
    if (headNode._ignorePunctuation) {
      matchString = preprocessInputString(matchStringParam);
    }

    StringTokenizer tokenizer = new StringTokenizer(matchString);    
    List<String> tokens = new ArrayList<String>();
    
    while(tokenizer.hasMoreTokens()) {
      tokens.add(tokenizer.nextToken());
    }
    Map variableMap = new HashMap();

    // One map is shared by every VariableNode, including those in alternatives or lookaheads that
    // end up not matching.
    Result result = headNode.consumes(tokens, variableMap);
    return new ParseResult(result._isMatch, result._tokens, variableMap);
  }


  /**
   * ParseResult contains the results of the matching string to rules
   * and mapped variables.
   */
  public static class ParseResult {
    private boolean _match = false;
    private List _remainingTokens;
    private Map _variableMap;


    ParseResult(boolean isMatch, List remainingTokens, Map variableMap) {
      _remainingTokens = remainingTokens;
      _variableMap = variableMap;
      // A match also needs every input token consumed, so "a" against input "a b" is not a match.
      _match = isMatch && _remainingTokens.isEmpty();
    }
    
    /**
     * Returns whether is is a match or not.
     */
    public boolean isMatch() {
      return _match;
    }
    
    /**
     * When a parse is not a match, this returns the first token 
     * that was not matched to expressions.
     * @return a token that was not expected.
     */
    public String getFailingToken() {
      // This is also null when the input ran out before the expression did, since no token is left
      // to report.
      if (_match) {
        return null;
      }
      if (_remainingTokens.size() > 0)
      {
        return (String)_remainingTokens.get(0);
      }
      return null;
    }
    
    /**
     * When a parse is not a match, this returns the tokens 
     * that were not matched to expressions.
     * @return a list containing all of the remaining tokens.
     */
    public List getRemainingTokens() {
      return _remainingTokens;
    }
    
    /**
     * When a parse is not a match, this returns the tokens 
     * that were not matched to expressions.
     * @return a space delimited string containing all of the remaining tokens.
     */
    public String getRemainingTokensAsString() {
      // Each token is followed by a space, so ["a", "b"] gives "a b " and an empty list gives "".
      StringBuffer remainingString = new StringBuffer("");
      for (Iterator iter = _remainingTokens.iterator(); iter.hasNext();) {
        remainingString.append((String)iter.next()).append(' ');
      }
      return remainingString.toString();
    }
    
    /**
     * Returns a variable value based on the variable name
     * @return value of the variable matched.
     */
    public String getVariableValue(String variableName) {
      // Null for a name that captured nothing.
      return (String)_variableMap.get(variableName);
    }
    
    /**
     * Returns a map containing all of the variables names and values
     */
    public Map getVariableMap() {
      return _variableMap;
    }
  }    
}
