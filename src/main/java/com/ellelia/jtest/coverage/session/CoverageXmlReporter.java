package com.ellelia.jtest.coverage.session;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.implementations.AbstractFile;
import com.ellelia.jtest.controller.api.configuration.ICoverageConsts;
import com.ellelia.jtest.instrumentation.reporter.core.implementation.TestCaseId;
import com.ellelia.jtest.tiacmd.core.io.FileHash;
import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.coverage.api.results.ICoverableElement;
import com.ellelia.xtest.coverage.api.results.IStaticCoverageInfo;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultReporterService;
import com.ellelia.xtest.services.api.IControllerInfo;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the coverage results of the run to <code>coverage.xml</code> in the report folder: per input its location
 * (with the attributes the coverage reporter set on it), its coverable items with their lines, and the lines each
 * test covered. Nothing is written when the run gave no coverable item (a merge gives none).
 */
public class CoverageXmlReporter
    implements IResultReporterService, IJtestLogger
{
  private final IParasoftServiceContext _context;
  /** Per input, in the order they were reported. */
  private final Map<ITestableInput, Location> _hLocations = new LinkedHashMap<>();
  /** Test id to its ref, counting from 1. */
  private final Map<String, Integer> _hTestRefs = new LinkedHashMap<>();

  public CoverageXmlReporter( IParasoftServiceContext context )
  {
    _context = context;
  }

  /**
   * The id that the controller leaves out in fast mode.
   */
  @Override
  public String getId()
  {
    return "CoverageReporter"; //$NON-NLS-1$
  }

  @Override
  public void openReport( IControllerInfo controllerInfo )
  {
    _hLocations.clear();
    _hTestRefs.clear();
  }

  @Override
  public void reportResult( IResult result, IProgressMonitor monitor )
  {
    if (result instanceof IStaticCoverageInfo) {
      IStaticCoverageInfo info = (IStaticCoverageInfo)result;
      Set<Integer> lines = location(info.getInput())._hItems.computeIfAbsent(info.getCoverableItem().getId(),
          key -> new TreeSet<>());
      for (ICoverableElement element : info.getCoverableElements()) {
        for (ISourceRange range : element.getSourceRanges()) {
          lines.add(range.getStartLine());
        }
      }
    } else if (result instanceof LineCoverageInfoBuilder.DynamicCoverageInfo) {
      LineCoverageInfoBuilder.DynamicCoverageInfo info = (LineCoverageInfoBuilder.DynamicCoverageInfo)result;
      // only inputs whose coverable items came first, as the coverage analyzer gives them: a merge's covered lines
      // have none, and a file of them would be no static coverage to merge with
      Location location = _hLocations.get(info.getInput());
      if (location == null) {
        return;
      }
      String sTestId = info.getTestCase().getTestId();
      // lines covered outside any test are written as CBT reads them, with no Test of their own
      if (!TestCaseId.NO_TEST.getTestId().equals(sTestId)) {
        _hTestRefs.computeIfAbsent(sTestId, key -> _hTestRefs.size() + 1);
      }
      location._hTests.computeIfAbsent(sTestId, key -> new TreeSet<>()).addAll(info.getLines());
    }
  }

  private Location location( ITestableInput input )
  {
    return _hLocations.computeIfAbsent(input, key -> new Location());
  }

  /**
   * Into <code>report.location</code>, else <code>jtest.workspace.dir</code>; nothing without either.
   */
  @Override
  public void closeReport( IProgressMonitor monitor )
  {
    Properties preferences = _context.getPreferences();
    String sFolder = preferences.getProperty("report.location", preferences.getProperty("jtest.workspace.dir")); //$NON-NLS-1$ //$NON-NLS-2$
    if (_hLocations.isEmpty() || sFolder == null) {
      return;
    }
    File report = new File(sFolder, ICoverageConsts.COVERAGE_XML);
    try (OutputStream out = new FileOutputStream(report)) {
      XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8"); //$NON-NLS-1$
      xml.writeStartDocument("UTF-8", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
      xml.writeStartElement("Coverage"); //$NON-NLS-1$
      xml.writeStartElement("Locations"); //$NON-NLS-1$
      int iLocRef = 0;
      for (ITestableInput input : _hLocations.keySet()) {
        xml.writeEmptyElement("Loc"); //$NON-NLS-1$
        xml.writeAttribute("locRef", String.valueOf(++iLocRef)); //$NON-NLS-1$
        if (input instanceof IFileTestableInput) {
          File file = ((IFileTestableInput)input).getFileLocation();
          xml.writeAttribute("uri", file.toURI().toString()); //$NON-NLS-1$
          xml.writeAttribute("hash", String.valueOf(FileHash.hashFile(file))); //$NON-NLS-1$
        }
        if (input instanceof AbstractFile) {
          for (String sName : new TreeSet<>(((AbstractFile)input).getAttributeNames())) {
            xml.writeAttribute(sName, ((AbstractFile)input).getAttribute(sName));
          }
        }
      }
      xml.writeEndElement();
      xml.writeStartElement("Tests"); //$NON-NLS-1$
      for (Map.Entry<String, Integer> test : _hTestRefs.entrySet()) {
        xml.writeEmptyElement("Test"); //$NON-NLS-1$
        xml.writeAttribute("testRef", test.getValue().toString()); //$NON-NLS-1$
        xml.writeAttribute("id", test.getKey()); //$NON-NLS-1$
      }
      xml.writeEndElement();
      iLocRef = 0;
      for (Location location : _hLocations.values()) {
        xml.writeStartElement("CvgData"); //$NON-NLS-1$
        xml.writeAttribute("locRef", String.valueOf(++iLocRef)); //$NON-NLS-1$
        for (Map.Entry<String, Set<Integer>> item : location._hItems.entrySet()) {
          xml.writeEmptyElement("Item"); //$NON-NLS-1$
          xml.writeAttribute("id", item.getKey()); //$NON-NLS-1$
          xml.writeAttribute("lines", join(item.getValue())); //$NON-NLS-1$
        }
        for (Map.Entry<String, Set<Integer>> test : location._hTests.entrySet()) {
          xml.writeEmptyElement("CtxCvg"); //$NON-NLS-1$
          Integer testRef = _hTestRefs.get(test.getKey());
          if (testRef == null) {
            xml.writeAttribute("test", test.getKey()); //$NON-NLS-1$
          } else {
            xml.writeAttribute("testRefs", testRef.toString()); //$NON-NLS-1$
          }
          xml.writeAttribute("lines", join(test.getValue())); //$NON-NLS-1$
        }
        xml.writeEndElement();
      }
      xml.writeEndElement();
      xml.writeEndDocument();
      xml.close();
    } catch (IOException | XMLStreamException exc) {
      error("Cannot write " + report, exc); //$NON-NLS-1$
    }
  }

  private static String join( Collection<Integer> lines )
  {
    StringBuilder result = new StringBuilder();
    for (Integer line : lines) {
      result.append(result.length() == 0 ? "" : " ").append(line); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return result.toString();
  }

  /** What the results tell of one input: item id to its lines, test id to the lines it covered. */
  private static final class Location
  {
    private final Map<String, Set<Integer>> _hItems = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> _hTests = new LinkedHashMap<>();
  }

  public static class ReporterFactory
      implements IResultReporterService.Factory
  {
    @Override
    public IResultReporterService getService( IParasoftServiceContext context )
    {
      return new CoverageXmlReporter(context);
    }
  }
}
