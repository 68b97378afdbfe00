package com.google.zxing.d.b;

public final class f {

    final d_2 a;
    final d_2 b;
    final d_2 c;

    public f(d_2[] threePattern) {
        this.a = threePattern[0];
        this.b = threePattern[1];
        this.c = threePattern[2];
    }

}
