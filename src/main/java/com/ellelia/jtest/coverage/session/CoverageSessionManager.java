/*
 * Keeps one line-coverage builder per testable input, created on demand, and serves them only
 * under the "LC" coverage type; every provider returns null for any other type. Builders come from
 * the builder factory and from the locations of an imported coverage.xml, both through getBuilder.
 * The metrics, structure and data providers read a snapshot from getBuilders, so they iterate
 * without holding the lock while builders are added. clear drops every builder.
 */
package com.ellelia.jtest.coverage.session;

import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.common.api.ILocationDescriptor;
import com.ellelia.xtest.common.api.ILocationInfo;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.coverage.api.CoverageMetric;
import com.ellelia.xtest.coverage.api.ICoverable;
import com.ellelia.xtest.coverage.api.ICoverableStructureHandler;
import com.ellelia.xtest.coverage.api.ICoverageDataProvider;
import com.ellelia.xtest.coverage.api.ICoverageImportSummary;
import com.ellelia.xtest.coverage.api.ICoverageMetricsProvider;
import com.ellelia.xtest.coverage.api.ICoverageSessionManager;
import com.ellelia.xtest.coverage.api.ILocationCoverable;
import com.ellelia.xtest.coverage.api.results.ICoverageInfoBuilderFactory;
import com.ellelia.xtest.coverage.api.results.IStaticCoverageInfo;
import com.ellelia.xtest.results.api.IResult;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The line coverage ("LC") of a run: one builder per input, filled by the coverage reporter from the coverage
 * builder's tree (and by the merger from runtime data), and the figures counted over them.
 */
class CoverageSessionManager
    implements ICoverageSessionManager
{
  /**
   * Compared case-sensitively against the requested coverage type.
   */
  private static final String LINE_COVERAGE = "LC"; //$NON-NLS-1$

  /**
   * Insertion order is kept, so providers list builders in creation order; only touched under this
   * object's lock.
   */
  private final Map<ITestableInput, LineCoverageInfoBuilder> _hBuilders = new LinkedHashMap<>();

  @Override
  public synchronized void clear()
  {
    _hBuilders.clear();
  }

  /**
   * Reads a coverage.xml (-staticcoverage): each <code>Loc</code> becomes an input that carries its attributes, with
   * the <code>Item</code>s of its <code>CvgData</code> as coverable items and their lines. No external entity is
   * resolved.
   */
  @Override
  public ICoverageImportSummary importCoverage( URL coverageUrl, IProgressMonitor monitor )
  {
    // Keyed by locRef: a later Loc with the same locRef replaces an earlier one, and the summary
    // counts distinct locRefs.
    Map<String, ImportedLocation> hLocations = new LinkedHashMap<>();
    try (InputStream in = coverageUrl.openStream()) {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // A parser that does not recognise one of these features throws here, and the catch below
      // turns that into an IllegalArgumentException.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
      factory.newSAXParser().parse(in, new DefaultHandler() {
        // The builder of the latest CvgData; it is null when that CvgData's locRef had no earlier
        // Loc, so its Items are dropped.
        private LineCoverageInfoBuilder _builder = null;

        @Override
        public void startElement( String sUri, String sLocalName, String sQName, Attributes attributes )
        {
          if ("Loc".equals(sQName)) { //$NON-NLS-1$
            Map<String, String> hAttributes = new LinkedHashMap<>();
            for (int i = 0; i < attributes.getLength(); i++) {
              hAttributes.put(attributes.getQName(i), attributes.getValue(i));
            }
            String sLocationUri = attributes.getValue("uri"); //$NON-NLS-1$
            // Only file: uris become ImportedFile; a malformed uri makes URI.create throw, which
            // fails the whole import.
            hLocations.put(attributes.getValue("locRef"), sLocationUri != null && sLocationUri.startsWith("file:") //$NON-NLS-1$ //$NON-NLS-2$
                ? new ImportedFile(hAttributes, new File(URI.create(sLocationUri))) : new ImportedLocation(hAttributes));
          } else if ("CvgData".equals(sQName)) { //$NON-NLS-1$
            ImportedLocation location = hLocations.get(attributes.getValue("locRef")); //$NON-NLS-1$
            // getBuilder keys on the location object, so the reporters later see the same input.
            _builder = location == null ? null : getBuilder(location);
          } else if ("Item".equals(sQName) && _builder != null) { //$NON-NLS-1$
            String sId = attributes.getValue("id"); //$NON-NLS-1$
            _builder.startCoverableItem(sId, sId);
            // For example, " 3 4  7" trims and splits into 3, 4 and 7; an empty attribute yields
            // one empty string, which is skipped, while a missing one throws and fails the import.
            for (String sLine : attributes.getValue("lines").trim().split("\\s+")) { //$NON-NLS-1$ //$NON-NLS-2$
              if (!sLine.isEmpty()) {
                _builder.addCoverableLine(Integer.parseInt(sLine));
              }
            }
            _builder.endCoverableItem();
          }
        }
      });
    } catch (Exception e) {
      // Any failure, whether I/O, parser setup, XML or a bad number, is rethrown with the URL and
      // the cause.
      throw new IllegalArgumentException(MessageFormat.format("Cannot read coverage {0}: {1}", coverageUrl, e), e); //$NON-NLS-1$
    }
    // The choice format yields "no location" for 0, "1 location" for 1 and "3 locations" for 3.
    String sMessage = MessageFormat.format("Static coverage: {0,choice,0#no location|1#1 location|1<{0} locations} imported from {1}", //$NON-NLS-1$
        Integer.valueOf(hLocations.size()), coverageUrl);
    // The summary holds a single result whose content is this message.
    IResult importResult = () -> sMessage;
    return () -> importResult;
  }

  @Override
  public ICoverageMetricsProvider getMetricsProvider( String sCoverageType )
  {
    // A new provider on each call; every provider reads the same shared builders.
    return LINE_COVERAGE.equals(sCoverageType) ? new LineMetricsProvider() : null;
  }

  @Override
  public ICoverageDataProvider getDataProvider( String sCoverageType )
  {
    return LINE_COVERAGE.equals(sCoverageType) ? this::getStaticInfos : null;
  }

  @Override
  public ICoverageInfoBuilderFactory getCoverageInfoBuilderFactory()
  {
    // Returns the existing builder for an input or creates it, so the reporter and the merger fill
    // the same builder for the same input.
    return ( sCoverageType, input ) -> LINE_COVERAGE.equals(sCoverageType) ? getBuilder(input) : null;
  }

  private synchronized LineCoverageInfoBuilder getBuilder( ITestableInput input )
  {
    return _hBuilders.computeIfAbsent(input, LineCoverageInfoBuilder::new);
  }

  private synchronized List<LineCoverageInfoBuilder> getBuilders()
  {
    // A copy taken under the lock, so callers can iterate while other threads add builders.
    return new ArrayList<>(_hBuilders.values());
  }

  /**
   * Static infos of the inputs that are the given locations.
   */
  private List<IStaticCoverageInfo> getStaticInfos( List<ILocationDescriptor> locations )
  {
    List<IStaticCoverageInfo> result = new ArrayList<>();
    for (LineCoverageInfoBuilder builder : getBuilders()) {
      // Matches by the list's contains, so only inputs that are themselves among the given
      // descriptors contribute.
      if (locations.contains(builder.getInput())) {
        result.addAll(builder.getStaticInfos());
      }
    }
    return result;
  }

  private final class LineMetricsProvider
      implements ICoverageMetricsProvider, ICoverableStructureHandler
  {
    /**
     * Covered coverable lines out of all coverable lines, over every input.
     */
    @Override
    public CoverageMetric getTotalMetric()
    {
      // For example, builders at 3 of 4 and 1 of 6 give 4 covered of 10.
      int iCovered = 0;
      int iTotal = 0;
      for (LineCoverageInfoBuilder builder : getBuilders()) {
        iCovered += builder.getCoveredCount();
        iTotal += builder.getCoverableCount();
      }
      return new CoverageMetric(iCovered, iTotal);
    }

    @Override
    public ICoverableStructureHandler getCoverableStructureHandler()
    {
      return this;
    }

    /**
     * Inputs that carry their location (and so their class ids) are the coverables; they have no children.
     */
    @Override
    public List<ICoverable> getRootCoverables()
    {
      List<ICoverable> result = new ArrayList<>();
      for (LineCoverageInfoBuilder builder : getBuilders()) {
        // Only inputs that carry location info, such as imported locations, become coverables,
        // though every builder counts in the total metric.
        if (builder.getInput() instanceof ILocationInfo) {
          ILocationInfo location = (ILocationInfo)builder.getInput();
          result.add((ILocationCoverable)() -> location);
        }
      }
      return result;
    }

    @Override
    public List<ICoverable> getCoverableChildren( ICoverable coverable )
    {
      // The structure is flat: no coverable has children.
      return Collections.emptyList();
    }
  }

  /**
   * A location of an imported coverage.xml: its attributes as the <code>Loc</code> gives them (<code>uri</code>,
   * <code>hash</code>, <code>covId</code>...), named after the file of its uri.
   */
  private static class ImportedLocation
      implements ITestableInput, ILocationInfo
  {
    private final Map<String, String> _hAttributes;

    ImportedLocation( Map<String, String> hAttributes )
    {
      _hAttributes = hAttributes;
    }

    @Override
    public String getAttribute( String sName )
    {
      return _hAttributes.get(sName);
    }

    @Override
    public String getName()
    {
      // A missing uri becomes "null" and so names the location "null"; "file:/a/b/Foo.java" gives
      // "Foo.java".
      String sUri = String.valueOf(_hAttributes.get("uri")); //$NON-NLS-1$
      return sUri.substring(sUri.lastIndexOf('/') + 1);
    }
  }

  /**
   * An imported location whose uri is a file: the reporters find the file.
   */
  private static final class ImportedFile
      extends ImportedLocation
      implements IFileTestableInput
  {
    /**
     * The file made from the Loc's file: uri.
     */
    private final File _file;

    ImportedFile( Map<String, String> hAttributes, File file )
    {
      super(hAttributes);
      _file = file;
    }

    @Override
    public File getFileLocation()
    {
      return _file;
    }
  }
}
