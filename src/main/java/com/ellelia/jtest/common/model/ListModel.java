/*
 * Holds one stored string and splits it into a list of items on a separator fixed at construction,
 * decoding the string first when it is marked as encoded.
 */
package com.ellelia.jtest.common.model;

import com.ellelia.jtest.xtest.common.text.StringUtil;
import com.ellelia.xtest.common.preferences.PreferenceUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.ArrayList;
import java.util.List;

public class ListModel {

   protected static final ParasoftLogger LOGGER = ParasoftLogger.getLogger(ListModel.class);

   /**
    * Separator for an item, used for splitting the stored value into a list.
    */
   private final String _sSeparator;
   public final static String DEFAULT_SEPARATOR = ";"; // NON-NLS-1$

   private String _sValue = null;

   public ListModel(String separator) {
      _sSeparator = separator;
   }

   /**
    * Loads new string, URL-decoding it first if it is encoded.
    * 
    * @return this model
    */
   public ListModel load(String sValue, boolean bIsEncoded) {
      // If decoding throws IllegalArgumentException, the error is logged and the raw string is
      // kept, so getList still splits it.
      if (bIsEncoded) {
         try {
            _sValue = PreferenceUtil.decode(sValue);
         } catch (IllegalArgumentException e) {
            LOGGER.error(e);
            _sValue = sValue;
         }
      } else {
         _sValue = sValue;
      }

      return this;
   }

   /**
    * Treats the input as encoded.
    */
   public ListModel load(String sValue) {
      return load(sValue, true);
   }

   public final List<String> getList() {
      return convertToList(_sValue, _sSeparator);
   }

   private static List<String> convertToList(String sValue, String sSeparator) {
      List<String> list = new ArrayList<String>();

      // Before any load, or after loading null, the list is empty.
      if (sValue == null) {
         return list;
      }

      list = StringUtil.separate(sValue, sSeparator);

      return list;
   }

}
