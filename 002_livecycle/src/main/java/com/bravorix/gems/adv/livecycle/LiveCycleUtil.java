/*
 * Static string helpers for LiveCycle form XML and form server setup. The three XML methods edit
 * raw text with indexOf and substring instead of a parser, so they depend on the exact spelling of
 * the form1 and Errors tags. getFormServerParm reads one parameter value through the caller's
 * Session, and readTextFile loads a whole file. The methods share only the static logger and need
 * no call order.
 */
package com.bravorix.gems.adv.livecycle;

import advantage.AMSDataObject;
import advantage.AMSStringUtil;
import advantage.R_FRM_SRV_PARMImpl;

import com.bravorix.gems.adv.common.AMSLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.logging.Log;

import versata.common.SearchRequest;
import versata.vls.Session;

public class LiveCycleUtil implements FormsConstants
{
    /**
     * Each method builds its debug messages only when debug is enabled, so whole XML strings are
     * not concatenated otherwise.
     */
    private static Log moLog = AMSLogger.getLog(LiveCycleUtil.class, "INTEGRATION");

    /**
     * Inserts the given error XML into the <Errors> block of the form XML,
     * replacing an existing block or adding one before </form1>.
     *
     * @param fsCurXml String
     * @param fsErrXml String
     * @throws IndexOutOfBoundsException
     * @return String
     */
    public static String setErrors(String fsCurXml, String fsErrXml)
        throws IndexOutOfBoundsException 
    {
        // Stays null when fsCurXml is null, so a null form gives null whatever error XML is
        // passed.
        String lsRetValue = null;
        int liStartIdx = -1;
        int liEndIdx = -1;
        if (moLog.isDebugEnabled()) 
        {
            moLog.debug("fsCurXml: " + fsCurXml);
            moLog.debug("fsErrXml: " + fsErrXml);
        }
        if (fsCurXml != null) 
        {
            // Assure that atleast the <ErrorCount> will be present.
            if (fsErrXml == null) 
            {
                // With no errors given, the form still gets a placeholder message and an
                // ErrorCount of 0.
                fsErrXml =
                    "<FieldParams><FieldName /><ErrorMsg>Page Reserved for Error Messages.</ErrorMsg></FieldParams>"
                        + "<ErrorCount>0</ErrorCount>";
            }
            liStartIdx = fsCurXml.indexOf("<Errors>");
            if (liStartIdx == -1) 
            {
                // Without an Errors block the new one goes just before </form1>, so for
                // "<form1><a/></form1>" the index is 11 and the result is
                // "<form1><a/><Errors>X</Errors></form1>". If </form1> is absent too, the index is
                // -1 and substring throws IndexOutOfBoundsException.
                liStartIdx = fsCurXml.indexOf("</form1>");
                lsRetValue =
                    fsCurXml.substring(0, liStartIdx) + "<Errors>" + fsErrXml + "</Errors>"
                    + fsCurXml.substring(liStartIdx);
            }
            else 
            {
                // Only the first block is replaced: text through "<Errors>" is kept, then the new
                // XML, then everything from the first "</Errors>" on, so "<Errors>old</Errors>"
                // becomes "<Errors>X</Errors>".
                liEndIdx = fsCurXml.indexOf("</Errors>");
                lsRetValue =
                    fsCurXml.substring(0, liStartIdx + "<Errors>".length()) + fsErrXml
                    + fsCurXml.substring(liEndIdx);
            }
        }
        if (moLog.isDebugEnabled()) 
        {
            moLog.debug("lsRetValue: " + lsRetValue);
        }
        return lsRetValue;
    }

    /**
     * Extracts the <form1> element and removes the xfa:dataNode attributes.
     *
     * @param fsCurXml String
     * @throws IndexOutOfBoundsException
     * @return String
     */
    public static String stripXFAHeader(String fsCurXml)
        throws IndexOutOfBoundsException 
    {
        String lsRetValue = null;
        int liStartIndex = -1;
        int liEndIndex = -1;
        String lsDataNodeXml = "xfa:dataNode=\"dataGroup\"";
        if (moLog.isDebugEnabled()) 
        {
            moLog.debug("fsCurXml: " + fsCurXml);
        }
        if (fsCurXml != null) 
        {
            // Remove <xml> </xml>
            // Remove <xfa:data xmlns:xfa="http://www.xfa.org/schema/xfa-data/1.0/"> </xfa:data>
            liStartIndex = fsCurXml.indexOf("<form1");
            // "<form1" without a bracket also matches a start tag with attributes. With no form1,
            // lsRetValue stays null, the loop is skipped and null is returned.
            if (liStartIndex != -1) 
            {
                liEndIndex = fsCurXml.indexOf("</form1>");
                lsRetValue = fsCurXml.substring(liStartIndex, liEndIndex + "</form1>".length());
            }
            fsCurXml = lsRetValue;
            // Rescans from the start and removes one attribute per pass until none is left. The
            // space before it is kept, so "<form1 xfa:dataNode=\"dataGroup\">" becomes "<form1 >".
            while (fsCurXml != null && (liStartIndex = (fsCurXml.indexOf(lsDataNodeXml))) != -1) 
            {
                lsRetValue =
                    fsCurXml.substring(0, liStartIndex)
                    + fsCurXml.substring(liStartIndex + lsDataNodeXml.length());
                fsCurXml = lsRetValue;
            }
        }
        if (moLog.isDebugEnabled()) 
        {
            moLog.debug("lsRetValue: " + lsRetValue);
        }
        return lsRetValue;
    }

    /**
     * Extracts the <form1> element and wraps it in an <xfa:data> element.
     *
     * @param fsCurXml String
     * @throws IndexOutOfBoundsException
     * @return String
     */
    public static String stripOnlineXFAHeader(String fsCurXml)
        throws IndexOutOfBoundsException 
    {
        String lsRetValue = null;
        int liStartIdx = -1;
        int liEndIdx = -1;
        if (moLog.isDebugEnabled()) 
        {
            moLog.debug("fsCurXml: " + fsCurXml);
        }
        if (fsCurXml != null) 
        {
            liStartIdx = fsCurXml.indexOf("<form1");
            if (liStartIdx != -1) 
            {
                liEndIdx = fsCurXml.indexOf("</form1>");
                // Unlike stripXFAHeader, this keeps the dataNode attributes and puts the form back
                // inside an xfa:data element.
                lsRetValue =
                    "<xfa:data xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\">"
                    + fsCurXml.substring(liStartIdx, liEndIdx + "</form1>".length())
                    + "</xfa:data>";
            }
        }
        if (moLog.isDebugEnabled()) 
        {
            moLog.debug("lsRetValue: " + lsRetValue);
        }
        return lsRetValue;
    }

    /**
     * Looks up the R_FRM_SRV_PARM record by server id and parameter name and returns its PARM_VL.
     * A missing record is only logged and gives null. An empty value is logged, passed to
     * AMSDataObject.raiseException with the session, and also gives null.
     */
    public static String getFormServerParm(
        String fsFormServerId,
        String fsParmNm,
        Session foSession)
    {
        SearchRequest loSearch = new SearchRequest();
        loSearch.addParameter("R_FRM_SRV_PARM", "FRM_SRV_ID", fsFormServerId);
        loSearch.addParameter("R_FRM_SRV_PARM", "PARM_NM", fsParmNm);

        R_FRM_SRV_PARMImpl loFrmSrvParm = (R_FRM_SRV_PARMImpl)
            R_FRM_SRV_PARMImpl.getObjectByKey(loSearch, foSession);
        if (loFrmSrvParm == null)
        {
            moLog.error("Form server parameter not found for "
                                  + fsParmNm + " for Forms server " + fsFormServerId + ".");
            return null;
        }

        String lsParmVal = loFrmSrvParm.getPARM_VL();

        if( (loFrmSrvParm == null ) || ( AMSStringUtil.strIsEmpty(lsParmVal)) )
        {
            moLog.error( "Forms Server parameter record not found for " + fsParmNm );
            AMSDataObject.raiseException(
                "Forms Server parameter record not found for " + fsParmNm,
                foSession,
                2
            );
            return null;
        }

        return lsParmVal;
    }

    /******************************************************************************************************************
     * readTextFile
     * Given a file name, return the file contents as a string.
     * Errors are logged and the contents read so far are returned.
     *
     * @param fsFullPathName String
     * @return String
     */
    public static String readTextFile(String fsFullPathName)
    {
        // Each line is trimmed and followed by "\n", so indentation is lost and a non-empty result
        // ends in a newline.
        StringBuffer lsbBuffer = new StringBuffer(1024);
        String lsTemp;
        // The reader is closed on every path. A failure is logged and printed, and the text read
        // so far is returned, which is "" if the file cannot be opened.
        try (BufferedReader loReader = new BufferedReader(new FileReader(fsFullPathName)))
        {
            while ((lsTemp = loReader.readLine()) != null)
            {
                lsbBuffer.append(lsTemp.trim() + "\n");
            }
        }
        catch (FileNotFoundException foExp)
        {
            moLog.error("File not found.", foExp);
            foExp.printStackTrace();
        }
        catch (IOException foExp)
        {
            moLog.error("Error while reading file.", foExp);
            foExp.printStackTrace();
        }
        catch (Exception foExp)
        {
            moLog.error("Cannot read from text file.", foExp);
            foExp.printStackTrace();
        }
        // end of catch statement
        return lsbBuffer.toString();
    } // end of readTextFile
}
