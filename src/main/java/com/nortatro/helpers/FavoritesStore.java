/*
 * Stores int arrays, single ints and strings in one private SharedPreferences file whose name
 * comes from a string resource. An array under key k is kept as an entry "k_size" plus one entry
 * per element, "k_0", "k_1" and so on. getIntArray reads the size and then each element, with a
 * missing element read as 0. appendInt and removeIntAt build on that layout: appendInt writes at
 * the current size and increments it, while removeIntAt reads the whole array and rewrites it
 * through putIntArray. Each write method commits synchronously.
 */
package com.nortatro.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortatro.topwallpapers.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesStore {

    /**
     * Makes the array read back as empty, because getIntArray reads only as many element entries
     * as the size entry says, and that entry then defaults to 0.
     */
    public static boolean removeIntArray(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.save_preference_name), Context.MODE_PRIVATE);
        return prefs.edit().remove(key + "_size").commit(); // only the size entry is removed, the item entries stay
    }

    /**
     * Returns a new array one element shorter, with the later elements shifted down by one; e.g.
     * [5,7,9] with i=1 gives [5,9]. An i outside 0..length-1 makes List.remove throw
     * IndexOutOfBoundsException.
     */
    private static int[] removeIndex(int[] myIntArray, int i) {
        List<Integer> listInt = new ArrayList<Integer>();
        for(int a = 0; a < myIntArray.length; a++)
        {
            listInt.add( myIntArray[a] );
        }
        // i is a primitive int, so this calls List.remove(int index) and removes by position, not
        // by value.
        listInt.remove(i);
        int[] intArray = new int[myIntArray.length-1];
        for(int a = 0;a < listInt.size();a++)
        {
            intArray[a] = listInt.get(a);
        }
        return intArray;
    }

    /**
     * Rewrites the stored array without the element at index; e.g. stored [5,7,9] with index 0
     * writes size 2, k_0=7, k_1=9. The old k_2 entry remains but lies past the size, so it is not
     * read. Returns true whatever the commits return.
     */
    static public boolean removeIntAt(int index, String key, Context context) {
        int[] origArray = getIntArray(key, context);

        origArray = removeIndex(origArray, index);

        removeIntArray(key, context);
        putIntArray(origArray, key, context);

        return true;
    }

    /**
     * Writes value to "key_<size>" and the incremented size in one commit; e.g. size 2 writes
     * key_2 and sets size to 3. For a key never stored, size defaults to 0, so the first value
     * goes to key_0.
     */
    static public boolean appendInt(int value, String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.save_preference_name), Context.MODE_PRIVATE);

        int size = prefs.getInt(key + "_size", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key + "_size", size + 1);
        editor.putInt(key + "_" +size, value);

        return editor.commit();
    }

    static public boolean putIntArray(int[] values, String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.save_preference_name), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key + "_size", values.length);
        for (int i = 0; i < values.length; i++) {
            editor.putInt(key + "_" + i, values[i]);
        }

        return editor.commit();
    }

    static public int[] getIntArray(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.save_preference_name), Context.MODE_PRIVATE);
        int size = prefs.getInt(key + "_size", 0);
        int[] array = new int[size];
        for (int i = 0; i < size; i++)
            array[i] = prefs.getInt(key + "_" + i, 0);
        return array;
    }

    static public boolean putInt(int value, String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.save_preference_name), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);

        return editor.commit();
    }

    static public boolean putString(String value, String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.save_preference_name), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);

        return editor.commit();
    }

    /**
     * Returns -1 when nothing is stored under key, so a stored -1 reads the same as absence.
     */
    static public int getInt(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.save_preference_name), Context.MODE_PRIVATE);

        return prefs.getInt(key, -1);
    }

    /**
     * Returns null when no string is stored under key.
     */
    static public String getString(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.save_preference_name), Context.MODE_PRIVATE);

        return prefs.getString(key, null);
    }
}
