/*
 * Writes XML to a byte stream one event at a time. Calls must come in document order:
 * startDocument, nested startElement, characters and endElement pairs, then endDocument. The open
 * deque gives the depth for indentation and records, for each open element, whether a child
 * element was written. That record decides whether the closing tag goes on its own indented line.
 * escape handles markup characters, quotes in attributes, surrogate pairs and characters the
 * chosen charset cannot hold.
 */
package com.ralvovel.nms;

import com.ralvovel.nms.exceptions.CNMSGenericException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes an XML document to a stream, one event at a time, in the format's encoding (UTF-8 when
 * it names none), indented when the format asks for it. Text and attribute values are escaped;
 * characters the encoding cannot hold are written as character references. The stream is flushed
 * at the end of the document and left open for its owner to close.
 */
public class ContentHandler {

    private final Writer writer;
    private final CharsetEncoder encoder;
    private final String encoding;
    private final boolean indent;
    /**
     * One entry for each open element: whether it holds child elements.
     */
    private final Deque<Boolean> open = new ArrayDeque<Boolean>();

    public ContentHandler(OutputStream stream, OutputFormat format) {
        // Charset.forName throws for an unknown or illegal name, so a bad encoding in the format
        // fails here, not at the first write.
        Charset charset = Charset.forName(null == format || null == format.getDocEncoding()
                ? "UTF-8" : format.getDocEncoding());
        // The declaration uses the charset's canonical name, so a format naming "utf8" yields
        // encoding="UTF-8".
        this.encoding = charset.name();
        this.encoder = charset.newEncoder();
        this.writer = new OutputStreamWriter(stream, charset);
        this.indent = null != format && format.isIndent();
    }

    public void startDocument() throws CNMSGenericException {
        write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
    }

    public void endDocument() throws CNMSGenericException {
        write("\n");
        try {
            writer.flush();
        } catch (IOException ex) {
            throw new CNMSGenericException(ex.getMessage());
        }
    }

    /**
     * Marks the parent as holding a child by replacing the top entry. For <a><b></b></a>: a pushes
     * FALSE; b turns it TRUE and is indented by one level (two spaces); ending b pops FALSE, so
     * "</b>" stays on b's line; ending a pops TRUE, so "</a>" starts a new line at depth 0.
     */
    public void startElement(String name, AttributesImpl atts) throws CNMSGenericException {
        if (!open.isEmpty()) {
            open.pop();
            open.push(Boolean.TRUE);
        }
        StringBuilder buf = new StringBuilder();
        // Even the root gets a newline, so with indenting it starts on the line after the
        // declaration.
        newLine(buf, open.size());
        buf.append('<').append(name);
        if (null != atts) {
            for (String[] att : atts.getAttributes()) {
                buf.append(' ').append(att[0]).append("=\"");
                escape(buf, att[1], true);
                buf.append('"');
            }
        }
        buf.append('>');
        // Pushed after newLine so that the depth counts only ancestors.
        open.push(Boolean.FALSE);
        write(buf.toString());
    }

    public void endElement(String name) throws CNMSGenericException {
        StringBuilder buf = new StringBuilder();
        // Every call must match an earlier startElement; on an empty deque pop throws
        // NoSuchElementException. The name is not checked against the start tag.
        if (open.pop()) {
            newLine(buf, open.size());
        }
        buf.append("</").append(name).append('>');
        write(buf.toString());
    }

    public void characters(char[] ch, int start, int length) throws CNMSGenericException {
        StringBuilder buf = new StringBuilder();
        // Text never gets newlines or indentation, so its content stays exact.
        escape(buf, new String(ch, start, length), false);
        write(buf.toString());
    }

    private void newLine(StringBuilder buf, int depth) {
        if (indent) {
            buf.append('\n');
            for (int i = 0; i < depth; i++) {
                buf.append("  ");
            }
        }
    }

    private void escape(StringBuilder buf, String text, boolean attribute) {
        if (null == text) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ('<' == c) {
                buf.append("&lt;");
            } else if ('>' == c) {
                buf.append("&gt;");
            } else if ('&' == c) {
                buf.append("&amp;");
            } else if (attribute && '"' == c) {
                buf.append("&quot;");
            } else if (Character.isHighSurrogate(c) && i + 1 < text.length()) {
                buf.append("&#").append(text.codePointAt(i)).append(';');
                i++;
            } else if (!encoder.canEncode(c) || (attribute && c < ' ')) {
                buf.append("&#").append((int) c).append(';');
            } else {
                buf.append(c);
            }
        }
    }

    /**
     * No flush happens here, so output may wait in the writer's buffer until endDocument.
     */
    private void write(String text) throws CNMSGenericException {
        try {
            writer.write(text);
        } catch (IOException ex) {
            throw new CNMSGenericException(ex.getMessage());
        }
    }
}
