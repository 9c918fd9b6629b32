/*
 * Page event that stamps each finished PDF page with two marks. Large, pale, diagonal text goes
 * beneath the page content, and a logo image is centred above it. The logo is read from disk on
 * every page. Its path is built from the server home property and the last path segment of the
 * context passed in. If loading or drawing fails, the exception is logged and the page keeps only
 * the text mark.
 */
package com.ralvovel.nms.csmp;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.GrayColor;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PDFWatermark extends PdfPageEventHelper {

    private final String serverContext;

    /**
     * Helvetica 42pt bold in gray level 0.9, close to white, so the text stays faint behind the
     * content.
     */
    Font FONT = new Font(Font.HELVETICA, 42, Font.BOLD, new GrayColor(0.9f));

    public PDFWatermark(String scontext) {
        super();
        serverContext = scontext;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // Placed at the centre of an A4 page whatever the real page size, tilted 45 degrees on odd
        // pages and -45 on even ones.
        ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_CENTER, new Phrase("Created Using CDOT-NMS", FONT), (PageSize.A4.getWidth() / 2), (PageSize.A4.getHeight() / 2), writer.getPageNumber() % 2 == 1 ? 45 : -45);
        // serverContext must contain '/', otherwise lastIndexOf returns -1 and substring throws.
        // The kept part keeps its leading slash, so a value ending in "/nms" yields "/nms".
        String contextPath = serverContext.substring(serverContext.lastIndexOf('/'));
        String imageUrl = contextPath + "/resources/imgs/CDOTLOGO_TRANS.png";
        Image image = null;
        try {
            image = Image.getInstance(System.getProperty("catalina.home") + "/webapps/" + imageUrl);
        } catch (BadElementException ex) {
            Logger.getLogger(PDFWatermark.class.getName()).log(Level.SEVERE, null, ex);
        } catch (MalformedURLException ex) {
            Logger.getLogger(PDFWatermark.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(PDFWatermark.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (null != image) {
            image.scalePercent(100);
            Rectangle position = new Rectangle(
                    document.left(),
                    document.bottom(),
                    document.right(),
                    document.top());

            // Centres the logo in the margin box. With margins of 36 on a 595-wide page the box is
            // 523 wide, so a 200-wide image starts at 36 + (523 - 200) / 2 = 197.5.
            float imgLeft = position.getLeft() + (position.getWidth() - image.getScaledWidth()) / 2;
            float imgBottom = position.getBottom() + (position.getHeight() - image.getScaledHeight()) / 2;
            image.setAbsolutePosition(imgLeft, imgBottom);
            try {
                // Direct content is the layer above the page text, so the logo covers content,
                // unlike the text mark drawn underneath.
                writer.getDirectContent().addImage(image);
            } catch (DocumentException ex) {
                Logger.getLogger(PDFWatermark.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
