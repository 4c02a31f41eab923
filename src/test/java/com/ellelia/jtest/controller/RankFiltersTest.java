/*
 * Builds a configuration with the input filter on and the given jtest.input.filter.files text,
 * then calls the controller's private getRankFilters through reflection. The result pairs the sort
 * algorithm and per-package limit with the list of parsed conditions, while malformed text makes
 * the method throw ExitCodeException with code 130.
 */
package com.ellelia.jtest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellelia.jtest.common.Pair2;
import com.ellelia.jtest.configuration.internal.osgi.ConfigurationService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.jtest.controller.internal.osgi.ControllerActivator;
import com.ellelia.jtest.controller.internal.rankfilters.GeneralRankFilter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The rank filter of the input scope (<code>jtest.input.filter.files</code>), as the controller reads it when it
 * computes the scope after the licence check.
 */
class RankFiltersTest {

  @SuppressWarnings("unchecked")
  private static Pair2<Pair2<GeneralRankFilter.RankAlgorithm, Integer>, List<?>> rankFilters(String sFilters)
      throws Exception {
    Properties settings = new Properties();
    settings.setProperty("jtest.installdir", new File("install").getAbsolutePath());
    settings.setProperty("jtest.input.filter", "true");
    settings.setProperty("jtest.input.filter.files", sFilters);
    IJtestApplicationContext context = new ConfigurationService().getConfiguration(settings, new Properties(), null);
    Controller controller = ControllerActivator.createController(new Properties());
    Method method = Controller.class.getDeclaredMethod("getRankFilters", IJtestApplicationContext.class);
    // getRankFilters is private, so access must be opened before invoking it.
    method.setAccessible(true);
    try {
      return (Pair2<Pair2<GeneralRankFilter.RankAlgorithm, Integer>, List<?>>)method.invoke(controller, context);
    } catch (InvocationTargetException exc) {
      throw (Exception)exc.getCause();
    }
  }

  @Test
  void sortLimitAndConditionsAreRead() throws Exception {
    Pair2<Pair2<GeneralRankFilter.RankAlgorithm, Integer>, List<?>> filters =
        rankFilters("sort=date,totalPerPackage:3,size>1000,date>=2024-01-31");
    assertEquals(GeneralRankFilter.RankAlgorithm.DATE, filters.getFirst().getFirst());
    assertEquals(Integer.valueOf(3), filters.getFirst().getSecond());
    assertEquals(2, filters.getSecond().size());
  }

  @Test
  void badConditionsExit130() {
    // Each entry breaks the format once: a limit that is no number, an unknown key, a size that is
    // no number, a date value in a form the parser rejects, and a token with no operator.
    for (String sFilters : new String[] { "totalPerPackage:many", "colour=red", "size>big", "date<31.01.2024",
        "no condition" }) {
      ExitCodeException exc = assertThrows(ExitCodeException.class, () -> rankFilters(sFilters), sFilters);
      assertEquals(130, exc.getExitCode(), sFilters);
    }
  }
}
