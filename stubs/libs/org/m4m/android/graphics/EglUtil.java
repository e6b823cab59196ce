// Stand-in for Media for Mobile (m4m, not served by any registry here): the GL helper video effects draw with (there
// is no renderer here, so it does nothing).
package org.m4m.android.graphics;

public class EglUtil {
}
