package versata.common;

import java.util.Date;

/**
 * Stand-in for Versata's date (the Advantage host can't be had here): the
 * moment it was made.
 */
public class VSDate extends Date {
}
