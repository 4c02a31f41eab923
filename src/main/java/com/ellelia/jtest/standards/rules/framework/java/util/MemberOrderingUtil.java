package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for computing the ordering of type members
 */
public final class MemberOrderingUtil
{
  //Keys identifying member kinds, accessibility and finality
  /** final key  */
  public static final String FINAL_KEY       = "FN"; //$NON-NLS-1$
  /** non-final key  */
  public static final String NON_FINAL_KEY   = "NFN"; //$NON-NLS-1$
  /** public key  */
  public static final String  PUBLIC_KEY     = "B"; //$NON-NLS-1$
  /** protected key  */
  public static final String  PROTECTED_KEY  = "R"; //$NON-NLS-1$
  /** private key  */
  public static final String  PRIVATE_KEY    = "V"; //$NON-NLS-1$
  /** package key  */
  public static final String  PACKAGE_KEY    = "D"; //$NON-NLS-1$
  /** type key  */
  public static final String  TYPE_KEY       = "T"; //$NON-NLS-1$
  /** constructor key  */
  public static final String  CONSTRUCTOR_KEY = "C"; //$NON-NLS-1$
  /** method key  */
  public static final String  METHOD_KEY     = "M"; //$NON-NLS-1$
  /** static method key  */
  public static final String  STATIC_METHOD_KEY = "SM"; //$NON-NLS-1$
  /** field key  */
  public static final String  FIELD_KEY      = "F"; //$NON-NLS-1$
  /** static field key  */
  public static final String  STATIC_FIELD_KEY  = "SF"; //$NON-NLS-1$
  /** static initializer key  */
  public static final String  STATIC_INIT_KEY   = "SI"; //$NON-NLS-1$
  /** initializer key */
  public static final String  INIT_KEY          = "I";  //$NON-NLS-1$

  //The values of the order type name constants are arbitrary - but can't overlap
  public static final String MEMBER_TYPE = "MEMBER_TYPE"; //$NON-NLS-1$
  public static final String ACCESSIBILITY = "ACCESSIBILITY"; //$NON-NLS-1$
  public static final String FINAL_NON_FINAL    =  "FINAL_NON_FINAL"; //$NON-NLS-1$

  private MemberOrderingUtil() {}
  
  /**
   * Member kind is the most significant key, then accessibility, then finality.
   */
  public static final String[] DEFAULT_ORDER_TYPE_ORDER = { MEMBER_TYPE, ACCESSIBILITY, FINAL_NON_FINAL };

 /**
   * Method that takes the list of order string, order and return the result which
   * a list of key/value pair, order string as key, and the container for the corresponding
   * order string as value. Order types whose list is empty are skipped.
   * @param orderTypes order in which the order types should be applied
   * @param memberTypeOrder order in which member types (variable, method, static, initializer)
   * should be checked
   * @param accessibilityOrder order in which accessibilites (private/protected/public)
   * should be checked
   * @param finalNonFinalOrder order in which final & non-final should be checked
   * @return list of key/value pair, order string as key, and the container for the corresponding
   * order string as value
   */
  public static List<OrderingInfo> getOrderFromProvidedLists( String[] orderTypes,
     List<String> memberTypeOrder, List<String> accessibilityOrder,
     List<String> finalNonFinalOrder )
  {
    // The result keeps the order of orderTypes, most significant first. An unrecognised order type
    // name falls through to an empty list and is dropped, as is any type whose list is empty. The
    // lists for recognised types must not be null.
    List<OrderingInfo> sortOrder = new ArrayList<OrderingInfo>();
    for( int i = 0; i< orderTypes.length; i++ ) {
      String orderType = orderTypes[i];

      List<String> orderInsideThisType = new ArrayList<String>();
      if( MEMBER_TYPE.equals(orderType) )
        orderInsideThisType = memberTypeOrder;
      else if( ACCESSIBILITY.equals(orderType) )
        orderInsideThisType = accessibilityOrder;
      else if( FINAL_NON_FINAL.equals(orderType) )
        orderInsideThisType = finalNonFinalOrder;

      // If the order value was specified... add it to sortOrder.
      if( !orderInsideThisType.isEmpty() )
        sortOrder.add( new OrderingInfo(orderType,orderInsideThisType) );
    }
    return sortOrder;
  }

  /**
   * Calculate and return the order of IXAstnode. Nodes that are not members
   * will return -1
   * @param node member to get order
   * @param ignoreMemberType boolean for whether to ignore member type (METHOD, STATIC_METHOD,
   * FIELD, STATIC_FIELD, STATIC_INIT, etc.) when calculation the result
   * @param ignoreAccessibility boolean for whether to ignore accessibility (PRIVATE, PROTECTED,
   * PACKAGE, PUBLIC) when calculation the result
   * @param ignoreFinal boolean for whether to ignore finalNonfinal when calculation the result
   * @param sortOrder list of pair of order string, order and the list it
   * contains, returned from getOrderFromProvidedList
   * @return the order of the member
   */
   public static int getOrder(IXASTNode node, boolean ignoreMemberType,
     boolean ignoreAccessibility, boolean ignoreFinal, List<OrderingInfo> sortOrder)
   {
    // -1 means "not ordered". Callers must skip such nodes rather than compare them.
    if( !(node instanceof IXBodyDeclaration) ) {
      return -1;
    }

    String type = "";  //$NON-NLS-1$
    String accessibility = ""; //$NON-NLS-1$
    String finalNonFinal = ""; //$NON-NLS-1$

    int modifier;

    //get the modifier for the member
    if( node.getNodeType() == IXASTNode.METHOD_DECLARATION ) {
      IXMethodDeclaration method = (IXMethodDeclaration)node;
      modifier = method.getModifiers();

      //set type based on constructor & static check
      if( method.isConstructor() ) {
        // Constructors are never final, so with both kind and accessibility ignored they would all
        // share one value; returning -1 leaves them out instead.
        if( ignoreMemberType && ignoreAccessibility ) {
          // constructor ordering doesn't matter
          return -1;
        }
        type = CONSTRUCTOR_KEY;
      }
      else if( XModifierUtil.isStatic(modifier) )
        type = STATIC_METHOD_KEY;
      else
        type = METHOD_KEY;
    }
    else if( node.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION ) {
      // Annotation type members reuse the method keys, so they sort together with methods.
      IXAnnotationTypeMemberDeclaration atmdecl = (IXAnnotationTypeMemberDeclaration)node;
      modifier = atmdecl.getModifiers();

      //set type based on static check
      if( XModifierUtil.isStatic(modifier) )
        type = STATIC_METHOD_KEY;
      else
        type = METHOD_KEY;
    }
    else if( node.getNodeType() == IXASTNode.FIELD_DECLARATION ) {
      IXFieldDeclaration field = (IXFieldDeclaration) node;
      modifier = field.getModifiers();
      if( XModifierUtil.isStatic(modifier) )
        type = STATIC_FIELD_KEY;
      else
        type = FIELD_KEY;
    }
    else if( node.getNodeType() == IXASTNode.INITIALIZER ) {
      // An initializer has no access modifier, so once its kind is ignored nothing distinguishes
      // it and it is left out.
      if( ignoreMemberType )
        return -1;
      IXInitializer init = (IXInitializer)node;
      modifier = init.getModifiers();
      if( XModifierUtil.isStatic(modifier) )
        type = STATIC_INIT_KEY;
      else
        type = INIT_KEY;
    }
    else if( node instanceof IXAbstractTypeDeclaration ) {
      IXAbstractTypeDeclaration typeDeclaration = (IXAbstractTypeDeclaration)node;
      modifier = typeDeclaration.getModifiers();
      type = TYPE_KEY;
    }
    else if( node.getNodeType() == -137 ) {
      return -1;
    }
    else {
      return -1;
    }

    // Package access is the fallback whenever no public, protected or private modifier is present.
    accessibility = generateAccessibility(modifier);
    finalNonFinal = XModifierUtil.isFinal(modifier) ? FINAL_KEY : NON_FINAL_KEY;

    return computeOrder( type, accessibility, finalNonFinal,
      ignoreMemberType, ignoreAccessibility, ignoreFinal, sortOrder );
  }

   /**
    * compute the order of the IXAstnode described by type, accessiblility,
    * finalNonFinal based on sortOrder and the true - check boolean
    * @param type type (used to identify constructor, method, static method, field,
    * static field, static initializer)
    * @param accessibility accessibility (used to identify private, protected, public)
    * @param finalNonFinal is the member final or non final
    * @param ignoreMember boolean for whether to ignore member type (METHOD, STATIC_METHOD,
    * FIELD, STATIC_FIELD, STATIC_INIT, etc.) when calculation the result
    * @param ignoreAccessibility boolean for whether to ignore accessibility (PRIVATE, PROTECTED,
    * PACKAGE, PUBLIC) when calculation the result
    * @param ignoreFinal boolean for whether to ignore final when calculating the result
    * @param sortOrder list of pair of order string, order and the list it
    * contains, returned from getOrderFromProvidedList
    * @return the integer number representing the order of the node, or -1 if
    * a key is not found in its order list
    *
    */
   private static int computeOrder(String type, String accessibility,
     String finalNonFinal, boolean ignoreMember, boolean ignoreAccessibility,
     boolean ignoreFinal, List<OrderingInfo> sortOrder)
   {
    // Mixed radix, with the last entry least significant. Take MEMBER_TYPE [SF,F,C,M] and
    // ACCESSIBILITY [B,R,D,V]. A private method gets 3 + 3*4 = 15 and a private field gets 3 + 1*4
    // = 7. Kind dominates and accessibility breaks ties.
    int base = 1;
    int resultOrder = 0;
    for( int i=sortOrder.size()-1; i>=0; i-- ) {
      OrderingInfo currentType = sortOrder.get(i);
      // Mixed-radix position: each order type contributes its index scaled
      // by the sizes of the order types that follow it.
      int localIndex = 0;
      if( MEMBER_TYPE.equals(currentType.orderType) && !ignoreMember ) {
        localIndex = currentType.orders.indexOf(type);
        // A key missing from its list gives indexOf -1, which the check below turns into an
        // overall -1.
        resultOrder += localIndex*base;
        base *= currentType.orders.size();
      }
      else if( ACCESSIBILITY.equals(currentType.orderType)
           && !ignoreAccessibility ) {
        localIndex = currentType.orders.indexOf(accessibility);
        resultOrder += localIndex*base;
        base *= currentType.orders.size();
      }
      else if( FINAL_NON_FINAL.equals(currentType.orderType) && !ignoreFinal ) {
        localIndex = currentType.orders.indexOf(finalNonFinal);
        resultOrder += localIndex*base;
        base *= currentType.orders.size();
      }

      // An ignored order type leaves localIndex at 0 and does not scale base, so it drops out
      // without leaving gaps in the numbering.
      if( localIndex == -1 )
        return -1;
    }

    return resultOrder;
  }

  /**
   * generate and return the accessibility represented by modifier.
   * If the modifier is package access, return D
   * @param modifier modifier to generate the accessibility from
   * @return the accessibility represented by modifier
   */
  private static String generateAccessibility(int modifier)
  {
    String result = "";  //$NON-NLS-1$
    if( XModifierUtil.isPublic(modifier) )
      result = PUBLIC_KEY;
    else if( XModifierUtil.isProtected(modifier) )
      result = PROTECTED_KEY;
    else if( XModifierUtil.isPrivate(modifier) )
      result = PRIVATE_KEY;
    else
      result = PACKAGE_KEY;
    return result;
  }

  /**
   * Represents order type and the list it contains
   */
  public static class OrderingInfo
  {
    public final String orderType;
    public final List<String> orders;

    /**
     * The list is stored by reference, so later changes to it alter every order computed with this
     * object.
     */
    OrderingInfo( String orderTypeParam, List<String> ordersParam )
    {
      orderType = orderTypeParam;
      orders = ordersParam;
    }
  }
}
