package com.bravorix.gems.adv.common;

import java.io.File;
import java.net.URL;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.spi.LoggerRepository;

/**
 * Property configurator that can also watch the configuration file for changes.
 * The watch interval, in minutes, is read from a system property.
 */
public class AMSLog4JConfigurator extends PropertyConfigurator {
  public static final String INHERITED = "inherited";
  private static final String DELAY_SYS_PROP = "log4j.configuration.delay";
  private static final long   ONE_MINUTE = 60000;
  private static final long   DFLT_DELAY = 5 * ONE_MINUTE;

  /**
   * Configure the logging repository.
   *
   * @param foConfigURL the path to the properties file.
   * @param foHierarchy the logging respository that this
   * configurater is going to configure.
   */
  @Override
  public void doConfigure(URL foConfigURL, LoggerRepository foHierarchy) {
    long llDelay = 0;
    String lsConfigFilename = foConfigURL.getFile();
    try {
      // The file's own path: in the URL's, a space stands as %20
      lsConfigFilename = new File(foConfigURL.toURI()).getPath();
    }
    catch (Exception ex) {
      // No file of its own, as inside an archive: the URL's path stays
    }

    System.err.println("AMSLog4JConfigurator - using config file name\"" +
                                   lsConfigFilename + "\" ");
    String lsDelay = System.getProperty(DELAY_SYS_PROP);
    if (lsDelay != null) {
      try {
        // The property is in minutes, so "2" becomes 120000 ms.
        llDelay = Long.parseLong(lsDelay);
        llDelay *= ONE_MINUTE;
      }
      catch (Exception ex) {
        System.err.println(DELAY_SYS_PROP + " must be valid value (" + lsDelay +
                           ")");
        // An unparseable value turns watching off instead of failing the configuration.
        llDelay = 0;
      }
    }
    // The file is applied once whatever the delay, before any watcher starts.
    super.doConfigure(foConfigURL, foHierarchy);
    // Zero or negative minutes start no watcher.
    if (llDelay > 0) {
      System.err.println("AMSLog4JConfigurator - delay set to " + llDelay + " milliseconds.");
      FileWatchdog loWatchdog = new FileWatchdog(lsConfigFilename) {
        @Override
        protected void doOnChange() {
          // A plain PropertyConfigurator reloads the file, so a reload never starts a second
          // watchdog.
          new PropertyConfigurator().doConfigure(filename, foHierarchy);
        }
      };
      loWatchdog.setDelay(llDelay);
      loWatchdog.start();
    }
  }
}
