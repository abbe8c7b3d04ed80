package com.velreria;

/**
 * Makes the download address of a file in an update space: the space's address followed by the
 * file's name. The version mode (official, test) is chosen by the caller through the space it
 * passes; the address is the same for each.
 */
public class TokenUtils {

    public String obtainTokenByUrl2(String spacePath, String fileName, String versionMode) {
        if (spacePath == null) {
            spacePath = "";
        }
        if (spacePath.endsWith("/") || fileName.startsWith("/")) {
            return spacePath + fileName;
        }
        return spacePath + "/" + fileName;
    }
}
