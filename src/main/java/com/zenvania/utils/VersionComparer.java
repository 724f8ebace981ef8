package com.zenvania.utils;

public class VersionComparer {
    /**
     * Compares dotted numeric versions part by part, a missing part counting as 0; a null or
     * empty version is below any other. A part that is not a number counts as 0.
     */
    public static int compareTo(String a, String b) {
        boolean emptyA = StringUtils.isEmpty(a);
        boolean emptyB = StringUtils.isEmpty(b);
        if (emptyA || emptyB) {
            return emptyA == emptyB ? 0 : (emptyA ? -1 : 1);
        }
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int diff = Long.compare(part(partsA, i), part(partsB, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int index) {
        if (index >= parts.length || !StringUtils.isNumeric(parts[index].trim())) {
            return 0;
        }
        return Long.parseLong(parts[index].trim());
    }
}
