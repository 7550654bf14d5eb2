// Stand-in for the obfuscated zxing Aztec decoder, written from what b_2 calls on it: the size tables,
// the reference grid, Reed-Solomon correction of the data words and the code tables.
package com.google.zxing.a.a;

import com.google.zxing.FormatException;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class a {
    /** Bits in the layers of a compact symbol, by layer count (1 to 4). */
    public static final int[] a_3 = new int[5];
    /** Bits in the layers of a full-size symbol, by layer count (1 to 32). */
    public static final int[] b_3 = new int[33];
    /** Words in a compact symbol, by layer count. */
    public static final int[] c_3 = new int[5];
    /** Words in a full-size symbol, by layer count. */
    public static final int[] d = new int[33];

    static {
        for (int layers = 1; layers < 33; layers++) {
            int wordBits = layers <= 2 ? 6 : layers <= 8 ? 8 : layers <= 22 ? 10 : 12;
            // Each layer is a ring two modules wide: compact symbols are 11 + 4 * layers modules wide,
            // full-size ones 14 + 4 * layers without the reference grid
            b_3[layers] = (112 + 16 * layers) * layers;
            d[layers] = b_3[layers] / wordBits;
            if (layers < 5) {
                a_3[layers] = (88 + 16 * layers) * layers;
                c_3[layers] = a_3[layers] / wordBits;
            }
        }
    }

    private static final String[][] TOKENS = {
            tokens(" ABCDEFGHIJKLMNOPQRSTUVWXYZ", "CTRL_LL", "CTRL_ML", "CTRL_DL", "CTRL_BS"),
            tokens(" abcdefghijklmnopqrstuvwxyz", "CTRL_US", "CTRL_ML", "CTRL_DL", "CTRL_BS"),
            tokens(" \1\2\3\4\5\6\7\b\t\n\13\f\r\33\34\35\36\37@\\^_`|~\177", "CTRL_LL", "CTRL_UL", "CTRL_PL",
                    "CTRL_BS"),
            tokens(" 0123456789,.", "CTRL_UL", "CTRL_US"),
            {"FLG(n)", "\r", "\r\n", ". ", ", ", ": ", "!", "\"", "#", "$", "%", "&", "'", "(", ")", "*", "+", ",",
                    "-", ".", "/", ":", ";", "<", "=", ">", "?", "[", "]", "{", "}", "CTRL_UL"}};

    /** Words in the symbol. */
    public int e;
    /** Bits per word. */
    public int f;
    /** The symbol as detected. */
    public AztecDetectorResult g;
    /** Data bits dropped as stuffing. */
    public int h_2;

    /** CTRL_PS, then a token per character, then the given tokens. */
    private static String[] tokens(String chars, String... last) {
        List<String> list = new ArrayList<>();
        list.add("CTRL_PS");
        for (char ch : chars.toCharArray()) {
            list.add(String.valueOf(ch));
        }
        list.addAll(Arrays.asList(last));
        return list.toArray(new String[0]);
    }

    /** A full-size symbol's modules without its reference grid, the rows and columns 16k from the centre. */
    public static BitMatrix a(BitMatrix matrix) {
        int centre = matrix.getWidth() / 2;
        BitMatrix bits = new BitMatrix(matrix.getWidth() - 1 - centre / 16 * 2);
        for (int y = 0, row = 0; y < matrix.getWidth(); y++) {
            if ((y - centre) % 16 == 0) {
                continue;
            }
            for (int x = 0, column = 0; x < matrix.getWidth(); x++) {
                if ((x - centre) % 16 != 0) {
                    if (matrix.get(x, y)) {
                        bits.set(column, row);
                    }
                    column++;
                }
            }
            row++;
        }
        return bits;
    }

    /** length bits from start as a number, the first bit the most significant. */
    public static int a(boolean[] bits, int start, int length) {
        int value = 0;
        for (int i = start; i < start + length; i++) {
            value = value << 1 | (bits[i] ? 1 : 0);
        }
        return value;
    }

    /** The text for a code in a table, or CTRL_ with the letter of a table and S (shift) or L (latch). */
    public static String a(int table, int code) {
        return TOKENS[table][code];
    }

    /** The table a control token's letter names. */
    public static int a(char letter) {
        return "ULMDPB".indexOf(letter);
    }

    /**
     * Corrects the words read from the layers (the leading bits that fill no word skipped) and returns the
     * data words' bits; a word of one 1 after zeros, or of ones and a final 0, had its last bit stuffed in,
     * which is dropped. FormatException when the words can't be corrected.
     */
    public final boolean[] a(boolean[] rawData) throws FormatException {
        f = rawData.length / e;
        int skip = rawData.length - e * f;
        int[] words = new int[e];
        for (int i = 0; i < e; i++) {
            words[i] = a(rawData, skip + i * f, f);
        }
        GenericGF field = f == 6 ? GenericGF.AZTEC_DATA_6 : f == 8 ? GenericGF.AZTEC_DATA_8
                : f == 10 ? GenericGF.AZTEC_DATA_10 : GenericGF.AZTEC_DATA_12;
        try {
            new ReedSolomonDecoder(field).decode(words, e - g.getNbDatablocks());
        } catch (ReedSolomonException ex) {
            throw FormatException.getFormatInstance();
        }
        boolean[] bits = new boolean[g.getNbDatablocks() * f];
        int n = 0;
        h_2 = 0;
        for (int i = 0; i < g.getNbDatablocks(); i++) {
            int length = words[i] == 1 || words[i] == (1 << f) - 2 ? f - 1 : f;
            h_2 += f - length;
            for (int bit = 0; bit < length; bit++) {
                bits[n++] = (words[i] >> (f - 1 - bit) & 1) == 1;
            }
        }
        return bits;
    }
}
