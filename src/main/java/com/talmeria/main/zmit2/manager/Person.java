package com.talmeria.main.zmit2.manager;

/** A person whose details a screen edits. */
public class Person {
}
