// Stand-in for Meituan Walle's WalleChannelReader (com.meituan.android.walle), which Maven Central
// does not serve. Walle reads the channel written into the APK at packaging; here the channel is the
// first line of the APK's asset "channel", and an APK without one has no channel (null).
package com.meituan.android.walle;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class WalleChannelReader {

    public static String getChannel(Context context) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("channel"), "UTF-8"))) {
            String line = reader.readLine();
            return line == null || line.trim().isEmpty() ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
