/*
 * Feeds data JSON files to DataElementsFactory.makeDataElements and checks the map it returns,
 * keyed by each element's "type", each list holding that type's elements in file order. One test
 * reads the sample file and models its element as ProjectData; the other writes a file mixing
 * objects written back to back with an array.
 */
package com.ellelia.jtest.configuration.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellelia.jtest.controller.api.configuration.IDataElement;
import com.ellelia.jtest.data.api.IProjectData;
import com.ellelia.jtest.data.impl.ProjectData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data JSON of -data becomes data elements: one object, objects written one after another (as the build
 * plugins append them to one file), or an array.
 */
class DataElementsFactoryTest {

  @TempDir
  Path _dir;

  @Test
  void sampleDataBecomesOneClasspathProject() {
    // The argument is an array of paths, so one call can read several data files.
    Map<String, List<IDataElement>> elements = DataElementsFactory.makeDataElements(
        new String[] { new File("src/test/resources/sample/sample.json").getAbsolutePath() });
    List<IDataElement> projects = elements.get("classpath_project");
    assertEquals(1, projects.size());
    IProjectData project = projects.get(0).getModel(ProjectData.class);
    assertEquals("sample", project.getName());
    assertEquals(1, project.getCompilations().size());
  }

  @Test
  void concatenatedObjectsAndArraysAreReadOneByOneAndBadElementsSkipped() throws Exception {
    Path data = _dir.resolve("jtest.data.json");
    Files.writeString(data,
        "{\"type\":\"classpath_project\",\"location\":\"/a\",\"name\":\"a\"}\n"
            + "{\"type\":\"classpath_project\",\"location\":\"/b\",\"name\":\"b\"}"
            + "[{\"type\":\"workspace\",\"location\":\"/w\"},{\"location\":\"/no-type\"},42]");
    // From this input, "a" and "b" land under classpath_project in file order and the array's
    // workspace object under workspace; the type-less object and the number 42 add nothing, so the
    // map has exactly two keys.
    Map<String, List<IDataElement>> elements = DataElementsFactory.makeDataElements(new String[] { data.toString() });
    assertEquals(List.of("/a", "/b"),
        elements.get("classpath_project").stream().map(IDataElement::getLocation).collect(Collectors.toList()));
    assertEquals(1, elements.get("workspace").size());
    assertEquals(2, elements.size());
  }
}
