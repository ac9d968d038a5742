package com.soundcloud.api.examples;

import com.soundcloud.api.Request;

final class UploadFile$1 implements Request.TransferProgressListener
{
    /**
     * Ignores the value and prints one dot per callback to stderr.
     */
    @Override
    public void transferred(final long n) {
        System.err.print(".");
    }
}
