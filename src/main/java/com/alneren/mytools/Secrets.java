/*
 * Holds a shifted char array and offset from which dbPassword builds one string on its first call,
 * serving it from a static field afterwards.
 */
package com.alneren.mytools;

/**
 * Decodes the database password from an offset-shifted char array and caches it.
 */
public final class Secrets {

    private Secrets() {
    }

    private static final char[] PW_P = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
    private static final int OFF = 19;
    private static String sDbPassword;

    /**
     * Synchronized so racing first calls build the value once; shifting works on a clone, leaving
     * PW_P unchanged, and the clone is zeroed afterwards.
     */
    public static synchronized String dbPassword() {
        if (sDbPassword != null) return sDbPassword;
        char[] tmp = PW_P.clone();
        for (int i = 0; i < tmp.length; i++) tmp[i] = (char) (tmp[i] + OFF);
        sDbPassword = new String(tmp);
        for (int i = 0; i < tmp.length; i++) tmp[i] = 0;
        return sDbPassword;
    }
}
