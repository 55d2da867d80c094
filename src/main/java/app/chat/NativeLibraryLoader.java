/*
 * Copies a native library from a class-path resource folder named for the OS and architecture into
 * the temp directory, then loads it with System.load. It returns false for an unrecognized OS or
 * an I/O failure while copying.
 */
package app.chat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class NativeLibraryLoader {
    public static boolean loadLibrary(String resourcesPath, String libraryName) {
        return loadLibrary(resourcesPath, libraryName, null);
    }

    public static boolean loadLibrary(String resourcesPath, String libraryName, HashMap<String, String> renamedLibraries) {
        // Both slashes are normalized so the later concatenation always yields a path of the form
        // /path/.
        if (!resourcesPath.startsWith("/")) {
            resourcesPath = '/' + resourcesPath;
        }

        if (!resourcesPath.endsWith("/")) {
            resourcesPath += '/';
        }

        // Any architecture other than exactly x86, such as amd64 or aarch64, maps to x64.
        String arch = System.getProperty("os.arch").toLowerCase().equals("x86") ? "x86" : "x64";

        String fullLibraryPath;
        String platformSpecificName;

        String platform = System.getProperty("os.name").toLowerCase();

        if (platform.indexOf("win") >= 0) {
            platform = "windows";
        } else if (platform.indexOf("mac") >= 0) {
            platform = "mac";
        } else if (platform.indexOf("nix") >= 0 || platform.indexOf("nux") >= 0) {
            platform = "linux";
        } else {
            System.out.println("Unrecognized operating system: " + platform);
            return false;
        }

        // On Linux amd64, resource path natives and library foo give /natives/linux_x64/ and,
        // after mapping, libfoo.so.
        resourcesPath = resourcesPath + platform + '_' + arch + '/';
        libraryName = System.mapLibraryName(libraryName);

        if (renamedLibraries == null || !renamedLibraries.containsKey(platform)) {
            fullLibraryPath = libraryName;
        } else {
            // A renamed library keeps the mapped name's extension from its first dot, so a rename
            // to bar with foo.dll gives bar.dll.
            fullLibraryPath = renamedLibraries.get(platform) + libraryName.substring(libraryName.indexOf("."));
        }

        platformSpecificName = System.getProperty("java.io.tmpdir");

        File tmpLibFolder = new File(platformSpecificName);

        if (!tmpLibFolder.exists()) {
            tmpLibFolder.mkdirs();
        }

        File tmpLibFile = new File(tmpLibFolder, fullLibraryPath);

        // An existing temp copy is deleted so a fresh copy is written. If the delete fails, the
        // copy is skipped and the old file is loaded.
        if (tmpLibFile.exists()) {
            tmpLibFile.delete();
        }

        if (!tmpLibFile.exists()) {
            try {
                // The resource is looked up under the mapped name, not the renamed one.
                InputStream inputStream = NativeLibraryLoader.class.getResourceAsStream(resourcesPath + libraryName);

                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tmpLibFile));

                int readBytes;
                byte[] buffer = new byte[1024];
                while ((readBytes = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, readBytes);
                }

                inputStream.close();
                outputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }

        // System.load needs an absolute path, hence getAbsolutePath.
        System.load(tmpLibFile.getAbsolutePath());
        return true;
    }
}
