package de.sollavan.maestro.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Erzeugt die Matrix eines QR-Codes; die Arbeit macht der QR-Encoder von zxing.
 */
public class QRCodeWriter2 {

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return new QRCodeWriter().encode(contents, format, width, height);
    }
}
