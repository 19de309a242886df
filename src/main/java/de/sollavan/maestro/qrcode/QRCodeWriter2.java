package de.sollavan.maestro.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Builds the matrix of a QR code; zxing's QR encoder does the work.
 */
public class QRCodeWriter2 {

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return new QRCodeWriter().encode(contents, format, width, height);
    }
}
