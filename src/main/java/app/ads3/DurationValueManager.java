/*
 * Decides whether the current day, counted from the user's first init, falls on a configured
 * checkpoint. reset stamps the time, gets the day count and the comma-separated period string from
 * UserValueManager2, and stores the verdict of checkPeriods in periodMatched. checkPeriods also
 * sets periodValue and targetDurationPeriod as side results. resolvePriority uses none of this
 * state.
 */
package app.ads3;

import ads.analytics.AdEventReporter;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DurationValueManager implements AdSource {
    public final String durationKey = "duration";
    public long startTime;
    /**
     * Stays -1 until a period string passes the format checks. The error returns leave both side
     * results as they were, so after a failed check they keep the previous run's values.
     */
    public int periodValue = -1;
    public int targetDurationPeriod = 0;
    public boolean periodMatched;

    @Override
    public void reset() {
        startTime = System.currentTimeMillis();
        int daysBetween = DateAndArrayUtils.daysBetween(UserValueManager2.getInstance().getFirstInit(), startTime);
        AdLog.debugWithTag("OxUserValueManager", "initDuration daysBetween == " + daysBetween);
        String valuePeriodsStr = UserValueManager2.getInstance().getDuration();
        AdLog.debugWithTag("OxUserValueManager", "initDuration Periods == " + valuePeriodsStr);
        periodMatched = checkPeriods(daysBetween, valuePeriodsStr);
        AdLog.debugWithTag("OxUserValueManager", "initDuration period == " + periodValue
                + ", targetDurationPeriod == " + targetDurationPeriod);
    }

    /**
     * Every value but the last is a key day, and the last is the interval repeated after the final
     * key. A lone value is an interval counted from day zero.
     */
    public final boolean checkPeriods(int daysBetween, String valuePeriodsStr) {
        // Only comma-separated positive integers without leading zeros pass. "3,7,5" does, while
        // "", "0" and "3,,7" are reported and rejected.
        String valuePeriodsRegex = "^(?!.*,\\b0+\\b)[1-9]\\d*(?:,[1-9]\\d*)*$";
        Pattern compile = Pattern.compile(valuePeriodsRegex);
        Matcher matcher = compile.matcher(valuePeriodsStr);
        if (!matcher.matches()) {
            String msg = "valuePeriods Error : " + valuePeriodsStr;
            AdEventReporter.reportUserValueError(UserValueManager2.getInstance().getOrder(), UserValueManager2.getInstance().getFunction(), msg);
            AdLog.warnWithTag("OxUserValueManager", "initDuration valuePeriods REGEX error");
            return false;
        }
        int[] valuePeriods = DateAndArrayUtils.parseIntList(valuePeriodsStr);
        if (valuePeriods.length == 0 || (valuePeriods.length == 1 && valuePeriods[0] == 0)) {
            String msg = "valuePeriods Error : " + valuePeriodsStr;
            AdEventReporter.reportUserValueError(UserValueManager2.getInstance().getOrder(), UserValueManager2.getInstance().getFunction(), msg);
            AdLog.warnWithTag("OxUserValueManager", "initDuration valuePeriods periods length is zero or period length is one and the value is 0");
            return false;
        }
        // Day zero always matches here, since 0 % p is 0. Example "7": day 15 gives target 14 and
        // no match; day 14 gives target 14 and a match.
        if (valuePeriods.length == 1 || daysBetween == 0) {
            periodValue = valuePeriods[0];
            targetDurationPeriod = daysBetween / periodValue * periodValue;
            return daysBetween % periodValue == 0;
        }
        int[] keyPeriods = Arrays.copyOfRange(valuePeriods, 0, valuePeriods.length - 1);
        int indexOfValue = DateAndArrayUtils.indexOfValue(keyPeriods, daysBetween);
        if (indexOfValue < 0) {
            int lastPeriodValue = valuePeriods[valuePeriods.length - 2];
            int firstPeriodValue = valuePeriods[0];
            // Past the last key the final interval repeats. Example "3,7,5": day 17 gives target 7
            // + 10/5*5 = 17 and a match; day 19 gives target 17 and no match.
            if (daysBetween > lastPeriodValue) {
                periodValue = valuePeriods[valuePeriods.length - 1];
                targetDurationPeriod = lastPeriodValue + (daysBetween - lastPeriodValue) / periodValue * periodValue;
                return (daysBetween - lastPeriodValue) % periodValue == 0;
            } else if (daysBetween < firstPeriodValue) {
                periodValue = 0;
                targetDurationPeriod = 0;
                return false;
            } else {
                // Between two keys nothing matches. The period is the gap between the key at the
                // returned index and the key before it.
                int lowerBoundeIndex = DateAndArrayUtils.lowerBoundIndex(keyPeriods, daysBetween);
                periodValue = keyPeriods[lowerBoundeIndex] - keyPeriods[lowerBoundeIndex - 1];
                targetDurationPeriod = keyPeriods[lowerBoundeIndex];
                return false;
            }
        } else {
            if (indexOfValue < keyPeriods.length - 1) {
                int lowerBoundeIndex = DateAndArrayUtils.lowerBoundIndex(keyPeriods, daysBetween);
                if (lowerBoundeIndex == 0 || valuePeriods.length == 2) {
                    periodValue = valuePeriods[lowerBoundeIndex];
                } else {
                    periodValue = valuePeriods[lowerBoundeIndex] - valuePeriods[lowerBoundeIndex - 1];
                }
                targetDurationPeriod = keyPeriods[lowerBoundeIndex];
                return true;
            } else {
                // The day equals the last key. Example "3,7,5": day 7 gives period 5 and target 7.
                periodValue = valuePeriods[valuePeriods.length - 1];
                targetDurationPeriod = keyPeriods[keyPeriods.length - 1];
                return true;
            }
        }
    }

    @Override
    public int resolvePriority(String targetSegment) {
        int targetSegmentValue = UserValueManager2.getInstance().getIntOrOverride(targetSegment + SegmentConfig.targetSegmentKey);
        AdLog.debugWithTag("OxUserValueManager", "getEcpmByDuration targetSegment == " + targetSegmentValue);
        return targetSegmentValue;
    }


}
