/*
 * Loads the whole data.json asset as a UTF-8 string, or prints the stack trace and returns null
 * when the asset cannot be read.
 */
package com.briledor.holiphotoeffect.data;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class JsonAssetReader {

    public static String readDataJson(Context context){

        String json;

        try (InputStream input = context.getAssets().open("data.json")) {

            // The buffer is sized from available() and filled by a single read call.
            int size = input.available();

            byte[] buffer = new byte[size];

            input.read(buffer);

            json = new String(buffer,"UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;

    }
}
