/*
 * Declares a final class with no members.
 */
package com.soundcloud.api.examples;

public final class DumpToken {
}
