/*
 * Each asContentHandler call wraps the given stream and format in a new ContentHandler; this class
 * never opens or closes the stream.
 */
package com.ralvovel.nms;

import java.io.FileOutputStream;

public class XMLSerializer {

    private final transient FileOutputStream xmlStream;
    private final transient OutputFormat format;

    public XMLSerializer(FileOutputStream fostream, OutputFormat outformat) {
        this.xmlStream = fostream;
        this.format = outformat;
    }

    public ContentHandler asContentHandler() {
        return new ContentHandler(xmlStream, format);
    }

}
