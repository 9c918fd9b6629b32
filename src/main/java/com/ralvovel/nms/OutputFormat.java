/*
 * Holds a document type, a character encoding and an indent switch for output; the constructor
 * sets all three and each can be changed later.
 */
package com.ralvovel.nms;

public class OutputFormat {

    private String documentType = null;
    private String docEncoding = null;
    private boolean indent = false;

    public OutputFormat(String doc, String encoding, boolean indenting) {
        this.documentType = doc;
        this.docEncoding = encoding;
        this.indent = indenting;
    }

    public String getDocEncoding() {
        return docEncoding;
    }

    public void setDocEncoding(String docEncoding) {
        this.docEncoding = docEncoding;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public boolean isIndent() {
        return indent;
    }

    public void setIndent(boolean indent) {
        this.indent = indent;
    }
}
