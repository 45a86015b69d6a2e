// Stand-in for the host framework: text helpers.
package javax.baja.nre.util;

public final class TextUtil
{
  public static String replace(String s, String from, String to) { return s.replace(from, to); }

  public static String[] split(String s, char sep)
  {
    java.util.List<String> parts = new java.util.ArrayList<>();
    int start = 0;
    for (int i = 0; i <= s.length(); i++)
    {
      if (i == s.length() || s.charAt(i) == sep)
      {
        parts.add(s.substring(start, i));
        start = i + 1;
      }
    }
    return parts.toArray(new String[0]);
  }
}
