package com.google.zxing.d.b;

import com.google.zxing.ResultPoint;

/**
 * A finder pattern's centre, one of the three that f holds.
 */
final class d_2 extends ResultPoint {

    d_2(float x, float y) {
        super(x, y);
    }
}
