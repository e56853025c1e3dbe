package com.adobe.idp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for LiveCycle's document (the LiveCycle forms server can't be had
 * here): content held in memory. Its content type is application/pdf when the
 * content is a PDF, application/octet-stream otherwise.
 */
public class Document {

	private byte[] mbContent;

	public Document(byte[] fbContent) {
		mbContent = fbContent;
	}

	public byte[] getBytes() {
		return mbContent;
	}

	public String getContentType() {
		boolean lboolPdf = mbContent.length >= 5 && new String(mbContent, 0, 5).equals("%PDF-");
		return lboolPdf ? "application/pdf" : "application/octet-stream";
	}

	public void copyToFile(File foFile) throws IOException {
		Files.write(foFile.toPath(), mbContent);
	}
}
