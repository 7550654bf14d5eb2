// Stand-in for the obfuscated zxing barcode format b_2 reports; named as zxing core's BarcodeFormat.
package com.google.zxing;

public enum a_2 {
    AZTEC
}
