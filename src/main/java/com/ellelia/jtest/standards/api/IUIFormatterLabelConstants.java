/*
 * Declares string constants naming settings such as member sort order, visibility ordering, tab
 * width, print margin, code templates, import order and formatter profiles; it holds no logic.
 */
package com.ellelia.jtest.standards.api;

public interface IUIFormatterLabelConstants {
  
  String MEMBERS_SORT_ORDER = "outlinesortoption"; //$NON-NLS-1$
  String MEMBERS_VISIBILITY_SORT_ORDER = "visibility.order"; //$NON-NLS-1$
  String MEMBERS_ENFORCE_VISIBILITY_ORDER = "enable.visibility.order"; //$NON-NLS-1$
  String SPACES_PER_TAB = "tabWidth"; //$NON-NLS-1$
  String MARGIN_COLUMN = "printMarginColumn"; //$NON-NLS-1$
  String JAVADOC_TEMPLATE = "text.custom_code_templates"; //$NON-NLS-1$
  String IMPORT_SORTING_ORDER = "importorder"; //$NON-NLS-1$
  String FORMATTER_KEY = "formatterprofiles"; //$NON-NLS-1$
  String FORMATTER_PROFILE_KEY = "formatter_profile"; //$NON-NLS-1$
}
