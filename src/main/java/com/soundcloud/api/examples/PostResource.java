/*
 * Declares a non-final class that has no fields or methods.
 */
package com.soundcloud.api.examples;

public class PostResource {

}
