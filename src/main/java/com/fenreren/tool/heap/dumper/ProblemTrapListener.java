package com.fenreren.tool.heap.dumper;

/**
 * Made before an object header is checked; it keeps nothing.
 */
final class ProblemTrapListener {
}
