/*
 * Renders Aztec symbols drawn by zxing's AztecWriter to pixels, feeds them to new b_2().a, and
 * checks the Result it returns and the exceptions it throws. symbol chooses a compact or full-size
 * symbol by layer count. image scales each module to a SCALE-pixel square inside a white border
 * and binarises it. The tests compare the decoded text, the format and the corner points, and
 * expect exceptions for an image with no symbol and for a damaged one.
 */
package com.google.zxing.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AztecReaderTest {
    private static final int SCALE = 5;
    private static final int BORDER = 2;
    /**
     * Contains letters outside ASCII as well as punctuation and digits, so the text round trip
     * covers more than plain ASCII.
     */
    private static final String TEXT = "Grüße aus Ærø, 0123!";

    @Test
    public void readsCompactAndFullSizeSymbols() throws Exception {
        for (int layers : new int[] {-2, 5}) {
            BitMatrix symbol = symbol(TEXT, layers);
            List<ResultPoint> seen = new ArrayList<>();
            Map<DecodeHintType, ResultPointCallback> hints = new HashMap<>();
            // The callback adds each point reported during decoding to seen, which must later
            // equal the result's points in the same order.
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, seen::add);
            Result result = new b_2().a(image(symbol), hints);
            assertEquals(TEXT, result.getText());
            assertEquals(BarcodeFormat.AZTEC, result.getBarcodeFormat());
            // Centres of the corner modules: top right, bottom right, bottom left, top left
            float near = (BORDER + 0.5f) * SCALE;
            // Corner module centres sit half a module in from the edges. For example, a 19-module
            // symbol gives near = 2.5 × 5 = 12.5 and far = (2 + 19 − 0.5) × 5 = 102.5.
            float far = (BORDER + symbol.getWidth() - 0.5f) * SCALE;
            float[][] corners = {{far, near}, {far, far}, {near, far}, {near, near}};
            ResultPoint[] points = result.getResultPoints();
            assertEquals(4, points.length);
            for (int i = 0; i < 4; i++) {
                // Each coordinate may be off by half a module, 2.5 pixels.
                assertEquals(corners[i][0], points[i].getX(), SCALE / 2f);
                assertEquals(corners[i][1], points[i].getY(), SCALE / 2f);
            }
            assertArrayEquals(points, seen.toArray());
        }
    }

    @Test(expected = NotFoundException.class)
    public void imageWithoutSymbolIsNotFound() throws Exception {
        BitMatrix square = new BitMatrix(15);
        // A filled 9 × 9 black square, which has none of a symbol's rings.
        square.setRegion(3, 3, 9, 9);
        new b_2().a(image(square), null);
    }

    @Test(expected = FormatException.class)
    public void symbolDamagedPastCorrectionIsAFormatError() throws Exception {
        BitMatrix symbol = symbol(TEXT, -2);
        int size = symbol.getWidth();
        // Inverts the outer data layer, two modules wide, leaving the centre pattern and parameter words
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The distance to the nearest edge is below 2 only for the two outermost rings of
                // modules.
                if (Math.min(Math.min(x, y), Math.min(size - 1 - x, size - 1 - y)) < 2) {
                    symbol.flip(x, y);
                }
            }
        }
        // The symbol is still located, so the expected failure is FormatException, not
        // NotFoundException.
        new b_2().a(image(symbol), null);
    }

    /** layers below 0 make a compact symbol, above 0 a full-size one. */
    private static BitMatrix symbol(String text, int layers) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // The sign chooses compact or full size and the magnitude gives the layer count, so -2
        // means two compact layers and 5 means five full-size layers.
        hints.put(EncodeHintType.AZTEC_LAYERS, layers);
        // A width and height of 0 keep the matrix at one cell per module.
        return new AztecWriter().encode(text, BarcodeFormat.AZTEC, 0, 0, hints);
    }

    /** The modules scaled up SCALE times, with a white border BORDER modules wide. */
    private static BinaryBitmap image(BitMatrix modules) {
        int size = (modules.getWidth() + 2 * BORDER) * SCALE;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Maps a pixel to a module. For example, x = 12 gives 12 / 5 − 2 = 0, the first
                // module, and any x below 10 lies in the border.
                int mx = x / SCALE - BORDER;
                int my = y / SCALE - BORDER;
                boolean black = mx >= 0 && my >= 0 && mx < modules.getWidth() && my < modules.getHeight()
                        && modules.get(mx, my);
                // Opaque black or opaque white ARGB pixels.
                pixels[y * size + x] = black ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels)));
    }
}
