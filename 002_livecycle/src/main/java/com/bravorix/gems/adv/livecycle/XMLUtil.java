package com.bravorix.gems.adv.livecycle;

import advantage.AMSStringUtil;

import com.bravorix.gems.adv.common.AMSLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.xerces.dom.TextImpl;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtil implements FormsConstants
{
    private static Log moLog = AMSLogger.getLog(XMLUtil.class, "INTEGRATION");

    /**
     *
     *
     * Purpose: Returns a new document after parsing the XML data into a tree structure.
     *
     * @param foXMLReader Reader supplying the XML to be transformed
     * @return the node that contains the transformed string
     */
    public static Node transformToNode(Reader foXMLReader) throws MessageXMLException
    {
        // Parses without namespace awareness.
        return transformToNode(foXMLReader, false);
    }

    /**
     *
     * @param foXMLReader Reader
     * @throws MessageXMLException
     * @return Node
     */
    public static Document transformToNode(Reader foXMLReader, boolean fboolNsAware)
        throws MessageXMLException
    {
        try
        {
            DocumentBuilderFactory loFactory = DocumentBuilderFactory.newInstance();
            loFactory.setNamespaceAware(fboolNsAware);
            // Do not resolve external entities or DTDs
            loFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            loFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            loFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder loBuilder = loFactory.newDocumentBuilder();
            InputSource loData = new InputSource(foXMLReader);
            Document loDoc = loBuilder.parse(loData);
            return loDoc;
        }
        catch (IOException foExp)
        {
            moLog.error("Unable to transform XML to Node.", foExp);
            throw new MessageXMLException(foExp);
        }
        catch (SAXException foExp)
        {
            moLog.error("Unable to transform XML to Node.", foExp);
            throw new MessageXMLException(foExp);
        }
        catch (ParserConfigurationException foExp)
        {
            moLog.error("Unable to transform XML to Node.", foExp);
            throw new MessageXMLException(foExp);
        }
    }

    /**
     *
     * @param fsXMLNodeStr String
     * @throws MessageXMLException
     * @return Node
     */
    public static Node transformToNode(String fsXMLNodeStr) throws MessageXMLException
    {
        // A null string fails in the StringReader constructor with NullPointerException, before
        // any parsing.
        return transformToNode(new StringReader(fsXMLNodeStr));
    }

    /**
     * getNode
     * @param foParentNode <code>org.w3c.dom.Node</code>
     * @param fsExprStr java.lang.String
     * @return <code>org.w3c.dom.Node</code>
     */
    public static Node getNode(Node foParentNode, String fsExprStr) throws MessageXMLException
    {
        try
        {
            return XPathAPI.selectSingleNode(foParentNode, fsExprStr);
        }
        catch (TransformerException foExp)
        {
            moLog.error(
                "Error during transformation process while obtaining node information.",
                foExp);
            throw new MessageXMLException(foExp);
        }
    }

    /**
     * getElement
     * @param foParentNode <code>org.w3c.dom.Node</code>
     * @param fsExprStr java.lang.String
     * @return <code>org.w3c.dom.Element</code>
     */
    public static Element getElement(Node foParentNode, String fsExprStr)
        throws MessageXMLException
    {
        try
        {
            // Gives null when nothing matches. It throws ClassCastException if the first match is
            // not an element, such as an attribute or text node.
            return (Element) XPathAPI.selectSingleNode(foParentNode, fsExprStr);
        }
        catch (TransformerException foExp)
        {
            moLog.error(
                "Error during transformation process while obtaining element information.",
                foExp);
            throw new MessageXMLException(foExp);
        }
    }

    /**
     * getNodeList
     * @param foParentNode <code>org.w3c.dom.Node</code>
     * @param fsExprStr java.lang.String
     * @return <code>org.w3c.dom.NodeList</code>
     * @throws MessageXMLException
     */
    public static NodeList getNodeList(Node foParentNode, String fsExprStr)
        throws MessageXMLException
    {
        try
        {
            return XPathAPI.selectNodeList(foParentNode, fsExprStr);
        }
        catch (TransformerException foExp)
        {
            moLog.error(
                "Error during transformation process while obtaining nodelist information.",
                foExp);
            throw new MessageXMLException(foExp);
        }
    }

    /**
     *
     * @param foParentNode <code>org.w3c.dom.Node</code>
     * @param fsExprStr java.lang.String
     * @throws MessageXMLException
     * @return <code>org.w3c.dom.traversal.NodeIterator</code>
     */
    public static NodeIterator getNodeIterator(Node foParentNode, String fsExprStr)
        throws MessageXMLException
    {
        try
        {
            return XPathAPI.selectNodeIterator(foParentNode, fsExprStr);
        }
        catch (TransformerException foExp)
        {
            moLog.error(
                "Error during transformation process while obtaining node iterator information.",
                foExp);
            throw new MessageXMLException(foExp);
        }
    }

    /**
     * Purpose: obtain the value of a node as a String
     *
     * @param foDoc Document containing the transformed String
     * @param fsExprStr Path of the node whose value needs to be extracted
     * @return trimmed String value from the node provided, or null if the node is not found
     */
    public static String stringValueofNode(Node foDoc, String fsExprStr) throws MessageXMLException
    {
        try
        {
            if (moLog.isDebugEnabled())
            {
                moLog.debug("fsExprStr: " + fsExprStr);
            }
            // Only the first match is used. string() joins the text of all its descendants, so
            // "<a> x <b>y</b></a>" gives "x y". No match gives null, and an empty element gives
            // "".
            Node loNode = XPathAPI.selectSingleNode(foDoc, fsExprStr);
            String lsRetVal = null;
            XObject loValue = null;
            if (loNode != null)
            {
                loValue = XPathAPI.eval(loNode, "string()");
                if (loValue.str() != null)
                {
                    lsRetVal = loValue.str().trim();
                }
            }
            return lsRetVal;
        }
        catch (TransformerException foExp)
        {
            moLog.error(
                "Error during transformation process while obtaining value of Node as a String.",
                foExp);
            throw new MessageXMLException(foExp);
        }
    }

    /**
     * Purpose: Transform given node into a String
     * @param foDoc
     * @return String
     */
    public static String transformToString(Node foDoc) throws MessageXMLException
    {
        try
        {
            TransformerFactory loTransfac = TransformerFactory.newInstance();
            // A transformer with no stylesheet copies the node unchanged. The output has no XML
            // declaration and is indented, so whitespace can differ from the input.
            Transformer loTrans = loTransfac.newTransformer();
            loTrans.setOutputProperty(OutputKeys.METHOD, "xml");
            loTrans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            loTrans.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter loSW = new StringWriter();
            StreamResult loResult = new StreamResult(loSW);
            DOMSource loSource = new DOMSource(foDoc);
            loTrans.transform(loSource, loResult);
            if (moLog.isDebugEnabled())
            {
                moLog.debug("Transformed String: " + loSW.toString());
            }
            return loSW.toString();
        }
        catch (TransformerException foExp)
        {
            moLog.error(
                "Error during transformation process while converting Node to String.",
                foExp);
            throw new MessageXMLException(foExp);
        }
    }

    /**
     *
     *
     * Purpose: Return XML String of XSL/XML transform
     *
     * @param foXslStr XSL given for transformation, as a stream
     * @param foXmlStr XML given for transformation, as a stream
     * @return transformed XML
     */
    public static String xslTransform(InputStream foXslStr, InputStream foXmlStr)
        throws MessageXMLException
    {
        // The caller owns both streams. They are read here but not closed, and the stylesheet is
        // compiled again on every call.
        try
        {
            if (moLog.isDebugEnabled())
            {
                moLog.debug("XSL: " + foXslStr.toString());
                moLog.debug("XML to transform: " + foXmlStr.toString());
            }
            TransformerFactory loFactory = TransformerFactory.newInstance();
            Transformer loTransformer = loFactory.newTransformer(new StreamSource(foXslStr));
            StringWriter loStrWriter = new StringWriter();
            loTransformer.setOutputProperty(OutputKeys.METHOD, "xml");
            loTransformer.transform(
                new StreamSource(foXmlStr),
                new StreamResult(loStrWriter));
            return loStrWriter.toString();
        }
        catch (TransformerException foExp)
        {
            moLog.error("XSL: " + foXslStr.toString());
            moLog.error("XML to transform: " + foXmlStr.toString());
            moLog.error(
                "Error during transformation process while converting XML into another.",
                foExp);
            throw new MessageXMLException(foExp);
        }
    }

    /**
     * convertEmptyToNull()
     * @param foNode Node
     * @return Node
     */
    public static Node convertEmptyToNull(Node foNode)
    {
        NodeList loNodeList = foNode.getChildNodes();
        Node loNodeChild = null;
        for (int liCount = 0; liCount < loNodeList.getLength(); liCount++)
        {
            loNodeChild = loNodeList.item(liCount);
            if (loNodeChild.hasChildNodes())
            {
                loNodeChild = XMLUtil.convertEmptyToNull(loNodeChild);
            }
            else if (loNodeChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (AMSStringUtil.strIsEmpty(XMLUtil.getTextContent(loNodeChild)))
                {
                    // createTextContent does not attach the node it returns, so it is appended
                    // here.
                    foNode.getChildNodes().item(liCount).appendChild(
                        createTextContent("null", loNodeChild));
                }
            }
        }
        return foNode;
    }

    /**
     * getTextContent()
     * This method returns the text content of this node and its descendants.
     * Look at the documentation on the DOM interface <code>Node</code>
     *
     * @param foBaseNode Node
     * @return String
     */
    public static String getTextContent(Node foBaseNode) throws DOMException
    {
        // Fast path for a single child. Several children are joined by the private overload,
        // skipping those hasTextContent rejects. A node with no children gives "".
        Node loChild = foBaseNode.getFirstChild();
        if (loChild != null)
        {
            Node loNext = loChild.getNextSibling();
            if (loNext == null)
            {
                return hasTextContent(loChild) ? loChild.getTextContent() : "";
            }
            StringBuffer buf = new StringBuffer();
            getTextContent(foBaseNode, buf);
            return buf.toString();
        }
        return "";
    }

    /**
     * getTextContent()
     * Gathers the contents of the children, called from the main getTextContent method
     *
     * @param baseNode Node
     * @param buf StringBuffer
     */
    private static void getTextContent(Node baseNode, StringBuffer buf) throws DOMException
    {
        Node loChild = baseNode.getFirstChild();
        while (loChild != null)
        {
            if (hasTextContent(loChild))
            {
                appendTextContent(loChild, buf);
            }
            loChild = loChild.getNextSibling();
        }
    }

    /**
     * hasTextContent()
     * Comments, processing instructions and ignorable whitespace have no text content
     *
     * @param foChild Node
     * @return true if it has a text content
     */
    private static final boolean hasTextContent(Node foChild)
    {
        // The cast assumes text nodes come from the Xerces DOM and throws ClassCastException for
        // any other implementation. CDATA sections are not TEXT_NODE, so they skip the cast and
        // always count.
        return foChild.getNodeType() != Node.COMMENT_NODE
            && foChild.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE
            && (foChild.getNodeType() != Node.TEXT_NODE
                || !((TextImpl) foChild).isIgnorableWhitespace());
    }

    /**
     * appendTextContent
     * Appends the node value, or an element's text content, to the buffer
     *
     * @param foChild Node
     * @param foBuf StringBuffer
     * @throws DOMException
     */
    private static void appendTextContent(Node foChild, StringBuffer foBuf) throws DOMException
    {
        // Elements are handled recursively. Other nodes use their node value, and a null value, as
        // for entity references, adds nothing.
        String lsContent = foChild.getNodeType() == Node.ELEMENT_NODE ? getTextContent(foChild)
            : foChild.getNodeValue();
        if (lsContent != null)
        {
            foBuf.append(lsContent);
        }
    }

    /**
     * escapeText()
     * Escapes the characters that XML markup would take from a text: &amp;, &lt; and &gt;
     *
     * @param fsText String
     * @return String
     */
    public static String escapeText(String fsText)
    {
        if (fsText == null)
        {
            return null;
        }
        // "&" must be replaced first so the "&" in "&lt;" and "&gt;" is not escaped again. For
        // example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are.
        return fsText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * createTextContent()
     * Removes all children of the node and returns a new text node for the given text,
     * or null when the text is null or empty.
     *
     * @param fsTextContent String
     * @param foNode Node
     * @throws DOMException
     * @return Node
     */
    public static Node createTextContent(String fsTextContent, Node foNode) throws DOMException
    {
        Node loChild;
        // Children are removed even when the text is null or empty, so the node always ends up
        // empty.
        while ((loChild = foNode.getFirstChild()) != null)
        {
            foNode.removeChild(loChild);
        }
        if (fsTextContent != null && fsTextContent.length() != 0)
        {
            // The new node is not attached; the caller must append it. foNode must belong to a
            // document, since a Document's owner document is null.
            return foNode.getOwnerDocument().createTextNode(fsTextContent);
        }
        return null;
    }
}
