package com.calmevio.putianapp.helper;

/**
 * Helper held by IndexFragment (field mainHelper). No member of it is used by any caller.
 */
public class MainHelper {
}
