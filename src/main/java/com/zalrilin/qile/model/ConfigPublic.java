/*
 * Lazily loads the properties on the first getParam through GameActivity.gameActivity's assets, so
 * that activity must exist first.
 */
package com.zalrilin.qile.model;

import com.zalrilin.qile.activity.GameActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The package's settings, read once from assets/config.properties. */
public class ConfigPublic {
    private static Properties config;

    public static synchronized String getParam(String name) {
        if (config == null) {
            config = new Properties();
            try (InputStream in = GameActivity.gameActivity.getAssets().open("config.properties")) {
                config.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return config.getProperty(name, "");
    }
}
