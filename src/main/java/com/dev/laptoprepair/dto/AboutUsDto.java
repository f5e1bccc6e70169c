/*
 * An empty class with no fields or methods.
 */
package com.dev.laptoprepair.dto;

public class AboutUsDto {
}
