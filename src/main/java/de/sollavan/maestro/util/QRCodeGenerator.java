/*
 * Turns text into a 400 by 400 QR code with ZXing, either as an AWT image or as a JavaFX image
 * kept in a small cache. getQRCodeImage looks in the cache by the exact text. On a miss it builds
 * the code through getQRCode and converts it with SwingFXUtils. main encodes a fixed text and
 * writes it as PNG into an in-memory buffer.
 */
package de.sollavan.maestro.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

public class QRCodeGenerator {
    /**
     * Keyed by the untrimmed text, while the code is built from the trimmed text, so texts that
     * differ only in surrounding whitespace get separate entries with the same picture.
     */
    private static Map<String, Image> imageCacheMap = new ConcurrentHashMap<>();


    public static void main(String[] args)
            throws WriterException,
            IOException,
            NotFoundException {
        String data = "https://maestro.example";
        data = new String(data.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        BitMatrix matrix = new QRCodeWriter()
                .encode(data, BarcodeFormat.QR_CODE, SIZE, SIZE);
        BufferedImage bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(bufferedImage,"png", output);

        output.toByteArray();
    }


    public static final int SIZE = 400;

    public static BufferedImage getQRCode(String data) {
        // Null or blank input returns null without encoding anything.
        if (data == null || data.isBlank()) {
            return null;
        }
        try {
            data = data.trim();
            // Encoding to UTF-8 and decoding again leaves well-formed text unchanged.
            data = new String(data.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            BitMatrix matrix = new QRCodeWriter()
                    .encode(data, BarcodeFormat.QR_CODE, SIZE, SIZE);
            return MatrixToImageWriter.toBufferedImage(matrix);
        } catch (WriterException e) {
            System.out.println("Fehler beim Erstellen vom QRCode " + e);
            e.printStackTrace();
            return null;
        }
    }

    public static Image getQRCodeImage(String data) {
        Image image = imageCacheMap.get(data);
        if (image != null) {
            return image;
        }
        BufferedImage qrCode = QRCodeGenerator.getQRCode(data);
        // A blank input or a failed encoding is not cached, so it is tried again on each call.
        if (qrCode != null) {
            image = SwingFXUtils.toFXImage(qrCode, null);
            imageCacheMap.put(data, image);
            // The whole cache is dropped once it grows past 100. With 100 entries, adding a 101st
            // clears all of them, including the new one, which is still returned.
            if (imageCacheMap.size() > 100) {
                imageCacheMap.clear();
            }
            return image;
        }
        return null;
    }
}
