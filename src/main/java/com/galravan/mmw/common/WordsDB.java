/*
 * Abstract word lookup: query returns a Result that callers test with isEmpty and release with
 * close.
 */
package com.galravan.mmw.common;

public abstract class WordsDB {
    public static String DATABASE_NAME = "words.db";
    public static int DATABASE_VERSION = 1;
    protected static WordsDB instance = null;

    public abstract Result query(String searchWord);

    public interface Result {
        void close();
        boolean isEmpty();
    }
}
