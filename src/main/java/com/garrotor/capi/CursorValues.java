/*
 * Adapts an Android Cursor to the typed key lookups of SettingsBase, treating each key as a column
 * name. Every getter reads from whatever row the cursor currently points at, so the caller must
 * move it to a row first. A column that does not exist yields the given default rather than an
 * error.
 */
package com.garrotor.capi;

import android.database.Cursor;

import java.util.Date;

class CursorValues extends SettingsBase {
       private final Cursor cursor;

       public CursorValues(Cursor cursor) {
               this.cursor = cursor;
       }

       @Override
       public Date getDate(String key, Date dflt) {
               int id = cursor.getColumnIndex(key);
               // getColumnIndex returns -1 for an unknown column, which is the only case that
               // falls back to dflt; a present column is read even if it holds null.
               if (id < 0) {
                       return dflt;
               } else {
                       // The column is read as milliseconds since the epoch, e.g. a stored 1000
                       // becomes one second after the epoch.
                       long value = cursor.getLong(id);
                       return new Date(value);
               }
       }

       @Override
       public String getString(String key, String dflt) {
               int id = cursor.getColumnIndex(key);
               if (id < 0) {
                       return dflt;
               } else {
                       return cursor.getString(id);
               }
       }

       @Override
       public int getInt(String key, int dflt) {
               int id = cursor.getColumnIndex(key);
               if (id < 0) {
                       return dflt;
               } else {
                       return cursor.getInt(id);
               }
       }

       @Override
       public float getFloat(String key, float dflt) {
               int id = cursor.getColumnIndex(key);
               if (id < 0) {
                       return dflt;
               } else {
                       return cursor.getFloat(id);
               }
       }

       @Override
       public long getLong(String key, long dflt) {
               int id = cursor.getColumnIndex(key);
               if (id < 0) {
                       return dflt;
               } else {
                       return cursor.getLong(id);
               }
       }
}
