package com.garrotor.advert.demographics;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.AdLog;
import com.garrotor.advert.R;

import java.util.Calendar;

public class VWDateComponents {
    private final Calendar calendar;
    private boolean invalid = false;

    /**
     * -999 marks an omitted month or day.
     */
    public VWDateComponents(Context ctx, int year, int month) {
        this(ctx, year, month, -999);
    }

    public VWDateComponents(Context ctx, int year) throws IllegalArgumentException {
        this(ctx, year, -999, -999);
    }

    /**
     * Year must lie from 1900 to the current year, and month is 1-based. An omitted month becomes
     * December and an omitted day the last day of the month, so a year alone means 31 December.
     * Any failure sets invalid.
     */
    public VWDateComponents(Context ctx, int year, int month, int day) {
        this.calendar = createCalendar();
        if (year < 1900 || year > this.calendar.get(Calendar.YEAR)) {
            this.invalid = true;
            AdLog.logError(ctx.getString(R.string.error_demographics_invalidYear, year, String.valueOf(this.calendar.get(Calendar.YEAR))));
            return;
        }
        this.calendar.set(Calendar.DAY_OF_MONTH, 1);
        this.calendar.set(Calendar.YEAR, year);
        if (month != -999) {
            if (month < 1 || month > 12) {
                this.invalid = true;
                AdLog.logError(ctx.getString(R.string.error_demographics_invalidMonth, month));
            }
        } else {
            month = 12;
        }
        // Calendar months are 0-based.
        this.calendar.set(Calendar.MONTH, month - 1);
        if (day == -999) {
            day = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else if (day == 29 && this.calendar.get(Calendar.MONTH) == Calendar.FEBRUARY && this.calendar.getMaximum(Calendar.DAY_OF_MONTH) == 28) {
            this.invalid = true;
            AdLog.logError(ctx.getString(R.string.error_demographics_invalidDay, day, month));
            return;
        } else if (day < 1 || day > this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            this.invalid = true;
            AdLog.logError(ctx.getString(R.string.error_demographics_invalidDay, day, month));
            return;
        }
        this.calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    /**
     * Returns -1 for an invalid date, and one year less if this year's birthday is still ahead.
     * For example, born 15 Jun 2000: on 14 Jun 2024 this gives 23, and on 15 Jun 2024 it gives 24.
     */
    int getAgeInYears() {
        if (this.invalid) {
            return -1;
        }
        Calendar now = createCalendar();
        int numberOfYearsOld = now.get(Calendar.YEAR) - this.calendar.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        int birthDateMonth = this.calendar.get(Calendar.MONTH);
        if (birthDateMonth > currentMonth) {
            return numberOfYearsOld - 1;
        }
        if (currentMonth != birthDateMonth || now.get(Calendar.DAY_OF_MONTH) >= this.calendar.get(Calendar.DAY_OF_MONTH)) {
            return numberOfYearsOld;
        }
        return numberOfYearsOld - 1;
    }

    /**
     * Both the stored date and "now" come from here, so overriding this method sets the reference
     * date.
     */
    @VisibleForTesting
    Calendar createCalendar() {
        return Calendar.getInstance();
    }
}
