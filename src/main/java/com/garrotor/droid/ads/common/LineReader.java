package com.garrotor.droid.ads.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a text file line by line in the given charset, through a buffer of the given size.
 */
public class LineReader extends BufferedReader {

    public LineReader(File file, int bufferSize, String charsetName) throws IOException {
        super(new InputStreamReader(new FileInputStream(file), charsetName), bufferSize);
    }
}
