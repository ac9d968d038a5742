/*
 * Prints one dot to standard error for each progress callback, whatever byte count it reports.
 */
package com.soundcloud.api.examples;

import com.soundcloud.api.Request;

final class UploadProgressListener implements Request.TransferProgressListener
{
    @Override
    public void transferred(final long n) {
        System.err.print(".");
    }
}
