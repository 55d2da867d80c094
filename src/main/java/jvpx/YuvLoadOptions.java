package jvpx;

import java.util.HashMap;

/**
 * The per-platform renames that NativeLibraryLoader applies when it loads the yuv library: a platform name
 * ("windows", "mac", "linux") mapped to the library's file name there. Every platform here uses the plain name.
 */
public class YuvLoadOptions extends HashMap<String, String>
{
}
