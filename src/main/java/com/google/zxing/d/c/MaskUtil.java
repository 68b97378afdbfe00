/*
 * Scores a module grid for runs of same-valued cells and tests stretches of a row or column for
 * cells holding 1. The run rule scans each row, or each column when isHorizontal is false, and
 * adds 3 for a run of five plus 1 for each further cell. The two white tests clamp their range to
 * the array and report whether no cell in it holds 1.
 */
package com.google.zxing.d.c;

/**
 * 计算 mask 的 penalty
 */
final class MaskUtil {

    static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean isHorizontal) {
        int numSameBitCells = 0;
        int penalty = 0;
        int terminate = isHorizontal ? matrix.height : matrix.width;
        int innerTerminate = isHorizontal ? matrix.width : matrix.height;

        byte[][] byteMatrix = matrix.bytes;

        int i;
        int j;
        for (i = 0; i < terminate; ++i)
        {
            numSameBitCells = 0;
            // If cells hold only 0 or 1, the first cell never matches -1, so it always starts a
            // new run of one.
            byte val = -1; // 只是需要一个值
            for (j = 0; j < innerTerminate; ++j)
            {
                byte bitVal = isHorizontal ? byteMatrix[i][j] : byteMatrix[j][i];
                if (bitVal == val) // 确保了只要做一次判断 就可以做相邻位置的比较
                {
                    ++numSameBitCells;
                } else {
                    // A run closed here scores 3 at length 5 plus one per extra cell: a run of 7
                    // adds 3 + (7 - 5) = 5.
                    if (numSameBitCells >= 5) {
                        penalty += 3 + (numSameBitCells - 5);
                    }
                    numSameBitCells = 1;
                    val = bitVal;
                }
            }

            // A run that reaches the end of the line has no differing cell to close it, so it is
            // scored here.
            if (numSameBitCells >= 5) {
                penalty += 3 + (numSameBitCells - 5);
            }
        }

        return penalty;
    }

    static boolean isWhiteHorizontal(byte[] bytes, int from, int to) {
        from = Math.max(from, 0);
        // Clamping means a range partly outside the row is checked only over its inside part; an
        // empty range gives true.
        to = Math.min(to, bytes.length);

        for (int i = from; i < to; i++) {
            if (bytes[i] == 1) {
                return false;
            }
        }

        return true;
    }

    static boolean isWhiteVertical(byte[][] bytes, int col, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, bytes.length);

        for (int i = from; i < to; i++) {
            // The column stays fixed while i walks the rows.
            if (bytes[i][col] == 1) {
                return false;
            }
        }

        return true;
    }

}
