/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenbevio.csharp;

public class GameConstants {
}
