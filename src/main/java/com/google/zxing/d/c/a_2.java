package com.google.zxing.d.c;

final class a_2 {

    final byte[] a;

    final byte[] b;

    a_2(byte[] submissionGroup, byte[] data) {
        this.a = submissionGroup;
        this.b = data;
    }
}
