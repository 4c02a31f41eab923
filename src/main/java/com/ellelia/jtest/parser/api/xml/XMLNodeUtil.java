package com.ellelia.jtest.parser.api.xml;

import com.ellelia.jtest.parser.api.FastNodeLookup;

import java.util.Collections;
import java.util.List;

public class XMLNodeUtil {
  /**
   * Find all XML nodes in range of {sp, sp+len} of given types.
   */
  public static List<?> findNodes(IXMLDocument aXMLFile, int sp, int len, int[] aTypes) {
    List<?> nodes;
    // A null document, negative start or negative length yields Collections.emptyList, which
    // cannot be modified.
    if (aXMLFile == null || sp < 0 || len < 0) {
      nodes = Collections.emptyList();
    }
    else {
      FastNodeLookup lookup = aXMLFile.getFastNodeLookup();
      // The end is inclusive: sp 10 and len 5 give ep 14. With sp 0 and len 0, ep would be -1, so
      // it falls back to sp. It also falls back to sp if sp + len overflows to a negative value.
      int ep = sp + len - 1;
      if (ep < 0) {
        ep = sp;
      }
      nodes = lookup.findNodes(aXMLFile.getResource(), sp, ep, aTypes, null);
    }
    return nodes;
  }

  /**
   * Search of nodes only inside of file, exclude nodes from nodelist 
   * which start is equal to document start pos OR end is equal to document end pos. 
   * sp is start index, len is length 
   */
  @SuppressWarnings("unchecked")
  public static List findSubNodes(IXMLDocument aXMLFile, int sp, int len, int[] aTypes) {
    List aList = findNodes(aXMLFile, sp, len, aTypes);
    // The first found node is checked against both boundaries, and the last remaining node
    // against the end.
    if (aList.size() > 0) {
      IXMLNode aNode = (IXMLNode)aList.get(0);
      if (aNode.getStartPosition() == sp || aNode.getEndPosition() == sp + len - 1) {
        aList.remove(0);
      }
    }
    if (aList.size() > 0) {
      IXMLNode aNode = (IXMLNode)aList.get(aList.size() - 1);
      if (aNode.getEndPosition() == sp + len - 1) {
        aList.remove(aList.size() - 1);
      }
    }
    return aList;
  }

  /**
   * Find all XML nodes in given document of given types.
   */
  @SuppressWarnings("unchecked")
  public static List findNodes(IXMLDocument aXMLFile, int[] aTypes) {
    // aXMLFile must not be null, because it is dereferenced here before the range overload can
    // check it.
    return XMLNodeUtil.findNodes(aXMLFile, aXMLFile.getStartPosition(), aXMLFile.getLength(), aTypes);
  }
}
