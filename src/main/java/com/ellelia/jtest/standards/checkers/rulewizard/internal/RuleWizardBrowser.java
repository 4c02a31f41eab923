/*
 * Web browser that sends http and https addresses to the application's help system and prefixes
 * its serialized form with a one-byte version.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import com.ellelia.app.App;
import com.ellelia.help.WebBrowser;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class RuleWizardBrowser extends WebBrowser{

  private static final int VERSION = 1;
  
  @Override
  public boolean show(String url){
    // Any URL starting with "http", so https too, goes to App help; everything else goes to the
    // inherited browser.
    if(url.startsWith("http")){
      App.getApp().getHelp().show(url);
    }else{
      super.show(url);
    }
    return true;
  }
  
  @Override
  protected void writeExternal(SerializationOutput out) throws IOException{
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
  }
  
  @Override
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException{
    byte version = in.readByteVersion();
    // Only versions from 1 up to VERSION are read; anything else throws UnsupportedVersion before
    // the superclass data is touched.
    if(version >= 1 && version <= VERSION){
      super.readExternal(in);
    }else{
      throw new UnsupportedVersion(version);
    }
  }
  
  
  
}
