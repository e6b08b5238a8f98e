/*
 * Carries one upload status report through an Intent as a Parcelable. The constructor sets the
 * status and progress, and the chainable setters add a failure or the server's answer.
 * writeToParcel and CREATOR must keep the same field order: status ordinal, upload id, uploaded
 * bytes, total bytes, exception, server response.
 */
package com.lecloud.uploadservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** One status report of an upload, as UploadService.sendBroadcast hands it to the listener. */
public class BroadcastData implements Parcelable {

    public enum Status {
        IN_PROGRESS, ERROR, COMPLETED, CANCELLED
    }

    private Status status;
    private UploadInfo uploadInfo;
    private Exception exception;
    private Serializable serverResponse;

    public BroadcastData(Status status, UploadInfo uploadInfo) {
        this.status = status;
        this.uploadInfo = uploadInfo;
    }

    public BroadcastData setException(Exception exception) {
        this.exception = exception;
        return this;
    }

    public BroadcastData setServerResponse(Serializable serverResponse) {
        this.serverResponse = serverResponse;
        return this;
    }

    public Status getStatus() {
        return status;
    }

    public UploadInfo getUploadInfo() {
        return uploadInfo;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Returns the stored Serializable as a plain Object, so callers cast it, for example to
     * CdeServerResponse.
     */
    public Object getServerResponse() {
        return serverResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The status travels as its ordinal, so both sides need the same Status constant order.
        // uploadInfo must not be null here, or the next line throws.
        out.writeInt(status.ordinal());
        out.writeString(uploadInfo.getUploadId());
        out.writeLong(uploadInfo.getUploadedBytes());
        out.writeLong(uploadInfo.getTotalBytes());
        // Both values go through Java serialization, so anything they hold must be serializable
        // too. Null is written as a null marker and read back as null.
        out.writeSerializable(exception);
        out.writeSerializable(serverResponse);
    }

    public static final Creator<BroadcastData> CREATOR = new Creator<BroadcastData>() {
        @Override
        public BroadcastData createFromParcel(Parcel in) {
            // Maps the ordinal back to its constant. An ordinal outside the enum throws
            // ArrayIndexOutOfBoundsException.
            Status status = Status.values()[in.readInt()];
            BroadcastData data = new BroadcastData(status,
                    new UploadInfo(in.readString(), in.readLong(), in.readLong()));
            data.exception = (Exception) in.readSerializable();
            data.serverResponse = in.readSerializable();
            return data;
        }

        @Override
        public BroadcastData[] newArray(int size) {
            return new BroadcastData[size];
        }
    };
}
