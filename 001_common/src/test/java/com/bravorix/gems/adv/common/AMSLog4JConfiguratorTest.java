/*
 * Checks that AMSLog4JConfigurator applies a properties file to the log4j repository and, when the
 * system property log4j.configuration.delay is a number, also starts a FileWatchdog thread that
 * reloads the file. Each test writes a one-line file into a temporary folder that sets the
 * INTEGRATION logger's level, configures from the file's URL, and then reads the level back.
 * Watchdogs are counted over all live threads, and watchdogs from earlier tests keep running, so
 * each count is compared with the count taken before the call.
 */
package com.bravorix.gems.adv.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.URL;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.helpers.FileWatchdog;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AMSLog4JConfiguratorTest {

  @Rule
  public TemporaryFolder moTemp = new TemporaryFolder();

  /**
   * The delay is a JVM-wide system property, so clearing it after each test keeps one test's value
   * out of the next test.
   */
  @After
  public void clearDelay() {
    System.clearProperty("log4j.configuration.delay");
  }

  private URL writeConfig(String fsLevel) throws Exception {
    return writeConfig(moTemp.newFile("log4j.properties"), fsLevel);
  }

  private URL writeConfig(File foFile, String fsLevel) throws Exception {
    try (FileWriter loWriter = new FileWriter(foFile)) {
      loWriter.write("log4j.logger.INTEGRATION=" + fsLevel + "\n");
    }
    // toURI escapes characters such as spaces, so the URL stays valid for the folder named "log
    // config".
    return foFile.toURI().toURL();
  }

  private long countWatchdogs() {
    // A FileWatchdog is a Thread subclass, so an instanceof test over all live threads finds each
    // watchdog.
    return Thread.getAllStackTraces().keySet().stream()
        .filter(loThread -> loThread instanceof FileWatchdog).count();
  }

  @Test
  public void validDelayConfiguresAndWatchesTheFile() throws Exception {
    System.setProperty("log4j.configuration.delay", "1");
    long llBefore = countWatchdogs();

    new AMSLog4JConfigurator().doConfigure(writeConfig("DEBUG"), LogManager.getLoggerRepository());

    assertEquals(Level.DEBUG, LogManager.getLogger("INTEGRATION").getLevel());
    assertEquals(llBefore + 1, countWatchdogs());
  }

  @Test
  public void watchedFileInAFolderWithASpaceIsReloaded() throws Exception {
    System.setProperty("log4j.configuration.delay", "1");
    File loFile = new File(moTemp.newFolder("log config"), "log4j.properties");
    new AMSLog4JConfigurator().doConfigure(writeConfig(loFile, "DEBUG"), LogManager.getLoggerRepository());

    writeConfig(loFile, "WARN");
    // Moving the timestamp a minute ahead makes the watchdog see a change even when the rewrite
    // falls within the file system's timestamp resolution.
    loFile.setLastModified(loFile.lastModified() + 60000);
    // Each watchdog checks its file now, as it does after its delay
    Method loCheck = FileWatchdog.class.getDeclaredMethod("checkAndConfigure");
    // checkAndConfigure is not public, so reflection with setAccessible lets the test run the
    // check at once instead of waiting out the delay.
    loCheck.setAccessible(true);
    for (Thread loThread : Thread.getAllStackTraces().keySet()) {
      if (loThread instanceof FileWatchdog) {
        loCheck.invoke(loThread);
      }
    }

    assertEquals(Level.WARN, LogManager.getLogger("INTEGRATION").getLevel());
  }

  @Test
  public void badDelayConfiguresWithoutWatch() throws Exception {
    // "soon" is not a number, so the file must still be applied but no watchdog may start.
    System.setProperty("log4j.configuration.delay", "soon");
    long llBefore = countWatchdogs();

    new AMSLog4JConfigurator().doConfigure(writeConfig("ERROR"), LogManager.getLoggerRepository());

    assertEquals(Level.ERROR, LogManager.getLogger("INTEGRATION").getLevel());
    assertEquals(llBefore, countWatchdogs());
  }
}
