/*
 * Holds one message from an integration response as seven strings, which AdvImportResponse and
 * AdvValSubResponse fill from the attributes and text of an AMS_MESSAGE element. The four
 * classification methods each trim and parse the severity string, then compare it with fixed
 * levels. Whether the override string is blank is what separates a hard error from an overridable
 * one. A severity that is not a number makes each of them log the failure and return false,
 * instead of throwing.
 */
package com.bravorix.gems.adv.livecycle;

import com.bravorix.gems.adv.common.AMSLogger;

import org.apache.commons.logging.Log;

public class AdvErrorMessage implements FormsConstants {

    // Attributes for this object
    private String msComponentName = "";
    /**
     * Fields start as empty strings rather than null, so the trim() calls in the classification
     * methods work on an object built with the no-arg constructor; the seven-argument constructor
     * and the setters still store whatever they are given, null included.
     */
    private String msErrorContext = "";
    private String msAttributeId = "";
    private String msMsgId = "";
    private String msSeverityLevel = "";
    private String msOverride = "";
    private String msErrorMsg = "";

    private static Log moLog = AMSLogger.getLog(AdvErrorMessage.class, "INTEGRATION");

    /**
     * AdvErrorMessage no-arg constructor.
     */
    public AdvErrorMessage() {
    }

    /**
     * AdvErrorMessage constructor.
     * 
     * @param fsComponentName
     * @param fsErrorContext
     * @param fsAttributeId
     * @param fsMsgId
     * @param fsSeverityLevel
     * @param fsOverride
     * @param fsErrorMsg
     */
    public AdvErrorMessage(String fsComponentName, String fsErrorContext, String fsAttributeId,
            String fsMsgId, String fsSeverityLevel, String fsOverride, String fsErrorMsg) {
        // Values are stored exactly as passed, with no trimming; trimming happens only when a
        // classification method reads them.
        msComponentName = fsComponentName;
        msErrorContext = fsErrorContext;
        msAttributeId = fsAttributeId;
        msMsgId = fsMsgId;
        msSeverityLevel = fsSeverityLevel;
        msOverride = fsOverride;
        msErrorMsg = fsErrorMsg;
        // The guard skips building the concatenated debug strings when debug logging is off.
        if (moLog.isDebugEnabled()) {
            moLog.debug("Created AdvErrorMessage");
            moLog.debug("msComponentName: " + msComponentName);
            moLog.debug("msErrorContext: " + msErrorContext);
            moLog.debug("msAttributeId: " + msAttributeId);
            moLog.debug("msMsgId: " + msMsgId);
            moLog.debug("msSeverityLevel: " + msSeverityLevel);
            moLog.debug("msErrorContext: " + msErrorContext);
            moLog.debug("msOverride: " + msOverride);
            moLog.debug("msErrorMsg: " + msErrorMsg);
        }
    }

    public String getAttributeId() {
        return msAttributeId;
    }

    public String getComponentName() {
        return msComponentName;
    }

    public String getErrorContext() {
        return msErrorContext;
    }

    public String getErrorMsg() {
        return msErrorMsg;
    }

    public String getMsgId() {
        return msMsgId;
    }

    public String getOverride() {
        return msOverride;
    }

    public String getSeverityLevel() {
        return msSeverityLevel;
    }

    public void setAttributeId(String fsAttributeId) {
        msAttributeId = fsAttributeId;
    }

    public void setComponentName(String fsComponentName) {
        msComponentName = fsComponentName;
    }

    public void setErrorContext(String fsErrorContext) {
        msErrorContext = fsErrorContext;
    }

    public void setErrorMsg(String fsErrorMsg) {
        msErrorMsg = fsErrorMsg;
    }

    public void setMsgId(String fsMsgId) {
        msMsgId = fsMsgId;
    }

    public void setOverride(String fsOverride) {
        msOverride = fsOverride;
    }

    public void setSeverityLevel(String fsSeverityLevel) {
        msSeverityLevel = fsSeverityLevel;
    }

    /**
     * Indicates whether the error message is a "hard" error (cannot be overridden).
     * 
     * @return returns true if the error cannot be overridden.
     */
    public boolean isHardError() {

        // This first parse only checks that the severity is numeric; the value is parsed again
        // below. Surrounding spaces are allowed, so " 2 " gives 2, while "" or "x" falls into the
        // catch.
        try {
            Integer.parseInt(msSeverityLevel.trim());
        } catch (NumberFormatException foExp) {
            moLog.error("Unable to obtain severity level.", foExp);
            return false;
        }

        // Severity 2 or higher with a blank override string counts as hard. For example, severity
        // "3" with override "" gives true, and severity "2" with override "Y" gives false here but
        // true in isOverridableError.
        if ((Integer.parseInt(msSeverityLevel.trim()) >= 2) && (msOverride.trim().length() == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Indicates whether the error message is an "override" error (error may be overridden).
     * 
     * @return returns true if the error can be overridden.
     */
    public boolean isOverridableError() {

        try {
            Integer.parseInt(msSeverityLevel.trim());
        } catch (NumberFormatException foExp) {
            moLog.error("Unable to obtain severity level.", foExp);
            return false;
        }

        // Only a severity of exactly 2 with a non-blank override string counts as overridable. So
        // severity "3" with override "Y" is neither hard nor overridable: 3 >= 2 but the override
        // is not blank, and 3 is not 2.
        if ((Integer.parseInt(msSeverityLevel.trim()) == 2)
                && ((msOverride.trim().length() > 0) || (msOverride == null))) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Indicates whether the error message is a warning.
     * 
     * @return returns true if the severity level is 1.
     */
    public boolean isWarning() {
        try {
            Integer.parseInt(msSeverityLevel.trim());
        } catch (NumberFormatException foExp) {
            moLog.error("Unable to obtain severity level.", foExp);
            return false;
        }

        // Level 1 is the only warning level; the trimmed parse means " 1" also qualifies.
        if (Integer.parseInt(msSeverityLevel.trim()) == 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Indicates whether the error message is informational only.
     * 
     * @return returns true if the severity level is 0.
     */
    public boolean isInfo() {

        try {
            Integer.parseInt(msSeverityLevel.trim());
        } catch (NumberFormatException foExp) {
            moLog.error("Unable to obtain severity level.", foExp);
            return false;
        }

        // Level 0 is informational; a blank severity does not reach this test, because the parse
        // above already returned false.
        if (Integer.parseInt(msSeverityLevel.trim()) == 0) {
            return true;
        } else {
            return false;
        }
    }
}
