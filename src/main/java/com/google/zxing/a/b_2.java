/*
 * Finds an Aztec symbol in a binarized image and decodes it to text, all inside one method. The
 * method walks the rings of the centre pattern to get the ring count and four inner corners, reads
 * and error-corrects the parameter bits around them, and derives the layer and data-block counts.
 * It extends the corners to the symbol edge and samples the grid. It then reads the data bits
 * spiral-wise from the outside in and error-corrects them. Finally it runs a table-switching state
 * machine over those bits to build the text returned in the Result.
 */
package com.google.zxing.a;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.a.b.a;
import com.google.zxing.a.b.b;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.o;

import java.util.List;
import java.util.Map;

/**
 * b_2 has no fields; each call to a creates its own detector and decoder objects, so calls share
 * no state.
 */
public final class b_2 implements o {
    /**
     * Throws NotFoundException when the pattern, its corners or the parameter words can't be found or
     * corrected, and FormatException when the layer count or bit length doesn't fit the size tables.
     */
    @Override
    public final Result a(BinaryBitmap image, Map hints) throws FormatException, NotFoundException {
        a detector = new a(image.getBlackMatrix());
        b pointD = detector.a();
        boolean color = true;
        // detector.e counts rings from 1 and is advanced by the loop below; the loop needs the
        // four points to start together at the single point returned by detector.a().
        detector.e = 1;
        b pointC = pointD;
        b pointB = pointD;
        b pointA = pointD;
        // Walk outwards through the rings of the centre pattern while they stay consistent
        while (detector.e < 9) {
            b nextA = detector.a(pointA, color, 1, -1);
            b nextB = detector.a(pointB, color, 1, 1);
            b nextC = detector.a(pointC, color, -1, 1);
            b nextD = detector.a(pointD, color, -1, -1);
            if (detector.e > 2) {
                // This compares the new diagonal length with the previous one, scaled by e/(e+2);
                // for example, at e = 3, lengths 50 and 30 give 50*3/(30*5) = 1.0, which passes,
                // while anything outside 0.75..1.25 ends the walk.
                float ratio = a.b(nextD, nextA) * detector.e / (a.b(pointD, pointA) * (detector.e + 2));
                if (ratio < 0.75 || ratio > 1.25) {
                    break;
                }
                // Each new point is shifted 3 units on both axes before sampling, so the colour
                // checks below run clear of the point itself.
                b outerA = new b(nextA.a - 3, nextA.b + 3, (byte) 0);
                b outerB = new b(nextB.a - 3, nextB.b - 3, (byte) 0);
                b outerC = new b(nextC.a + 3, nextC.b - 3, (byte) 0);
                b outerD = new b(nextD.a + 3, nextD.b + 3, (byte) 0);
                int ringColor = detector.a(outerD, outerA);
                // The walk continues only if all four segments between the shifted points report
                // the same nonzero colour value.
                if (!(ringColor != 0 && detector.a(outerA, outerB) == ringColor
                        && detector.a(outerB, outerC) == ringColor && detector.a(outerC, outerD) == ringColor)) {
                    break;
                }
            }
            color = !color;
            detector.e++;
            pointD = nextD;
            pointC = nextC;
            pointB = nextB;
            pointA = nextA;
        }
        // Only a walk ending at ring count 5 or 7 is accepted, and 5 marks the compact form in
        // detector.b.
        if (detector.e != 5 && detector.e != 7) {
            throw NotFoundException.getNotFoundInstance();
        }
        detector.b = detector.e == 5;
        // The expansion factor is 1.5/7 for e = 5 and 1.5/11 for e = 7; each diagonal pair is
        // pushed apart along its own direction, and adding 0.5 before the int cast rounds
        // non-negative values.
        float expand = 1.5f / (detector.e * 2 - 3);
        int dxAC = pointA.a - pointC.a;
        int dyAC = pointA.b - pointC.b;
        int cornerCX = (int) (pointC.a - dxAC * expand + 0.5f);
        int cornerCY = (int) (pointC.b - dyAC * expand + 0.5f);
        int cornerAX = (int) (dxAC * expand + pointA.a + 0.5f);
        int cornerAY = (int) (dyAC * expand + pointA.b + 0.5f);
        int dxBD = pointB.a - pointD.a;
        int dyBD = pointB.b - pointD.b;
        int cornerDX = (int) (pointD.a - dxBD * expand + 0.5f);
        int cornerDY = (int) (pointD.b - dyBD * expand + 0.5f);
        int cornerBX = (int) (dxBD * expand + pointB.a + 0.5f);
        int cornerBY = (int) (expand * dyBD + pointB.b + 0.5f);
        // All four extended corners must pass detector.a(x, y) or the symbol is rejected.
        if (!detector.a(cornerAX, cornerAY) || !detector.a(cornerBX, cornerBY) || !detector.a(cornerCX, cornerCY)
                || !detector.a(cornerDX, cornerDY)) {
            throw NotFoundException.getNotFoundInstance();
        }
        b[] corners = {new b(cornerAX, cornerAY, (byte) 0), new b(cornerBX, cornerBY, (byte) 0),
                new b(cornerCX, cornerCY, (byte) 0), new b(cornerDX, cornerDY, (byte) 0)};
        // Each side is sampled with 2e+1 values from one corner to the next, so index 0 and index
        // 2e are the two ends of that side.
        boolean[] sideA = detector.a(corners[0], corners[1], detector.e * 2 + 1);
        boolean[] sideB = detector.a(corners[1], corners[2], detector.e * 2 + 1);
        boolean[] sideC = detector.a(corners[2], corners[3], detector.e * 2 + 1);
        boolean[] sideD = detector.a(corners[3], corners[0], detector.e * 2 + 1);
        // The side whose both ends are set gives the orientation
        if (sideA[0] && sideA[detector.e * 2]) {
            detector.f = 0;
        } else if (sideB[0] && sideB[detector.e * 2]) {
            detector.f = 1;
        } else if (sideC[0] && sideC[detector.e * 2]) {
            detector.f = 2;
        } else {
            if (!sideD[0] || !sideD[detector.e * 2]) {
                throw NotFoundException.getNotFoundInstance();
            }
            detector.f = 3;
        }
        boolean[] parameterBits;
        if (detector.b) {
            // The compact form takes 7 bits per side, from side indexes 2..8, giving 28 bits.
            boolean[] rawBits = new boolean[28];
            for (int j = 0; j < 7; j++) {
                rawBits[j] = sideA[j + 2];
                rawBits[j + 7] = sideB[j + 2];
                rawBits[j + 14] = sideC[j + 2];
                rawBits[j + 21] = sideD[j + 2];
            }
            parameterBits = new boolean[28];
            for (int j = 0; j < 28; j++) {
                // Rotating by f*7 makes the bits start at the side chosen by the orientation; with
                // f = 1, for example, rawBits[7] from side B becomes bit 0.
                parameterBits[j] = rawBits[(detector.f * 7 + j) % 28];
            }
        } else {
            boolean[] rawBits = new boolean[40];
            // The full form reads side indexes 2..12 but skips j = 5 (side index 7), so the two
            // loops keep 5 + 5 = 10 bits per side and 40 in total.
            for (int j = 0; j < 11; j++) {
                if (j < 5) {
                    rawBits[j] = sideA[j + 2];
                    rawBits[j + 10] = sideB[j + 2];
                    rawBits[j + 20] = sideC[j + 2];
                    rawBits[j + 30] = sideD[j + 2];
                }
                if (j > 5) {
                    rawBits[j - 1] = sideA[j + 2];
                    rawBits[j + 10 - 1] = sideB[j + 2];
                    rawBits[j + 20 - 1] = sideC[j + 2];
                    rawBits[j + 30 - 1] = sideD[j + 2];
                }
            }
            parameterBits = new boolean[40];
            for (int j = 0; j < 40; j++) {
                parameterBits[j] = rawBits[(detector.f * 10 + j) % 40];
            }
        }
        int numCodewords;
        int numDataCodewords;
        if (detector.b) {
            numCodewords = 7;
            numDataCodewords = 2;
        } else {
            numCodewords = 10;
            numDataCodewords = 4;
        }
        int numEccCodewords = numCodewords - numDataCodewords;
        // The bits form 4-bit words, 7 for compact and 10 for full, with the first 2 or 4 being
        // data and the rest check words.
        int[] parameterWords = new int[numCodewords];
        for (int word = 0; word < numCodewords; word++) {
            int flag = 1;
            for (int bit = 1; bit <= 4; bit++) {
                // The last bit of each group of four is the least significant; for example, bits
                // 1,0,1,1 at indexes 0..3 give 8 + 0 + 2 + 1 = 11.
                if (parameterBits[word * 4 + 4 - bit]) {
                    parameterWords[word] += flag;
                }
                flag <<= 1;
            }
        }
        int word;
        try {
            // The first numDataCodewords words are read back from this array afterwards, so it is
            // expected to be updated in place; failure becomes NotFoundException.
            new ReedSolomonDecoder(GenericGF.AZTEC_PARAM).decode(parameterWords, numEccCodewords);
            word = 0;
        } catch (ReedSolomonException ex) {
            // An uncorrectable parameter block is treated as no symbol found, not as a format
            // error.
            throw NotFoundException.getNotFoundInstance();
        }
        // Write the corrected data words back into the parameter bits
        for (; word < numDataCodewords; word++) {
            int flag = 1;
            for (int bit = 1; bit <= 4; bit++) {
                // This mirrors the packing above, so after correction the leading bits of
                // parameterBits hold the corrected data words.
                parameterBits[(word << 2) + 4 - bit] = (parameterWords[word] & flag) == flag;
                flag <<= 1;
            }
        }
        int layerBits;
        int dataBlockBits;
        if (detector.b) {
            layerBits = 2;
            dataBlockBits = 6;
        } else {
            layerBits = 5;
            dataBlockBits = 11;
        }
        // Bits are shifted in most significant first onto detector.c and detector.d, which relies
        // on both starting at zero in the fresh detector.
        for (int j = 0; j < layerBits; j++) {
            detector.c <<= 1;
            if (parameterBits[j]) {
                detector.c++;
            }
        }
        for (int j = layerBits; j < layerBits + dataBlockBits; j++) {
            detector.d <<= 1;
            if (parameterBits[j]) {
                detector.d++;
            }
        }
        // Stored counts are one less than the real ones, so compact gives 1..4 layers and 1..64
        // data blocks, and full gives 1..32 layers and 1..2048 data blocks.
        detector.c++;
        detector.d++;
        int twiceLayers = detector.c * 2;
        // The ratio sets how far past the inner corners the symbol edge lies; for example, full
        // with 2 layers gives (0 + 4 + 0)/14, since (2 - 4)/8 truncates to 0, and compact with 1
        // layer gives 2/10.
        float layerRatio = ((detector.c > 4 ? 1 : 0) + twiceLayers + (detector.c - 4) / 8) / (2.0f * detector.e);
        int rawDx02 = corners[0].a - corners[2].a;
        // The raw difference is widened by one unit away from zero, and a zero difference becomes
        // -1.
        int dx02 = rawDx02 + (rawDx02 > 0 ? 1 : -1);
        int rawDy02 = corners[0].b - corners[2].b;
        int dy02 = (rawDy02 > 0 ? 1 : -1) + rawDy02;
        int corner2X = (int) (corners[2].a - dx02 * layerRatio + 0.5f);
        int corner2Y = (int) (corners[2].b - dy02 * layerRatio + 0.5f);
        int corner0X = (int) (dx02 * layerRatio + corners[0].a + 0.5f);
        int corner0Y = (int) (dy02 * layerRatio + corners[0].b + 0.5f);
        int rawDx13 = corners[1].a - corners[3].a;
        int dx13 = rawDx13 + (rawDx13 > 0 ? 1 : -1);
        int rawDy13 = corners[1].b - corners[3].b;
        int dy13 = (rawDy13 > 0 ? 1 : -1) + rawDy13;
        int corner3X = (int) (corners[3].a - dx13 * layerRatio + 0.5f);
        int corner3Y = (int) (corners[3].b - dy13 * layerRatio + 0.5f);
        int corner1X = (int) (dx13 * layerRatio + corners[1].a + 0.5f);
        int corner1Y = (int) (dy13 * layerRatio + corners[1].b + 0.5f);
        // The outer corners go through the same check as the inner ones, so a symbol that would
        // reach past it is rejected.
        if (!detector.a(corner0X, corner0Y) || !detector.a(corner1X, corner1Y) || !detector.a(corner2X, corner2Y)
                || !detector.a(corner3X, corner3Y)) {
            throw NotFoundException.getNotFoundInstance();
        }
        ResultPoint[] symbolCorners = {new ResultPoint(corner0X, corner0Y), new ResultPoint(corner1X, corner1Y),
                new ResultPoint(corner2X, corner2Y), new ResultPoint(corner3X, corner3Y)};
        BitMatrix matrix = detector.a_3;
        // Indexing from f rotates the corners so that the grid is sampled upright whatever
        // orientation was found.
        ResultPoint topLeft = symbolCorners[detector.f % 4];
        ResultPoint bottomLeft = symbolCorners[(detector.f + 3) % 4];
        ResultPoint bottomRight = symbolCorners[(detector.f + 2) % 4];
        ResultPoint topRight = symbolCorners[(detector.f + 1) % 4];
        int dimension;
        if (detector.b) {
            // The side length follows from the layer count; for example, compact with 2 layers
            // gives 19, full with 4 gives 31, and full with 5 gives 20 + 2 + 15 = 37.
            dimension = detector.c * 4 + 11;
        } else if (detector.c <= 4) {
            dimension = detector.c * 4 + 15;
        } else {
            dimension = detector.c * 4 + ((detector.c - 4) / 8 + 1) * 2 + 15;
        }
        // Module centres at 0.5 .. dimension-0.5 are mapped onto the four outer corners to give a
        // dimension-by-dimension matrix.
        BitMatrix sampledBits = GridSampler.getInstance()
                .sampleGrid(matrix, dimension, dimension, 0.5f, 0.5f, dimension - 0.5f, 0.5f, dimension - 0.5f, dimension - 0.5f,
                0.5f, dimension - 0.5f, topLeft.getX(), topLeft.getY(), topRight.getX(), topRight.getY(),
                bottomRight.getX(), bottomRight.getY(), bottomLeft.getX(), bottomLeft.getY());
        AztecDetectorResult detectorResult = new AztecDetectorResult(sampledBits, symbolCorners, detector.b, detector.d,
                detector.c);
        ResultPoint[] resultPoints = detectorResult.getPoints();
        // When a callback hint is present, it is given each corner point before decoding starts.
        if (hints != null) {
            ResultPointCallback callback = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (callback != null) {
                for (ResultPoint point : resultPoints) {
                    callback.foundPossibleResultPoint(point);
                }
            }
        }
        com.google.zxing.a.a.a decoder = new com.google.zxing.a.a.a();
        decoder.g = detectorResult;
        BitMatrix codeMatrix = detectorResult.getBits();
        // Only full symbols go through the static a(BitMatrix) before reading; compact ones are
        // read exactly as sampled.
        if (!decoder.g.isCompact()) {
            codeMatrix = com.google.zxing.a.a.a.a(decoder.g.getBits());
        }
        boolean[] rawData;
        if (decoder.g.isCompact()) {
            // The per-layer tables, indexed by layer count, give the size of rawData and the value
            // for decoder.e.
            if (decoder.g.getNbLayers() > com.google.zxing.a.a.a.a_3.length) {
                throw FormatException.getFormatInstance();
            }
            rawData = new boolean[com.google.zxing.a.a.a.a_3[decoder.g.getNbLayers()]];
            decoder.e = com.google.zxing.a.a.a.c_3[decoder.g.getNbLayers()];
        } else {
            if (decoder.g.getNbLayers() > com.google.zxing.a.a.a.b_3.length) {
                throw FormatException.getFormatInstance();
            }
            rawData = new boolean[com.google.zxing.a.a.a.b_3[decoder.g.getNbLayers()]];
            decoder.e = com.google.zxing.a.a.a.d[decoder.g.getNbLayers()];
        }
        int layers = decoder.g.getNbLayers();
        int size = codeMatrix.getWidth();
        int remainingLayers = layers;
        int offset = 0;
        int position = 0;
        // Read the data bits layer by layer, from the outside in
        while (remainingLayers != 0) {
            int flip = 0;
            // Each pass reads two modules per step, alternating the inner and outer column through
            // flip, first along two sides going forward, then along the other two going backward.
            for (int j = 0; j < size * 2 - 4; j++) {
                rawData[position + j] = codeMatrix.get(offset + flip, j / 2 + offset);
                rawData[size * 2 + position - 4 + j] = codeMatrix.get(j / 2 + offset, offset + size - 1 - flip);
                flip++;
                flip %= 2;
            }
            int flipBack = 0;
            for (int k = size * 2 + 1; k > 5; k--) {
                // The target index counts on from 4*size-8; with size 15, for example, k runs from
                // 31 down to 6, filling slots 52..77 here and 78..103 on the next line.
                rawData[size * 4 + position - 8 + (size * 2 - k) + 1] = codeMatrix.get(offset + size - 1 - flipBack, k / 2 + offset - 1);
                rawData[size * 6 + position - 12 + (size * 2 - k) + 1] = codeMatrix.get(k / 2 + offset - 1, offset + flipBack);
                flipBack++;
                flipBack %= 2;
            }
            // One layer yields 8*size-16 bits, which is 104 for size 15; the next layer is 4
            // modules narrower and starts 2 modules further in.
            int nextPosition = (size << 3) - 16 + position;
            size -= 4;
            remainingLayers--;
            offset += 2;
            position = nextPosition;
        }
        boolean[] correctedBits = decoder.a(rawData);
        // endIndex, decoder.f times the data-block count less decoder.h_2, bounds every read below
        // and must not exceed the corrected bit count.
        int endIndex = decoder.f * decoder.g.getNbDatablocks() - decoder.h_2;
        if (endIndex > correctedBits.length) {
            throw FormatException.getFormatInstance();
        }
        int initialTable = com.google.zxing.a.a.c.a;
        int table = com.google.zxing.a.a.c.a;
        StringBuilder builder = new StringBuilder(20);
        int switchShift = 0;
        int shift = 0;
        int startIndex = 0;
        int lastTable = initialTable;
        int binaryShift = 0;
        int end = 0;
        // Each unlabeled break inside step leaves this while loop, not just the block, so decoding
        // stops once too few bits remain, and the next* values are only used when step completed.
        while (end == 0) {
            int currentSwitchShift;
            int currentLastTable;
            if (shift != 0) {
                currentSwitchShift = 1;
                currentLastTable = lastTable;
            } else {
                currentSwitchShift = switchShift;
                currentLastTable = table;
            }
            int nextShift;
            int nextIndex;
            int nextTable;
            int nextEnd;
            int nextBinaryShift;
            step: {
                if (binaryShift != 0) {
                    // Binary run: a length followed by raw bytes
                    if (endIndex - startIndex < 5) {
                        break;
                    }
                    // A count of 0 switches to an 11-bit count plus 31, so an 11-bit value of 4,
                    // for example, means 35 bytes.
                    int count = com.google.zxing.a.a.a.a(correctedBits, startIndex, 5);
                    int index = startIndex + 5;
                    if (count == 0) {
                        if (endIndex - index < 11) {
                            break;
                        }
                        count = com.google.zxing.a.a.a.a(correctedBits, index, 11) + 31;
                        index += 11;
                    }
                    int n = 0;
                    while (n < count) {
                        if (endIndex - index < 8) {
                            // Running out of bytes in the middle of a run sets end, so the outer
                            // loop stops after this pass and the bytes already read are kept.
                            end = 1;
                            break;
                        }
                        builder.append((char) com.google.zxing.a.a.a.a(correctedBits, index, 8));
                        n++;
                        index += 8;
                    }
                    nextShift = shift;
                    nextIndex = index;
                    nextTable = table;
                    nextEnd = end;
                    nextBinaryShift = 0;
                } else if (table == com.google.zxing.a.a.c.f) {
                    if (endIndex - startIndex < 8) {
                        break;
                    }
                    builder.append((char) com.google.zxing.a.a.a.a(correctedBits, startIndex, 8));
                    nextTable = table;
                    nextEnd = end;
                    nextBinaryShift = binaryShift;
                    nextIndex = startIndex + 8;
                    nextShift = shift;
                } else {
                    int length = 5;
                    // Codes are 5 bits wide except in table c.d, where they are 4 bits wide, and
                    // in table c.f, which is handled above as 8-bit characters.
                    if (table == com.google.zxing.a.a.c.d) {
                        length = 4;
                    }
                    if (endIndex - startIndex < length) {
                        break;
                    }
                    int code = com.google.zxing.a.a.a.a(correctedBits, startIndex, length);
                    int next = length + startIndex;
                    String token = com.google.zxing.a.a.a.a(table, code);
                    if (token.startsWith("CTRL_")) {
                        // A token starting with CTRL_ selects a new table from its sixth
                        // character, and an S in the seventh marks the change as a shift that
                        // lasts for one code.
                        table = com.google.zxing.a.a.a.a(token.charAt(5));
                        if (token.charAt(6) == 'S') {
                            shift = 1;
                            // A shift to B starts a binary run on the next pass instead of reading
                            // a table code.
                            if (token.charAt(5) == 'B') {
                                nextTable = table;
                                nextEnd = end;
                                nextBinaryShift = 1;
                                nextIndex = next;
                                nextShift = 1;
                                break step;
                            }
                        }
                    } else {
                        builder.append(token);
                    }
                    nextTable = table;
                    nextEnd = end;
                    nextBinaryShift = binaryShift;
                    nextIndex = next;
                    nextShift = shift;
                }
            }
            // On the pass after a shift, currentLastTable holds the table that was active before
            // it, captured before the shift token changed table, so the table is restored once one
            // code or one binary run has been read.
            if (currentSwitchShift != 0) {
                // A shift lasts for one character only, then the previous table comes back
                switchShift = 0;
                shift = 0;
                startIndex = nextIndex;
                binaryShift = nextBinaryShift;
                lastTable = currentLastTable;
                end = nextEnd;
                table = currentLastTable;
                continue;
            }
            shift = nextShift;
            startIndex = nextIndex;
            binaryShift = nextBinaryShift;
            switchShift = currentSwitchShift;
            end = nextEnd;
            table = nextTable;
            lastTable = currentLastTable;
        }
        String text = builder.toString();
        // The text is wrapped in a DecoderResult with no raw bytes, and any byte segments or
        // error-correction level it reports are copied into the Result as metadata.
        DecoderResult decoderResult = new DecoderResult(null, text, null, null);
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), resultPoints,
                BarcodeFormat.AZTEC);
        List byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /**
     * b_2 holds no fields, so this override does nothing.
     */
    @Override
    public final void a() {}
}
