/*
 * Parcelable result of a dispatched call: a status code, an error text and a data map that holds
 * the return value under "response:return". Builder gathers the fields and build creates the
 * instance. The parcel form writes and reads code, error and data in that order.
 */
package com.qihoo.messenger.internal.transport;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * 服务端反馈对象
 */
public final class Response implements Parcelable {

    public final int code;

    private final String error;

    public final Map data;

    private Response(int code, String error, Map data) {
        this.code = code;
        // A null error becomes an empty string here, while the parcel constructor keeps whatever
        // it read.
        this.error = (error != null) ? error : "";
        this.data = data;
    }

    private Response(Parcel in) {
        this.code = in.readInt();
        this.error = in.readString();
        // Map values are read with this class's loader, so returned classes must be visible to it.
        this.data = in.readHashMap(getClass().getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "Response{" +
                "code=" + code +
                ", error='" + error + '\'' +
                ", data=" + data +
                '}';
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.error);
        dest.writeMap(this.data);
    }

    public static final Creator<Response> CREATOR = new Creator<Response>() {

        @Override
        public final Response createFromParcel(Parcel source) {
            return new Response(source);
        }

        @Override
        public final Response[] newArray(int size) {
            return new Response[size];
        }

    };


    public static final class Builder {

        /**
         * 0 means success; InvocationDispatcher sets 1, 2 or 3 for a missing service, a missing
         * method or a failed call.
         */
        public int code;

        public String error;

        public Map data;

        public final Response build() {
            return new Response(code, error, data);
        }

    }

}
