/*
 * Loads text resources and caches each one by path. Paths ending in .cfg are found as named
 * entries inside the packed /cfg.bin, whose table of entry names the static initializer reads
 * once. Other paths are read whole from their own resource, with the byte order reversed before
 * UTF-8 decoding. loadText can then cut out one <section>...</section> block, and split and
 * substringBetween parse the text.
 */
package com.garmelor;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ResourceLoader {

  private static String[] strings;
  private static int dataOffset;
  private static Hashtable cache;

  static {
    try {
      DataInputStream in = new DataInputStream(ScrollTextBox.openResource("/cfg.bin"));
      // The first two bytes form a little-endian length. Adding 2 for those bytes gives
      // dataOffset, the position where entry data begins and where loadText skips to. The next
      // byte is the number of names.
      dataOffset = in.read() + 2 + (in.read() << 8);
      strings = new String[in.read()];
      for (int i = 0; i < strings.length; i++) {
        // Each name is prefixed by its two-byte little-endian length.
        byte[] name = new byte[in.read() + (in.read() << 8)];
        in.readFully(name);
        for (int j = 0; j < name.length; j++) {
          name[j] = (byte) ((name[j] & 0xff) ^ "".charAt(j % "".length()));
        }
        strings[i] = new String(name, "UTF-8");
      }
      in.close();
    }
    catch (Exception ex) {
    }
    // The cache is created outside the try, so it exists even if reading the header throws.
    cache = new Hashtable();
  }

  public static void clearCache(String key) {
    cache.remove(key);
  }

  public static String loadText(String path, String section) {
    String s = "";
    if (cache.get(path) != null) {
      s = (String) cache.get(path);
    } else if (path.endsWith(".cfg")) {
      try {
        DataInputStream in = new DataInputStream(ScrollTextBox.openResource("/cfg.bin"));
        // Entries follow in the same order as the names, each as a two-byte little-endian length
        // and then its bytes. Entries that don't match are skipped by length. The path's first
        // character is dropped before the comparison.
        in.skipBytes(dataOffset);
        for (int i = 0; i < strings.length; i++) {
          int dataLen = in.read() + (in.read() << 8);
          if (strings[i].equals(path.substring(1))) {
            byte[] data = new byte[dataLen];
            in.readFully(data);
            for (int k = 0; k < data.length; k++) {
              data[k] = (byte) ((data[k] & 0xff) ^ "".charAt(k % "".length()));
            }
            s = new String(data, "UTF-8");
            cache.put(path, s);
            break;
          }
          in.skipBytes(dataLen);
        }
        in.close();
      }
          catch (Exception ex) {
        return "";
      }
    } else {
      try {
        DataInputStream in = new DataInputStream(ScrollTextBox.openResource(path));
        byte[] data = new byte[in.available()];
        int dataLen = in.available();
        in.read(data);
        in.close();
        byte[] reversed = new byte[dataLen];
        // Reverses the bytes: stored 'c', 'b', 'a' decode as "abc".
        for (int k = 0; k < dataLen; k++) {
          reversed[dataLen - 1 - k] = data[k];
        }
        s = new String(reversed, "UTF-8");
        cache.put(path, s);
      }
          catch (Exception ex) {
        return "";
      }
    }
    if (section != null && !"".equals(section)) {
      s = extractTag(s, section);
    }
    return s.trim();
  }

  private static String extractTag(String data, String tagName) {
    if (data == null || "".equals(data)) return "";
    String result = "";
    try {
      // Uses the first opening tag and the first closing tag after it, so "<a>x</a>" with tagName
      // a yields "x". A missing tag of either kind yields "".
      int startIdx = data.indexOf("<" + tagName + ">");
      if (startIdx == -1) return "";
      int contentStart = data.indexOf(">", startIdx + 1);
      int contentEnd = data.indexOf("</" + tagName + ">", contentStart + 1);
      if (contentEnd == -1) return "";
      result = data.substring(contentStart + 1, contentEnd);
    } catch (Exception ex) {
      // return empty
    }
    return result.trim();
  }

  /**
   * Returns the text between the first open character and the next close after it. It returns ""
   * if either is missing or if s is null, because the exception is caught.
   */
  public static String substringBetween(String s, char open, char close) {
    String s2 = "";
    try {
      int i = s.indexOf(open);
      if (i == -1) {
        return "";
      }
      int j = s.indexOf(close, i + 1);
      if (j == -1) {
        return "";
      }
      s2 = s.substring(i + 1, j);
    }
        catch (Exception ex) {
    }
    return s2;
  }

  /**
   * Returns null for null or empty input. Fields are trimmed and empty ones are kept: "a, ,b"
   * split on ',' gives "a", "", "b", and a trailing delimiter adds a final empty field.
   */
  public static String[] split(String str, char delim) {
    if (str == null || "".equals(str)) {
      return null;
    }
    Vector tmp = new Vector();
    String acc = "";
    for (int i = 0; i < str.length(); ++i) {
      char ch = str.charAt(i);
      if (ch != delim) {
        acc = acc + ch;
      } else {
        tmp.addElement(acc);
        acc = "";
      }
    }
    tmp.addElement(acc.trim());
    String[] result = new String[tmp.size()];
    for (int j = 0; j < result.length; ++j) {
      result[j] = ((String) tmp.elementAt(j)).trim();
    }
    return result;
  }
}
