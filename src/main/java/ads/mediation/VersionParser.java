/*
 * Converts a dotted version string into a VersionInfo built from its first three numeric parts.
 */
package ads.mediation;

import com.google.android.gms.ads.VersionInfo;

import java.util.ArrayList;


/**
 * {@link VersionParser} parses a dotted version string into a {@link VersionInfo}.
 */
public final class VersionParser {

    public static VersionInfo parseVersion(String version) {
        // The limit of -1 keeps trailing empty parts, so "1.2." gives three parts and the last one
        // parses to 0.
        String[] stringVersion = version.split("\\.", -1);
        ArrayList intVersion = new ArrayList(stringVersion.length);
        String[] stringV = stringVersion;
        int i = 0;
        int c = stringV.length;
        while (i < c) {
            String s = stringV[i];
            intVersion.add(parseInt(s));
            ++i;
        }

        VersionInfo vi;
        if (intVersion.size() >= 3) {
            vi = new VersionInfo(
                    ((Number) intVersion.get(0)).intValue(),
                    ((Number) intVersion.get(1)).intValue(),
                    ((Number) intVersion.get(2)).intValue()
            );
        } else {
            vi = new VersionInfo(0, 0, 0);
        }

        return vi;
    }

    private static int parseInt(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            // Non-numeric or empty parts count as 0 instead of failing the whole parse.
            return 0;
        }
    }
}
