// Stand-in for PlugPDF's PDFDocument (not served): the members this app calls. Its licence check
// always refuses (there is no key); opening and rendering hand on to Apache PDFBox.
package com.epapyrus.plugpdf.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class PDFDocument {
    private final PDDocument document;

    public PDFDocument(byte[] data) throws IOException {
        document = PDDocument.load(data);
    }

    public static boolean validateLicense(String key, String packageName, String version) {
        Log.w("PDFDocument", "Licence refused for " + packageName + " " + version);
        return false;
    }

    public static void pdfInit(Context context) {
        Log.v("PDFDocument", "Initialised");
    }

    public int getPageCount() {
        return document.getNumberOfPages();
    }

    /** Renders a page (counted from 0) at the given width, keeping its proportions. */
    public Bitmap getPageBitmap(int page, int width) throws IOException {
        PDRectangle box = document.getPage(page).getCropBox();
        BufferedImage image = new PDFRenderer(document).renderImage(page, width / box.getWidth(), ImageType.RGB);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
