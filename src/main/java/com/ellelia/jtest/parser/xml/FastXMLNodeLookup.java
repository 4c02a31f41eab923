/*
 * Adapts XMLNode objects to the generic FastNodeLookup by answering its per-node queries. Each
 * accessor reads the value from the object when it is an XMLNode and otherwise returns -1 or null.
 * isASTNode returns false for every object.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.FastNodeLookup;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

class FastXMLNodeLookup extends FastNodeLookup implements IXMLNodeType
{
   @Override
   protected void cleanupNode(Object node)
   {
      // No operation because the nodes hold no state that should be released
   }

   @Override
   protected int getEndPosition(Object node)
   {
      if(node instanceof XMLNode)
         return ((XMLNode) node).getEndPosition();

      // -1 marks an object that is not an XMLNode.
      return -1;
   }

   @Override
   protected String getFileName(Object node)
   {
      if(node instanceof XMLNode)
         return ((XMLNode) node).getDocument().getResource().getName();

      return null;
   }

   @Override
   protected int getNodeType(Object node)
   {
      if(node instanceof XMLNode)
         return ((XMLNode) node).getNodeType();

      return -1;
   }

   @Override
   protected int getStartPosition(Object node)
   {
      if(node instanceof XMLNode)
         return ((XMLNode) node).getStartPosition();

      return -1;
   }

   @Override
   protected boolean isASTNode(Object node)
   {
      // False for every object, XMLNodes included.
      return false;
   }
}
