/*
 * Read once at class load through ConfigPublic; a missing base_url gives "".
 */
package com.zalrilin.qile.http;

import com.zalrilin.qile.model.ConfigPublic;

public class HttpURL {
    /** The game server's address, from the config's base_url. */
    public static final String BASE_URL = ConfigPublic.getParam("base_url");
}
