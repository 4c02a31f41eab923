/*
 * Static factories that assemble analyzer preferences from an application context. A
 * properties-backed store over the context's preferences is opened and wrapped in a container.
 * Each analyzer's keys are namespaced under the common prefix joined to the analyzer's own prefix.
 */
package com.ellelia.jtest.analyzer;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.preferences.PropertiesPreferenceStore;

public class AnalyzerPreferencesBuilder
 {
   /**
    * Delegates entirely to the given builder; no common prefix is added here.
    */
   public static <U extends IAnalyzerPreferences> U fromContext(IJtestApplicationContext context_,
       String sAnalyzerPrefix_, IPreferencesBuilder<U> builder_ ) 
   {
     return builder_.build( context_, sAnalyzerPrefix_ );
   }

  public static IAnalyzerPreferences fromContext(IJtestApplicationContext context_,
                                                 String sAnalyzerPrefix_) 
  {
    // For analyzer prefix "x", the resulting prefix is "jtest.analyzer.x".
    return new AnalyzerPreferences( fromContext(context_),
                                    context_,
                                    concatPrefixes( IAnalyzerPreferencesConstants.PREFIX, sAnalyzerPrefix_ ) );
  }
 
  /**
   * Each call creates and opens a new store over the context's preferences.
   */
  public static IPreferencesContainer fromContext(IJtestApplicationContext context_) 
  {
    PropertiesPreferenceStore preferenceStore =
      new PropertiesPreferenceStore( context_, context_.getPreferences() );

    return PreferencesContainer.build( preferenceStore );
  }
  
  public static String concatPrefixes( String sCommonPart_, String sSubPart_ )
  {
   return sCommonPart_ + "." + sSubPart_;
  }
}
