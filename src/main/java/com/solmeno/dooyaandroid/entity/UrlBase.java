/*
 * Declares an empty entity class with no fields or methods.
 */
package com.solmeno.dooyaandroid.entity;

public class UrlBase {
}
