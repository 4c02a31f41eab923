package com.ellelia.help;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Shows pages in the desktop's browser. It keeps the last page shown, which is stored with it.
 */
public class WebBrowser {

  private String _sLastUrl;

  /**
   * @return whether the desktop took the page
   */
  public boolean show(String sUrl) {
    _sLastUrl = sUrl;
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(sUrl));
        return true;
      }
    } catch (Exception e) {
      AppLogger.logException(e);
    }
    return false;
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeUTF(_sLastUrl == null ? "" : _sLastUrl);
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    String s = in.readUTF();
    _sLastUrl = s.isEmpty() ? null : s;
  }
}
