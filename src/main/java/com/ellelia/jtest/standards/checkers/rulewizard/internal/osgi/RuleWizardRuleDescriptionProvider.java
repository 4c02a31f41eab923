package com.ellelia.jtest.standards.checkers.rulewizard.internal.osgi;

import com.ellelia.jtest.standards.api.providers.BuiltinRuleDescriptionProvider;
import com.ellelia.jtest.standards.checkers.rulewizard.IRuleWizardAnalyzerConsts;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.rule.WizardRule;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.RuleWizardFileLoader;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionUpdateService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

/**
 * Describes the rules of the rule files in the rule folders (built-in, team, DTP and user, as the
 * run's settings name them): each file's header gives the id, title, category and severity of its rule. The
 * rules file is written from the folders each time it is read; without any folder set it names no rule.
 */
public class RuleWizardRuleDescriptionProvider extends BuiltinRuleDescriptionProvider implements IRuleDescriptionUpdateService {

  private static final String[] _DIRECTORY_KEYS = { "jtest.installdir", "rules.provider_rulewizard_builtin.directory",
      "rules.provider_rulewizard_team.dir", "rules.provider_rulewizard_dtp.dir", "rules.provider_rulewizard_user.dir" };

  private Properties _preferences = new Properties();

  public RuleWizardRuleDescriptionProvider() {
    super(IRuleWizardAnalyzerConsts.ANALYZER_ID, null);
  }

  /**
   * The configuration calls this with the run's context once its settings are final, before the rules are listed.
   */
  @Override
  public void refreshLocalDescriptions(IParasoftServiceContext context, IProgressMonitor monitor) {
    _preferences = context.getPreferences();
  }

  @Override
  public void refreshSharedDescriptions(IParasoftServiceContext context, IProgressMonitor monitor) {
  }

  @Override
  public URL getRulesFile() {
    try {
      return new URL(null, "rulewizard:rules.xml", new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL url) {
          return new URLConnection(url) {
            @Override
            public void connect() {
              connected = true;
            }

            @Override
            public InputStream getInputStream() {
              return new ByteArrayInputStream(writeRules().getBytes(StandardCharsets.UTF_8));
            }
          };
        }
      });
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * One rule element for each rule file that the loader reads.
   */
  private String writeRules() {
    Map<String, String> directories = new HashMap<String, String>();
    boolean bAnyFolder = false;
    for (String sKey : _DIRECTORY_KEYS) {
      directories.put(sKey, _preferences.getProperty(sKey));
      bAnyFolder |= !sKey.equals("jtest.installdir") && directories.get(sKey) != null;
    }
    if (directories.get("jtest.installdir") == null) {
      directories.put("jtest.installdir", "");
    }
    StringWriter out = new StringWriter();
    try {
      XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
      xml.writeStartDocument();
      xml.writeStartElement("rules");
      for (WizardRule rule : bAnyFolder ? RuleWizardFileLoader.loadAllRules(directories) : Collections.<WizardRule> emptySet()) {
        xml.writeEmptyElement("rule");
        xml.writeAttribute("id", rule.getInternalId());
        String sCategory = rule.getWizardRuleFile().getCategories();
        if (sCategory != null && !sCategory.isEmpty()) {
          xml.writeAttribute("category", sCategory);
        }
        String sSeverity = rule.getWizardRuleFile().getSeverity();
        if (sSeverity != null && sSeverity.trim().matches("[1-5]")) {
          xml.writeAttribute("severity", sSeverity.trim());
        }
        if (rule.getTitle() != null) {
          xml.writeAttribute("header", rule.getTitle());
        }
      }
      xml.writeEndElement();
      xml.writeEndDocument();
      xml.close();
    } catch (XMLStreamException e) {
      throw new IllegalStateException(e);
    }
    return out.toString();
  }
}
