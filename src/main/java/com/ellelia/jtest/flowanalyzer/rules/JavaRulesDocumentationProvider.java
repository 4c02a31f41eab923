/*
 * Maps rule and category identifiers to help text stored as classpath resources under /chelp. Each
 * identifier has its dots turned into underscores and gets a .key suffix, and category names also
 * take a CATEGORY_ prefix. The matching resource is read whole as UTF-8 text.
 */
package com.ellelia.jtest.flowanalyzer.rules;

import com.ellelia.xtest.common.UIO;
import com.ellelia.xtest.configuration.api.rules.ICategoryDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDocumentationProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides documentation resources for Java-specific rules
 */
public class JavaRulesDocumentationProvider implements IRuleDocumentationProvider {



  public String getRuleHelp( IRuleDescription rule ) {
    String ruleId = rule.getRuleId();
    String fileName = getKeyFileName( ruleId );

    return readKeyFile( fileName );
  }



  public String getCategoryHelp( ICategoryDescription category ) {
    String categoryId = category.getCategoryId();
    String fileName = "CATEGORY_" + getKeyFileName( categoryId );

    return readKeyFile( fileName );
  }



  /**
   * For example, the id a.b.c gives a_b_c.key for a rule and CATEGORY_a_b_c.key for a category.
   */
  private static String getKeyFileName( String id ) {
    return id.replace( '.', '_' ) + ".key";
  }



  /**
   * Reads the content of a help key file from the /chelp resources,
   * or returns null if there is no such resource
   */
  private String readKeyFile( String fileName ) {
    // Declared before the try so that the finally block can reach it on every path, including when
    // no resource is found.
    InputStream in = null;
    try {
      in = this.getClass().getResourceAsStream( "/chelp/" + fileName );
      if ( in != null ) {
        return new String( UIO.toByteArray( in ), "UTF-8" );
      } else {
        return null;
      }
    } catch ( IOException e ) {
      // A read failure gives an empty string, which callers can tell apart from the null returned
      // for a missing resource.
      return "";
    } finally {
      UIO.close( in );
    }
  }



}
