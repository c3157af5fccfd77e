/*
 * Computes one day's prayer times and night divisions for a location entirely in the constructor,
 * storing them in times as minutes after local midnight. The date becomes a Julian day;
 * sunPosition turns a Julian day into the sun's declination and equation of time; hourAngle
 * combines those with the stored latitude to find when the sun reaches a given altitude. The raw
 * hours are shifted to the date's zone offset, bounded by night-portion limits from asrFactor,
 * adjusted by tunings and offsets, and then used to derive midnight and the thirds of the night.
 * julianDate must be set before any hourAngle call, and the constructor's order ensures this.
 */
package app.prayer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.ZonedDateTime;

import kotlin.jvm.internal.Intrinsics;

import reporting.ErrorReporter;

public final class PrayerTimes {
    /**
     * Read by index: 0 fajr angle, 1 maghrib mode (0 makes maghrib equal sunset), 2 maghrib angle,
     * 3 isha mode (1 makes isha a fixed delay after maghrib), 4 isha angle, 5 isha delay in
     * minutes.
     */
    public final double[] calcParams;
    /**
     * Minute adjustments for the seven computed times, in the order fajr, sunrise, dhuhr, asr,
     * sunset, maghrib, isha.
     */
    public final double[] tunings;
    public final ZonedDateTime zonedDateTime;
    public final double latitude;
    /**
     * Added to 1 to form the shadow factor of the afternoon time, so 0 gives a factor of 1 and 1
     * gives 2.
     */
    public final int asrShadow;
    /**
     * 0 ends the night at sunrise; any other value ends it at fajr.
     */
    public final int midnightMethod;
    public final int asrMethod;
    /**
     * Its square root times 0.0347 is added to the 0.833-degree sunrise and sunset altitude.
     */
    public final int elevation;
    public final int fajrOffset;
    public final int sunriseOffset;
    public final int dhuhrOffset;
    public final int asrOffset;
    public final int maghribOffset;
    public final int ishaOffset;
    public double julianDate;
    /**
     * Minutes after local midnight: the seven times, then the first third, midnight and the last
     * third of the night. Slot 10 is left null, and a slot is null when its time cannot be
     * computed.
     */
    public Integer[] times;

    public PrayerTimes(double[] calcParams, double[] tunings, ZonedDateTime zonedDateTime, double latitude, double longitude,
            int asrShadow, int midnightMethod, int asrMethod, int elevation, int fajrOffset, int sunriseOffset,
            int dhuhrOffset, int asrOffset, int maghribOffset, int ishaOffset) {
        Intrinsics.checkParameterIsNotNull(calcParams, "calcParams");
        Intrinsics.checkParameterIsNotNull(tunings, "tunings");
        Intrinsics.checkParameterIsNotNull(zonedDateTime, "zonedDateTime");
        this.calcParams = calcParams;
        this.tunings = tunings;
        this.zonedDateTime = zonedDateTime;
        this.latitude = latitude;
        this.asrShadow = asrShadow;
        this.midnightMethod = midnightMethod;
        this.asrMethod = asrMethod;
        this.elevation = elevation;
        this.fajrOffset = fajrOffset;
        this.sunriseOffset = sunriseOffset;
        this.dhuhrOffset = dhuhrOffset;
        this.asrOffset = asrOffset;
        this.maghribOffset = maghribOffset;
        this.ishaOffset = ishaOffset;
        int year = zonedDateTime.getYear();
        int monthValue = zonedDateTime.getMonthValue();
        int dayOfMonth = zonedDateTime.getDayOfMonth();
        // January and February count as months 13 and 14 of the previous year, so the month term
        // below stays continuous across the leap day.
        if (monthValue <= 2) {
            year--;
            monthValue += 12;
        }
        double century = Math.floor(year / 100.0d);
        double two = 2;
        // For 2000-01-01, taken as month 13 of 1999, century is 19 and the correction is 4 + 2 -
        // 19 = -13.
        double centuryCorrection = Math.floor(century / 4.0d) + (two - century);
        year += 4716;
        double yearDays = Math.floor(year * 365.25d);
        // Julian day of the date, shifted by the longitude
        this.julianDate = Math.floor((monthValue + 1) * 30.6001d) + yearDays + dayOfMonth + centuryCorrection - 1524.5d - longitude / 360.0d;
        // A latitude or longitude of exactly zero skips the calculation and leaves every slot
        // null.
        if (latitude != 0.0d && longitude != 0.0d) {
            // Approximate time of each event as a fraction of the day
            double[] dayPortions = {5.0d, 6.0d, 12.0d, 13.0d, 18.0d, 18.0d, 18.0d};
            for (int index = 0; index < 7; index++) {
                dayPortions[index] /= 24.0d;
            }
            // Morning events pass 180 minus their altitude, which hourAngle treats as before noon;
            // -sin(180 - a) equals -sin(a), so the altitude itself is unchanged.
            double fajr = hourAngle(180.0d - calcParams[0], dayPortions[0]);
            double elevationValue = this.elevation;
            // With elevation 100 the altitude is 0.833 + 10 * 0.0347 = 1.18 degrees.
            double sunrise = hourAngle(180.0d - (Math.sqrt(elevationValue) * 0.0347d + 0.833d), dayPortions[1]);
            double dhuhr = wrap24(12 - sunPosition(this.julianDate + dayPortions[2])[1]);
            // The afternoon altitude is the angle whose cotangent is the shadow factor plus
            // tan(|latitude - declination|); it is negated so hourAngle places it after noon.
            double asrPortion = dayPortions[3];
            // Fajr, sunrise, dhuhr, asr, sunset, maghrib, isha in hours
            double[] hours = {fajr, sunrise, dhuhr,
                    hourAngle(-radToDeg(Math.atan2(1.0d,
                    Math.tan(Math.abs(latitude - sunPosition(this.julianDate + asrPortion)[0]) * 3.141592653589793d / 180.0d) + ((double) 1 + this.asrShadow))), asrPortion),
                    hourAngle(Math.sqrt(elevationValue) * 0.0347d + 0.833d, dayPortions[4]),
                    hourAngle(calcParams[2], dayPortions[5]),
                    hourAngle(calcParams[4], dayPortions[6])};
            double timeZone = zonedDateTime.getOffset().getTotalSeconds() / 3600.0d;
            for (int index = 0; index < 7; index++) {
                // Turns local solar hours into clock hours; at longitude 45 with a +3 hour offset
                // the shift is 3 - 3 = 0.
                hours[index] = timeZone - longitude / 15 + hours[index];
            }
            if (calcParams[1] == 0.0d) {
                hours[5] = hours[4];
            }
            if (calcParams[3] == 1.0d) {
                hours[6] = calcParams[5] / 60 + hours[5];
            }
            // Keep fajr, isha and maghrib within their portion of the night
            double sunset = hours[4];
            // Night from sunset to sunrise, wrapped into 0..24; sunset 18 and sunrise 6 give 12
            // hours.
            double night = wrap24(hours[1] - sunset);
            double fajrLimit = asrFactor(calcParams[0]) * night;
            // A NaN fajr means the sun never reaches the angle, so fajr falls back to the limit;
            // otherwise it moves later only when it starts more than the limit before sunrise.
            // With method 0, angle 18 and a 10-hour night, the limit is 0.3 * 10 = 3 hours.
            if (!Double.isNaN(hours[0])) {
                if (wrap24(hours[1] - hours[0]) > fajrLimit) {
                    hours[0] = hours[1] - fajrLimit;
                }
            } else {
                hours[0] = hours[1] - fajrLimit;
            }
            // A fixed-delay isha is bounded as if its angle were 18 degrees.
            double ishaLimit = asrFactor(calcParams[3] == 0.0d ? calcParams[4] : 18.0d) * night;
            if (!Double.isNaN(hours[6])) {
                if (wrap24(hours[6] - hours[4]) > ishaLimit) {
                    hours[6] = hours[4] + ishaLimit;
                }
            } else {
                hours[6] = hours[4] + ishaLimit;
            }
            // The maghrib angle sets the limit only in maghrib mode 1; otherwise 4 degrees is
            // used.
            double maghribLimit = asrFactor(calcParams[1] == 1.0d ? calcParams[2] : 4.0d) * night;
            if (!Double.isNaN(hours[5])) {
                if (wrap24(hours[5] - hours[4]) > maghribLimit) {
                    hours[5] = hours[4] + maghribLimit;
                }
            } else {
                hours[5] = hours[4] + maghribLimit;
            }
            hours[0] = tunings[0] / 60.0d + hours[0];
            hours[1] = tunings[1] / 60.0d + hours[1];
            hours[2] = tunings[2] / 60.0d + hours[2];
            hours[3] = tunings[3] / 60.0d + hours[3];
            hours[4] = tunings[4] / 60.0d + hours[4];
            hours[5] = tunings[5] / 60.0d + hours[5];
            hours[6] = tunings[6] / 60.0d + hours[6];
            // Night starts at the tuned sunset, which has no offset field of its own.
            double nightStart = hours[4];
            double fajrTime = hours[0] = this.fajrOffset / 60.0d + hours[0];
            double sunriseTime = hours[1] = this.sunriseOffset / 60.0d + hours[1];
            hours[2] = this.dhuhrOffset / 60.0d + hours[2];
            hours[3] = this.asrOffset / 60.0d + hours[3];
            hours[5] = this.maghribOffset / 60.0d + hours[5];
            hours[6] = this.ishaOffset / 60.0d + hours[6];
            double nightEnd = fajrTime;
            if (this.midnightMethod == 0) {
                nightEnd = sunriseTime;
            }
            double nightLength;
            // For a night that crosses midnight, start 18.5 and end 5.25 give 5.5 + 5.25 = 10.75
            // hours.
            if (nightStart >= nightEnd) {
                nightLength = Math.abs(24 - nightStart) + nightEnd;
            } else {
                nightLength = nightEnd - nightStart;
            }
            // Midnight and the thirds of the night, counted from sunset
            double third = nightLength / 3;
            // Continuing: midnight is 18.5 + 5.375 = 23.875, the first third 22.083 and the last
            // third 25.667, which wraps to 1.667 below.
            double midnight = nightLength / two + nightStart;
            double firstThird = nightStart + third;
            double lastThird = third + firstThird;
            if (midnight >= 24.0d) {
                midnight -= 24.0d;
            } else if (midnight < 0.0d) {
                midnight += 24.0d;
            }
            if (firstThird >= 24.0d) {
                firstThird -= 24.0d;
            } else if (firstThird < 0.0d) {
                firstThird += 24.0d;
            }
            if (lastThird >= 24.0d) {
                lastThird -= 24.0d;
            } else if (lastThird < 0.0d) {
                lastThird += 24.0d;
            }
            double[] allTimes = new double[10];
            System.arraycopy(hours, 0, allTimes, 0, 7);
            allTimes[7] = firstThird;
            allTimes[8] = midnight;
            allTimes[9] = lastThird;
            // Minutes after midnight, or null when a time cannot be computed
            Integer[] minutes = new Integer[11];
            // Only the first ten slots are filled; negative or NaN times become null.
            for (int index = 0; index < 10; index++) {
                if (!Double.isNaN(allTimes[index])) {
                    double time = allTimes[index];
                    if (time >= 0.0d) {
                        try {
                            // Rounds half up to whole minutes, so 23.875 hours is 1432.5 and
                            // becomes 1433; an infinite value or one too large for an int throws,
                            // and the slot becomes null.
                            int roundedTime = BigDecimal.valueOf(time * 60).setScale(0, RoundingMode.HALF_UP).intValueExact();
                            // Two days or more is reported and brought down by one day before the
                            // usual wrap.
                            if (roundedTime >= 2880) {
                                roundedTime -= 1440;
                                ErrorReporter.getInstance().report(new Throwable("PrayerCalculator roundedTime >= 2880: " + roundedTime));
                            }
                            // 25.667 hours is 1540 minutes and wraps to 100.
                            if (roundedTime >= 1440) {
                                roundedTime -= 1440;
                            }
                            minutes[index] = Integer.valueOf(roundedTime);
                            continue;
                        } catch (Exception e) {
                            minutes[index] = null;
                            continue;
                        }
                    }
                }
                minutes[index] = null;
            }
            this.times = minutes;
        } else {
            this.times = new Integer[11];
        }
    }

    /**
     * Fraction of the night allowed between an event and sunset or sunrise: method 0 uses angle/60
     * (18 degrees gives 0.3), method 1 one seventh, method 2 one half, and any other method 0.
     */
    public final double asrFactor(double d) {
        int i = this.asrMethod;
        if (i == 0) {
            return d / 60.0d;
        }
        if (i == 1) {
            return 0.14286d;
        }
        return i != 2 ? 0.0d : 0.5d;
    }

    /**
     * Noon from the equation of time, plus or minus the acos hour angle divided by 15; angles
     * above 90 encode morning events and are subtracted. When the sun never reaches the altitude,
     * the acos argument leaves -1..1 and the result is NaN.
     */
    public final double hourAngle(double angle, double dayPortion) {
        double declination = sunPosition(this.julianDate + dayPortion)[0];
        double noon = wrap24(12 - sunPosition(this.julianDate + dayPortion)[1]);
        double negatedSin = -sinDeg(angle);
        double sinDeclination = sinDeg(declination);
        double lat = this.latitude;
        double numerator = negatedSin - sinDeg(lat) * sinDeclination;
        double cosDeclination = Math.cos(declination * 3.141592653589793d / 180.0d);
        double offset = radToDeg(Math.acos(numerator / (Math.cos(lat * 3.141592653589793d / 180.0d) * cosDeclination))) / 15.0d;
        return noon + (angle > 90.0d ? -offset : offset);
    }

    public static double sinDeg(double d) {
        return Math.sin((d * 3.141592653589793d) / 180.0d);
    }

    /**
     * Floor-based modulo into 0..24, so -1 becomes 23 and 25 becomes 1.
     */
    public static double wrap24(double d) {
        double d2 = d - (24 * Math.floor(d / 24.0d));
        if (d2 >= 0) {
            return d2;
        }
        return d2 + 24;
    }

    public static double wrap360(double d) {
        double d2 = d - (360 * Math.floor(d / 360.0d));
        return d2 < 0.0d ? d2 + 360 : d2;
    }

    public static double radToDeg(double d) {
        return (180.0d * d) / 3.141592653589793d;
    }

    // Returns the sun's declination and the equation of time for a Julian day.
    public static double[] sunPosition(double d) {
        // Days since Julian day 2451545.
        double days = d - 2451545;
        double meanAnomaly = wrap360((0.98560028d * days) + 357.529d);
        double meanLongitude = wrap360((0.98564736d * days) + 280.459d);
        double approxLongitude = (sinDeg(meanAnomaly) * 1.915d) + meanLongitude;
        double eclipticLongitude = wrap360(sinDeg(2 * meanAnomaly) * 0.02d + approxLongitude);
        double obliquity = 23.439d - days * 3.6e-07d;
        double sinObliquity = sinDeg(obliquity);
        double radToDeg = radToDeg(Math.asin(sinDeg(eclipticLongitude) * sinObliquity));
        double cosObliquity = Math.cos(obliquity * 3.141592653589793d / 180.0d);
        // The second value is the equation of time in hours: mean longitude minus right ascension,
        // each divided by 15, with right ascension taken from atan2 and wrapped into 0..24.
        return new double[]{radToDeg,
                meanLongitude / 15.0d - wrap24(radToDeg(Math.atan2(sinDeg(eclipticLongitude) * cosObliquity, Math.cos(eclipticLongitude * 3.141592653589793d / 180.0d))) / 15.0d)};
    }
}
