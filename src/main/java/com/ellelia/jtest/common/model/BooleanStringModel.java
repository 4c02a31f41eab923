package com.ellelia.jtest.common.model;

import com.ellelia.xtest.common.math.UInteger;
import com.ellelia.xtest.common.preferences.PreferenceUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Keeps a boolean and a string in one stored value, joined by the separator, as "true;text".
 */
public class BooleanStringModel {

   private static final ParasoftLogger LOGGER = ParasoftLogger.getLogger(ListModel.class);

   /**
    * Separator between the boolean part and the string part of the stored value.
    */
   private final static String _SEPARATOR = ";"; // NON-NLS-1$

   private String _sValue = null;

   /**
    * Creates a new empty BooleanStringModel.
    */
   public BooleanStringModel() {}

   /**
    * Creates a new BooleanStringModel.
    * 
    * @param sPreferenceStoreString Preference store string.
    */
   public BooleanStringModel(String sPreferenceStoreString) {
      load(sPreferenceStoreString);
   }

   /**
    * Loads a new preference store string. The old data is discarded.
    * 
    * @return this model
    */
   public BooleanStringModel load(String sPreferenceStoreString) {
      _sValue = sPreferenceStoreString;
      return this;
   }

   /**
    * Only the text before the first separator counts, and case is ignored, so "TRUE;x" gives true.
    * A null value, or one with no separator, gives false.
    */
   public final boolean getBooleanValue() {
      if (_sValue == null) {
         return false;
      }
      int index = _sValue.indexOf(_SEPARATOR);
      if (index == -1) {
         return false;
      }
      return Boolean.valueOf(_sValue.substring(0, index));
   }

   /**
    * Trims the string part before parsing it.
    */
   public final int getIntegerValue() {
      return UInteger.parseInt(this.getStringValue().trim());
   }
   
   public final String getStringValue() {
      if (_sValue != null) {
         // With no separator, indexOf gives -1 and the index becomes 0, so the whole value is the
         // string part. "true;a%20b" gives "a b". "true;" gives "" because nothing follows the
         // separator.
         int index = _sValue.indexOf(_SEPARATOR) + 1;
         if (index < _sValue.length()) {
            return getDecodingValue(_sValue.substring(index));
         }
      }
      return "";
   }
   
   private static String getDecodingValue(String sRule) {
      try {
         return PreferenceUtil.decode(sRule);
      } catch (IllegalArgumentException e) {
         LOGGER.warn(e);
      }
      return sRule;
   }

   public static String toPreferenceStoreString(boolean bValue, String sValue) {
      // A null string gives null, so the boolean is not stored either.
      return sValue == null ? null : (String.valueOf(bValue) + _SEPARATOR + PreferenceUtil.encode(sValue.trim()));
   }
}
