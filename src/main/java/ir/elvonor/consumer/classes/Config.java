package ir.elvonor.consumer.classes;

/**
 * Compile-time constants are inlined into callers, so changing one needs those callers recompiled.
 */
public class Config {
    public static final String wsUserName = "YOUR_WS_USERNAME";
    public static final String wsPassword = "YOUR_WS_PASSWORD";
    public static final String wsConnectionName = "MainConStr";
    public static final String ELVONOR_DIRECTORY_NAME = "Vendor";
    public static final String downloadLink = "https://app.vendor.example/MobileApp/";

    /** The folder new versions are downloaded from: the setting elvonor.download.url, else downloadLink. */
    public static String downloadLink() {
        return System.getProperty("elvonor.download.url", downloadLink);
    }
}
