/*
 * Parcelable description of a call sent over a Channel: the module name, method name, signature
 * and argument array. The parcel form writes the four fields as module, method, signature, args,
 * and the parcel constructor reads them in that same order, so the two must stay in step.
 */
package com.qihoo.messenger.internal.transport;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * 客户端请求对象
 */
public final class Request implements Parcelable {

    /**
     * Shared zero-length array used when no arguments are given, so the in-memory constructors
     * never leave args null.
     */
    private static final Object[] EMPTY_ARGS = new Object[0];

    public final String module;

    public final String method;

    public final String signature;

    public final Object[] args;

    private Request(String module, String method, Object[] args, String signature) {
        this.module = module;
        this.method = method;
        this.args = (args != null) ? args : EMPTY_ARGS;
        this.signature = signature;
    }

    // 公开的构造入口，末位参数不使用
    public Request(String module, String method, Object[] args, String signature, byte unused) {
        this(module, method, args, signature);
    }

    private Request(Parcel in) {
        this.module = in.readString();
        this.method = in.readString();
        this.signature = in.readString();
        // Elements are unmarshalled with this class's loader, so argument classes must be visible
        // to it.
        this.args = in.readArray(getClass().getClassLoader());
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "Request{" +
                "module='" + module + '\'' +
                ", method='" + method + '\'' +
                ", signature='" + signature + '\'' +
                ", args=" + Arrays.toString(args) +
                '}';
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.module);
        dest.writeString(this.method);
        dest.writeString(this.signature);
        // writeArray throws for any element type that Parcel cannot write, which is why arguments
        // are encoded or wrapped first.
        dest.writeArray(this.args);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {

        @Override
        public final Request createFromParcel(Parcel source) {
            return new Request(source);
        }

        @Override
        public final Request[] newArray(int size) {
            return new Request[size];
        }

    };


    /**
     * Mutable holder that InvocationDispatcher.invoke fills before calling the public constructor;
     * it can be created only through builder().
     */
    public static final class Builder {

        public String module;

        public String method;

        public String signature;

        public Object[] args;

        private Builder() {
        }

    }

}
