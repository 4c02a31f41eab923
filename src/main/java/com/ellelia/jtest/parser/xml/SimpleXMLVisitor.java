/*
 * Every visit overload returns checkNode(node), and every endVisit overload calls
 * endCheckNode(node). A subclass that overrides just those two hooks therefore sees every node
 * kind through one entry point. The accept0 methods in the DTD nodes call endVisit even when visit
 * returned false, so endCheckNode runs once for each node that checkNode saw. A subclass that also
 * overrides a specific visit or endVisit overload bypasses the hooks for that node kind unless it
 * calls them itself.
 */
package com.ellelia.jtest.parser.xml;

/**
 * A simple adapter visitor that all visit/endXXX XMLVisitor methods
 *  delegate to the checkNode/endCheckNode methods. Its good for
 *   users that dont want to deal with the many methods in XMLVisitor.
 *   
 */
public class SimpleXMLVisitor extends XMLVisitor
{
   /**
    * Called by every visit method in XMLVisitor.
    * 
    * You can traverse the parent/child within the method, but you
    *  shouldnt modify the XMLNode structure while in this method
    *   or you may have undefined results.
    *   
    * When this method is called for a particular XMLNode, the 
    *  corresponding endCheckNode method is automatically invoked
    *   later for that node.
    * 
    * @param node
    *           The node that is about to be visited.
    * @return  true if the children nodes of the node should be visited.
    */
   public boolean checkNode(XMLNode node)
   {
      // The default true makes traversal descend everywhere; returning false stops traversal only
      // in nodes whose accept0 checks the result, while leaf nodes such as DTDSymbol ignore it.
      return true;
   }

   /**
    * Called by every endVisit method in XMLVisitor.
    * 
    * You can traverse the parent/child within the method, but you
    *  shouldnt modify the XMLNode structure while in this method
    *   or you may have undefined results.
    *   
    * @param node
    *           The node that has been visited.
    */
   public void endCheckNode(XMLNode node)
   {}

   /**
    * Each endVisit overload passes its concrete node as a plain XMLNode, so endCheckNode must use
    * getNodeType or instanceof to tell node kinds apart.
    */
   @Override
   public void endVisit(DTDAttList node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDAttListFragment node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDAttListValue node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDDataType node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDElement node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDElementFragment node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDElementType node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDEntity node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDGroupType node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDIdentifier node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDKeyword node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDName node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDNotation node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(DTDNotationReference node)
   {
      endCheckNode(node);
   }

   /**
    * For a PUBLIC reference this runs after its keyword, identifier and URI children, or right
    * after visit when checkNode returned false.
    */
   @Override
   public void endVisit(DTDPublicExternalReference node)
   {
      endCheckNode(node);
   }

   /**
    * DTDSymbol.accept0 calls this right after visit, with no children in between.
    */
   @Override
   public void endVisit(DTDSymbol node)
   {
      endCheckNode(node);
   }

   /**
    * A SYSTEM reference has no identifier child, so this follows only the keyword and URI visits.
    */
   @Override
   public void endVisit(DTDSystemExternalReference node)
   {
      endCheckNode(node);
   }

   /**
    * DTDTypeRegExp is a leaf, so this immediately follows its checkNode call.
    */
   @Override
   public void endVisit(DTDTypeRegExp node)
   {
      endCheckNode(node);
   }

   /**
    * DTDValue is also a leaf; this directly follows its checkNode call.
    */
   @Override
   public void endVisit(DTDValue node)
   {
      endCheckNode(node);
   }

   /**
    * Text.accept0 makes this call directly after visit, since text nodes have no children.
    */
   @Override
   public void endVisit(Text node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(TextBody node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLAttribute node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLAttributeKey node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLAttributeOperator node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLAttributeValue node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLCDATA node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLCloseTag node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLComment node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLDocument node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLDocumentFragment node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLDocumentType node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLDocumentTypeBody node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLElement node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLLine node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLName node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLNewLine node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLOpenTag node)
   {
      endCheckNode(node);
   }

   @Override
   public void endVisit(XMLProcessingInstruction node)
   {
      endCheckNode(node);
   }

   /**
    * Each visit overload returns the checkNode result unchanged, so the node's own accept0 decides
    * whether to descend.
    */
   @Override
   public boolean visit(DTDAttList node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDAttListFragment node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDAttListValue node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDDataType node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDElement node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDElementFragment node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDElementType node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDEntity node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDGroupType node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDIdentifier node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDKeyword node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDName node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDNotation node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(DTDNotationReference node)
   {
      return checkNode(node);
   }

   /**
    * Returning false here skips the keyword, identifier and URI reference children of a PUBLIC
    * reference.
    */
   @Override
   public boolean visit(DTDPublicExternalReference node)
   {
      return checkNode(node);
   }

   /**
    * DTDSymbol ignores this result, so true and false behave the same.
    */
   @Override
   public boolean visit(DTDSymbol node)
   {
      return checkNode(node);
   }

   /**
    * Returning false skips the keyword and URI reference children of a SYSTEM reference.
    */
   @Override
   public boolean visit(DTDSystemExternalReference node)
   {
      return checkNode(node);
   }

   /**
    * The sign node is a leaf whose accept0 ignores this result.
    */
   @Override
   public boolean visit(DTDTypeRegExp node)
   {
      return checkNode(node);
   }

   /**
    * DTDValue.accept0 ignores this result, as it has no children.
    */
   @Override
   public boolean visit(DTDValue node)
   {
      return checkNode(node);
   }

   /**
    * Text.accept0 ignores this result as well.
    */
   @Override
   public boolean visit(Text node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(TextBody node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLAttribute node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLAttributeKey node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLAttributeOperator node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLAttributeValue node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLCDATA node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLCloseTag node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLComment node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLDocument node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLDocumentFragment node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLDocumentType node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLDocumentTypeBody node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLElement node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLLine node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLName node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLNewLine node)
   {
      return checkNode(node);
   }

   @Override
   public boolean visit(XMLOpenTag node)
   {
      return checkNode(node);
   }

   /**
    * Processing instructions go through checkNode like every other kind; no node kind is filtered
    * out in this adapter.
    */
   @Override
   public boolean visit(XMLProcessingInstruction node)
   {
      return checkNode(node);
   }
}
