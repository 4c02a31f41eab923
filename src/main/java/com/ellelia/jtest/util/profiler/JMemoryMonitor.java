/*
 * Logs JVM heap and non-heap usage plus per-collector GC totals at debug level, either on demand
 * or automatically after garbage collections. installGCMonitor registers one shared listener and
 * filter on each GarbageCollectorMXBean; the filter lets through only Sun or IBM GC notifications
 * whose gcAction is absent or marks the end of a major GC, and the listener then calls
 * logMemoryState. logMemoryState builds its line from FormatterUtil, the ids from
 * JProfiler.getActiveIds and createGCInfo. The static bInstalled flag keeps the listener from
 * being registered twice.
 */
package com.ellelia.jtest.util.profiler;

import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.Arrays;
import java.util.List;

import javax.management.ListenerNotFoundException;
import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

public class JMemoryMonitor {
  public static void installGCMonitor() {
    if (bInstalled) {
      _LOGGER.debug("GC Monitor already installed, skipping.");
      return;
    }
    _LOGGER.debug("Installing GC Monitor");
    List<GarbageCollectorMXBean> cGCBean = ManagementFactory.getGarbageCollectorMXBeans();
    for (GarbageCollectorMXBean gcBean : cGCBean) {
      // The same _LISTENER and _FILTER instances are registered with a null handback so
      // turnOffGCMonitor can remove exactly this registration from each bean.
      NotificationEmitter emitter = (NotificationEmitter) gcBean;
      emitter.addNotificationListener(_LISTENER, _FILTER, null);
    }
    bInstalled = true;
  }

  public static void turnOffGCMonitor() {
    // Removes the listeners and marks the monitor as installed, so later installGCMonitor calls
    // return early.
    for (GarbageCollectorMXBean gcBean : ManagementFactory.getGarbageCollectorMXBeans()) {
      try {
        ((NotificationEmitter) gcBean).removeNotificationListener(_LISTENER, _FILTER, null);
      } catch (ListenerNotFoundException e) {
        _LOGGER.debug("GC Monitor not installed on " + gcBean.getName());
      }
    }
    bInstalled = true;
  }

  public static void logMemoryState() {
    MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
    long heapUsed = memory.getHeapMemoryUsage().getUsed();
    long heapCommited = memory.getHeapMemoryUsage().getCommitted();
    long heapMax = memory.getHeapMemoryUsage().getMax();
    long nonheapUsed = memory.getNonHeapMemoryUsage().getUsed();
    long nonheapCommited = memory.getNonHeapMemoryUsage().getCommitted();
    long nonheapMax = memory.getNonHeapMemoryUsage().getMax();
    // Each pool prints as used(committed:percent), where the percent is committed over max, e.g.
    // used 512MB, committed 1GB, max 4GB gives "512MB(1GB:25.0%)"; a max of -1, which MemoryUsage
    // reports when undefined, makes formatPercent print "N/A".
    String sMemoryInfo = new StringBuilder().append("heap: ").append(FormatterUtil.formatSize(heapUsed)).append("(").append(FormatterUtil.formatSize(heapCommited)).append(":").append(FormatterUtil.formatPercent(heapCommited, heapMax)).append(") ")
        .append("nonheap: ").append(FormatterUtil.formatSize(nonheapUsed)).append("(").append(FormatterUtil.formatSize(nonheapCommited)).append(":").append(FormatterUtil.formatPercent(nonheapCommited, nonheapMax)).append(")").toString();
    String[] aActiveProfilerId = JProfiler.getActiveIds();
    // The profiler suffix is omitted entirely when no profiler ids are active.
    String sProfilerInfo = (aActiveProfilerId.length > 0) ? new StringBuilder().append(" for: ").append(Arrays.toString(aActiveProfilerId)).toString() : "";
    _LOGGER.debug(new StringBuilder().append("Memory: ").append(sMemoryInfo).append(sProfilerInfo).append(createGCInfo()).toString());
  }

  public static String createGCInfo() {
    List<GarbageCollectorMXBean> list = ManagementFactory.getGarbageCollectorMXBeans();

    // Each collector adds " name:count/timems", with count and time being cumulative totals since
    // JVM start.
    StringBuffer sb = new StringBuffer("");
    for (GarbageCollectorMXBean bean : list) {
      sb.append(" ");
      sb.append(bean.getName());
      sb.append(":");
      sb.append(bean.getCollectionCount());
      sb.append("/");
      sb.append(bean.getCollectionTime());
      sb.append("ms");
    }
    return sb.toString();
  }

  private static class GCNotificationListener implements NotificationListener {
    @Override
    public void handleNotification(Notification notification, Object handback) {
      logMemoryState();
    }
  }

  public static class GCNotoficationFilter implements NotificationFilter {

    private static final long serialVersionUID = 3095135067624429661L;

    @Override
    public boolean isNotificationEnabled(Notification notification) {
      // Notifications of any other type are rejected before the user data is read.
      if (!(SUN_GC_NOTIFICATION.equals(notification.getType()) || IBM_GC_NOTIFICATION.equals(notification.getType()))) {
        return false;
      }

      CompositeData compositeData = (CompositeData) notification.getUserData();
      String sValue = getString(compositeData, GC_ACTION_KEY);
      // A missing or non-string gcAction still lets the notification through, so collectors that
      // do not report an action are always logged.
      if (sValue == null) {
        return true;
      }
      // Trimming makes the match tolerate surrounding whitespace in the reported action.
      return MAJOR_GC_ACTION_VALUE.equals(sValue.trim());

    }

    private String getString(CompositeData compositeData, String sKey) {
      if (compositeData != null && sKey != null && compositeData.containsKey(sKey)) {
        Object value = compositeData.get(sKey);
        if (value instanceof String) {
          return (String) value;
        } else {
          return null;
        }
      } else {
        return null;
      }
    }
  }

  private static final NotificationListener _LISTENER = new GCNotificationListener();
  private static final NotificationFilter _FILTER = new GCNotoficationFilter();

  // key of the GC action in the notification user data
  public static final String GC_ACTION_KEY = "gcAction";
  public static final String MAJOR_GC_ACTION_VALUE = "end of major GC";
  public static final String SUN_GC_NOTIFICATION = "com.sun.management.gc.notification";
  public static final String IBM_GC_NOTIFICATION = "com.ibm.lang.management.gc.notification";

  /**
   * Checked by installGCMonitor to skip re-registration; set true by both installGCMonitor and
   * turnOffGCMonitor.
   */
  private static boolean bInstalled = false;

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(JMemoryMonitor.class);
  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
