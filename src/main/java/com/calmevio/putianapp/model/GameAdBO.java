/*
 * Declares an empty model class with no fields or behaviour of its own.
 */
package com.calmevio.putianapp.model;

public class GameAdBO {
}
