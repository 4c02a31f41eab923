package com.ellelia.jtest.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Utilities working with texts
 * 
 */
public class TextUtil {
	
	/**
	 * simple rule to decide whether the given password might be in plain text:
	 * 	it lacks at least one of the following:
	 * 		a. lowercase letter
	 * 		b. uppercase letter
	 * 		c. digit
	 * 		d. symbol
	 * OK - should result in true for passwords like:
	 * 		- abcxyz
	 * 		- APBCXY
	 * 		- 123456
	 * 		- $%^&*(
	 * 		- aA123456
	 * should result in false for passwords like:
	 * 		- abcABC123$
	 * 		- aB1$%^^&1
	 * 		
	 * it is not exact or safe or anything like it... 
	 * 
	 * @param pwd - password to be checked
	 * @return true if the rule is fulfilled, false otherwise
	 */
	public static boolean isPossiblePlainText(String pwd){
		// null throws NullPointerException. An empty string has no characters of any kind and
		// returns true.
		int total_len=pwd.length();
		int lw=0; //lowercase letter
		int uw=0; //uppercase letter
		int d=0;  //digit
		int symbol=0; //symbol
		for(int i=0;i<total_len;i++){
			char c=pwd.charAt(i);
			// Letters that are not lowercase count as uppercase. Anything that is neither a letter
			// nor a digit, whitespace included, counts as a symbol.
			if(Character.isLetter(c)){
				if(Character.isLowerCase(c))
					lw++;
				else
					uw++;
			}else if(Character.isDigit(c))
				d++;
			else
				symbol++;
		}
		return lw<=0 || uw<=0 || d<=0 || symbol<=0;
	}

  /**
   * Creates a coma separated string of values from collection.
   */
  public static String createComaSeparatedString(Collection<String> cLabel) {
    // The separator goes only before the second and later entries. An empty collection gives "",
    // and null elements appear as "null".
    StringBuffer sb = new StringBuffer("");
    for (String sLabel : cLabel) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(sLabel);
    }
    return sb.toString();
  }

  public final static String END_LINE = System.getProperty("line.separator");

  public static int countMatches (String sText, String sFind) {
    // Counts non-overlapping occurrences: "abab" with "ab" gives 2. An empty sFind gives 0.
    return (sText.length() - sText.replace(sFind, "").length()) / Math.max(sFind.length(), 1);
  }

  public static String narrowDown(String text, int maxLength, String lineSeparator) {
    List<String> linesAfter = new ArrayList<>();
    // lineSeparator is used as a regex here but literally in join below. Trailing empty lines are
    // dropped by split.
    for (String line: text.split(lineSeparator)) {
      if (line.length() > maxLength) {
        // maxLength must be at least 1. With 0 every chunk is empty and the index never advances.
        for (int inLineIndex = 0; inLineIndex < line.length(); ) {
          int endIndex = Math.min(inLineIndex + maxLength, line.length());
          String stringPart = line.substring(inLineIndex, endIndex);
          if (endIndex == line.length()) {
            linesAfter.add(stringPart);
            break;
          }
          // The +1 keeps the space at the end of this chunk; 0 means no space was found and the
          // break is hard at maxLength. "aaa bbb ccc" at 5 becomes "aaa ", "bbb ", "ccc".
          int stringPartLastSpaceIndex = stringPart.lastIndexOf(' ') + 1;
          int stringPartEndIndex = stringPartLastSpaceIndex > 0 ? stringPartLastSpaceIndex : stringPart.length();
          stringPart = stringPart.substring(0, stringPartEndIndex);
          linesAfter.add(stringPart);
          inLineIndex += stringPart.length();
        }
      }else {
        linesAfter.add(line);
      }
    }
    return String.join(lineSeparator, linesAfter);
  }

  public static String narrowDown(String text, int maxLength) {
    return narrowDown(text, maxLength, "\n");
  }

}
