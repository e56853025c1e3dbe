package com.adobe.livecycle.formsservice.client;

import com.adobe.idp.Document;
import com.adobe.idp.dsc.clientsdk.ServiceClientFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDXFAResource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the LiveCycle Forms service client (the LiveCycle forms server,
 * a renderer, can't be had here). It works in this process with PDFBox:
 * renderPDFForm reads the form design (an XDP file) under the content root,
 * writes a PDF whose pages show each data field as "NAME: value", and stores
 * the design with the data as the PDF's XFA; processFormSubmission reads that
 * XFA back and answers its data, the form XML inside <xfa:data>.
 */
public class FormsServiceClient {

	private static final String XFA_DATA_NS = "http://www.xfa.org/schema/xfa-data/1.0/";

	public FormsServiceClient(ServiceClientFactory foFactory) {
	}

	public FormsResult renderPDFForm(String fsFormQuery, Document foInDataDoc,
			PDFFormRenderSpec foPDFFormRenderSpec, URLSpec foURLSpec, Map foFileAttachments)
			throws Exception {
		String lsDesign = Files.readString(Paths.get(foURLSpec.getContentRootURI() + fsFormQuery));
		String lsData = new String(foInDataDoc.getBytes(), StandardCharsets.UTF_8)
				.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
		String lsXdp = lsDesign.replace("</xdp:xdp>", "<xfa:datasets xmlns:xfa=\"" + XFA_DATA_NS
				+ "\"><xfa:data>" + lsData + "</xfa:data></xfa:datasets></xdp:xdp>");

		try (PDDocument loPdf = new PDDocument()) {
			PDAcroForm loForm = new PDAcroForm(loPdf);
			loPdf.getDocumentCatalog().setAcroForm(loForm);
			COSStream loXfa = loPdf.getDocument().createCOSStream();
			try (OutputStream loOut = loXfa.createOutputStream()) {
				loOut.write(lsXdp.getBytes(StandardCharsets.UTF_8));
			}
			loForm.setXFA(new PDXFAResource(loXfa));
			showFields(loPdf, lsData);

			ByteArrayOutputStream loBytes = new ByteArrayOutputStream();
			loPdf.save(loBytes);
			return new FormsResult(new Document(loBytes.toByteArray()), null);
		}
	}

	public FormsResult processFormSubmission(Document foInDataDoc, String fsEnvironmentBuffer,
			String fsUserAgent, RenderOptionsSpec foRenderOptionsSpec) throws IOException {
		try (PDDocument loPdf = Loader.loadPDF(foInDataDoc.getBytes())) {
			PDAcroForm loForm = loPdf.getDocumentCatalog().getAcroForm();
			if (loForm == null || loForm.getXFA() == null) {
				throw new IOException("The submitted PDF carries no XFA form data.");
			}
			String lsXdp = new String(loForm.getXFA().getBytes(), StandardCharsets.UTF_8);
			int liStart = lsXdp.indexOf("<xfa:data>");
			int liEnd = lsXdp.indexOf("</xfa:data>") + "</xfa:data>".length();
			String lsData = "<xfa:data xmlns:xfa=\"" + XFA_DATA_NS + "\">"
					+ lsXdp.substring(liStart + "<xfa:data>".length(), liEnd);
			return new FormsResult(null, lsData);
		}
	}

	/**
	 * Writes a line "NAME: value" for each element of the data that holds no other element.
	 */
	private static void showFields(PDDocument foPdf, String fsData) throws Exception {
		NodeList loElements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(fsData.getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagName("*");
		PDType1Font loFont = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
		PDPageContentStream loText = null;
		float lfY = 0;
		for (int liIdx = 0; liIdx < loElements.getLength(); liIdx++) {
			Element loElement = (Element) loElements.item(liIdx);
			if (loElement.getElementsByTagName("*").getLength() > 0) {
				continue;
			}
			if (lfY < 50) {
				if (loText != null) {
					loText.close();
				}
				PDPage loPage = new PDPage();
				foPdf.addPage(loPage);
				loText = new PDPageContentStream(foPdf, loPage);
				loText.setFont(loFont, 10);
				lfY = 750;
			}
			loText.beginText();
			loText.newLineAtOffset(50, lfY);
			loText.showText(loElement.getTagName() + ": " + loElement.getTextContent().trim());
			loText.endText();
			lfY -= 14;
		}
		if (loText != null) {
			loText.close();
		}
	}
}
