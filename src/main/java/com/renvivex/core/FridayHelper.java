package com.renvivex.core;

/**
 * A final class with only a private constructor and no members.
 */
final public class FridayHelper {

    private FridayHelper(){}
}
