/*
 * Holds the three finder patterns of a code, read from a three-element array as bottom-left,
 * top-left and top-right; a shorter array throws.
 */
package com.google.zxing.d.b;

import com.google.zxing.qrcode.detector.FinderPattern;

public final class FinderPatternInfo {

    final FinderPattern bottomLeft;
    final FinderPattern topLeft;
    final FinderPattern topRight;

    public FinderPatternInfo(FinderPattern[] threePattern) {
        this.bottomLeft = threePattern[0];
        this.topLeft = threePattern[1];
        this.topRight = threePattern[2];
    }

}
