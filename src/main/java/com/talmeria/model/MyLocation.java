package com.talmeria.model;

/** A place the device reported. */
public class MyLocation {
}
