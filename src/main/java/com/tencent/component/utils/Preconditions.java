package com.tencent.component.utils;

/**
 * Argument checks that throw at once instead of failing later.
 */
public class Preconditions {
    /**
     * @return the reference, when it is not null
     * @throws NullPointerException when it is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * @param errorMessage the exception message, turned into text with String.valueOf
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
