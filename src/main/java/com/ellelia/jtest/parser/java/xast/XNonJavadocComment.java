/*
 * Models a non-Javadoc comment node in the xast tree. It keeps the raw comment text and builds a
 * body without the comment markers, chosen by the node type. getNonNLSCommentPosition turns a
 * $NON-NLS-n$ marker inside the text into an absolute source range by adding the node's start
 * position to its offset in the text. containsJavaCode takes the text a subclass supplies through
 * getPossibleCommentBody, strips leading line-comment markers, and hands it to the nested
 * SimpleJavaCodeParser. That parser tokenizes in one pass and decides whether the text looks like
 * Java, either from an early pattern or from a weighted score of the tokens it saw.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.common.text.Position;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class XNonJavadocComment extends XComment implements IXNonJavadocComment, IJtestLogger{
   XNonJavadocComment(IXAST ast, XASTNode parent, XNodeLocation coords, boolean isSetInitValid) {
      super(ast, parent, coords, isSetInitValid);
   }

   public void setComment(String comment) {
      _comment = comment;
      _body = null;
      int nodetype = getNodeType();
      if (nodetype == -120) {
         int len = 2;
         // A null comment, or one not starting with "//", leaves len at 0, so no substring is
         // taken.
         if (_comment == null || !_comment.startsWith("//")) {
            len = 0;
         }
         if (len > 0) {
            _body = _comment.substring(len);
         }
      }
      else if (nodetype == -119) {
         int len = 2;
         if (_comment == null || !_comment.startsWith("/*") || !_comment.endsWith("*/")) {
            len = 0;
         }
         if (len > 0) {
            StringBuilder body = new StringBuilder(_comment.substring(2, _comment.length() - 2));
            while (body.length() > 0 && body.charAt(0) == '*') {
               body.deleteCharAt(0);
            }
            while (body.length() > 0 && body.charAt(body.length() - 1) == '*') {
               body.deleteCharAt(body.length() - 1);
            }
            _body = body.toString();
         }
      }
      else {
         // Any other node type is reported through error(...), and the body stays null until the
         // fallback replaces it.
         error("Unknown non-javadoc comment: " + getClass().getName());
      }
      // Once setComment has run, getBody never returns null, even for unmatched markers or an
      // unknown node type.
      if (_body == null) {
         _body = "";
      }
   }

   public String getComment() {
      return _comment;
   }

   /**
    * Null until setComment has run at least once.
    */
   public String getBody() {
      return _body;
   }

   /**
    * Looks for "$NON-NLS-" + index + "$" and widens the match back to the nearest "//" before it
    * and forward over the whitespace after it. The result is then shifted by getStartPosition into
    * absolute offsets. Only the first occurrence is used. Returns null when the marker is absent,
    * sits at offset 0 of the text, or has no "//" anywhere before it. Example with start position
    * 100 and text "//$NON-NLS-1$": the marker is at 2 and the "//" at 0, so end is 13, giving
    * Position(100, 13).
    */
   public Position getNonNLSCommentPosition(int index) {
      String comment = getComment();
      String nls_comment = "$NON-NLS-" + index + '$';
      int sp = comment.indexOf(nls_comment);
      if (sp > 0) {
         int start = -1;
         // Walks left from just before the marker to a '/' whose left neighbour is also '/',
         // leaving start on the first slash of the pair. The nearest pair wins, so in "// a
         // //$NON-NLS-1$" the range begins at the second "//". With no pair the loop runs out at
         // -1.
         for (start = sp - 1; start >= 0; --start) {
            char c = comment.charAt(start);
            if (!Character.isWhitespace(c) && c == '/') {
               int prev = start - 1;
               if (prev >= 0) {
                  char pc = comment.charAt(prev);
                  if (pc == '/') {
                     // add the previous '/'
                     start--;
                     break;
                  }
               }
            }
         }
         int end = -1;
         if (start >= 0) {
            int comment_length = comment.length();
            // End starts right after the marker and skips whitespace, stopping at the next
            // non-whitespace character or the text length. For "//$NON-NLS-1$ //$NON-NLS-2$" with
            // index 1, end stops on the '/' at 14, so the trailing space is included.
            for (end = sp + nls_comment.length(); end < comment_length; ++end) {
               char c = comment.charAt(end);
               if (!Character.isWhitespace(c)) {
                  break;
               }
            }
         }
         // End is at least sp plus the marker length, which is past start, so this holds whenever
         // a "//" was found.
         if (start >= 0 && end > start) {
            // The second Position argument is end minus start, so the range covers the "//", the
            // marker and any trailing whitespace.
            int offset = getStartPosition();
            int start_p = offset + start;
            int end_p = offset + end;
            Position position = new Position(start_p, end_p - start_p);
            return position;
         }
      }
      return null;
   }

   /**
    * Returns the raw text, so this is null before setComment has stored any.
    */
   public String toString() {
      return getComment();
   }

   /**
    * Supplies the text containsJavaCode examines; a null or blank result makes it answer false.
    */
   abstract String getPossibleCommentBody();

   /**
    * Determines if the textual body of this comment contains Java code.
    * 
    * @return true or false
    */
   public boolean containsJavaCode() {
      String content = getPossibleCommentBody();
      if (content == null || content.trim().length() == 0) {
         return false;
      }
      // Removes line markers so that a block of commented-out lines is read as plain code before
      // tokenizing.
      content = filterLeadingComment(content);
      content = content.trim();
      // The parser keeps its read position in a field and advances it while parsing, so a fresh
      // one is built for each call.
      SimpleJavaCodeParser parser = new SimpleJavaCodeParser(content);
      return parser.parse();
   }

   /**
    * Trims every line from UString.toLines, strips repeated leading "//" pairs, and rejoins the
    * lines with '\n', so each line, the last included, ends in a newline. "////int x;" becomes
    * "int x;", but "// //x" only loses its first marker because the space stops the loop.
    * Indentation is dropped.
    */
   private static String filterLeadingComment(String content) {
      StringBuffer newcontent = new StringBuffer();
      String[] lines = UString.toLines(content);
      for (int i = 0; i < lines.length; ++i) {
         String l = lines[i].trim();
         while (l.startsWith("//")) {
            l = l.substring(2);
         }
         newcontent.append(l).append('\n');
      }
      return newcontent.toString();
   }

   /**
    * Raw text as passed to setComment, markers included.
    */
   private String _comment;
   /**
    * Marker-free text derived by setComment; null before that call.
    */
   private String _body;

   /**
    * Recognises Java-like text in a single string. getNextToken splits the text into typed tokens.
    * parse checks each token against the types the previous token allows. skipToChar jumps over
    * bracketed, quoted and commented spans. A token that breaks the expected sequence throws away
    * everything gathered so far, so only an unbroken run of code-like text can score.
    */
   private static class SimpleJavaCodeParser {

      /**
       * Mutable token: getNextToken appends characters as it reads them and sets the type once the
       * token is classified. UNSET means no type has been assigned yet.
       */
      private static class SimpleToken {

         final static int UNSET = -1;
         final static int WHITESPACE = 0;
         final static int IDENTIFIER = 1;
         final static int DECL_KEYWORD = 2;
         final static int SUPER_CLASS_DECL_KEYWORD = 3;
         final static int SUPER_INTERFACE_DECL_KEYWORD = 4;
         final static int METHOD_THROWS_KEYWORD = 5;
         final static int LOGIC_KEYWORD = 6;
         final static int SWITCH_CASE = 7;
         final static int STMT_KEYWORD = 8;
         final static int MODIFIER = 9;
         final static int PRIMITIVE_TYPE = 10;
         final static int SINGLE_COMMENT = 11;
         final static int BLOCK_COMMENT = 12;
         final static int ANGLE_BRACKET = 13;
         final static int BRACE = 14;
         final static int PARENTHESIS = 15;
         final static int ASSIGNMENT = 16;
         final static int CALCULATION = 17;
         final static int ARRAY = 18;
         final static int STRING_LITERAL = 19;
         final static int CHAR_LITERAL = 20;
         final static int STATEMENT = 21;
         final static int OPERATOR = 22;
         final static int COMMA = 23;
         final static int DOT = 24;

         /**
          * getNextToken replaces this buffer directly to discard whitespace in peek mode, and
          * trims its last character when it puts a delimiter back.
          */
         private StringBuffer _token;
         private int _type;

         SimpleToken() {
            _token = new StringBuffer();
            _type = UNSET;
         }

         final void addChar(char c) {
            _token.append(c);
         }

         final String getToken() {
            return _token.toString();
         }

         final void setType(int type) {
            _type = type;
         }

         final int getType() {
            return _type;
         }

         /**
          * getNextToken treats a set type as the signal to stop reading and return the token.
          */
         final boolean isTypeInitialized() {
            if (_type != UNSET) {
               return true;
            }
            return false;
         }

         public String toString() {
            return _token.toString();
         }
      }

      /**
       * Pairs a token with the read position reached after it.
       */
      private static class TokenNode {
         private final int _updatePosition;
         private final SimpleToken _token;

         TokenNode(int update_pos, SimpleToken token) {
            _updatePosition = update_pos;
            _token = token;
         }

         final SimpleToken getToken() {
            return _token;
         }
      }

      /**
       * The third identifier-like token in a row, ignoring whitespace, makes isValidSyntax fail,
       * so a run such as "the quick brown" resets the parse.
       */
      private final static int MAX_CONSECUTIVE_IDS = 3;
      /**
       * parse answers true when the summed weights of its combination keys reach this value,
       * unless a short-circuit pattern has already returned true.
       */
      private final static int MIN_VALID_SIMPLE_TOKENS = 7;

      private final String _content;
      /**
       * Shared read offset: getNextToken in update mode and skipToChar both move it, and parse
       * always reads from it.
       */
      private int _position;
      private final int _length;

      SimpleJavaCodeParser(String content) {
         _content = content;
         _position = 0;
         _length = _content.length();
      }

      /**
       * Keeps syntax as the current run of identifiers and returns false when the run reaches
       * MAX_CONSECUTIVE_IDS. Whitespace leaves the run unchanged, and any other non-identifier
       * empties it. The exception is a modifier right after an identifier, which joins the run. So
       * "a b" passes, "a b c" fails on c, and "a public b" also fails on b.
       */
      private static boolean isValidSyntax(List<SimpleToken> syntax, SimpleToken next) {
         /* is whitespace, ignore */
         if (next.getType() == SimpleToken.WHITESPACE) {
            return true;
         }
         /* is identifier, but check first if it exceeds maximum sequence of
            random identifiers */
         else if (next.getType() != SimpleToken.IDENTIFIER) {
            boolean clear = true;
            final int size = syntax.size();
            if (size > 0) {
               SimpleToken prev = syntax.get(size - 1);
               if (next.getType() == SimpleToken.MODIFIER &&
                     prev.getType() == SimpleToken.IDENTIFIER) {
                  // a modifier after an identifier continues the sequence
                  clear = false;
               }
            }
            if (clear) {
               syntax.clear();
               return true;
            }
         }
         syntax.add(next);
         if (syntax.size() < MAX_CONSECUTIVE_IDS) {
            return true;
         }
         return false;
      }

      /**
       * Reads tokens from _position until the input ends or a skipped span is left unclosed.
       * expected_types holds the token types allowed next, prevToken the last meaningful token,
       * and combination the weighted keys that make up the score. Returns true at once for '{'
       * after a kept identifier or "static", or for '(' after a kept identifier or a logic
       * keyword. Otherwise it returns whether the summed weights reach MIN_VALID_SIMPLE_TOKENS.
       */
      final boolean parse() {
         int[] expected_types = null;
         SimpleToken prevToken = null;
         Map<String, Integer> combination = new HashMap<String, Integer>();
         List<SimpleToken> syntax = new ArrayList<SimpleToken>();
         boolean isterminal = false;
         while (!isterminal) {
            /* get the next token and the new position afterwards. */
            TokenNode tokenNode = getNextToken(true, false, _position);
            if (tokenNode == null) {
               break;
            }
            /* make sure the token is valid. */
            SimpleToken token = tokenNode.getToken();
            // getNextToken hands back an UNSET token once _position reaches the end of the text,
            // which is the normal way out of the loop.
            if (token == null || token.getType() == SimpleToken.UNSET) {
               break;
            }
            /* check if the current token is a valid parse based on the
             * to be expected token type. */
            if (!isValidParse(expected_types, token.getType())) {
               // A token the previous one does not allow wipes all state, including the score
               // gathered so far, and the token itself is dropped. For example, after "if" only
               // '(' or '{' is allowed, so the "you" in "if you go" resets everything. A dropped
               // opening bracket is never skipped, so its contents are tokenized normally.
               expected_types = null;
               prevToken = null;
               combination.clear();
               syntax.clear();
               continue;
            }
            if (!isValidSyntax(syntax, token)) {
               // A run of three identifier-like tokens resets exactly the same state as an
               // unexpected token.
               expected_types = null;
               prevToken = null;
               combination.clear();
               syntax.clear();
               continue;
            }
            /* note: the keys below add the char ':' numerically to the token type */
            switch (token.getType()) {
            // Whitespace keeps expected_types and prevToken, so expectations carry across spaces
            // and newlines.
            case SimpleToken.WHITESPACE: {
               break;
            }
            /* determine the next identifier to see how to continue */
            case SimpleToken.IDENTIFIER: {
               // The expectation is cleared first; the branches below may set a new one.
               expected_types = null;
               // A token that is neither an int literal nor a Java identifier, such as "#x" or
               // "99999999999", resets the score.
               if (!isValidIdentiferOrNumber(token.getToken())) {
                  combination.clear();
                  syntax.clear();
                  prevToken = null;
                  break;
               }
               // With no context, the next token is peeked with whitespace skipped and without
               // moving _position. A following identifier marks this one as a type name unless it
               // starts with a non-uppercase letter: "String s" and "_t x" qualify, "some text"
               // does not. A following '<' or '.' always qualifies it. A qualifying identifier
               // becomes prevToken, and an identifier, '[' or '.' may follow.
               if (prevToken == null) {
                  /* check the token following the identifier */
                  String id_token = token.getToken();
                  TokenNode nextnode = getNextToken(false, true, _position);
                  if (nextnode != null) {
                     switch (nextnode.getToken().getType()) {
                     case SimpleToken.IDENTIFIER:
                        if (Character.isLetter(id_token.charAt(0)) &&
                              !Character.isUpperCase(id_token.charAt(0))) {
                           break;
                        }
                        // fall through
                     case SimpleToken.ANGLE_BRACKET:
                     case SimpleToken.DOT:
                        expected_types = new int[] { SimpleToken.IDENTIFIER, SimpleToken.ARRAY,
                              SimpleToken.DOT };
                        prevToken = token;
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               }
               // The pair is recorded under a key built with the string ":", such as "9:1" for a
               // modifier followed by an identifier, with weight 1.
               combination.put(prevToken.getType() + ":" + token.getType(), 1);
               switch (prevToken.getType()) {
               // After class, interface or enum, the name keeps its place as prevToken so that
               // "class Foo {" short-circuits on the brace. The extends, implements and throws
               // cases leave the keyword as prevToken, and any unlisted predecessor clears it.
               case SimpleToken.DECL_KEYWORD: {
                  expected_types = new int[] { SimpleToken.ANGLE_BRACKET,
                        SimpleToken.SUPER_CLASS_DECL_KEYWORD,
                        SimpleToken.SUPER_INTERFACE_DECL_KEYWORD, SimpleToken.BRACE };
                  prevToken = token;
                  break;
               }
               case SimpleToken.SUPER_CLASS_DECL_KEYWORD: {
                  expected_types = new int[] { SimpleToken.ANGLE_BRACKET,
                        SimpleToken.SUPER_INTERFACE_DECL_KEYWORD, SimpleToken.BRACE };
                  break;
               }
               case SimpleToken.SUPER_INTERFACE_DECL_KEYWORD: {
                  expected_types = new int[] { SimpleToken.ANGLE_BRACKET, SimpleToken.COMMA,
                        SimpleToken.BRACE };
                  break;
               }
               case SimpleToken.METHOD_THROWS_KEYWORD: {
                  expected_types = new int[] { SimpleToken.IDENTIFIER, SimpleToken.BRACE,
                        SimpleToken.STATEMENT };
                  break;
               }
               case SimpleToken.MODIFIER: {
                  expected_types = new int[] { SimpleToken.IDENTIFIER, SimpleToken.ARRAY };
                  prevToken = token;
                  break;
               }
               default: {
                  prevToken = null;
                  break;
               }
               }
               break;
            }
            /* determine the next identifier to see if it is a declaration */
            case SimpleToken.DECL_KEYWORD:
            case SimpleToken.SUPER_CLASS_DECL_KEYWORD:
            case SimpleToken.SUPER_INTERFACE_DECL_KEYWORD: {
               // The key adds the char ':' (58) to the type, so "class" gives "60class" and
               // "extends" gives "61extends", each with weight 1.
               combination.put(token.getType() + ':' + token.getToken(), 1);
               expected_types = new int[] { SimpleToken.IDENTIFIER };
               prevToken = token;
               break;
            }
            // throws only requires an identifier next; prevToken is left as it was.
            case SimpleToken.METHOD_THROWS_KEYWORD: {
               expected_types = new int[] { SimpleToken.IDENTIFIER };
               break;
            }
            // Keywords such as if, while or switch require '(' or '{' next and stay as prevToken,
            // so a following '(' returns true at once.
            case SimpleToken.LOGIC_KEYWORD: {
               combination.put(SimpleToken.LOGIC_KEYWORD + ':' + token.getToken(), 1);
               expected_types = new int[] { SimpleToken.PARENTHESIS, SimpleToken.BRACE };
               prevToken = token;
               break;
            }
            // case and default expect an identifier or an operator, such as the ':' after default.
            case SimpleToken.SWITCH_CASE: {
               combination.put(SimpleToken.SWITCH_CASE + ':' + token.getToken(), 1);
               expected_types = new int[] { SimpleToken.IDENTIFIER, SimpleToken.OPERATOR };
               prevToken = token;
               break;
            }
            // Statement keywords score 1 under keys such as "66return" and free the next token,
            // except "new", which must be followed by a name.
            case SimpleToken.STMT_KEYWORD: {
               combination.put(SimpleToken.STMT_KEYWORD + ':' + token.getToken(), 1);
               expected_types = null;
               if ("new".equals(token.getToken())) {
                  expected_types = new int[] { SimpleToken.IDENTIFIER };
               }
               break;
            }
            // Modifiers allow a wide follow set and become prevToken, which lets "static {"
            // short-circuit on the brace.
            case SimpleToken.MODIFIER: {
               combination.put(SimpleToken.MODIFIER + ':' + token.getToken(), 1);
               expected_types = new int[] { SimpleToken.MODIFIER, SimpleToken.DECL_KEYWORD,
                     SimpleToken.LOGIC_KEYWORD, SimpleToken.PRIMITIVE_TYPE,
                     SimpleToken.IDENTIFIER, SimpleToken.BRACE };
               prevToken = token;
               break;
            }
            // Primitive names expect a variable name, array brackets or generics, and become
            // prevToken so the following identifier records a pair key.
            case SimpleToken.PRIMITIVE_TYPE: {
               combination.put(SimpleToken.PRIMITIVE_TYPE + ':' + token.getToken(), 1);
               expected_types = new int[] { SimpleToken.IDENTIFIER, SimpleToken.ARRAY,
                     SimpleToken.ANGLE_BRACKET };
               prevToken = token;
               break;
            }
            /* single line comment, skip to next newline */
            case SimpleToken.SINGLE_COMMENT: {
               // skipToChar starts on the second slash, because the tokenizer consumed only the
               // first '/'. An unterminated span ends the parse with the score as it stands; the
               // same holds for every skip below.
               if (!skipToChar("//", "\n")) {
                  isterminal = true;
               }
               break;
            }
            /* block comment, skip to next block comment end */
            case SimpleToken.BLOCK_COMMENT: {
               if (!skipToChar("/*", "*/")) {
                  isterminal = true;
               }
               break;
            }
            /* skip any angle bracket block */
            case SimpleToken.ANGLE_BRACKET: {
               // The whole <...> span, nested pairs included, is skipped as one unit, so generic
               // arguments never reach the checks, and any token may follow.
               if (!skipToChar("<", ">")) {
                  isterminal = true;
               }
               expected_types = null;
               break;
            }
            /* brace block */
            case SimpleToken.BRACE: {
               // Braces weigh 3 under "72{" and "72}", so one opening and one closing brace give 6
               // of the 7 needed. Braces are not skipped, so their contents are tokenized.
               combination.put(SimpleToken.BRACE + ':' + token.getToken(), 3);
               expected_types = new int[] { SimpleToken.LOGIC_KEYWORD, SimpleToken.SWITCH_CASE,
                     SimpleToken.MODIFIER, SimpleToken.IDENTIFIER, SimpleToken.BRACE,
                     SimpleToken.PRIMITIVE_TYPE, SimpleToken.STMT_KEYWORD };
               // "class Foo {" reaches here with Foo as prevToken, and "static {" with static, and
               // both are taken as code immediately.
               if (prevToken != null) {
                  if (prevToken.getType() == SimpleToken.IDENTIFIER ||
                        "static".equals(prevToken.getToken())) {
                     return true;
                  }
               }
               break;
            }
            /* paranthesis block */
            case SimpleToken.PARENTHESIS: {
               // Weighs 1 under "73(". The parenthesised content is then skipped as one balanced
               // span, so conditions and argument lists never reach the checks.
               combination.put(SimpleToken.PARENTHESIS + ':' + token.getToken(), 1);
               if (!skipToChar("(", ")")) {
                  isterminal = true;
               }
               expected_types = new int[] { SimpleToken.METHOD_THROWS_KEYWORD, SimpleToken.BRACE,
                     SimpleToken.IDENTIFIER, SimpleToken.ARRAY, SimpleToken.STATEMENT,
                     SimpleToken.PRIMITIVE_TYPE };
               if (prevToken != null) {
                  // "if (" or "while (" is taken as code here even when no closing parenthesis
                  // follows, since the skip failure only marks the loop as finished.
                  if (prevToken.getType() == SimpleToken.IDENTIFIER ||
                        isLogicKeyword(prevToken.getToken())) {
                     return true;
                  }
               }
               break;
            }
            case SimpleToken.ASSIGNMENT: {
               // Scores "74=" and requires a value, '{' or a statement keyword such as new to
               // follow.
               combination.put(SimpleToken.ASSIGNMENT + ':' + token.getToken(), 1);
               expected_types = new int[] { SimpleToken.IDENTIFIER, SimpleToken.BRACE,
                     SimpleToken.STMT_KEYWORD };
               break;
            }
            /* skip any bracket block */
            case SimpleToken.ARRAY: {
               // '[' skips to the matching ']' and frees the next token.
               if (!skipToChar("[", "]")) {
                  isterminal = true;
               }
               expected_types = null;
               break;
            }
            /* skip any string or character literal since that might 
             * contain characters from different languages */
            case SimpleToken.STRING_LITERAL: {
               // The span ends at the next unescaped quote, and expected_types is untouched, so a
               // literal neither scores nor breaks the sequence.
               if (!skipToChar("\"", "\"")) {
                  isterminal = true;
               }
               break;
            }
            case SimpleToken.CHAR_LITERAL: {
               if (!skipToChar("'", "'")) {
                  isterminal = true;
               }
               break;
            }
            case SimpleToken.STATEMENT: {
               // This is the only key whose weight grows: the first ';' scores 4 under "79;" and
               // each later one adds 1. So four semicolons in one unbroken run reach the threshold
               // alone: "a; b; c; d;" gives 4+1+1+1 = 7.
               String sKey = SimpleToken.STATEMENT + ':' + token.getToken();
               Integer i = combination.get(sKey);
               if (i != null) {
                  combination.put(sKey, i + 1);
               }
               else {
                  combination.put(sKey, 4);
               }
               expected_types = new int[] { SimpleToken.IDENTIFIER, SimpleToken.MODIFIER,
                     SimpleToken.DECL_KEYWORD, SimpleToken.PRIMITIVE_TYPE,
                     SimpleToken.LOGIC_KEYWORD, SimpleToken.SWITCH_CASE,
                     SimpleToken.STMT_KEYWORD, SimpleToken.BRACE };
               break;
            }
            case SimpleToken.OPERATOR: {
               // Operators score under keys such as "80==" and expect an operand or another
               // operator.
               combination.put(SimpleToken.OPERATOR + ':' + token.getToken(), 1);
               expected_types = new int[] { SimpleToken.IDENTIFIER, SimpleToken.OPERATOR };
               break;
            }
            case SimpleToken.DOT: {
               // A dot continues a qualified name only when prevToken is an identifier. Elsewhere,
               // such as a sentence-ending period, it clears the context but keeps the score.
               if (prevToken != null && prevToken.getType() == SimpleToken.IDENTIFIER) {
                  expected_types = new int[] { SimpleToken.IDENTIFIER };
                  combination.put(SimpleToken.DOT + ':' + token.getToken(), 1);
               }
               else {
                  expected_types = null;
                  prevToken = null;
               }
               break;
            }
            default: {
               // Only commas and arithmetic tokens reach here; they clear the expectation and
               // context but keep the score.
               expected_types = null;
               prevToken = null;
               break;
            }
            }
         }
         // Distinct keys count once with their stored weight; reached when the text ran out or a
         // skipped span was left open.
         int valid = calculateCombinations(combination);
         /* enough weighted combinations were found */
         if (valid >= MIN_VALID_SIMPLE_TOKENS) {
            return true;
         }
         return false;
      }

      /**
       * Sums the stored weights; an empty map gives 0.
       */
      protected static int calculateCombinations(Map<String, Integer> combinations) {
         int result = 0;
         for (Integer weight : combinations.values()) {
            result += weight;
         }
         return result;
      }

      /**
       * Accepts anything Integer.parseInt parses, otherwise a string that starts with a Java
       * identifier start character and continues with identifier parts. "12" and "_a1" pass; "9x"
       * and "99999999999", which is too large for int, fail.
       */
      private static boolean isValidIdentiferOrNumber(String name) {
         if (name == null || name.trim().length() == 0) {
            return false;
         }
         try {
            Integer.parseInt(name);
            return true;
         }
         catch (Exception e) {
            /* not a number, check for a valid identifier */
            if (Character.isJavaIdentifierStart(name.charAt(0))) {
               for (int i = 1, len = name.length(); i < len; i++) {
                  char c = name.charAt(i);
                  if (!Character.isJavaIdentifierPart(c)) {
                     return false;
                  }
               }
               return true;
            }
            return false;
         }
      }

      /**
       * With no expectation any type passes, and comments and whitespace always pass; otherwise
       * the type must appear in the array.
       */
      private static boolean isValidParse(int[] expected_type, int current_type) {
         // skip check if not set, comment, or whitespace
         if (expected_type == null || current_type == SimpleToken.SINGLE_COMMENT ||
               current_type == SimpleToken.BLOCK_COMMENT || current_type == SimpleToken.WHITESPACE) {
            return true;
         }
         for (int i = 0; i < expected_type.length; i++) {
            if (expected_type[i] == current_type) {
               return true;
            }
         }
         return false;
      }

      /**
       * Scans from _position for the close marker that balances the open marker, keeping sliding
       * windows of the last open.length() and close.length() characters. Each open raises the
       * level, and each close at a level above zero lowers it. The close found at level 0 moves
       * _position just past it and returns true. If the text ends first, _position is left
       * unchanged and false is returned. Example from just after '(' in "(a(b))c": the inner '('
       * lifts the level to 1, the first ')' drops it to 0, and the second ')' ends the scan with
       * _position on 'c'.
       */
      private boolean skipToChar(String open, String close) {
         int i = _position;
         int level = 0;
         String ostr = "", cstr = "";
         // When open and close are the same, as with quotes, only the close is looked for, so the
         // first unescaped quote ends the span.
         final boolean same_char = open.equals(close);
         for (; i < _length; ++i) {
            char c = _content.charAt(i);
            /* skip any escaped characters */
            if (c == '\\') {
               ++i;
               continue;
            }
            if (ostr.length() == open.length()) {
               ostr = ostr.substring(1) + c;
            }
            else {
               ostr += c;
            }
            if (close != null) {
               if (cstr.length() == close.length()) {
                  cstr = cstr.substring(1) + c;
               }
               else {
                  cstr += c;
               }
            }
            /* detect the open mark first */
            if (!same_char && open.equals(ostr)) {
               /* increase level */
               ++level;
               ostr = "";
            }
            /* detect the close mark when the level is already 0. */
            else if (close != null && close.equals(cstr)) {
               cstr = "";
               /* we passed a cleared block */
               if (level == 0) {
                  _position = i + 1;
                  return true;
               }
               /* decrease level */
               --level;
            }
         }
         return false;
      }

      /**
       * Reads one token starting at start_position. A character outside an identifier forms a
       * token of its own, sometimes taking one or two lookahead characters, as in ==, <=, >>>, ++,
       * && or !=. Every other character extends an identifier until a delimiter appears; the
       * delimiter is then put back and checkType classifies the run. With update_pos the end
       * position is stored in _position. With skip_ws leading whitespace is dropped instead of
       * becoming a WHITESPACE token. At the end of the text the token may be UNSET.
       */
      private TokenNode getNextToken(boolean update_pos, boolean skip_ws, int start_position) {
         int position = start_position;
         SimpleToken token = new SimpleToken();
         int type = -1, ptype = -1;
         char c, next;

         while (position < _length) {
            // The type is set on the character that completes the token, and the token is returned
            // on the following pass, once position has moved past that character.
            if (token.isTypeInitialized()) {
               if (update_pos) {
                  _position = position;
               }
               return new TokenNode(position, token);
            }
            c = _content.charAt(position);
            token.addChar(c);

            switch (c) {
            case ' ':
            case '\t':
            case '\n':
            case '\r': {
               // The whitespace branch leaves type untouched, so in peek mode leading spaces
               // produce no type and are simply discarded.
               if (!skip_ws) {
                  type = SimpleToken.WHITESPACE;
               }
               else {
                  /* reset the token */
                  token._token = new StringBuffer();
               }
               break;
            }
            case '=': {
               type = SimpleToken.ASSIGNMENT;
               /* equals + = sign means equal sign */
               if (ptype == -1 && position + 1 < _length) {
                  next = _content.charAt(position + 1);
                  if (next == '=') {
                     type = SimpleToken.OPERATOR;
                     token.addChar(next);
                     ++position;
                  }
               }
               break;
            }
            case '<': {
               // A lone '<' opens a generic span for parse to skip; "<<" and "<=" become operators
               // instead.
               type = SimpleToken.ANGLE_BRACKET;
               if (ptype == -1 && position + 1 < _length) {
                  next = _content.charAt(position + 1);
                  switch (next) {
                  /* -> << + 1 or <= + 1 */
                  case '<':
                  case '=': {
                     ++position;
                     type = SimpleToken.OPERATOR;
                     token.addChar(next);
                     break;
                  }
                  default: {

                  }
                  }
               }
               break;
            }
            case '>': {
               // '>' is always an operator, with ">>", ">=" and ">>>" absorbed; parse never needs
               // it as a bracket because skipToChar consumes '<' spans up to their '>'.
               type = SimpleToken.OPERATOR;
               if (ptype == -1 && position + 1 < _length) {
                  next = _content.charAt(position + 1);
                  switch (next) {
                  /* -> >> + 1 or >= + 1 */
                  case '>':
                  case '=': {
                     ++position;
                     token.addChar(next);
                     type = SimpleToken.OPERATOR;
                     /* -> >>> + 1 */
                     if (position + 1 < _length) {
                        next = _content.charAt(position + 1);
                        switch (next) {
                        case '>': {
                           ++position;
                           token.addChar(next);
                           break;
                        }
                        default: {

                        }
                        }
                     }
                     break;
                  }
                  default: {

                  }
                  }
               }
               break;
            }
            case ':':
            case '?': {
               type = SimpleToken.OPERATOR;
               break;
            }
            case '/': {
               // '/' is CALCULATION unless a '/' or '*' follows. Only the first '/' is consumed;
               // the second is left for skipToChar.
               type = SimpleToken.CALCULATION;
               if (ptype == -1 && position + 1 < _length) {
                  next = _content.charAt(position + 1);
                  switch (next) {
                  case '/': {
                     type = SimpleToken.SINGLE_COMMENT;
                     break;
                  }
                  case '*': {
                     type = SimpleToken.BLOCK_COMMENT;
                     break;
                  }
                  default: {

                  }
                  }
               }
               break;
            }
            case '+':
            case '-': {
               // A doubled sign ("++" or "--") is absorbed and the case falls through, so +, -,
               // ++, --, * and % all become CALCULATION tokens.
               if (ptype == -1 && position + 1 < _length) {
                  next = _content.charAt(position + 1);
                  /* -> ++ or -- */
                  if (c == next) {
                     token.addChar(next);
                     ++position;
                  }
               }
            }
            case '*':
            case '%': {
               type = SimpleToken.CALCULATION;
               break;
            }
            case '&':
            case '|': {
               // A doubled '&' or '|' is absorbed first and then an optional '=', giving "&&",
               // "||", "&=" and "|=" as single operator tokens.
               if (ptype == -1 && position + 1 < _length) {
                  next = _content.charAt(position + 1);
                  /* -> && or || */
                  if (c == next) {
                     token.addChar(next);
                     ++position;
                  }
               }
               if (ptype == -1 && position + 1 < _length) {
                  next = _content.charAt(position + 1);
                  /* -> followed by = */
                  if (next == '=') {
                     token.addChar(next);
                     ++position;
                  }
               }
               type = SimpleToken.OPERATOR;
               break;
            }
            case '!': {
               if (ptype == -1 && position + 1 < _length) {
                  next = _content.charAt(position + 1);
                  /* -> != */
                  if (next == '=') {
                     token.addChar(next);
                     ++position;
                  }
               }
               type = SimpleToken.OPERATOR;
               break;
            }
            case '(': {
               type = SimpleToken.PARENTHESIS;
               break;
            }
            case '[': {
               type = SimpleToken.ARRAY;
               break;
            }
            case '{':
            case '}': {
               type = SimpleToken.BRACE;
               break;
            }
            case '"': {
               type = SimpleToken.STRING_LITERAL;
               break;
            }
            case '\'': {
               type = SimpleToken.CHAR_LITERAL;
               break;
            }
            case ',': {
               type = SimpleToken.COMMA;
               break;
            }
            case '.': {
               type = SimpleToken.DOT;
               break;
            }
            case ';': {
               type = SimpleToken.STATEMENT;
               break;
            }
            default: {
               // Any other character, including digits, '@', '_' and non-ASCII letters, belongs to
               // an identifier; parse checks its validity later.
               type = SimpleToken.IDENTIFIER;
               break;
            }
            }
            // A non-identifier first character fixes the type at once, so that token is returned
            // on the next pass.
            if (ptype == -1 && type != -1 && type != SimpleToken.IDENTIFIER) {
               token.setType(type);
            }
            if (!token.isTypeInitialized() && ptype == SimpleToken.IDENTIFIER &&
                  type != SimpleToken.IDENTIFIER) {
               // The first non-identifier after an identifier run is put back in both position and
               // buffer, and the run is classified. The ++position below then leaves position on
               // that character, where the next call will start.
               position--;
               token._token.deleteCharAt(token._token.length() - 1);
               checkType(token, ptype);
            }
            ptype = type;
            ++position;
         }
         // Text that ends inside an identifier run is classified here, since no delimiter
         // triggered checkType.
         if (ptype == SimpleToken.IDENTIFIER && type == ptype) {
            // check if there was an keyword marked
            if (!token.isTypeInitialized()) {
               checkType(token, ptype);
            }
         }
         if (update_pos) {
            _position = position;
         }
         return new TokenNode(position, token);
      }

      /**
       * Maps a finished identifier run to a keyword type by exact match against the keyword lists.
       * Anything else keeps ptype, which is IDENTIFIER at both call sites.
       */
      private static void checkType(SimpleToken token, int ptype) {
         if (isModifier(token.getToken())) {
            token.setType(SimpleToken.MODIFIER);
         }
         else if (isDeclarationKeyword(token.getToken())) {
            token.setType(SimpleToken.DECL_KEYWORD);
         }
         else if (isSuperClassDeclKeyword(token.getToken())) {
            token.setType(SimpleToken.SUPER_CLASS_DECL_KEYWORD);
         }
         else if (isSuperInterfaceDeclKeyword(token.getToken())) {
            token.setType(SimpleToken.SUPER_INTERFACE_DECL_KEYWORD);
         }
         else if (isPrimitiveType(token.getToken())) {
            token.setType(SimpleToken.PRIMITIVE_TYPE);
         }
         else if (isLogicKeyword(token.getToken())) {
            token.setType(SimpleToken.LOGIC_KEYWORD);
         }
         else if (isSwitchCase(token.getToken())) {
            token.setType(SimpleToken.SWITCH_CASE);
         }
         else if (isStatementKeyword(token.getToken())) {
            token.setType(SimpleToken.STMT_KEYWORD);
         }
         else if (isMethodThrowsKeyword(token.getToken())) {
            token.setType(SimpleToken.METHOD_THROWS_KEYWORD);
         }
         else {
            token.setType(ptype);
         }
      }

      private static boolean isDeclarationKeyword(String sKeyword) {
         if ("class".equals(sKeyword) || "interface".equals(sKeyword) ||
               "@interface".equals(sKeyword) || "enum".equals(sKeyword)) {
            return true;
         }
         return false;
      }

      private static boolean isSuperClassDeclKeyword(String sKeyword) {
         if ("extends".equals(sKeyword)) {
            return true;
         }
         return false;
      }

      private static boolean isSuperInterfaceDeclKeyword(String sKeyword) {
         if ("implements".equals(sKeyword)) {
            return true;
         }
         return false;
      }

      private static boolean isMethodThrowsKeyword(String sKeyword) {
         if ("throws".equals(sKeyword)) {
            return true;
         }
         return false;
      }

      private static boolean isLogicKeyword(String sKeyword) {
         // switch is included here, so "switch (" short-circuits parse just as "if (" does.
         if ("if".equals(sKeyword) || "else".equals(sKeyword) || "for".equals(sKeyword) ||
               "while".equals(sKeyword) || "do".equals(sKeyword) || "try".equals(sKeyword) ||
               "catch".equals(sKeyword) || "finally".equals(sKeyword) || "switch".equals(sKeyword)) {
            return true;
         }
         return false;
      }

      private static boolean isSwitchCase(String t) {
         if ("case".equals(t) || "default".equals(t)) {
            return true;
         }
         return false;
      }

      private static boolean isStatementKeyword(String sKeyword) {
         if ("throw".equals(sKeyword) || "new".equals(sKeyword) || "return".equals(sKeyword) ||
               "break".equals(sKeyword) || "continue".equals(sKeyword)) {
            return true;
         }
         return false;
      }

      private static boolean isModifier(String sModifier) {
         if ("public".equals(sModifier) || "protected".equals(sModifier) ||
               "private".equals(sModifier) || "static".equals(sModifier) ||
               "abstract".equals(sModifier) || "final".equals(sModifier) ||
               "native".equals(sModifier) || "synchronized".equals(sModifier) ||
               "transient".equals(sModifier) || "volatile".equals(sModifier) ||
               "strictfp".equals(sModifier)) {
            return true;
         }
         return false;
      }

      private static boolean isPrimitiveType(String t) {
         // Compared against the names held in IJavaCommonTypeNames, the void entry included, so a
         // void return type is typed as a primitive here.
         if (IJavaCommonTypeNames.PRIMITIVE_INT.equals(t) ||
               IJavaCommonTypeNames.PRIMITIVE_LONG.equals(t) ||
               IJavaCommonTypeNames.PRIMITIVE_FLOAT.equals(t) ||
               IJavaCommonTypeNames.PRIMITIVE_DOUBLE.equals(t) ||
               IJavaCommonTypeNames.PRIMITIVE_BOOLEAN.equals(t) ||
               IJavaCommonTypeNames.PRIMITIVE_CHAR.equals(t) ||
               IJavaCommonTypeNames.PRIMITIVE_BYTE.equals(t) ||
               IJavaCommonTypeNames.PRIMITIVE_SHORT.equals(t) ||
               IJavaCommonTypeNames.PRIMITIVE_VOID.equals(t)) {
            return true;
         }
         return false;
      }
   }
}
