/*
 * Keeps the JDK toolchains read from a toolchains file in one static list, which readXML replaces
 * whole and getToolchainJDK searches. readXML must therefore run before any lookup; until it does,
 * every lookup returns null. A lookup compares the version that a project's
 * maven-toolchains-plugin configuration asks for with the versions the file provides. Both sides
 * are trimmed strings, compared for equality.
 */
package com.ellelia.jtest.plugin.maven.pluginsupport;

import com.ellelia.jtest.plugin.maven.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.maven.model.Plugin;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The JDKs of the user's toolchains file (toolchains.xml), and the one a project asks for through the
 * maven-toolchains-plugin.
 */
public final class ToolchainFileSupport {

  private static final String TOOLCHAINS_PLUGIN_ARTIFACT_ID = "maven-toolchains-plugin";

  /**
   * Never changed in place, only swapped for a new unmodifiable list, and volatile, so a lookup in
   * another thread sees either the old list or the new one whole.
   */
  private static volatile List<CompilerPlugin.JdkInfo> _jdks = Collections.emptyList();

  private ToolchainFileSupport() {
  }

  /**
   * Reads the JDK toolchains (provides/version and configuration/jdkHome) of the file; a missing file leaves no
   * JDKs.
   */
  public static void readXML(File toolchainsFile, LogWrapper logger)
      throws ParserConfigurationException, IOException, SAXException {
    // A null path or a path that is not a regular file clears the list left by an earlier read, so
    // no JDK of an older file stays.
    if (toolchainsFile == null || !toolchainsFile.isFile()) {
      logger.debug("No toolchains file: " + toolchainsFile);
      _jdks = Collections.emptyList();
      return;
    }
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // With this parser feature, a file holding a DOCTYPE declaration makes parse throw
    // SAXException. The exception goes to the caller and leaves the earlier list in place, since
    // _jdks is assigned only at the end.
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    DocumentBuilder builder = factory.newDocumentBuilder();
    Document document = builder.parse(toolchainsFile);
    List<CompilerPlugin.JdkInfo> jdks = new ArrayList<CompilerPlugin.JdkInfo>();
    // getElementsByTagName finds toolchain elements at any depth, in document order. The type,
    // provides and configuration elements read below must be direct children of the toolchain
    // element.
    NodeList toolchains = document.getElementsByTagName("toolchain");
    for (int i = 0; i < toolchains.getLength(); i++) {
      Element toolchain = (Element) toolchains.item(i);
      if (!"jdk".equals(childText(toolchain, "type"))) {
        continue;
      }
      String sVersion = childText(child(toolchain, "provides"), "version");
      String sJdkHome = childText(child(toolchain, "configuration"), "jdkHome");
      // A jdk toolchain lacking either value is skipped. For example, provides/version 17 with no
      // configuration/jdkHome adds nothing.
      if (sVersion != null && sJdkHome != null) {
        logger.debug(String.format("Toolchain JDK %s: %s", sVersion, sJdkHome));
        jdks.add(new CompilerPlugin.JdkInfo(sVersion, sJdkHome));
      }
    }
    _jdks = Collections.unmodifiableList(jdks);
  }

  /**
   * @return the JDK of the toolchains file whose version the project's maven-toolchains-plugin configuration
   *         (toolchains/jdk/version) names, or null
   */
  public static CompilerPlugin.JdkInfo getToolchainJDK(MavenProject project) {
    for (Plugin plugin : project.getBuildPlugins()) {
      if (!TOOLCHAINS_PLUGIN_ARTIFACT_ID.equals(plugin.getArtifactId())) {
        continue;
      }
      // Each level may be absent. A plugin declaration without toolchains/jdk/version is passed
      // over, and the next build plugin is checked.
      Xpp3Dom configuration = (Xpp3Dom) plugin.getConfiguration();
      Xpp3Dom toolchains = configuration == null ? null : configuration.getChild("toolchains");
      Xpp3Dom jdk = toolchains == null ? null : toolchains.getChild("jdk");
      Xpp3Dom version = jdk == null ? null : jdk.getChild("version");
      if (version == null || version.getValue() == null) {
        continue;
      }
      for (CompilerPlugin.JdkInfo jdkInfo : _jdks) {
        // The pom's version is trimmed here and the file's versions were trimmed when read, so "
        // 17 " in the pom matches 17 in the file. The first equal entry wins, and a version range
        // or other spelling matches nothing.
        if (jdkInfo.jdkVersion.equals(version.getValue().trim())) {
          return jdkInfo;
        }
      }
    }
    return null;
  }

  private static Element child(Element parent, String sName) {
    if (parent == null) {
      return null;
    }
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      // Only element children count, so text, whitespace and comments are skipped. The first child
      // with that name is used.
      if (node instanceof Element && sName.equals(node.getNodeName())) {
        return (Element) node;
      }
    }
    return null;
  }

  private static String childText(Element parent, String sName) {
    Element child = child(parent, sName);
    // getTextContent joins all text below the element, and only the surrounding whitespace is
    // removed.
    return child == null ? null : child.getTextContent().trim();
  }
}
