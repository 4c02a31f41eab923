package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS 
{
   /**
    * Fills the public static String fields below when the class is first loaded.
    */
   static
   {
      initMessages(Messages.class);
   }
   
   /**
    * Rule will be skipped if the list is empty. 
    */
   public static String VRD_Rule_will_be_skipped_if_the_list_is_empty_;
   
   private Messages() 
   {
      // nothing
   }
}
