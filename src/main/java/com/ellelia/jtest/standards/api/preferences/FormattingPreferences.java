package com.ellelia.jtest.standards.api.preferences;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.preferences.PropertiesPreferenceStore;
import com.ellelia.xtest.preference.api.IParasoftPreferenceStore;
import com.ellelia.xtest.preference.api.PreferenceException;

/**
 * Formatting preferences read directly from a preference store.
 */
public class FormattingPreferences extends AbstractFormattingPreferences {

  /**
   * @param store
   *          Preference store backing this object.
   */
  public FormattingPreferences(IParasoftPreferenceStore store) {
    super(store);
  }

  // PROTECTED METHODS
  //////////////////////////////////////////////////////////////////////////////

  @Override
  protected String decorate(String sKey, int keyType) {
    // Keys are used exactly as given, and keyType is ignored.
    return sKey; // no decoration is needed
  }

  @Override
  protected String getPreferenceStoreValue(IFile file, String sDecoratedKey) {
    // The file is ignored, so every file sees the same store value.
    return _store.getString(sDecoratedKey);
  }

  // PACKAGE METHODS
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Constructs a preference store from the formatting preferences of the given context and opens it.
   * 
   * @param applContext
   *          the application context providing the formatting preferences.
   * @return formatting preferences backed by the opened store.
   */
  static IFormattingPreferences build(IJtestApplicationContext applContext) {
    PropertiesPreferenceStore preferenceStore = new PropertiesPreferenceStore(applContext, applContext.getFormattingPreferences());
    try {
      // A failed open is only logged and not rethrown; the preferences are still returned, backed
      // by this store.
      preferenceStore.open();
    } catch (PreferenceException pe) {
      Logger.getLogger().error(pe);
    }
    return new FormattingPreferences(preferenceStore);
  }
}
