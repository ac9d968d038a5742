/*
 * Holds a File constant that names "wrapper.ser" in the working directory.
 */
package com.soundcloud.api.examples;

import java.io.File;

public final class CreateWrapper {
    public static final File wrapperFile = new File("wrapper.ser");

}
