/*
 * Declares an abstract class with no members, usable only as a shared supertype.
 */
package com.torvizo.wkhelper.common;

public abstract class BaseMarker {
}
