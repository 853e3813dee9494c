/*
 * Declares an empty class; an instance carries no data beyond its type.
 */
package com.ralrano.model.openclass;

public class LearnCompleteEvent {
}
