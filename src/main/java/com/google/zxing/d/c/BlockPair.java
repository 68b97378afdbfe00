/*
 * Pairs one block's data bytes with its error-correction bytes, keeping the given arrays without
 * copying them.
 */
package com.google.zxing.d.c;

final class BlockPair {

    final byte[] dataBytes;

    final byte[] errorCorrectionBytes;

    BlockPair(byte[] data, byte[] errorCorrection) {
        this.dataBytes = data;
        this.errorCorrectionBytes = errorCorrection;
    }
}
