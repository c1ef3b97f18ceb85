// Stand-in for the app's modified Universal Image Loader: why a load failed, passed to onLoadingFailed.
package com.nostra13.universalimageloader.core.assist;

public class FailReason {
    private final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return String.valueOf(cause);
    }
}
