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

/**
 * Use for monitoring garbage collector activities.
 * <p/>
 * Parasoft Logger is set on 'com.ellelia.jtest.util.profiler' to see it.
 */
public class JMemoryMonitor {

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(JMemoryMonitor.class);

  /**
   * Determines installing into JVM.
   */
  private static boolean bInstalled = false;

  /**
   * Install GCMonitor into JVM as notification listener.
   * <p/>
   * Listener will be invoked after <b>every</b> major garbage collector activity
   * 
   * @see NotificationListener
   * @see NotificationFilter
   * @see JMemoryMonitor#logMemoryState()
   */
  @SuppressWarnings("restriction")
  public static void installGCMonitor() {
    // This skips registering a second time, which would log every matching collection once per
    // registration.
    if (bInstalled) {
      _LOGGER.debug("GC Monitor already installed, skipping");
      return;
    }
    _LOGGER.debug("Installing GC Monitor");
    List<GarbageCollectorMXBean> cGCBean = ManagementFactory.getGarbageCollectorMXBeans();
    for (GarbageCollectorMXBean gcBean : cGCBean) {
      // A bean that is not a NotificationEmitter throws ClassCastException here. That happens
      // before bInstalled is set, so a later call tries again.
      NotificationEmitter emitter = (NotificationEmitter) gcBean;
      // One listener and one filter instance are shared by all collector beans. No handback is
      // passed.
      emitter.addNotificationListener(_LISTENER, _FILTER, null);
    }
    bInstalled = true;
  }

  /**
   * Turn off GCMonitor.
   */
  public static void turnOffGCMonitor() {
    for (GarbageCollectorMXBean gcBean : ManagementFactory.getGarbageCollectorMXBeans()) {
      try {
        ((NotificationEmitter) gcBean).removeNotificationListener(_LISTENER, _FILTER, null);
      } catch (ListenerNotFoundException e) {
        _LOGGER.debug("GC Monitor not installed on " + gcBean.getName());
      }
    }
    bInstalled = true;
  }

  /**
   * Get current memory state and logs it as human readable string.
   * <p/>
   * The logged string contains: current use of heap and nonheap memory with percentage of total allocated memory.
   * Information about current using profilers and information about garbage collection.
   */
  public static void logMemoryState() {
    // Each getHeapMemoryUsage call takes a fresh snapshot, so used, committed and max may come
    // from slightly different moments.
    MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
    long heapUsed = memory.getHeapMemoryUsage().getUsed();
    long heapCommited = memory.getHeapMemoryUsage().getCommitted();
    // getMax is -1 when no maximum is defined. formatPercent then prints "N/A".
    long heapMax = memory.getHeapMemoryUsage().getMax();
    long nonheapUsed = memory.getNonHeapMemoryUsage().getUsed();
    long nonheapCommited = memory.getNonHeapMemoryUsage().getCommitted();
    long nonheapMax = memory.getNonHeapMemoryUsage().getMax();

    // The result looks like "heap: 10MB(20MB:50.0%)". The percentage is committed memory relative
    // to max, not used memory.
    String sMemoryInfo = new StringBuilder("heap: ").append(FormatterUtil.formatSize(heapUsed)).append("(").append(
        FormatterUtil.formatSize(heapCommited)).append(":").append(FormatterUtil.formatPercent(heapCommited, heapMax))
        .append(")").append(" nonheap: ").append(FormatterUtil.formatSize(nonheapUsed)).append("(").append(
            FormatterUtil.formatSize(nonheapCommited)).append(":").append(
                FormatterUtil.formatPercent(nonheapCommited, nonheapMax)).append(")").toString();
    // The ids of profiling still in progress are appended only when there is at least one.
    String[] aActiveProfilerId = JProfiler.getActiveIds();
    String sProfilerInfo = aActiveProfilerId.length > 0 ? new StringBuilder(" for: ").append(
        Arrays.toString(aActiveProfilerId)).toString() : "";
    _LOGGER.debug(new StringBuilder("Memory: ").append(sMemoryInfo).append(sProfilerInfo).append(createGCInfo())
        .toString());
  }

  /**
   * Create information about garbage collectors.
   * <p/>
   * <b>Format: name of garbage collector, collection count and time of collection</b>:<br/>
   * {@code  Copy:3/91ms MarkSweepCompact:4/82ms}
   * 
   * @return information about garbage collectors
   */
  public static String createGCInfo() {
    // Count and time are appended as reported, including -1 where a collector does not define
    // them.
    List<GarbageCollectorMXBean> list = ManagementFactory.getGarbageCollectorMXBeans();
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

  /**
   * Listener notifying about any GC activities.
   */
  private static class GCNotificationListener implements NotificationListener {

    /**
     * @see javax.management.NotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
     */
    @Override
    public void handleNotification(Notification notification, Object handback) {
      // This runs on the thread delivering the notification, once for each notification the filter
      // accepts.
      logMemoryState();
    }

  }

  /**
   * Filter that determining what notification can be send to listener.
   * <p/>
   * Notification should be of SUN or IBM GC type and, if the action is given, of major type.
   */
  public static class GCNotoficationFilter implements NotificationFilter {

    private static final long serialVersionUID = 3095135067624429661L;

    /**
     * @see javax.management.NotificationFilter#isNotificationEnabled(javax.management.Notification)
     */
    @Override
    public boolean isNotificationEnabled(Notification notification) {
      // Notifications of any other type are rejected before their user data is cast.
      if (!SUN_GC_NOTIFICATION.equals(notification.getType())
          && !IBM_GC_NOTIFICATION.equals(notification.getType())) {
        return false;
      }
      // checking sun gc notification
      CompositeData compositeData = (CompositeData) notification.getUserData();
      // User data that is not CompositeData throws ClassCastException. A missing key or a
      // non-String value yields null.
      String sValue = getString(compositeData, GC_ACTION_KEY);
      // A notification carrying an action passes only when the trimmed action is the major
      // collection value. One without an action passes.
      if (sValue != null) {
        return MAJOR_GC_ACTION_VALUE.equals(sValue.trim());
      }
      return true;
    }

    private String getString(CompositeData compositeData, String sKey) {
      if (compositeData == null || sKey == null || !compositeData.containsKey(sKey)) {
        return null;
      }
      Object value = compositeData.get(sKey);
      if (value instanceof String) {
        return (String) value;
      }
      return null;
    }

  }

  private static final NotificationListener _LISTENER = new GCNotificationListener();
  private static final NotificationFilter _FILTER = new GCNotoficationFilter();

  public static final String GC_ACTION_KEY = "gcAction";
  public static final String MAJOR_GC_ACTION_VALUE = "end of major GC";
  public static final String SUN_GC_NOTIFICATION = "com.sun.management.gc.notification";
  public static final String IBM_GC_NOTIFICATION = "com.ibm.lang.management.gc.notification";

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
