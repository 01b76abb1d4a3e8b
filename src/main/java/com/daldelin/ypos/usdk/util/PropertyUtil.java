package com.daldelin.ypos.usdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reads the settings that ship with the app in config.properties. */
public class PropertyUtil {
    private static Properties properties;

    public static synchronized String getProperty(String key) {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = PropertyUtil.class.getClassLoader().getResourceAsStream("config.properties")) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties.getProperty(key);
    }

    public static int getPropertyInt(String key) {
        return Integer.parseInt(getProperty(key).trim());
    }
}
