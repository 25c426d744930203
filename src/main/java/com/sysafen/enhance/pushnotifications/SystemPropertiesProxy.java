package com.sysafen.enhance.pushnotifications;

import android.content.Context;

// Reads Android's system properties; android.os.SystemProperties is hidden from apps, so it is
// reached through the context's class loader.
public class SystemPropertiesProxy
{
    /**
     * Returns the property's value, or "" when it is not set or cannot be read.
     */
    public static String get(Context context, String key)
    {
        try
        {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            // The method is static, so the invoke target is null.
            return (String) systemProperties.getMethod("get", String.class).invoke(null, key);
        }
        catch (Exception e)
        {
            // Every failure gives "", so callers cannot tell an unreadable property from an unset
            // one.
            return "";
        }
    }
}
