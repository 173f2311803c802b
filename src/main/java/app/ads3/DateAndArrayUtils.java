/*
 * Static helpers for four jobs: a calendar-day difference between two timestamps, a binary-search
 * insertion index, a parser for comma-separated positive ints, and a linear index lookup.
 */
package app.ads3;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class DateAndArrayUtils {

    /**
     * Both timestamps are cut to local midnight in the default time zone, so the result counts
     * calendar days. For example, 23:00 one day to 01:00 the next gives 1, and a later
     * fromTimestamp gives a negative count.
     */
    public static int daysBetween(long fromTimestamp, long toTimestamp) {

        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(fromTimestamp);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(toTimestamp);

        int y1 = c1.get(Calendar.YEAR);
        int M1 = c1.get(Calendar.MONTH);
        int d1 = c1.get(Calendar.DATE);

        int y2 = c2.get(Calendar.YEAR);
        int M2 = c2.get(Calendar.MONTH);
        int d2 = c2.get(Calendar.DATE);

        c1.clear();
        c1.set(y1, M1, d1);
        c2.clear();
        c2.set(y2, M2, d2);

        long mm1 = c1.getTimeInMillis();
        long mm2 = c2.getTimeInMillis();

        // Rounded, since a daylight-saving change between the dates makes the midnights a whole
        // number of days plus or minus an hour apart.
        return (int) Math.round((mm2 - mm1) / (1000d * 60 * 60 * 24));
    }

    /**
     * Expects an ascending array and returns an index holding value if present, otherwise the
     * insertion point. For [10,20,30] and 25: mid 1 holds 20, so index becomes 1; mid 2 holds 30,
     * so right drops; 2 is returned. With duplicates, the match found need not be the first.
     */
    public static int lowerBoundIndex(int[] array, int value) {
        if (array != null && array.length != 0) {
            int left = 0;
            int right = array.length - 1;

            int index = -1;
            while (left <= right) {
                int mid = left + (right - left) / 2;
                if (array[mid] == value) {
                    return mid;
                }

                if (array[mid] < value) {
                    left = mid + 1;
                    index = mid;
                } else {
                    right = mid - 1;
                }
            }

            return index + 1;
        } else {
            return 0;
        }
    }

    /**
     * Blank tokens are skipped, so "3, ,5" gives [3,5]. A single token that is zero, negative or
     * not an int, as in "3,0", makes the whole result empty.
     */
    public static int[] parseIntList(String input) {
        if (input != null && !input.isEmpty()) {
            String[] tokens = input.split(",");
            List<Integer> result = new ArrayList<>();

            try {
                for (String token : tokens) {
                    if (!token.trim().isEmpty()) {
                        int num = Integer.parseInt(token.trim());
                        if (num <= 0) {
                            return new int[0];
                        }
                        result.add(num);
                    }
                }
            } catch (NumberFormatException e) {
                return new int[0];
            }

            int[] arr = new int[result.size()];
            for (int i = 0; i < result.size(); i++) {
                arr[i] = result.get(i);
            }
            return arr;
        } else {
            return new int[0];
        }
    }

    public static int indexOfValue(int[] array, int value) {
        if (array == null) {
            return -1;
        } else {
            for (int i = 0; i < array.length; ++i) {
                if (array[i] == value) {
                    return i;
                }
            }

            return -1;
        }
    }
}
