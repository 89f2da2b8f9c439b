/*
 * Writes a one-page PDF containing a PNG image scaled to 500x700 with iText.
 */
package com.lornevan.enote.notepad.utils;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

public class Note2PDFUtils {

    public static PdfWriter mPdfWriter ;
    public static Image image;

    /**
     * Returns false when the PDF could not be written.
     */
    public static boolean pageNote2Pdf(String pdfOPF, String pngIPF, String name) {
        // Writes name.pdf into directory pdfOPF and reads the image from pngIPF/name.png. A static
        // image still set from an earlier call is used instead of reading the file, and image is
        // cleared after a successful write. Any exception returns false.
        Document document = null;

        try {
            document = new Document();
            mPdfWriter = PdfWriter.getInstance(document, new FileOutputStream(new File(pdfOPF, name + ".pdf")));
            document.open();
            document.add(new Paragraph(""));
            if (image == null) {
                image = Image.getInstance(pngIPF + "/" + name + ".png");
            }

            image.scaleAbsolute(500, 700);
            document.add(image);
            document.close();
            image = null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (mPdfWriter != null)
                mPdfWriter.close();
            if (document != null)
                document.close();
        }
        return true;
    }
}
