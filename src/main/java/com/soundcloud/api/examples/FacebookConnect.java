/*
 * Holds a URI constant that points at localhost, port 8000.
 */
package com.soundcloud.api.examples;

import java.net.URI;

public class FacebookConnect {
	static final URI localhostUri = URI.create("http://localhost:8000");
}
