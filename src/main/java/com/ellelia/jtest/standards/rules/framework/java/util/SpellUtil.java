/*
 * Finds misspelled words in comment or string text and reports their document positions. The text
 * is first cut at the earliest CVS keyword. It is then split into WordPosition tokens, stepping
 * over escapes, percent and hex literals and joining words hyphenated across a line break. Tokens
 * pass through case, number, path-pattern and dictionary filters, and survivors are split into
 * camel-case and hyphen parts with splitWords, each checked again. Every offset is shifted by sp.
 */
package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.standards.api.spell.JavaSpellChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.xtest.common.text.Position;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SpellUtil {

  /**
   * Assigned from the first checker passed in and then used by every later call, even when a
   * different checker is supplied.
   */
  private static JavaSpellChecker SPELL_CHECKER = null;

  /**
   * Builds the custom ignore set from a stored word-list string and delegates; entries that differ
   * only in case collapse into one.
   */
  public static final Position[] getMisspelledWordPosition(JavaSpellChecker checker, String comment_content, int sp,
      boolean is_comment, boolean ignore_upper_case, boolean ignore_mix_upper_and_lower,
      int ignore_word_length_less_than, String wordsList) {

	  // the words are separated as in a stored word list, and compared lower-cased
	  Set<String> words = new HashSet<String>();
	  for (String word : new ListModel(ListModel.DEFAULT_SEPARATOR).load(wordsList, false).getList()) {
		  words.add(word.toLowerCase());
	  }
	  return getMisspelledWordPosition(checker, comment_content, sp, is_comment, ignore_upper_case, 
			  ignore_mix_upper_and_lower, ignore_word_length_less_than, words);
  }
  
  /**
   * sp is the offset of comment_content in the document, added to every reported Position. A
   * non-positive ignore_word_length_less_than disables the length filter, which applies only to
   * split parts, not whole tokens.
   */
  public static final Position[] getMisspelledWordPosition(JavaSpellChecker checker, String comment_content, int sp,
      boolean is_comment, boolean ignore_upper_case, boolean ignore_mix_upper_and_lower,
      int ignore_word_length_less_than, Set<String> customIgnoredWordsList) {
		if (SPELL_CHECKER == null) {
			SPELL_CHECKER = checker;
		}
		// Describes dotted or slashed names such as java.util.List or src/main; a token
		// JtestRule.isValidRegExp accepts against it is never reported.
		String IGNORE_WORD_REG_EXP = "^[^\\. ]+([/\\\\\\.][^\\. ]+)+$"; //$NON-NLS-1$

		// Keyword expansions such as $Log and everything after them are never checked.
		int cvspos = getFirstCVSCommentPosition(comment_content);
		if (cvspos != -1) {
			comment_content = comment_content.substring(0, cvspos);
		}

		List<Position> positions = new ArrayList<Position>();
		List<WordPosition> llist = new ArrayList<WordPosition>();
		StringBuilder buf = new StringBuilder();
		int comment_len = comment_content.length();
		boolean is_continue_word = false;
		int start_position = -1;
		// Asterisks become spaces so Javadoc line prefixes separate words; replace keeps the
		// length, so indexes still equal offsets.
		comment_content = comment_content.replace('*', ' ');
		
		// buf holds the current token and start_position its index, or -1 when none.
		// is_continue_word is true right after a hyphen that ends a line.
		for (int i = 0; i < comment_len; i++) {
			char c = comment_content.charAt(i);

			int ni = i + 1;
			if (c == '\\' && ni < comment_len) {
				is_continue_word = false;
				char next = comment_content.charAt(ni);
				if (next == 'u' && ni + 4 < comment_len) {
					try {
						for (int j = 1; j <= 4; j++) {
							next = comment_content.charAt(ni + j);
							if (!isHex(next)) {
								throw new IllegalArgumentException("Malformed \\uxxxx encoding."); //$NON-NLS-1$
							}
						}
						if (buf.length() > 0) {
							llist.add(new WordPosition(new Position(sp + start_position, i - start_position), buf.toString()));
						}
						buf = new StringBuilder();
						start_position = -1;
						// i lands on the last hex digit, and the loop's i++ moves past it.
						i = ni + 4;
						continue;
					} catch (Exception e) {
						// ignore
					}
				} else if (next == 't' || next == 'r' || next == 'n' || next == 'f') {
					if (buf.toString().trim().length() > 0) {
						llist.add(new WordPosition(new Position(sp + start_position, i - start_position), buf.toString()));
					}
					buf = new StringBuilder();
					start_position = -1;
					i = ni;
					continue;
				}
			} else if (c == '%' && i + 2 < comment_len) {
				is_continue_word = false;
				try {
					for (int j = 1; j <= 2; j++) {
						char next = comment_content.charAt(i + j);
						if (!isHex(next)) {
							throw new IllegalArgumentException("Malformed %XX encoding."); //$NON-NLS-1$
						}
					}
					if (buf.length() > 0) {
						llist.add(new WordPosition(new Position(sp + start_position, i - start_position), buf.toString()));
					}
					buf = new StringBuilder();
					start_position = -1;
					i += 2;
					continue;
				} catch (Exception e) {
					// ignore
				}
			} else if (c == '0' && ni < comment_len) {
				is_continue_word = false;
				char next = comment_content.charAt(ni);
				if (next == 'x' || next == 'X') {
					int j = 1;
					try {
						for (; j + ni < comment_len; j++) {
							next = comment_content.charAt(ni + j);
							if (Character.isWhitespace(next)) {
								break;
							}
							if (!isHex(next)) {
								throw new IllegalArgumentException("Malformed 0Xxxxx hex."); //$NON-NLS-1$
							}
						}
						if (buf.length() > 0) {
							llist.add(new WordPosition(new Position(sp + start_position, i - start_position), buf.toString()));
						}
						buf = new StringBuilder();
						start_position = -1;
						i = ni + j - 1;
						continue;
					} catch (Exception e) {
						// ignore
					}
				}
			}

			// A line break ends the token unless a continuing hyphen preceded it. In "spell-\n
			// checking" the hyphen is not appended and the break and spaces leave buf intact, so
			// the token becomes "spellchecking".
			if (c == '\r' || c == '\n') {
				if (start_position == -1) {
					start_position = i;
				}
				// For \r\n only the \n acts, so the pair counts as one break.
				if (c == '\r' && i + 1 < comment_content.length() && comment_content.charAt(i + 1) == '\n') {
					continue;
				}
				if (!is_continue_word) {
					String bs = buf.toString().trim();
					int len = bs.length();
					if (len > 0 && bs.charAt(len - 1) != '-') { // last has '-'
						llist.add(new WordPosition(new Position(sp + start_position, i - start_position), buf.toString()));
						buf = new StringBuilder();
						start_position = -1;
					} else if (len == 0) {
						start_position = -1;
					}
				}
			} else if (Character.isWhitespace(c)) {
				if (!is_continue_word) {
					if (buf.toString().trim().length() > 0) {
						llist.add(new WordPosition(new Position(sp + start_position, i - start_position), buf.toString()));
					}
					buf = new StringBuilder();
					start_position = -1;
				}
			} else {
				if (start_position == -1) {
					start_position = i;
				}
				// A hyphen continues the word only when hasContinueCharacter finds it at a line
				// end after a letter or apostrophe.
				if (c == '-' && hasContinueCharacter(comment_content, i)) {
					is_continue_word = true;
				} else {
					is_continue_word = false;
				}
				if (!is_continue_word) {
					buf.append(c);
				}
			}
		}
		String bs = buf.toString().trim();
		int len = bs.length();
		if (len > 0) {
			// The last token's length runs to the end of the text.
			llist.add(new WordPosition(new Position(sp + start_position, comment_len - start_position), buf.toString()));
		}
		
		Iterator<WordPosition> iter = llist.iterator();
		while (iter.hasNext()) {
			try {
				WordPosition p = iter.next();
				String word = p.getWord();

				// check Generic Types
				if (ignore_mix_upper_and_lower) {
					int word_len = word.length();
					if (word_len > 2 && !word.equals(word.toUpperCase()) && !word.equals(word.toLowerCase())) {
						char firstChar = word.charAt(0);
						int startIndex = 0;
						if (Character.isUpperCase(firstChar)) {
							startIndex = 1;
						}
						int lowerIndex = -1;
						for (int i = startIndex; i < word_len; i++) {
							char c = word.charAt(i);
							if (Character.isLowerCase(c)) {
								lowerIndex = i;
								startIndex = i + 1;
								break;
							}
						}
						int upperIndex = -1;
						for (int i = startIndex; i < word_len; i++) {
							char c = word.charAt(i);
							if (Character.isUpperCase(c)) {
								upperIndex = i;
								break;
							}
						}
						if (lowerIndex != -1 && upperIndex != -1) {
							// must Generic Types, pass
							continue;
						}
					}
				}

				try {
					// A token that parses as an int is never reported; all other checks run in the
					// exception handler, so 42 passes and 4x is examined.
					Integer.parseInt(word);
				} catch (Exception e) {
					if (word.length() == 1 && !Character.isLetter(word.charAt(0))) {
						// ignore the punctation, 
						continue;
					}
					// Whole-token filters: all-uppercase after trimming (when enabled), the path
					// pattern, or a word known to the checker or in the custom list.
					String trimword = JavaSpellChecker.trimUnnecessaryCharacters(word);
					if ((ignore_upper_case && trimword.equals(trimword.toUpperCase())) ||
							JtestRule.isValidRegExp(IGNORE_WORD_REG_EXP, word, false) ||
							SPELL_CHECKER.isExisted(word, customIgnoredWordsList)) {
						// pass
						continue;
					} else {

						// Parts are checked against the dictionary alone, without the custom
						// ignore list, plus the length and case filters.
						WordPosition[] words = p.splitWords();
						for (int i = 0; i < words.length; i++) {
							WordPosition swp = words[i];
							String sword = swp.getWord();
							try {
								Integer.parseInt(sword);
							} catch (Exception e1) {
								if ((sword.length() == 1 && !Character.isLetter(sword.charAt(0))) ||
										(ignore_upper_case && sword.equals(sword.toUpperCase()))
										|| (ignore_word_length_less_than > 0 && sword.length() < ignore_word_length_less_than)
										|| SPELL_CHECKER.isExisted(sword)) {
									// pass
									continue;
								} else {
									// real missspelled word's position, add to list
									Position pos = swp.getPosition();
									if (pos != null) {
										positions.add(pos);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// An exception while handling one token is logged, and only that token is dropped.
				StaticLogger.error(e);
			}
		}

		return positions.toArray(new Position[positions.size()]);
	}
  
  /**
   * Returns the index of the earliest of six CVS keywords, or -1 when none occurs. min starts at
   * the length as a not-found marker; for "text $Revision $Log" the result is 5.
   */
  public static final int getFirstCVSCommentPosition(String comment_content) {
		int len = comment_content.length();
		int min = len;

		int authorsp = comment_content.indexOf("$Author"); //$NON-NLS-1$
		if (authorsp > -1 && authorsp < min) min = authorsp;
		int datesp = comment_content.indexOf("$Date"); //$NON-NLS-1$
		if (datesp > -1 && datesp < min) min = datesp;
		int logsp = comment_content.indexOf("$Log"); //$NON-NLS-1$
		if (logsp > -1 && logsp < min) min = logsp;
		int lockersp = comment_content.indexOf("$Locker"); //$NON-NLS-1$
		if (lockersp > -1 && lockersp < min) min = lockersp;
		int revsp = comment_content.indexOf("$Revision"); //$NON-NLS-1$
		if (revsp > -1 && revsp < min) min = revsp;
		int rcssp = comment_content.indexOf("$RCSfile"); //$NON-NLS-1$
		if (rcssp > -1 && rcssp < min) min = rcssp;

		if (min == len) {
			return -1;
		}
		return min;
	}
	
  /**
   * A token and its document Position of offset and length; the word is passed through
   * removeAmpCharacter, while the Position keeps the source extent.
   */
  public static class WordPosition {
		private Position position;
		
		private String word;
		
		public WordPosition(Position p, String w) {
			position = p;
			word = removeAmpCharacter(w);
		}
		
		public final String getWord() {
			return word;
		}

		public final Position getPosition() {
			return position;
		}

		/**
		 * After dropping one apostrophe and one double quote from each end, returns every split
		 * into a prefix and suffix of at least two characters each. "abcd" yields only ab|cd,
		 * while "abcde" yields ab|cde and abc|de.
		 */
		public List<WordPosition[]> splitPair() {
			List<WordPosition[]> words = new ArrayList<WordPosition[]>();
			String w = getWord();
			Position p = getPosition();
			
			if (w.charAt(w.length() - 1) == '\'') { //$NON-NLS-1$
				w = w.substring(0, w.length() - 1);
				p = new Position(p.getOffset(), p.getLength()-1);
			}
			if (w.charAt(0) == '\'') { //$NON-NLS-1$
				w = w.substring(1);
				p = new Position(p.getOffset() + 1, p.getLength()-1);
			}
			if (w.charAt(w.length() - 1) == '"') { //$NON-NLS-1$
				w = w.substring(0, w.length() - 1);
				p = new Position(p.getOffset(), p.getLength()-1);
			}
			if (w.charAt(0) == '"') { //$NON-NLS-1$
				w = w.substring(1);
				p = new Position(p.getOffset() + 1, p.getLength()-1);
			}
			
			int psp = p.getOffset();
			int len = w.length();
			for (int i = 1; i < len-1; i++) {
				String pair1 = w.substring(0, i + 1);
				String pair2 = w.substring(i + 1);
				
				if (pair2.length() >= 2) {
					WordPosition wp1 = new WordPosition(new Position(psp, pair1.length()), pair1);
					WordPosition wp2 = new WordPosition(new Position(psp + i + 1, pair2.length()), pair2);
					words.add(new WordPosition[]{wp1, wp2});
				}
			}
			
			return words;
		}
		
		/**
		 * Trims whitespace and one quote of each kind from each end, moving the Position to match.
		 * It then cuts at hyphens, digits, other non-letters and, unless the token is all
		 * uppercase, before each capital. getFileName at offset 100 yields get(100,3), File(103,4)
		 * and Name(107,4).
		 */
		public final WordPosition[] splitWords() {
			List<WordPosition> words = new ArrayList<WordPosition>();
			String w = getWord();
			// Measured before trimming, so an all-caps token like HTTP is not cut at its capitals.
			boolean isallupper = w.equals(w.toUpperCase());
			Position p = getPosition();
			int len = w.length();
			// remove first whitespace character
			int ws = 0;
			for (; ws < len; ws++) {
				char c = w.charAt(ws);
				if (!Character.isWhitespace(c)) {
					break;
				}
			}
			if (ws > 0) {
				w = w.substring(ws);
				p = new Position(p.getOffset() + ws, p.getLength()-ws);
				len = w.length();
			}

			// remove last whitespace character
			len = w.length();
			ws = len;
			int offset = 0;
			for (; ws >= 0; ws--) {
				char c = w.charAt(ws - 1);
				if (!Character.isWhitespace(c)) {
					break;
				}
				offset++;
			}
			if (offset > 0) {
				w = w.substring(0, ws);
				p = new Position(p.getOffset(), p.getLength()-offset);
				len = w.length();
			}

			if (w.charAt(w.length() - 1) == '\'') { //$NON-NLS-1$
				w = w.substring(0, w.length() - 1);
				p = new Position(p.getOffset(), p.getLength()-1);
			}
			if (w.charAt(0) == '\'') { //$NON-NLS-1$
				w = w.substring(1);
				p = new Position(p.getOffset() + 1, p.getLength()-1);
			}
			if (w.charAt(w.length() - 1) == '"') {  //$NON-NLS-1$
				w = w.substring(0, w.length() - 1);
				p = new Position(p.getOffset(), p.getLength()-1);
			}
			if (w.charAt(0) == '"') { //$NON-NLS-1$
				w = w.substring(1);
				p = new Position(p.getOffset() + 1, p.getLength()-1);
			}
			
			int psp = p.getOffset();
			StringBuilder buf = new StringBuilder();
			int startp = -1;
			int wlen = w.length();
			for (int i = 0; i < wlen; i++) {
				char c = w.charAt(i);
			
				char n;
				// A hyphen not followed by a newline closes the current part and is itself
				// dropped.
				if (c == '-' && i + 1 < wlen && (n = w.charAt(i + 1)) != '\n') {
					// chain words
					int slen = buf.length();
					if (slen > 0) {
						words.add(new WordPosition(new Position(psp + startp, i - startp), buf.toString()));
					}
					buf = new StringBuilder();
					startp = -1;
				} else {
					// Parsed as (!isallupper && upper) || digit || non-letter: capitals start a
					// new part and are kept, while digits and other non-letters close the part and
					// are discarded.
					if (!isallupper && Character.isUpperCase(c) || Character.isDigit(c) || !Character.isLetter(c)) {
						int slen = buf.length();
						if (slen > 0) {
							String text = buf.toString();
							text = text.replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
							words.add(new WordPosition(new Position(psp + startp, i - startp), text));
						}
						buf = new StringBuilder();
						startp = -1;
						if (!Character.isLetter(c)) {
							continue;
						}
					}
					if (c != '-' && c != ' ' && c != '\n') {
						if (startp == -1) {
							startp = i;
						}
						buf.append(c);
					}
				}
			}

			if (buf.length() > 0) {
				String text = buf.toString();
				text = text.replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
				words.add(new WordPosition(new Position(psp + startp, wlen-startp), text));
			}
			
			return words.toArray(new WordPosition[words.size()]);
		}
	}  
  
  /**
   * True when the character before sp is a letter or apostrophe and only spaces or tabs lie
   * between sp and a line break. "word-  \n" gives true, while "a-b" and a hyphen at the very
   * start or end of the text give false.
   */
  private static boolean hasContinueCharacter(String content, int sp) {
		int len = content.length();
	
		if (sp - 1 >= 0) {
			char pc = content.charAt(sp - 1);
			if (pc != '\'' && !Character.isLetter(pc)) {
				return false;
			}
		} else {
			return false;
		}
		
		for (int i = sp + 1; i < len; i++) {
			char c = content.charAt(i);
			if (c == ' ' || c == '\t') {
				continue;
			} else if (c == '\r' || c == '\n') {
				return true;
			} else {
				return false;
			}
		}
	
		return false;
	}

  /**
   * Removes '&' only when it occurs exactly once and not first: "F&ile" becomes "File", while
   * "&File" and "a&b&c" are unchanged.
   */
  private static String removeAmpCharacter(String word) {
		if (word != null) {
			int sp = word.indexOf('&');
			if (sp > 0) {
				sp = word.indexOf('&', sp +1);
				if (sp == -1) {
					word = word.replaceAll("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return word;
	}
  
  /**
   * Accepts 0-9 and a-f in either case.
   */
  private static boolean isHex(char c){
		boolean retVal = false;
		switch(c){
			case '0' : case '1' : case '2' : case '3' : case '4' : 
			case '5' : case '6' : case '7' : case '8' : case '9' : 
			case 'a' : case 'A' : case 'b' : case 'B' : case 'c' : 
			case 'C' : case 'd' : case 'D' : case 'e' : case 'E' : 
			case 'f' : case 'F': retVal = true; break; 
		}
		return retVal;
	}
  
}
