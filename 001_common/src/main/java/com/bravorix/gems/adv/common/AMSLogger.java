package com.bravorix.gems.adv.common;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands out the commons-logging Log of a class within a category.
 * The logger is named "category.class name", so that a log4j
 * configuration can route each category as a whole.
 */
public class AMSLogger {

  /**
   * Returns the Log for a class.
   *
   * @param foClass the class that logs.
   * @param fsCategory the category, such as "INTEGRATION" or "Security".
   * @return the Log named after the category and the class.
   */
  public static Log getLog(Class foClass, String fsCategory) {
    // Category and class name are joined with a dot, so a log4j logger set on the category alone,
    // such as "INTEGRATION", covers every class logged under it.
    return LogFactory.getLog(fsCategory + "." + foClass.getName());
  }
}
