package webtool.wizard;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import webtool.mime.MIMEType;

/**
 * The tool that a batch runs: gives each input to every enforcer that accepts it (by the input and
 * its MIME type, which a file's extension decides).
 */
public class RuleEnforcer implements Tool {

  private final List<GenericEnforcer> _enforcers = new ArrayList<GenericEnforcer>();

  public void add(GenericEnforcer enforcer) {
    _enforcers.add(enforcer);
  }

  /**
   * @return whether an enforcer took the input
   */
  public boolean apply(ToolUsable usable, BatchContext bc) throws InterruptedException {
    MIMEType type = getMIMEType(usable);
    boolean bTaken = false;
    for (GenericEnforcer enforcer : _enforcers) {
      if (enforcer.accepts(usable, type) && enforcer.apply(usable, bc)) {
        bTaken = true;
      }
    }
    return bTaken;
  }

  static MIMEType getMIMEType(ToolUsable usable) {
    File file = usable instanceof FileUsable ? ((FileUsable) usable).getFile() : null;
    String sName = file == null ? "" : file.getName().toLowerCase(Locale.ROOT);
    if (sName.endsWith(".java")) {
      return new MIMEType("text/x-java");
    }
    if (sName.endsWith(".properties")) {
      return new MIMEType("text/x-java-properties");
    }
    if (sName.endsWith(".xml")) {
      return new MIMEType("text/xml");
    }
    return new MIMEType("application/octet-stream");
  }
}
