package g53;

/**
 * pick switches on x with fall-through: case 1 parses s and then runs case 2's increment, case 3
 * returns the parse directly, and other values decrement.
 */
class Cases {
  int pick(int x, String s) {
    int r = 0;
    switch (x) {
      case 1:
        try {
          r = Integer.parseInt(s);
        } catch (NumberFormatException e) {
          return -1;
        }
      // Case 1 falls through to here, so pick(1, "4") returns 5; a parse failure in cases 1 or 3
      // returns -1.
      case 2:
        r++;
        break;
      case 3:
        try {
          return Integer.parseInt(s);
        } catch (NumberFormatException e) {
          return -1;
        }
      default:
        // Values other than 1 to 3 return -1.
        r--;
    }
    return r;
  }
}
